/*
 * Notification helpers. setAlarmParams adjusts a Notification's sound, vibration and light
 * settings to match the current ringer mode and the stored prompt-tone preference. playMusic plays
 * a sound file bundled in the app's assets. Neither method keeps state between calls.
 */
package com.valvalio.tcm.util;

import android.app.Notification;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.valvalio.tcm.Constants;
import com.valvalio.tcm.hffw.android.common.MyApplication;

public class SystemUtil {
	
	/**
	 * 设置提示参数
	 * @param mAppContext
	 * @param notification
	 */
	public static void setAlarmParams(Context mAppContext, Notification notification) {
		AudioManager volMgr = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
		// Only the three ringer modes are handled; any other value leaves the notification
		// unchanged.
		switch (volMgr.getRingerMode()){
		case AudioManager.RINGER_MODE_SILENT: //静音
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE: //震动
			notification.sound = null;
			// Defaults are OR-ed in, so default flags the caller already set are kept.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL: //常规
			// Only the preference value "1" turns on the default sound. Any other value, including
			// null, clears the sound and falls back to vibration.
			if("1".equals(MyApplication.getPreference(Constants.SET_MSG_PROMPT_TONE))) //提示音
			{
				notification.defaults |= Notification.DEFAULT_SOUND;
			}else{
				notification.sound = null;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			// Lights are requested only in normal mode, whether sound or vibration was chosen.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 播放提示音
	 * @param mAppContext
	 */
	public static void playMusic(Context mAppContext, String name) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		AssetManager assetManager = mAppContext.getAssets();
		AssetFileDescriptor fileDescriptor;
		try {
			// name is a path relative to the assets folder; a missing asset makes openFd throw.
			fileDescriptor = assetManager.openFd(name);
			if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
			mMediaPlayer.reset();
			// The start offset and length are needed because the asset descriptor can point into
			// the larger package file rather than a file of its own.
			mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),fileDescriptor.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
		} catch (Exception e) {
			// Failures are only printed, so the caller is not told that playback did not start.
			e.printStackTrace();
		}

	}
	
	

	
	
}
