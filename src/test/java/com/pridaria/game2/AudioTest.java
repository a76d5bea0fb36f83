/*
 * Exercises the game's two audio managers against simulated media players. The multi-track manager
 * is checked per track for play, pause, resume and stop, for audio-focus loss and return, and for
 * sample loading on its background executor. The older single-track manager is checked for play,
 * pause, resume and running to the end of its track. Each test starts the game screen first.
 */
package com.pridaria.game2;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    // No app assets exist: an asset the framework stores uncompressed stands in for a sound file.
    static final String ASSET = "geoid_map/expiration-distance-params.pb";
    private ActivityController<Game2Activity> game;

    @Before
    public void start() {
        game = Host.start();
        // Gives every source a 5000 ms duration and no preparation delay, so the 6-second idle in
        // the last test runs a track past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Builds one "flag/player " pair per track, with the manager's own playing flag beside the
     * player's real state, so a paused track reads true/false.
     */
    private static String tracks() {
        String s = "";
        for (int t = 0; t < GameAudioManager.kMaxMediaPlayers; t++) s += GameAudioManager.isMusicPlaying(t) + "/" + GameAudioManager.player[t].isPlaying() + " ";
        return s;
    }

    @Test
    public void musicTracksPlayPauseResumeAndStopEachOnItsOwn() {
        for (int t = 0; t < GameAudioManager.kMaxMediaPlayers; t++) {
            GameAudioManager.loadMusicTrack(t, ASSET);
            GameAudioManager.playMusic(t, 0.5f, true);
        }
        // The expected strings assume two tracks, and pausing or stopping one must leave the other
        // untouched.
        assertEquals("true/true true/true ", tracks());
        GameAudioManager.pauseTrack(0);
        assertEquals("true/false true/true ", tracks());
        GameAudioManager.resumeTrack(0);
        GameAudioManager.pauseTrack(1);
        assertEquals("true/true true/false ", tracks());
        GameAudioManager.resumeTrack(1);
        GameAudioManager.stopMusic(0);
        assertEquals("false/false true/true ", tracks());
        GameAudioManager.stopMusic(1);
        assertEquals("false/false false/false ", tracks());
        // A missing asset leaves the track empty.
        GameAudioManager.loadMusicTrack(0, "none.ogg");
        assertEquals("false/false false/false ", tracks());
    }

    @Test
    public void focusLossPausesTrack0AndItsReturnResumesItOnlyInFront() {
        GameAudioManager.loadMusicTrack(0, ASSET);
        GameAudioManager.playMusic(0, 1f, true);
        android.media.AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(GameAudioManager.mAudioManager).getLastAudioFocusRequest().listener;
        MediaPlayer p = GameAudioManager.player[0];
        try {
            // Even a transient loss that allows ducking pauses the player, while the track still
            // counts as playing and the lost-focus flag is set.
            focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
            assertTrue(!p.isPlaying() && GameAudioManager.isMusicPlaying(0) && GameAudioManager.haveLostAudioFocus());
            focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(p.isPlaying() && !GameAudioManager.haveLostAudioFocus());
            focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
            // Focus that returns while the screen is paused must not restart the player; the
            // player resumes only when the screen does.
            game.pause();
            focus.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_GAIN);
            assertFalse(p.isPlaying());
            game.resume();
            assertTrue(p.isPlaying());
        } finally {
            // Stops track 0 even when an assertion failed, so no player is left running for the
            // next test.
            GameAudioManager.stopMusic(0);
        }
    }

    @Test
    public void samplesReportLoadedOnlyWhenNoLoadIsPendingAndAFailedLoadPlaysMinusOne() throws Exception {
        int ok = GameAudioManager.loadSample(ASSET);
        // Waits up to 10 seconds for the load's future, so the sample is ready before it is
        // checked.
        GameAudioManager.sampleList.get(ok).get(10, SECONDS);
        assertTrue(GameAudioManager.isSampleLoaded(ok));
        assertTrue(GameAudioManager.playSample(ok, 1f, 1f, 1f, false) > 0);
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the manager's executor so the next load stays pending, and while any load is
        // pending no sample reports as loaded, not even the one already done.
        GameAudioManager.executorService.submit(() -> gate.await(10, SECONDS));
        int bad = GameAudioManager.loadSample("none.ogg");
        try {
            assertFalse(GameAudioManager.isSampleLoaded(ok) || GameAudioManager.isSampleLoaded(bad));
        } finally {
            gate.countDown();
        }
        // Once the gate opens, the failed load finishes: playing it returns -1, yet it then counts
        // as loaded because nothing is pending.
        assertEquals(-1, GameAudioManager.playSample(bad, 1f, 1f, 1f, false));
        assertTrue(GameAudioManager.isSampleLoaded(bad));
        // An id the manager never handed out is not loaded.
        assertFalse(GameAudioManager.isSampleLoaded(-1));
    }

    @Test
    public void olderAudioManagerPlaysPausesResumesAndStopsItsTrack() {
        AudioManager.loadMusicTrack(ASSET);
        AudioManager.playMusic(1f, false);
        // The older manager keeps a single player, and the test checks it alongside the manager's
        // own flag.
        assertTrue(AudioManager.isMusicPlaying() && AudioManager.player.isPlaying());
        AudioManager.pause();
        assertTrue(AudioManager.isMusicPlaying() && !AudioManager.player.isPlaying());
        AudioManager.resume();
        assertTrue(AudioManager.player.isPlaying());
        // Once the resumed track has played to its end, it no longer counts as playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(AudioManager.isMusicPlaying());
        AudioManager.stopMusic();
        assertFalse(AudioManager.isMusicPlaying());
    }
}
