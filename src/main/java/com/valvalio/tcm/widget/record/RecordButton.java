package com.valvalio.tcm.widget.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * A hold-to-record voice button. The screen that holds it follows the press with its own touch
 * handling and drives the recording: initlization() when the press starts, finishRecord() on
 * release and cancelRecord() when the press is released over a cancel area. The button therefore
 * lets touches pass through to the screen instead of consuming them.
 * <p>
 * While recording, the voice is written as AMR into a new file under RecordButtonUtil.AUDOI_DIR
 * and the volume is reported to the OnVolumeChangeListener several times a second. The result
 * goes to the OnFinishedRecordListener: a finished recording, a cancel, a recording shorter than
 * MIN_RECORD_SECONDS (discarded) or one that reached MAX_RECORD_SECONDS (stopped there and then
 * delivered as finished).
 */
public class RecordButton extends Button {

    private static final String TAG = RecordButton.class.getSimpleName();

    /** Recordings shorter than this are discarded as too short. */
    private static final double MIN_RECORD_SECONDS = 1.0;
    /** Recording stops by itself at this length. */
    private static final double MAX_RECORD_SECONDS = 60.0;
    /** How often the volume is sampled, in milliseconds. */
    private static final long VOLUME_INTERVAL = 200;
    /** Weight of a new volume sample in the smoothed volume. */
    private static final double VOLUME_SMOOTHING = 0.5;

    /** Receives the smoothed recording volume, in dB (0 to about 90). */
    public interface OnVolumeChangeListener {
        void onVolumeChange(int signalEMA);
    }

    /** Receives how a recording ended. */
    public interface OnFinishedRecordListener {
        /** The recording was kept: full path of the AMR file and its length in seconds. */
        void onFinishedRecord(String audioPath, double seconds);

        /** The recording was cancelled and its file deleted. */
        void onCancleRecord();

        /** The recording was too short and its file deleted. */
        void onTimeShortRecord();

        /** The recording reached the maximum length; onFinishedRecord follows with it. */
        void onTimeoutRecord();
    }

    private OnVolumeChangeListener mVolumeListener;
    private OnFinishedRecordListener mFinishedListerer;
    private final RecordButtonUtil mAudioUtil = new RecordButtonUtil();
    /**
     * Main looper, so the sampler and the listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Bare file name of the current (or last) recording. */
    private String mAudioFile;
    private boolean recording = false;
    private long startTime;
    private double signalEMA;

    private final Runnable volumeSampler = new Runnable() {
        @Override
        public void run() {
            // Covers a sample posted before the recording stopped.
            if (!recording) {
                return;
            }
            // Checked only when a sample runs, so recording can go up to VOLUME_INTERVAL (200 ms)
            // past the maximum.
            if (getRecordSeconds() >= MAX_RECORD_SECONDS) {
                timeout();
                return;
            }
            // Exponential moving average. For example, a previous value of 40 and a new sample of
            // 60 give 50. It starts from 0, so the first reports ramp up.
            signalEMA = VOLUME_SMOOTHING * mAudioUtil.getVolumeDb()
                    + (1 - VOLUME_SMOOTHING) * signalEMA;
            if (mVolumeListener != null) {
                mVolumeListener.onVolumeChange((int) Math.round(signalEMA));
            }
            // Reposts itself every VOLUME_INTERVAL until stop removes it.
            handler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmVolumeListener(OnVolumeChangeListener listener) {
        this.mVolumeListener = listener;
    }

    public void setmFinishedListerer(OnFinishedRecordListener listener) {
        this.mFinishedListerer = listener;
    }

    /** The helper that shows the volume (updateDisplay). */
    public RecordButtonUtil getmAudioUtil() {
        return mAudioUtil;
    }

    /** Bare file name (no folder) of the current or last recording, under AUDOI_DIR. */
    public String getmAudioFile() {
        return mAudioFile;
    }

    /**
     * Starts a new recording into a new file under AUDOI_DIR. A recording still running is
     * dropped first. If the microphone cannot be used, the listener gets onCancleRecord.
     */
    public void initlization() {
        if (recording) {
            // The dropped recording's file is deleted without any listener call.
            stopAndDelete();
        }
        File dir = new File(RecordButtonUtil.AUDOI_DIR);
        // Creates AUDOI_DIR if absent; nothing changes when it already exists.
        dir.mkdirs();
        // Named by the current time in milliseconds, for example 1425690300000.amr.
        mAudioFile = System.currentTimeMillis() + ".amr";
        try {
            mAudioUtil.startRecord(getAudioPath());
        } catch (IOException e) {
            Log.w(TAG, "cannot record", e);
            // Any partly written file is removed before reporting.
            new File(getAudioPath()).delete();
            if (mFinishedListerer != null) {
                mFinishedListerer.onCancleRecord();
            }
            return;
        }
        // Set only after the start succeeded, so cancelRecord and finishRecord do nothing after a
        // failed start.
        recording = true;
        // elapsedRealtime is not affected by changes to the wall clock.
        startTime = SystemClock.elapsedRealtime();
        signalEMA = 0;
        handler.postDelayed(volumeSampler, VOLUME_INTERVAL);
    }

    /** Ends the recording and deletes its file; the listener gets onCancleRecord. */
    public void cancelRecord() {
        if (!recording) {
            return;
        }
        stopAndDelete();
        if (mFinishedListerer != null) {
            mFinishedListerer.onCancleRecord();
        }
    }

    /**
     * Ends the recording and hands it to the listener, or reports it as too short (and deletes
     * it) when it lasted less than MIN_RECORD_SECONDS. Does nothing when not recording.
     */
    public void finishRecord() {
        if (!recording) {
            return;
        }
        deliver(false);
    }

    /** The maximum length was reached: stop there and deliver the recording. */
    private void timeout() {
        deliver(true);
    }

    private void deliver(boolean timedOut) {
        // Measured before stopping, so time spent in stopRecord is not counted.
        double seconds = getRecordSeconds();
        boolean stopped = stop();
        File file = new File(getAudioPath());
        // Checked first, so a short recording is reported as short even when stopping failed.
        if (seconds < MIN_RECORD_SECONDS) {
            file.delete();
            if (mFinishedListerer != null) {
                mFinishedListerer.onTimeShortRecord();
            }
        } else if (!stopped) {
            file.delete();
            if (mFinishedListerer != null) {
                mFinishedListerer.onCancleRecord();
            }
        } else if (mFinishedListerer != null) {
            if (timedOut) {
                mFinishedListerer.onTimeoutRecord();
            }
            mFinishedListerer.onFinishedRecord(file.getAbsolutePath(), seconds);
        }
    }

    private boolean stop() {
        // Cleared first, so a sample already running returns at once.
        recording = false;
        handler.removeCallbacks(volumeSampler);
        return mAudioUtil.stopRecord();
    }

    private void stopAndDelete() {
        stop();
        new File(getAudioPath()).delete();
    }

    private double getRecordSeconds() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000.0;
    }

    private String getAudioPath() {
        return RecordButtonUtil.AUDOI_DIR + File.separator + mAudioFile;
    }

    /**
     * Touches are not consumed, so they reach the holding screen, which drives the recording.
     * Touch listeners set on the button still see the first touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button never gets the rest of the gesture, so it shows no pressed state and fires no
        // click.
        return false;
    }

    /** A recording still running when the button leaves the screen is cancelled. */
    @Override
    protected void onDetachedFromWindow() {
        // Does nothing when idle. While recording, the listener gets onCancleRecord during
        // detaching.
        cancelRecord();
        super.onDetachedFromWindow();
    }
}
