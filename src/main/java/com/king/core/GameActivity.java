/*
 * Hosts a native game inside an Android activity. onCreate builds a GameView, registers this
 * activity in static hooks on GameLib and WebViewHelper, and creates the NativeApplication, first
 * dispatching any stored crash report. Lifecycle changes, keys, low memory, accelerometer samples
 * and web view callbacks are sent to the native side through runnables queued or run on the game
 * thread, never called directly. Keyboard and cursor methods go the other way, posting work to the
 * UI thread, and the cursor accessors block their caller until it finishes. The protected setters
 * must run before onCreate because onCreate reads them, and isNativeLibraryLoaded gates nearly
 * every callback.
 */
package com.king.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.king.core.activityhelper.ActivityHelper;
import com.king.core.openurlsystem.OpenUrlSystem;
import com.king.logging.Logging;
import com.king.web.WebViewHelper;
import com.king.web.WebViewListener;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses configure the activity through the protected setters before calling super.onCreate,
 * and can override isNativeLibraryLoaded so that only the platform and ActivityHelper callbacks
 * run.
 */
public abstract class GameActivity extends Activity implements SensorEventListener, WebViewListener, GameThreadRunner
{
	static private final String TAG = GameActivity.class.getSimpleName();
	
	/**
	 * Filtered accelerometer state carried between sensor events; it starts at zero, so the first
	 * sample is simply scaled by 0.9.
	 */
	private float[] mAcceleration = new float[3];
	private GameView mView;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * When true, onCreate does not make the GameView the content view, so the subclass must place
	 * it itself.
	 */
	private boolean mHasSplashScreen = false;
	/**
	 * Passed to GameView, and onDestroy checks it to decide whether to send the terminate event
	 * and destroy the native application.
	 */
	private boolean mForceQuitWhenDone = true;
	private boolean mUseSleepInLoop = true;
	private CrashReportDispatcher mCrashReportDispatcher;
	private NativeApplication mNativeApplication;
	private View mDecorView;
	private Display mDisplay;
	private SensorEventListener mRotationCompensator;
	private boolean mEnableImmersiveMode = false;
	private boolean mAutoHideOnSubmit = true;
	/**
	 * Atomic because the cursor accessors read it from other threads; it starts true, so the
	 * cursor is read from the cache until the first onResume finishes.
	 */
	private AtomicBoolean mActivityIsPaused = new AtomicBoolean(true);
	private UncaughtExceptionWriter mUncaughtExceptionWriter;

	/**
	 * Note that they have to be set before calling onCreate().
	 */
	protected void setHasSplashScreen(boolean value) {
		mHasSplashScreen = value;
	}

	/**
	 * Call setMinimizeInsteadOfForceQuit(true) if you want to minimize instead of force quitting when done.
	 */
	protected void setMinimizeInsteadOfForceQuit(boolean value)
	{
		// Stored inverted, so passing true makes onDestroy skip the native terminate and destroy.
		mForceQuitWhenDone = !value;
	}

	/*
     * Signals that the GameActivity shall be using Thread.sleep in the MainLoop
     * By default it's sleeping
     */
	protected void setUseSleepInLoop(boolean value)
	{
		mUseSleepInLoop = value;
	}

	/*
     * Signals that the GameActivity shall be using Nav Bar Immersive Mode
     * By default immersive mode is disabled
     */
	protected void setEnableImmersiveMode(boolean value)
	{
		mEnableImmersiveMode = value;
	}

	protected GameView getGameView() 
	{
		return mView;
	}
	
	public void runOnGameThread(Runnable action) 
	{
		// mView only exists after onCreate has run past the library check; calling this earlier
		// throws a NullPointerException.
		mView.runOnGameThread(action);
	}

	public void setPlatformSetup(PlatformSetup setup)
	{
		mView.initialize(mNativeApplication, setup);
	}

	public NativeApplication getNativeApplication()
	{
		return mNativeApplication;
	}

	public void setAllowedOrientations(boolean portrait, boolean landscape, boolean reversePortrait, boolean reverseLandscape) 
	{
		// Exact combinations choose a mode: portrait plus reversePortrait alone gives
		// SENSOR_PORTRAIT, while portrait plus landscape matches no branch and falls through to
		// UNSPECIFIED.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
		{
			// Multiple modes selected
			if (portrait && reversePortrait && !landscape && !reverseLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else if (landscape && reverseLandscape && !portrait && !reversePortrait)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			// Single modes selected
			else if (portrait && !landscape && !reversePortrait && !reverseLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (landscape && !portrait && !reversePortrait && !reverseLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if (reversePortrait && !portrait && !landscape && !reverseLandscape)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else if (reverseLandscape && !portrait && !landscape && !reversePortrait)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			else 
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
		else // Legacy devices
		{
			// Without reverse modes, a reverse flag maps to its normal orientation, and portrait
			// wins when both portrait and landscape are requested.
			if (portrait || reversePortrait)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (landscape || reverseLandscape)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void setTargetFps(int fps) {
		mView.setTargetFps(fps);
	}
	
	private void setImmersiveMode()
	{
		// Both comparisons are exact and case-sensitive.
		if(Build.MANUFACTURER.equals("Sony") && Build.MODEL.equals("C6903"))
		{
			// Immersive mode is skipped on this device model
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if(mDecorView != null)
			{
				int newUiOptions = mDecorView.getSystemUiVisibility();
				// The flags are ORed onto the current visibility so other bits are kept; the
				// sticky flag lets the bars reappear briefly after a swipe, then hide again.
				newUiOptions = newUiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				mDecorView.setSystemUiVisibility(newUiOptions);
			}
			else
			{
				Logging.logInfo(TAG, "DecorView is null! Immersive Mode not applied");
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// A coreConfig of 0 is the default that is handed on to NativeApplication.create.
		onCreate(savedInstanceState, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if (!isNativeLibraryLoaded()) {
			return;
		}
	}

	// Makes sure AsyncTask is loaded early
	private void FixNoClassDefFoundErrorAsyncTask() {
		try {
			// Forces AsyncTask to be loaded on the thread running onCreate, and any Throwable is
			// swallowed so a failure never stops startup.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
	}
	
	protected void onCreate(Bundle savedInstanceState, int coreConfig)
	{
		FixNoClassDefFoundErrorAsyncTask();
		// ActivityHelper is set up before the library check so it receives lifecycle calls even
		// when the native code is absent.
		ActivityHelper.getInstance().init(this);
		ActivityHelper.getInstance().onCreate(savedInstanceState);

		if (!isNativeLibraryLoaded()) {
			super.onCreate(savedInstanceState);
			return;
		}

		mUncaughtExceptionWriter = new UncaughtExceptionWriter(getApplicationContext());

		super.onCreate(savedInstanceState);

		mDisplay = getWindow().getWindowManager().getDefaultDisplay();

		// These static hooks are set before the native application is created, so they are already
		// in place when create runs.
		GameLib.mGameActivity = this;
		GameLib.mActivity = this;
		GameLib.mGameThreadRunner = this;
		WebViewHelper.mWebViewListener = this;
		
		// The constructor reads the force-quit and sleep flags here, which is why their setters
		// must be called before onCreate.
		mView = new GameView(this, mForceQuitWhenDone, mUseSleepInLoop);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);
		if(!mHasSplashScreen) {
			setContentView(mView);
		}

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without an accelerometer.
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mDecorView = getWindow().getDecorView();
		if(mEnableImmersiveMode)
		{
			setImmersiveMode();
		}

		// This listener, not the activity, is what gets registered with the sensor manager; it is
		// given this activity and the display.
		mRotationCompensator = new RotationCompensatedListener(this, mDisplay);

		mNativeApplication = new NativeApplication();

		// The stored report is checked before create, and a null or empty report skips dispatch
		// entirely.
		String crashReport = mNativeApplication.getCrashReportIfAvailable();
		if(crashReport != null && !crashReport.isEmpty())
		{
			// The report is removed only after a successful send, so a failed send leaves it in
			// place for the next launch; the dispatcher field is cleared either way.
			mCrashReportDispatcher = new CrashReportDispatcher(new CrashReportDispatcher.TaskCallback()
			{
				@Override
				public void didCompleteTask(boolean success)
				{
					if(success && mNativeApplication != null)
					{
						mNativeApplication.removeCrashReport();
					}
					mCrashReportDispatcher = null;
				}
			});
			
			mCrashReportDispatcher.dispatchReport(crashReport);
			
			try {
				// Blocks the UI thread for one second before create, whatever the dispatch
				// outcome; an interrupt only prints the stack trace.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mNativeApplication.create(coreConfig, this, getApplicationContext());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		ActivityHelper.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
		if (!isNativeLibraryLoaded()) {
			return;
		}
	}

	@Override protected void onPause()
	{
		// Set first, so from here on setCursorPosition does nothing and getCursorPosition returns
		// the cached value instead of waiting on the UI thread.
		mActivityIsPaused.set(true);
		super.onPause();
		if (!isNativeLibraryLoaded()) {
			return;
		}
		Logging.logInfo(TAG, "onPause() entered");
		ActivityHelper.getInstance().onPause();
		hideKeyboard();
		
		// The background event is queued before mView.onPause runs.
		mView.queueEvent(new Runnable() 
		{
			@Override public void run() 
			{
				mNativeApplication.onSystemEvent(NativeApplication.ESystemEvent.SYSTEM_EVENT_DID_ENTER_BACKGROUND.ordinal());
			}
		});
		
		pauseAccelerometer();
		mView.onPause();
		Logging.logInfo(TAG, "onPause() done");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHelper.getInstance().onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		ActivityHelper.getInstance().onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityHelper.getInstance().onStop();
	}

	@Override protected void onDestroy() 
	{
		ActivityHelper.getInstance().onDestroy();
		ActivityHelper.getInstance().deinit();
		if (!isNativeLibraryLoaded()) {
			super.onDestroy();
			return;
		}
		if (mForceQuitWhenDone)
		{
			// Holding the view's monitor makes the terminate and destroy calls exclusive with any
			// other code that locks mView.
			synchronized (mView) {
				mNativeApplication.onSystemEvent(NativeApplication.ESystemEvent.SYSTEM_EVENT_WILL_TERMINATE.ordinal());
				mNativeApplication.destroy();
			}
		} 
		super.onDestroy();
		// The process exits after every destroy that gets this far, including when the native
		// application was left alive because force quit is off.
		System.exit(0);
	}

	@Override
	public void onWindowFocusChanged(boolean flag) 
	{
		if (!isNativeLibraryLoaded()) {
			super.onWindowFocusChanged(flag);
			return;
		}
		Logging.logInfo(TAG, "onWindowFocusChanged("+flag+")");
		super.onWindowFocusChanged(flag);
		// Gaining focus queues DID_BECOME_ACTIVE, and losing it queues WILL_RESIGN_ACTIVE.
		if (flag) 
		{
			if (mEnableImmersiveMode) 
			{
				setImmersiveMode();
			}

			mView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					mNativeApplication.onSystemEvent(NativeApplication.ESystemEvent.SYSTEM_EVENT_DID_BECOME_ACTIVE.ordinal());
				}
			});
		}
		else
		{
			mView.queueEvent(new Runnable() 
			{
				@Override public void run() 
				{
					mNativeApplication.onSystemEvent(NativeApplication.ESystemEvent.SYSTEM_EVENT_WILL_RESIGN_ACTIVE.ordinal());
				}
			});
		}
	}
	
	@Override protected void onResume() 
	{
		try
		{
			ActivityHelper.getInstance().onResume();
			if (!isNativeLibraryLoaded()) {
				super.onResume();
				return;
			}
			
			Logging.logInfo(TAG, "GameActivity.onResume() entered");
			super.onResume();
			
			// Fullscreen is set again on each resume, not only in onCreate.
			this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if(mEnableImmersiveMode)
			{
				setImmersiveMode();
			}

			resumeAccelerometer();
			mView.onResume();
		}
		finally
		{
			// Runs in finally, so the paused flag is cleared even on the early return or when
			// resume throws.
			mActivityIsPaused.set(false);
		}
		Logging.logInfo(TAG, "GameActivity.onResume() done");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// When the keyboard becomes hidden the bars are hidden again, because the keyboard can
		// bring the system bars back.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES && mEnableImmersiveMode) {
			setImmersiveMode();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!isNativeLibraryLoaded()) {
			return super.onKeyDown(keyCode, event);
		}

		boolean retval = false;
		Logging.logWarning(TAG, "Key pressed");

		// Volume is changed by hand and clamped; for example, at 15 of a 15 maximum it stays at
		// 15, and at 0 volume down stays at 0.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Math.min(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			retval = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					Math.max(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0),
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			retval = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			runOnGameThread(new Runnable() { public void run() { mNativeApplication.onMenuKeyDown(); } });
			retval = true;
		}
		else if(isKeyboardShowing() == true) {
			retval = mView.getInputConnection().sendKeyEvent(event);
		}

		return retval;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!isNativeLibraryLoaded()) {
			return super.onKeyUp(keyCode, event);
		}

		// The menu key is forwarded to native code and then also passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			runOnGameThread(new Runnable() { public void run() { mNativeApplication.onMenuKeyUp(); } });
			return super.onKeyUp(keyCode, event);
		}
		else if(isKeyboardShowing() == true) {
			return mView.getInputConnection().sendKeyEvent(event);
		}
		return false;
	}
	
	@Override
	public void onLowMemory() {
		if (!isNativeLibraryLoaded()) {
			super.onLowMemory();
			return;
		}
		// Routed through the game thread like the other native calls.
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onSystemEvent(NativeApplication.ESystemEvent.SYSTEM_EVENT_DID_RECEIVE_MEMORY_WARNING.ordinal());}});
	}
	 
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event)
	{
		// Low-pass filter over the raw accelerometer values
		final float alpha =  0.90f;
		// The new sample gets weight 0.9; for example, from 0 with two readings of 10, x becomes
		// 9, then 9.9.
		final float alpha2 = 1.0f - alpha;
		
		mAcceleration[0] = event.values[0] * alpha + (mAcceleration[0] * alpha2);
		mAcceleration[1] = event.values[1] * alpha + (mAcceleration[1] * alpha2);
		mAcceleration[2] = event.values[2] * alpha + (mAcceleration[2] * alpha2);

		final float x = mAcceleration[0];
		final float y = mAcceleration[1];
		final float z = mAcceleration[2];	

		// Copies are captured because mAcceleration keeps changing before the game thread runs
		// this.
		runOnGameThread(new Runnable() { public void run() { mNativeApplication.onAccelerometer(x, y, z); } });
	}

	/**
	 * Tracks whether the game asked for the accelerometer, so onPause and onResume only register
	 * or unregister it when requested.
	 */
	private boolean mAccelerometerActive = false;

	private void resumeAccelerometer()
	{
		if (mAccelerometerActive)
			mSensorManager.registerListener(mRotationCompensator, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	private void pauseAccelerometer()
	{
		if (mAccelerometerActive)
			mSensorManager.unregisterListener(mRotationCompensator);
	}
	
	public void initAccelerometer()
	{
		mAccelerometerActive = true;
		resumeAccelerometer();
	}
	
	public void releaseAccelerometer()
	{
		pauseAccelerometer();
		// The sensor is paused before the flag is cleared, because pauseAccelerometer skips
		// unregistering once the flag is false.
		mAccelerometerActive = false;
	}

	public void showKeyboard(final String initialText, final int maxNumberOfCharacters, final int autoCaps, final int autoHideOnSubmit, final int keyboardType, final long filterObject, final int returnKey)
	{
		Logging.logInfo(TAG, "showKeyboard: "+initialText+", numChars="+maxNumberOfCharacters+", autoCaps="+autoCaps+", keyboardType="+keyboardType
				+", autoHideOnSubmit="+autoHideOnSubmit+", returnKey="+returnKey);

		// Runs on the caller's thread, before the rest of the setup is posted to the UI thread.
		mView.SetKeyboardType(keyboardType, returnKey);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logging.logInfo(TAG, "showKeyboard event");

				Editable text = mView.getEditableText();
				// The length filter runs first, so the native filter sees only input that fits
				// within the character limit.
				InputFilter.LengthFilter maxCharFilter = new InputFilter.LengthFilter(maxNumberOfCharacters);
				InputFilter filter = null;

				// A filterObject of 0 means no native filter; any other value is passed back to
				// the native code with each insert.
				if(filterObject != 0) {
					filter = new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end,
												   Spanned dest, int dstart, int dend) {
							String insertMessage = source.toString();

							// Empty inserts such as deletions always pass, while a rejected insert
							// is replaced with an empty string so nothing is added.
							if(!insertMessage.isEmpty() && mNativeApplication.shouldRejectTextInputChanges(filterObject, insertMessage)) {
								return "";
							}

							return source;
						}
					};
				}
				InputFilter[] filterArray = filter != null ? new InputFilter[] {maxCharFilter, filter} : new InputFilter[] {maxCharFilter};
				text.setFilters(filterArray);

				mView.requestFocus();
				mView.requestFocusFromTouch();
					
				// The initial text is set after the filters are installed.
				mView.setEditableText(initialText);
				mView.notifyKeyboardVisible(true);

				// Any nonzero value turns auto-hide on; shouldAutoHideOnSubmit exposes the result.
				mAutoHideOnSubmit = autoHideOnSubmit != 0;

				justShowKeyboard();
			}
		});
	}

	public void justShowKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mView, InputMethodManager.SHOW_FORCED);	
	}
	
	public void hideKeyboard() 
	{
		Logging.logInfo(TAG, "hideKeyboard");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logging.logInfo(TAG, "hideKeyboard event");
				mView.notifyKeyboardVisible(false);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs on the UI thread because it touches the view and the input method manager;
				// notifyKeyboardVisible(false) is called before the window is hidden.
				imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				if(mEnableImmersiveMode)
				{
					setImmersiveMode();
				}
			}
		});
	}

	public boolean isKeyboardShowing() {
		return mView.isKeyboardShowing();
	}

	public void setCursorPosition(final int cursorPosition) {
		// Does nothing while paused or while the keyboard is hidden.
		if(!mActivityIsPaused.get() && isKeyboardShowing()) {
			// Must be called from UI thread
			FutureTask<Void> setCursorPositionTask = new FutureTask<Void>(new Callable<Void>() {
				public Void call() {
					mView.setCursorPosition(cursorPosition);
					return null;
				}});
			runOnUiThread(setCursorPositionTask);

			// Wait for task to complete
			try {
				// get blocks the caller until the UI thread has run the task; when called on the
				// UI thread itself, runOnUiThread runs the task at once, so it is already done.
				setCursorPositionTask.get();
			} catch (Exception e) {
				Logging.logInfo(TAG, "setCursorPosition failed: " + e.toString());
			}
		}
	}

	public int getCursorPosition() {
		if(!mActivityIsPaused.get() && isKeyboardShowing()) {
			// Must be called from UI thread
			FutureTask<Integer> getCursorPositionTask = new FutureTask<Integer>(new Callable<Integer>() {
				public Integer call() {
					return mView.getCursorPosition();
				}});
			runOnUiThread(getCursorPositionTask);

			// Wait for task to complete
			int result = 0;
			try {
				// If the task fails or the wait is interrupted, the result stays 0 and the failure
				// is only logged.
				result = getCursorPositionTask.get();
			} catch (Exception e) {
				Logging.logInfo(TAG, "getCursorPosition failed: " + e.toString());
			}

			return result;
		}
		else {
			// When the live editor can't be queried, the view's cached position is returned
			// instead.
			return mView.getCachedCursorPosition();
		}
	}

	@Override
	public void onWebViewPageLoadSuccess(int listenerId)
	{
		// Copied into finals so the anonymous runnable can capture them.
		final int id = listenerId;
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onWebViewPageLoadSuccess(id);}});
	}

	@Override
	public void onWebViewPageLoadError(int listenerId, String error)
	{
		final int id = listenerId;
		final String errorString = error;
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onWebViewPageLoadError(id, errorString);}});
	}

	@Override
	public void onWebViewBackKeyDown()
	{
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onBackKeyDown();}});
	}

	@Override
	public void onWebViewBackKeyUp()
	{
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onBackKeyUp();}});
	}

	@Override
	public void onWebViewMessage(int listenerId, String namespace, String function, String parameter)
	{
		final int id = listenerId;
		final String ns = namespace;
		final String method = function;
		final String param = parameter;
		runOnGameThread(new Runnable() {public void run() {mNativeApplication.onWebViewMessage(id, ns, method, param);}});
	}

	private OpenUrlSystem openUrlSystem = new OpenUrlSystem();

	public boolean shouldAutoHideOnSubmit() {
		// Set by showKeyboard from its autoHideOnSubmit argument and true until the first call.
		return mAutoHideOnSubmit;
	}

	protected boolean isNativeLibraryLoaded() {
		// Always true here; subclasses override this to turn off the native paths.
		return true;
	}
}
