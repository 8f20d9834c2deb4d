/*
 * Checks what SoundPlayer does, as seen through Robolectric's SoundPool and MediaPlayer shadows,
 * with volumes taken from ApplicationGooblyne.getData() on a scale of 0 to 15. Short sounds go
 * through the static pool. Music plays through one MediaPlayer at a time, which stopMusic, release
 * or a music volume of zero ends.
 */
package com.ralmeto.timtomtiagooblyne.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;
import com.ralmeto.timtomtiagooblyne.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    private final SoundPlayer player = new SoundPlayer();

    @After
    public void releasePlayer() {
        // release runs after each test, so that sounds and music from one test do not carry into
        // the next.
        player.release();
    }

    @Test
    public void playsTheSoundOfTheIdAtTheVolumeSavedAtEachPlay() {
        ApplicationGooblyne.getData().volumeSound = 6;
        player.play(58);
        ShadowSoundPool pool = shadowOf(SoundPlayer.pool);
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.sound_58);
        assertEquals(1, played.size());
        // Volume 6 of 15 becomes 0.4 on each side, and only the resource for id 58 was played.
        assertEquals(6 / 15f, played.get(0).leftVolume, 1e-6);
        assertFalse(pool.wasResourcePlayed(R.raw.sound_106));

        ApplicationGooblyne.getData().volumeSound = 15;
        player.play(58);
        played = pool.getResourcePlaybacks(R.raw.sound_58);
        assertEquals(2, played.size());
        assertEquals(1f, played.get(1).rightVolume, 1e-6);
    }

    @Test
    public void volumeZeroAndAnIdWithoutSoundPlayNothing() {
        ApplicationGooblyne.getData().volumeSound = 0;
        player.play(1);
        ApplicationGooblyne.getData().volumeSound = 15;
        player.play(2);
        // None of the calls above plays anything: volume 0 mutes id 1, and ids 2 and 131 have no
        // sound, so the pool is never created.
        player.play(131);
        assertNull(SoundPlayer.pool);
    }

    @Test
    public void musicTrackLoopsAtTheSavedVolumeStopsAndPlaysAgainAfterRelease() {
        final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
        // The shadow needs media info for a source before it will play it, and the listener
        // collects every MediaPlayer that gets created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
        ApplicationGooblyne.getData().volumeMusic = 5;
        Context context = ApplicationGooblyne.getContext();

        player.playMusic(3);
        MediaPlayer music = created.get(0);
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        assertEquals(DataSource.toDataSource(context,
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.music_3)),
                shadowOf(music).getDataSource());
        assertEquals(5 / 15f, shadowOf(music).getLeftVolume(), 1e-6);

        player.stopMusic();
        // stopMusic takes the player to END, the state of a released MediaPlayer.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        player.release();
        player.playMusic(4);
        assertTrue(created.get(1).isPlaying());

        ApplicationGooblyne.getData().volumeMusic = 0;
        player.playMusic(5);
        // A music volume of 0 ends the playing track and creates no player for id 5.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(1)).getState());
        assertEquals(2, created.size());
    }
}
