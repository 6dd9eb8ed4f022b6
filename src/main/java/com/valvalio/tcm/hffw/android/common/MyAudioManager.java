/*
 * Static helpers around one shared SoundPool for short UI sounds, and around MediaRecorder for
 * microphone recording. Sounds are loaded under a name and later played by that name. A recording
 * starts from a file path, and the returned recorder must be handed back to stopRecording.
 */
package com.valvalio.tcm.hffw.android.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 库文件UI界面的声音文件管理器
 * 
 */
public class MyAudioManager {

    /**
     * At most 2 streams play at once, on the music stream.
     */
    private static SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    private static Map<String, Integer> soundMap = new HashMap<String, Integer>();

    /**
     * 加载声音文件
     */
    public static void loadSound(Context context, String soundName, int resId) {
        soundMap.put(soundName, soundPool.load(context, resId, 1));
    }

    /**
     * 播放声音
     */
    public static void playMusic(String soundName) {
        try {
            // An unknown name makes soundMap.get return null, and unboxing it throws; the catch
            // logs this and nothing plays.
            soundPool.play(soundMap.get(soundName), 10, 10, 0, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收资源
     */
    public static void recycle() {
        soundPool.release();
    }

    /**
     * 开始录制声音
     */
    public static MediaRecorder startRecording(String mFileName) {
        MediaRecorder mRecorder = new MediaRecorder();
        // The setters run in the order MediaRecorder accepts: source, then output format, then
        // output file and encoder, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            // If prepare fails, the error is logged, the recorder is released and
            // IllegalStateException is thrown to the caller.
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(MyAudioManager.class.getName(), "record prepare failed");
            mRecorder.release();
            throw new IllegalStateException("record prepare failed", e);
        }

        mRecorder.start();
        return mRecorder;
    }

    /**
     * 停止录制声音
     */
    public static void stopRecording(MediaRecorder mRecorder) {
        // release() in finally runs even when stop() throws, so the recorder's resources are freed
        // either way.
        try {
            mRecorder.stop();
        } finally {
            mRecorder.release();
        }
    }
}
