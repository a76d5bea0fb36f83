/*
 * Static audio layer for the game: one MediaPlayer plays a single music track from the app's
 * assets, and a SoundPool with up to 32 streams plays short samples. Samples load on a single
 * background thread; loadSample returns an index into sampleList, whose Future yields the
 * SoundPool sound id, and playSample waits on that Future. The played and paused flags track music
 * across stop, pause and resume, and pause and resume also suspend and restore the SoundPool
 * streams.
 */
package com.pridaria.game2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioManager {

	/**
	 * played is set only after a successful start and paused only by pause(); loading a new track
	 * or stopping clears both.
	 */
	static boolean played=false;
	static boolean paused=false;
	static boolean allLoaded = false;
	static SoundPool soundPool;
	static MediaPlayer player;
	static List<Future<Integer>> sampleList;
	/**
	 * A single thread loads samples one at a time, in the order they were requested.
	 */
	static ExecutorService executorService;
	
	static {		
		soundPool = new SoundPool(32, android.media.AudioManager.STREAM_MUSIC, 0);
		player = new MediaPlayer();
		sampleList = new ArrayList<Future<Integer>>();
		executorService = Executors.newSingleThreadExecutor();
	}
	
	public static void loadMusicTrack(String filename) {
		Context context = Game2Activity.getContext();
		
		AssetFileDescriptor file = null;
		try {
			file = context.getAssets().openFd(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns the player to idle so that setDataSource may be called again. A missing asset
		// leaves it idle with no source.
		player.reset();	     

		if (file != null) {
			try {
				player.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		played = false;
		paused = false;
	}

	public static void playMusic(float volume, boolean loop) {

		try {
			player.setVolume(volume, volume);
			player.setLooping(loop);
            // Prepared on every play, since a stopped MediaPlayer has to be prepared again before
            // start. A player that fails to prepare is not started.
            player.prepare();            
			player.start();
			played = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
	public static void stopMusic() {
		player.stop();
		
		played = false;
		paused = false;
	}	

	public static void setMusicVolume(float volume) {
		player.setVolume(volume, volume);
	}
	
	public static boolean isMusicPlaying() {
		// A paused track still counts as playing, so after pause() this stays true until stopMusic
		// or a new load.
		return (played && (player.isPlaying() || paused));
	}
	
	public static void pause() {
		if (played && player.isPlaying()) {
			player.pause();
			paused=true;
		}
		
		soundPool.autoPause();
	}
	
	public static void resume() {
		// Only a track that was started is restarted; after stopMusic played is false, so it stays
		// silent.
		if (played) {
			player.start();
			paused = false;
		}
		
		soundPool.autoResume();
	}
	
	public static int loadSample(final String filename) {

		// Clears the cached all-done flag, since a new load is now pending.
		allLoaded = false;
		
		sampleList.add(executorService.submit(new Callable<Integer>() {
		
			@Override
			public Integer call() {
				Context context = Game2Activity.getContext();
				
				AssetFileDescriptor file = null;	
				
				try {
					file = context.getAssets().openFd(filename);
					// Yields SoundPool's sound id; any failure, such as a missing asset, falls
					// through to -1.
					return soundPool.load(file,1);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				return -1;
			}
		
		}));
		
		// The handle is the list index: the first call returns 0, the second 1, so
		// sampleList.get(handle) is that sample's Future.
		return sampleList.size() - 1;
	}
	
	public static void unloadSample(int sample) {
	}
	
	public static boolean isSampleLoaded(int sample) {
		if (sample < 0)
			return false;
		
		// Until every queued load has finished, this returns false for every sample, even ones
		// already done; once all are done, the flag skips this scan until the next loadSample.
		if (!allLoaded) {
			for (Future<Integer> f : sampleList) {
				if (!f.isDone()) {
					return false;
				}
			}
	
			allLoaded = true;
		}

		return sampleList.get(sample).isDone();
	}
	
	
	//returns duration in seconds 
	public static float getSampleDuration(String filename) {
		Context context = Game2Activity.getContext();
		AssetFileDescriptor file = null;	
		
		MediaPlayer mp = new MediaPlayer();
		float duration = 0;
		
		try {
			file = context.getAssets().openFd(filename);
			mp.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
		    mp.prepare();
		    // getDuration is in milliseconds, so 2500 ms gives 2.5 s; any failure leaves 0.
		    duration = mp.getDuration()*0.001f;
		    
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mp.release();
			try {
				if (file != null) file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return duration;
	}
	
	public static int playSample(int sample, float volumeL, float volumeR, float frequency, boolean loop) {
		int ret = -1;
		
		if (sample >= 0 ) {
				
			try {
				// Blocks until this sample's load finishes; a failed load gives -1 and nothing is
				// played.
				int soundId = sampleList.get(sample).get();
				if (soundId < 0) return ret;
				// A loop count of -1 repeats until stopped and 0 plays once; the returned stream
				// id is what the per-stream methods below take.
				ret = soundPool.play(soundId, volumeL, volumeR, 0, loop ? -1 : 0, frequency);
			} catch (Exception e) {
				
			}
		}
		
		return ret;		
	}
	
	public static void stopSample(int id) {
		soundPool.stop(id);
	}
	
	public static void pauseSample(int id) {
		soundPool.pause(id);
	}
	
	public static void resumeSample(int id) {
		soundPool.resume(id);
	}
	
	public static boolean isSamplePlaying(int id) {
		return true;
	}
	
	public static void setSampleVolume(int id, float volumeL, float volumeR) {
		soundPool.setVolume(id, volumeL, volumeR);
	}
	
	public static void setSampleFrequency(int id, float frequency) {
		soundPool.setRate(id, frequency);
	}
	
	public static void setSampleLooping(int id, boolean loop) {
		soundPool.setLoop(id, loop ? -1 : 0);
	}

}
