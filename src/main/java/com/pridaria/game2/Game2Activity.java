/*
 * Hosts the game on Android. onCreate fills static display values and the launch data string,
 * builds the GL view and two overlays in a FrameLayout, then starts KingSDK and a background push
 * registration. Lifecycle callbacks go to the native engine through GL2JNILib and to KingSDK, and
 * onResume and onPause also switch audio, the push service's active flag and head tracking. The UI
 * and launch helpers reach the screen through the static instance set in onCreate, so they need
 * onCreate to have run. Widget, keyboard and rotation-sensor input returns to the engine as queued
 * GL-thread calls.
 */
package com.pridaria.game2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.king.ksdk.KingSDK;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The game screen: a full-screen GL view with two hidden overlays, the search box and the date
 * picker. The engine reaches it through AndroidHelper's static calls, which come from the engine's
 * thread, so their view work runs on the UI thread; what goes back to the engine runs on the GL
 * thread through the view's queueEvent.
 */
public class Game2Activity extends Activity implements SensorEventListener {
    private static String TAG = "Game2Activity";
    /**
     * Set in onCreate and never cleared here; the helpers below dereference it, so a call before
     * onCreate throws NullPointerException.
     */
    private static Game2Activity instance;
    /** The launching intent's data string, null without one. Read by GL2JNIView. */
    public static String launchParams;
    private static float displayDensity;
    /**
     * Truncated to whole dots per inch, e.g. an xdpi of 403.4 is kept as 403.
     */
    private static int displayXDPI;
    private static int displayYDPI;
    /** True between onResume and onPause. */
    private static boolean isForeground = false;
    /**
     * Only stored and read back through its setter and getter; nothing in this class acts on it.
     */
    private static boolean enableCPUCoreUpdate = false;
    /** The push registration token; empty until registration succeeds. */
    private static volatile String pushNotificationToken = "";

    private GL2JNIView mGLView;
    private EditText mSearchBox;
    private DatePicker mDatePicker;
    /**
     * An InputType capitalisation flag, or 0 for none, merged into the box's type by
     * applySearchBoxInputType.
     */
    private int mSearchBoxCapitalisation = 0;
    /**
     * Only ever set to true, by setSearchBoxManualReturn.
     */
    private boolean mSearchBoxManualReturn = false;
    /**
     * The height last sent to the engine, so layouts that leave it unchanged send nothing.
     */
    private int mKeyboardHeight = 0;
    private SensorManager mSensorManager;
    /**
     * Remembered so onResume can register head tracking again after onPause dropped it.
     */
    private boolean mVREnabled = false;

    public static Game2Activity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static float GetDisplayDensity() {
        return displayDensity;
    }

    public static int GetDisplayXDPI() {
        return displayXDPI;
    }

    public static int GetDisplayYDPI() {
        return displayYDPI;
    }

    public static boolean GetIsForeground() {
        return isForeground;
    }

    public static void setCPUCoreUpdateEnable(boolean enable) {
        enableCPUCoreUpdate = enable;
    }

    public static boolean GetEnableCPUCoreUpdate() {
        return enableCPUCoreUpdate;
    }

    public static String getFacebookAppId() {
        return instance.getString(R.string.facebook_app_id);
    }

    public static String getPushNotificationToken() {
        return pushNotificationToken;
    }

    /** Registers for push with the given sender and keeps the token; a failure leaves it as it was. */
    static void registerPushNotifications(Context context, String senderId) {
        try {
            // register blocks until registration completes, so it must run off the UI thread, as
            // onCreate arranges; exception types other than IOException are not caught here.
            pushNotificationToken = GoogleCloudMessaging.getInstance(context).register(senderId);
        } catch (IOException e) {
            Log.w(TAG, "Push registration failed: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that static helpers called later in onCreate can already reach this screen.
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        launchParams = getIntent().getDataString();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayDensity = metrics.density;
        displayXDPI = (int) metrics.xdpi;
        displayYDPI = (int) metrics.ydpi;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The engine is initialised before any view that queues native calls exists.
        GL2JNILib.nativeInit();
        // A new screen has no GL context yet: only a second context for this view is a lost one.
        GL2JNIView.eglContext = null;
        mGLView = new GL2JNIView(this);
        mSearchBox = new EditText(this);
        // Hidden, and sized 0 by 0 below, until the engine positions and shows it.
        mSearchBox.setVisibility(View.INVISIBLE);
        mSearchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Starts as single-line plain text without capitalisation.
        applySearchBoxInputType();
        mSearchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // A fresh byte array is made here on the UI thread, so the queued call carries a
                // snapshot. setText from setSearchBoxText also fires this, so the engine hears its
                // own text back.
                final byte[] utf8 = s.toString().getBytes(Charset.forName("UTF-8"));
                mGLView.queueEvent(new Runnable() {
                    public void run() {
                        GL2JNILib.nativeSearchTextChanged(utf8);
                    }
                });
            }
        });
        // Until setSearchBoxManualReturn, the return key closes the keyboard.
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true for every action id, so the TextView's default action handling does not
            // run while this listener is set.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                return true;
            }
        });
        mDatePicker = new DatePicker(this);
        mDatePicker.setVisibility(View.INVISIBLE);
        // init passes the picker's own current date back to it, so only the listener changes.
        mDatePicker.init(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        mGLView.queueEvent(new Runnable() {
                            public void run() {
                                // E.g. a March pick arrives as monthOfYear 2 and reaches the
                                // engine as 3.
                                GL2JNILib.nativeDateChanged(year, monthOfYear + 1, dayOfMonth);
                            }
                        });
                    }
                });
        final FrameLayout layout = new FrameLayout(this);
        // The GL view is added first, so the overlays added after it are drawn on top.
        layout.addView(mGLView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(mSearchBox, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        layout.addView(mDatePicker, new FrameLayout.LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
        setContentView(layout);
        // The soft keyboard's height is what it takes off the window's visible height.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect visible = new Rect();
                layout.getWindowVisibleDisplayFrame(visible);
                // E.g. a root 1920 pixels tall with 1100 visible gives a height of 820.
                final int height = layout.getRootView().getHeight() - visible.height();
                if (height != mKeyboardHeight) {
                    mKeyboardHeight = height;
                    mGLView.queueEvent(new Runnable() {
                        public void run() {
                            GL2JNILib.nativeSetOnScreenKeyboardHeight(height);
                        }
                    });
                }
            }
        });

        // The SDK gets this screen before onCreate passes it the launch intent.
        KingSDK.init(this);
        KingSDK.onCreate(getIntent());
        final String senderId = getString(R.string.gcm_sender_id);
        new Thread(new Runnable() {
            public void run() {
                // Uses the application context, which outlives this screen, and the sender id read
                // earlier on the UI thread.
                registerPushNotifications(getApplicationContext(), senderId);
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GL2JNILib.nativeStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KingSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the engine resumes; enableVR reads it to decide whether to register the
        // sensor right away.
        isForeground = true;
        GL2JNILib.nativeResume();
        mGLView.onResume();
        GameAudioManager.resume();
        GcmIntentService.SetAppActive(true);
        // Head tracking dropped in onPause comes back here when VR is still enabled.
        if (mVREnabled) registerHeadTracking();
        KingSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        GL2JNILib.nativePause();
        mGLView.onPause();
        GameAudioManager.pause();
        GcmIntentService.SetAppActive(false);
        // Unregisters every sensor this screen listens to, even with VR enabled, so no readings
        // arrive in the background.
        mSensorManager.unregisterListener(this);
        KingSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GL2JNILib.nativeStop();
        KingSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        KingSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KingSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KingSDK.onActivityResult(requestCode, resultCode, data);
    }

    /** The back key goes to the engine on the GL thread, as touches do. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed without the default handling, so the activity's own back behaviour
        // is left out. Auto-repeats queue the call again, as the repeat count is not checked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mGLView.queueEvent(new Runnable() {
                public void run() {
                    GL2JNILib.nativeBackPressed();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static void onUiThread(Runnable action) {
        // runOnUiThread runs the action at once when called on the UI thread and posts it
        // otherwise.
        instance.runOnUiThread(action);
    }

    private static FrameLayout.LayoutParams frame(int x1, int y1, int x2, int y2) {
        // Corners become size and margins, e.g. (100, 200, 500, 260) gives a 400 by 60 box at left
        // 100, top 200.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x2 - x1, y2 - y1, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = x1;
        params.topMargin = y1;
        return params;
    }

    private void applySearchBoxInputType() {
        // The type is rebuilt from both fields each time, so setting capitalisation keeps manual
        // return and the reverse; e.g. words plus manual return gives TEXT, CAP_WORDS and
        // MULTI_LINE.
        mSearchBox.setInputType(InputType.TYPE_CLASS_TEXT | mSearchBoxCapitalisation
                | (mSearchBoxManualReturn ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
    }

    /** Animated, the box fades in or out. */
    public static void setSearchBoxHidden(final boolean hidden, final boolean animated) {
        onUiThread(new Runnable() {
            public void run() {
                View box = instance.mSearchBox;
                // Visibility switches at once. When a fade is requested, it runs for 300 ms, from
                // opaque to clear when hiding and the reverse when showing.
                box.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                if (animated) {
                    AlphaAnimation fade = new AlphaAnimation(hidden ? 1 : 0, hidden ? 0 : 1);
                    fade.setDuration(300);
                    box.startAnimation(fade);
                }
            }
        });
    }

    /** Left, top, right and bottom in screen pixels. */
    public static void setSearchBoxPosition(final int x1, final int y1, final int x2, final int y2) {
        onUiThread(new Runnable() {
            public void run() {
                instance.mSearchBox.setLayoutParams(frame(x1, y1, x2, y2));
            }
        });
    }

    public static void setSearchBoxText(final String text) {
        onUiThread(new Runnable() {
            public void run() {
                instance.mSearchBox.setText(text);
                instance.mSearchBox.setSelection(instance.mSearchBox.length());
            }
        });
    }

    public static void setSearchBoxTextColour(final int r, final int g, final int b, final int a) {
        onUiThread(new Runnable() {
            public void run() {
                // Color.argb takes alpha first, so the engine's r, g, b, a order is rearranged;
                // e.g. (255, 0, 0, 128) is half-transparent red.
                instance.mSearchBox.setTextColor(Color.argb(a, r, g, b));
            }
        });
    }

    public static void setSearchBoxBackgroundColour(final int r, final int g, final int b, final int a) {
        onUiThread(new Runnable() {
            public void run() {
                instance.mSearchBox.setBackgroundColor(Color.argb(a, r, g, b));
            }
        });
    }

    /**
     * Text size in pixels; auto-capitalisation 0 none, 1 words, 2 sentences, 3 all characters;
     * colours 0-255; padding in pixels.
     */
    public static void setSearchBoxStyleSettings(final int textSize, final int autocapitalizationType,
            int textColorRed, int textColorGreen, int textColorBlue, int textColorAlpha,
            int backgroundColorRed, int backgroundColorGreen, int backgroundColorBlue, int backgroundColorAlpha,
            final int paddingLeft, final int paddingTop, final int paddingRight, final int paddingBottom) {
        // The two colour runnables are queued before the one below, so on the UI thread the
        // colours are set first.
        setSearchBoxTextColour(textColorRed, textColorGreen, textColorBlue, textColorAlpha);
        setSearchBoxBackgroundColour(backgroundColorRed, backgroundColorGreen, backgroundColorBlue, backgroundColorAlpha);
        onUiThread(new Runnable() {
            public void run() {
                // Indexed by autocapitalizationType, so a value outside 0 to 3 throws on the UI
                // thread.
                final int[] capitalisation = {0, InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS};
                // Raw pixels, not scaled by display density.
                instance.mSearchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                instance.mSearchBoxCapitalisation = capitalisation[autocapitalizationType];
                instance.applySearchBoxInputType();
                instance.mSearchBox.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        });
    }

    /** From now on the return key puts a newline into the text instead of closing the keyboard. */
    public static void setSearchBoxManualReturn() {
        onUiThread(new Runnable() {
            public void run() {
                instance.mSearchBoxManualReturn = true;
                instance.applySearchBoxInputType();
                // Without the listener, the return key no longer leads to hideKeyboard; nothing
                // puts the listener back.
                instance.mSearchBox.setOnEditorActionListener(null);
            }
        });
    }

    public static void setSearchBoxMaxLength(final int value) {
        onUiThread(new Runnable() {
            public void run() {
                // Replaces every earlier filter, so the last limit set wins; a value of 0 admits
                // no characters.
                instance.mSearchBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(value)});
            }
        });
    }

    public static void setDatePickerHidden(final boolean hidden) {
        onUiThread(new Runnable() {
            public void run() {
                instance.mDatePicker.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public static void setDatePickerPosition(final int x1, final int y1, final int x2, final int y2) {
        onUiThread(new Runnable() {
            public void run() {
                instance.mDatePicker.setLayoutParams(frame(x1, y1, x2, y2));
            }
        });
    }

    /** Months run 1-12 here and 0-11 in the picker. */
    public static void setDatePickerDate(final int day, final int month, final int year) {
        onUiThread(new Runnable() {
            public void run() {
                // E.g. month 12 from the engine becomes 11 in the picker.
                instance.mDatePicker.updateDate(year, month - 1, day);
            }
        });
    }

    public static void showKeyboard() {
        onUiThread(new Runnable() {
            public void run() {
                // Focus comes first because the soft keyboard is shown for the focused view.
                instance.mSearchBox.requestFocus();
                InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(instance.mSearchBox, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard() {
        onUiThread(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard shown for this window through the search box's window token.
                imm.hideSoftInputFromWindow(instance.mSearchBox.getWindowToken(), 0);
            }
        });
    }

    private void registerHeadTracking() {
        // Readings arrive at the rate meant for games and go to onSensorChanged.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /** Head tracking for VR: rotation vector readings, paused with the screen. */
    public static void enableVR() {
        onUiThread(new Runnable() {
            public void run() {
                instance.mVREnabled = true;
                // While paused, only the flag is set; onResume registers the sensor later.
                if (isForeground) instance.registerHeadTracking();
            }
        });
    }

    public static void disableVR() {
        onUiThread(new Runnable() {
            public void run() {
                instance.mVREnabled = false;
                // Unregisters whatever this screen listens to, whether in the foreground or not.
                instance.mSensorManager.unregisterListener(instance);
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A 16-element array makes getRotationMatrixFromVector fill a 4 by 4 matrix; a new array
        // per reading keeps queued events from sharing one.
        final float[] transform = new float[16];
        SensorManager.getRotationMatrixFromVector(transform, event.values);
        mGLView.queueEvent(new Runnable() {
            public void run() {
                GL2JNILib.nativeSetVRHeadTransform(transform);
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static void launchBrowser(String url) {
        // startActivity throws ActivityNotFoundException if no app handles the URI.
        instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void launchAppPage() {
        launchAppPageForPackage(instance.getPackageName());
    }

    public static void launchAppPageForPackage(String packageName) {
        // The package name goes into a market: details URI, which launchBrowser opens with
        // ACTION_VIEW.
        launchBrowser("market://details?id=" + packageName);
    }

    /** Addresses are separated by commas. */
    public static void composeEmail(String addresses, String subject, String body) {
        // A mailto: URI with ACTION_SENDTO limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Whitespace around commas is dropped, e.g. "x , y" gives [x, y]; an empty string gives
        // one empty address.
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.split("\\s*,\\s*"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        instance.startActivity(intent);
    }

    public void exitApplication() {
        // Unlike the static helpers, this needs a reference to the screen; finish() ends this
        // screen only.
        finish();
    }

    public static void setKeepScreenOn(final boolean keepOn) {
        onUiThread(new Runnable() {
            public void run() {
                if (keepOn)
                    instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void nonFatalException(String message) {
        // The new Exception's stack trace records this call's thread and callers; the game keeps
        // running.
        Crashlytics.logException(new Exception(message));
    }

    /** After a lost EGL context: the game screen starts anew in a fresh task and this one ends. */
    public static void forceRestartApplication() {
        Intent intent = new Intent(instance, Game2Activity.class);
        // CLEAR_TASK with NEW_TASK removes the existing task's activities before the new screen
        // starts, and that screen's onCreate clears the stored EGL context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
        instance.finish();
    }
}
