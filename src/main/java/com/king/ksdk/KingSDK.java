/*
 * Static entry points an Android activity calls to connect its lifecycle to the shared
 * ActivityHelper singleton. init hands the activity to ActivityHelper and, when possible, to
 * KsdkCoreActivityHelper, and gives Device the application context. It also installs a
 * KsdkAndroidHelper as the web-view listener. Every other method forwards one lifecycle callback
 * unchanged, except onDestroy, which also deinits the helper.
 */
package com.king.ksdk;

import android.app.Activity;
import android.content.Intent;

import com.king.core.activityhelper.ActivityHelper;
import com.king.sdk.core.KsdkCoreActivityHelper;
import com.king.sdk.platform_interfaces.Device;
import com.king.web.WebViewHelper;

public class KingSDK {

	private static KsdkAndroidHelper mHelper;

    public static void init(Activity activity) {
		ActivityHelper.getInstance().init(activity);
		// With a null activity, only ActivityHelper.init receives it and the core helper and
		// Device setup are skipped.
		if (activity != null) {
			KsdkCoreActivityHelper helper = KsdkCoreActivityHelper.getInstance();
			if (helper != null) {
				helper.init(activity);
			}
			Device.initContext(activity.getApplicationContext());
		}
		// A listener is installed only when none is set, so repeated init calls keep the first
		// one, and mHelper stays null if another listener got there first.
		if (WebViewHelper.mWebViewListener == null) {
			mHelper = new KsdkAndroidHelper();
			WebViewHelper.mWebViewListener = mHelper;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityHelper.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	public static void onCreate(Intent intent) {
		// The intent itself must be non-null; only its extras bundle is forwarded.
		ActivityHelper.getInstance().onCreate(intent.getExtras());
	}

	public static void onNewIntent(Intent intent) {
		ActivityHelper.getInstance().onNewIntent(intent);
	}

	public static void onDestroy() {
		ActivityHelper.getInstance().onDestroy();
		ActivityHelper.getInstance().deinit();
	}

	public static void onResume() {
		ActivityHelper.getInstance().onResume();
	}

	public static void onPause() {
		ActivityHelper.getInstance().onPause();
	}

	public static void onRestart() {
		ActivityHelper.getInstance().onRestart();
	}

	public static void onStop() {
		ActivityHelper.getInstance().onStop();
	}
}
