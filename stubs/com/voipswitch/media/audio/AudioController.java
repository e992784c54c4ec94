/*
 * Stand-in for the maker's audio routing (a device): it switches the phone's AudioManager
 * between communication mode and normal.
 */
package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioController
{
	private final AudioManager audioManager;

	public AudioController(Context context)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start()
	{
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop()
	{
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
