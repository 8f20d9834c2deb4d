package com.ralmeto.timtomtiagooblyne.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;

import java.io.IOException;

/**
 * Plays sound id N from res/raw/sound_N through one SoundPool that every player shares, and music
 * track N from res/raw/music_N, looped, through a MediaPlayer of its own. The volumes are the
 * player's saved 0 to 15, read at each play; 0 is silent. An id with no file plays nothing.
 * release() frees both, and the next play creates them again.
 */
public class SoundPlayer {

	static SoundPool pool;
	// sound id -> SoundPool sample, and sample -> volume to play once its load completes
	private static final SparseIntArray samples = new SparseIntArray();
	private static final SparseArray<Float> waiting = new SparseArray<Float>();

	private MediaPlayer music;

	public void play(int id) {
		float volume = ApplicationGooblyne.getData().volumeSound / 15f;
		int resource = raw("sound_" + id);
		if (volume <= 0 || resource == 0) {
			return;
		}
		synchronized (SoundPlayer.class) {
			if (pool == null) {
				pool = new SoundPool.Builder().setMaxStreams(8).build();
				pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sample, int status) {
						synchronized (SoundPlayer.class) {
							Float v = waiting.get(sample);
							waiting.remove(sample);
							if (v != null && status == 0) {
								soundPool.play(sample, v, v, 1, 0, 1f);
							}
						}
					}
				});
			}
			int sample = samples.get(id);
			if (sample == 0) {
				sample = pool.load(ApplicationGooblyne.getContext(), resource, 1);
				samples.put(id, sample);
			}
			// 0 means the sample is still loading: the listener plays it when it is ready.
			if (pool.play(sample, volume, volume, 1, 0, 1f) == 0) {
				waiting.put(sample, volume);
			}
		}
	}

	/**
	 * Track 1 to 10, looped until stopMusic; a track already playing is stopped first.
	 */
	public void playMusic(int track) {
		stopMusic();
		float volume = ApplicationGooblyne.getData().volumeMusic / 15f;
		int resource = raw("music_" + track);
		if (volume <= 0 || resource == 0) {
			return;
		}
		Context context = ApplicationGooblyne.getContext();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resource));
			player.setLooping(true);
			player.setVolume(volume, volume);
			player.prepare();
			player.start();
			music = player;
		} catch (IOException e) {
			player.release();
		}
	}

	public void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}

	public void release() {
		stopMusic();
		synchronized (SoundPlayer.class) {
			if (pool != null) {
				pool.release();
				pool = null;
				samples.clear();
				waiting.clear();
			}
		}
	}

	private static int raw(String name) {
		Context context = ApplicationGooblyne.getContext();
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
}
