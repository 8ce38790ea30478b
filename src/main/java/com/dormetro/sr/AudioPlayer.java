package com.dormetro.sr;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.dormetro.sr.codec.AmrNbCodec;

/**
 * The app's one voice player, reporting its state as MediaState, and the AMR-NB encoder used by
 * the recorders (20 ms of 8 kHz 16-bit mono PCM in, one AMR frame out).
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "AudioPlayer";
	private static final AudioPlayer instance = new AudioPlayer();
	private MediaPlayer player;
	private volatile int mediaState = MediaState.STOP;

	public static AudioPlayer getInstance() {
		return instance;
	}

	/** Plays {@code url} (a file path or http address) from the start; ERROR if it cannot. */
	public synchronized void Play(String url) {
		release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
			mediaState = MediaState.PLAY;
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + url, e);
			release();
			mediaState = MediaState.ERROR;
		}
	}

	public synchronized void stop() {
		release();
		mediaState = MediaState.STOP;
	}

	public int getMediaState() {
		return mediaState;
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (mp == player) {
			stop();
		}
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == player) {
			release();
			mediaState = MediaState.ERROR;
		}
		return true;
	}

	private void release() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			player.release();
			player = null;
		}
	}

	public static void audioEncodePCMToAMRNBInit() {
		AmrNbCodec.init();
	}

	/** Returns the number of AMR bytes written to {@code amr}. */
	public static int audioEncodePCMToAMRNB(byte[] pcm, byte[] amr) {
		return AmrNbCodec.encode(pcm, amr);
	}

	public static void audioEncodeStop() {
		AmrNbCodec.stop();
	}
}
