/*
 * Static audio service for the game: two MediaPlayer music tracks, indexed 0 and 1, and a
 * SoundPool for short samples. Music goes through loadMusicTrack and then playMusic, with
 * per-track played and paused flags that pauseTrack, resumeTrack and isMusicPlaying consult.
 * Samples load on one background thread; loadSample returns the index of its Future in sampleList
 * as the handle, and playSample waits on that Future for the SoundPool sound ID. Only track 0
 * takes part in audio focus: a loss pauses it and records the loss, and a regained focus resumes
 * it while the activity is in the foreground.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GameAudioManager {
	static AudioManager mAudioManager;
    static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
	static boolean mHaveAudioFocus;
	static boolean mAudioFocusWasLost;
	static String TAG = "AUDIOMAN";
	
	/**
	 * Up to 32 sample streams can play at once on the music stream type; the last argument is the
	 * sample-rate converter quality.
	 */
	static SoundPool soundPool = new SoundPool(32, AudioManager.STREAM_MUSIC,0);
	/**
	 * Track indexes must be below this; a larger index throws from the array accesses.
	 */
	static int kMaxMediaPlayers = 2;
    static MediaPlayer[] player = new MediaPlayer[kMaxMediaPlayers];
    /**
     * True from a successful start in playMusic until loadMusicTrack or stopMusic clears it.
     */
    static boolean[] played = new boolean[kMaxMediaPlayers];
    /**
     * Set only when pauseTrack actually paused a playing track, so resumeTrack never starts a
     * track that was stopped or never played.
     */
    static boolean[] paused = new boolean[kMaxMediaPlayers];
    /**
     * Handles are positions in this list, which only grows; entries are never removed, since
     * unloadSample does nothing.
     */
    static List<Future<Integer>> sampleList;
    static ExecutorService executorService;
    /**
     * Cached result of the all-done scan in isSampleLoaded; each loadSample clears it.
     */
    static boolean allLoaded;
    
    static {
    	// A player exists for each track from class load, so loadMusicTrack can reset it without
    	// null checks.
    	for (int i = 0; i < kMaxMediaPlayers; i++) {
	    	player[i] = new MediaPlayer();
	    	played[i] = false;
	    	paused[i] = false;
    	}
    	sampleList = new ArrayList<Future<Integer>>();
    	// A single worker thread runs all sample loads, so they finish in submission order.
    	executorService = Executors.newSingleThreadExecutor();
    }
	
    /**
     * Does nothing while focus is held; otherwise it fetches the AudioManager and creates the
     * listener once, then asks for permanent focus on the music stream.
     */
    public static void requestAudioFocus() 
    {
		if (!mHaveAudioFocus) 
		{
			if (mAudioManager == null)
			{
	            mAudioManager = (AudioManager) Game2Activity.getInstance().getSystemService(Context.AUDIO_SERVICE);
	        }
			if (mAudioManager != null) 
			{
				if (mOnAudioFocusChangeListener == null) 
				{
					mOnAudioFocusChangeListener = 
				        		new AudioManager.OnAudioFocusChangeListener() {
									
									@Override
									public void onAudioFocusChange(int focusChange) {
										switch (focusChange) {
											case AudioManager.AUDIOFOCUS_GAIN:
												// Focus is marked as held before resumeTrack runs,
												// because resumeTrack refuses to resume track 0
												// without it.
												mHaveAudioFocus = true;
												if (Game2Activity.GetIsForeground())
													resumeTrack(0);
												mAudioFocusWasLost = false;
												break;
											// All three loss kinds are handled the same way: track
											// 0 pauses and stays paused until focus returns, even
											// where ducking would be allowed.
											case AudioManager.AUDIOFOCUS_LOSS:
												mHaveAudioFocus = false;
												pauseTrack(0);
												mAudioFocusWasLost = true;
												break;
											case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
												mHaveAudioFocus = false;
												pauseTrack(0);
												mAudioFocusWasLost = true;
												break;
											case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
												mHaveAudioFocus = false;
												pauseTrack(0);
												mAudioFocusWasLost = true;
												break;  
						                }
									}
				        		};
				}
				if (mOnAudioFocusChangeListener != null)
				{
					int res = mAudioManager.requestAudioFocus(
							mOnAudioFocusChangeListener, // Listener
							AudioManager.STREAM_MUSIC, // Stream type
							AudioManager.AUDIOFOCUS_GAIN // Duration
					);
					switch (res) 
					{
						// A grant sets the flags here, because the listener only hears about later
						// focus changes.
						case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
							mHaveAudioFocus = true;
							mAudioFocusWasLost = false;
							break;
						case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
							mHaveAudioFocus = false;
							mAudioFocusWasLost = true;
							break;
					}
		            Log.i(TAG, "Focus request " + (mHaveAudioFocus ? "granted" : "failed"));
				}
			}
		}
	}
    
    /** Sets an audio asset as the data source of a music player
     * @param track Track handle number
     * @param path Path to sound file
     */
    public static void loadMusicTrack(int track, String path) {

        Context context = Game2Activity.getContext();
        AssetFileDescriptor afd = null;
        try {
        	afd = context.getAssets().openFd(path);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
        // reset returns the player to idle so a new data source can be set. It is prepared later
        // in playMusic. A missing asset leaves the player idle with no source.
        player[track].reset();
        if (afd != null) {
	        try {
	            player[track].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        } catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// The asset descriptor is closed right after setDataSource, whether or not
					// that call succeeded.
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        // Clearing both flags marks the new track as not started, so pauseTrack and isMusicPlaying
        // ignore it until playMusic runs.
        played[track] = false;
        paused[track] = false;
    }

    /** Plays loaded music track
     * @param track Track handle number
     * @param volume Volume ranging from 0.0 to 1.0
     * @param looping Loop the track ?
     */
    public static void playMusic(int track, float volume, boolean looping) {
    	// Only track 0 requests focus; track 1 plays whatever the focus state.
    	if (track == 0) requestAudioFocus();
    	try {
			player[track].setVolume(volume, volume);
			player[track].setLooping(looping);
	        // prepare runs synchronously on the caller's thread. A player that fails to prepare is
	        // not started.
	        player[track].prepare();
			player[track].start();
			// played is set only after start returns, so a failed prepare leaves the track
			// reported as not playing.
			played[track] = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public static void pauseTrack(int track) {
    	// Pauses only a track that was started and is playing now; a finished non-looping track
    	// keeps paused false, so resume does not restart it.
    	if (played[track]) {
    		if (player[track].isPlaying()) {
    			player[track].pause();
    			paused[track] = true;
    		}
    	}
    }
    
    public static void resumeTrack(int track) {
    	// Track 0 needs focus to resume; other tracks resume whenever they were paused.
    	if ((GameAudioManager.mHaveAudioFocus || (track > 0)) && paused[track]) {
    		player[track].start();
    		paused[track] = false;
    	}
    }
    
    public static void stopMusic(int track) {
    	// After stop the player keeps its data source; playMusic prepares it again, so a stopped
    	// track can be replayed without reloading.
    	player[track].stop();
    	played[track] = false;
    	paused[track] = false;
   	}

    public static void setMusicVolume(int track, float volume) {
    	player[track].setVolume(volume, volume);
    }
    
    public static boolean isMusicPlaying(int track) {
    	if (!played[track]) return false;
    	// A paused track still counts as playing, so callers see a paused track as active.
    	if (player[track].isPlaying() || paused[track]) return true; else return false;
    }
    
    public static boolean haveLostAudioFocus() {
    	// Stays true after a loss until clearLostAudioFocus, a focus grant or a focus-gain
    	// callback resets it.
    	return mAudioFocusWasLost;
    }
    
    public static void clearLostAudioFocus() {
    	mAudioFocusWasLost = false;
    }
    
    /** Pause all music and sounds. */
    public static void pause() {
    	for (int i = 0; i < kMaxMediaPlayers; i++) {
    		pauseTrack(i);
        }
    	// autoPause pauses every active sample stream, and autoResume in resume restarts only
    	// those.
    	soundPool.autoPause();
    }
    
    /** Resume all music and sounds. */
    public static void resume() {
        for (int i = 0; i < kMaxMediaPlayers; i++) {
    		resumeTrack(i);
    	}
    	soundPool.autoResume();
    }
    
    /**
     * Loads a sound sample into internal memory.
     * @param path - Sound filename.
     * @return Sound index, used in function calls
     */
    public static int loadSample(final String path) {
    	// Cleared so that isSampleLoaded rescans all futures, including this new one.
    	allLoaded = false;
    	sampleList.add(executorService.submit(new Callable<Integer>() {
			public Integer call() {
				Context context = Game2Activity.getContext();
				AssetFileDescriptor afd = null;
				try {
					afd = context.getAssets().openFd(path);
					return soundPool.load(afd, 1);
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				} finally { 
					try {
						if (afd != null) afd.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
     	}));
		// The handle is the list index and is known before the load runs, so the third call
		// returns 2. The task's value is the SoundPool sound ID, or -1 if the asset could not be
		// opened or loaded.
		return sampleList.size() - 1;
     }
    
    public static boolean isSampleLoaded(int sampleIndex) {
    	// While any queued load is unfinished this returns false for every handle, even one that
    	// is already done. Once all loads are done, that result is cached until the next
    	// loadSample. A finished load counts as loaded even if it yielded -1.
    	if (sampleIndex >= 0) {
    		if (!allLoaded) {
    			for (Future<Integer> eachFuture : sampleList) {
    				if (!eachFuture.isDone()) return false;
    			}
    			allLoaded = true;
    		}
    		return sampleList.get(sampleIndex).isDone();
    	}
    	return false;
    }
    
    /** Does nothing; samples stay loaded.
     * @param handle
     */
    public static void unloadSample(int handle) {
    }
    
    /**
     * Prepares a throwaway player synchronously to read the asset's length and converts
     * milliseconds to seconds, so 2500 ms gives 2.5f. An IOException returns 0, and the player is
     * released in every case.
     */
    public static float getSampleDuration(String path) {
    	Context context = Game2Activity.getContext();
    	MediaPlayer mp = new MediaPlayer();
    	AssetFileDescriptor afd = null;
    	float duration = 0.0f;
		try {
			afd = context.getAssets().openFd(path);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.prepare();
			duration = (mp.getDuration() * 0.001f);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mp.release();
			try {
				if (afd != null) afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return duration;
    }

    public static int playSample(int sampleIndex, float leftVolume, float rightVolume, float rate, boolean looping) {
    	if (sampleIndex >= 0) {
    		try {
    			// Blocks until this sample's load finishes. Returns a SoundPool stream ID, or -1
    			// for a negative handle, a failed load or any exception.
    			int soundId = sampleList.get(sampleIndex).get();
    			if (soundId < 0) return -1;
    			// Priority is 0; a loop value of -1 repeats until stopped, 0 plays once, and rate
    			// scales playback speed.
    			return soundPool.play(soundId, leftVolume, rightVolume, 0, looping ? -1 : 0, rate);
    		} catch (Exception e) {
    			return -1;
    		}
    	}
		return -1;
    }
    
    // Playback state of samples is not tracked.
    public static boolean isSamplePlaying(int streamID) {
    	return true;
    }
    
    /**
     * streamID values come from playSample; these stream calls act on a playing stream, not on a
     * sample handle.
     */
    public static void stopSample(int streamID) {
    	soundPool.stop(streamID);
    }
    
    public static void pauseSample(int streamID) {
    	soundPool.pause(streamID);
    }
    
    public static void resumeSample(int streamID) {
    	soundPool.resume(streamID);
    }
    
    public static void setSampleVolume(int streamID, float leftVolume, float rightVolume) {
    	soundPool.setVolume(streamID, leftVolume, rightVolume);
    }
    
    /**
     * fractionalStep is passed straight through as the SoundPool playback rate.
     */
    public static void setSampleFrequency(int streamID, float fractionalStep) {
    	soundPool.setRate(streamID, fractionalStep);
    }
    
    public static void setSampleLooping(int streamID, boolean looping) {
    	soundPool.setLoop(streamID, looping ? -1 : 0);
    }
}
