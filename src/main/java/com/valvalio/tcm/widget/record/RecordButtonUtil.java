package com.valvalio.tcm.widget.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Helpers for RecordButton: the folder recordings are written to, a guard against fast repeated
 * taps, and the recorder behind one RecordButton (AMR from the microphone) with the volume
 * display it drives.
 */
public class RecordButtonUtil {

    private static final String TAG = RecordButtonUtil.class.getSimpleName();

    /** Folder the voice recordings are written to, on external storage (no trailing slash). */
    public static String AUDOI_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/tcm_audio";

    /** Two calls closer than this count as a fast double click. */
    private static final long DOUBLE_CLICK_INTERVAL = 1000;
    /** Time of the last isFastDoubleClick call; -1 before the first. */
    private static long lastClickTime = -1;

    /** Number of volume images, named amp1 (quiet) to amp7 (loud) among the drawables. */
    private static final int VOLUME_LEVELS = 7;
    /** Volumes (in dB) up to this show level 1; each VOLUME_STEP dB more is one level up. */
    private static final int VOLUME_QUIET_DB = 40;
    private static final int VOLUME_STEP_DB = 7;

    private MediaRecorder recorder;
    private int[] volumeImageIds;

    /**
     * True when called again within about a second of the previous call; used to ignore taps
     * that come too quickly after one another.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call never counts as fast. The time is updated even on a fast call, so a run
        // of taps each under a second apart keeps being refused.
        boolean fast = lastClickTime >= 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** Starts recording AMR audio from the microphone into the file at path. */
    void startRecord(String path) throws IOException {
        // An earlier recorder left by a start without a stop is freed here first, so starting
        // again never leaks one.
        release();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, then output format, then output file and
            // encoder, then prepare and start. Setting the encoder before the format throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setOutputFile(path);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            release();
            throw e;
        } catch (RuntimeException e) {
            // Setters and start report bad states as RuntimeException. Wrapping them lets callers
            // handle one IOException type, and the recorder is freed on either path.
            release();
            throw new IOException("cannot start recording", e);
        }
    }

    /**
     * Stops the recording and frees the recorder. Returns false when the recorder failed to
     * stop, which leaves the file unusable (it happens when almost nothing was recorded).
     */
    boolean stopRecord() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stop failed", e);
            ok = false;
        }
        // The recorder is freed even when stop failed, so the next startRecord begins clean.
        release();
        return ok;
    }

    /**
     * The loudness since the last call, in decibels above the smallest amplitude (0 to about
     * 90); 0 when not recording.
     */
    int getVolumeDb() {
        if (recorder == null) {
            return 0;
        }
        int amplitude;
        try {
            amplitude = recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
        // For example, amplitude 32767 gives 20·log10(32767) ≈ 90, and 100 gives 40. Amplitudes 0
        // and 1 give 0, which also keeps log10(0) = -∞ out.
        return amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Shows the volume image that matches the volume (in dB, as RecordButton reports it):
     * drawable amp1 for quiet up to amp7 for loud. When those drawables are missing, the level
     * (1 to 7) is set as the image level instead, for a level-list image.
     */
    public void updateDisplay(ImageView imageView, int volume) {
        // Volumes at or below 40 dB give level 1. For example, 54 dB gives 1 + 14/7 = 3, and 90 dB
        // gives 1 + 50/7 = 8, which the next line clamps to 7.
        int level = 1 + Math.max(0, volume - VOLUME_QUIET_DB) / VOLUME_STEP_DB;
        level = Math.min(VOLUME_LEVELS, level);

        int resId = getVolumeImageId(imageView.getContext(), level);
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageLevel(level);
        }
    }

    /** Looks the amp1..amp7 drawables up by name once. */
    private int getVolumeImageId(Context context, int level) {
        if (volumeImageIds == null) {
            // One extra slot so the level indexes directly; slot 0 stays unused. getIdentifier
            // returns 0 for a missing drawable, and that 0 is what makes updateDisplay fall back
            // to setImageLevel.
            volumeImageIds = new int[VOLUME_LEVELS + 1];
            for (int i = 1; i <= VOLUME_LEVELS; i++) {
                volumeImageIds[i] = context.getResources().getIdentifier("amp" + i, "drawable",
                        context.getPackageName());
            }
        }
        return volumeImageIds[level];
    }
}
