package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK, whose maker ships it only as a download. It sends nothing: it
 * logs the page starts and ends that the app records, so that the app's calls run.
 */
public class MiStatInterface {
	private static final String TAG = "MiStatInterface";
	private static String currentPage;

	public static void initialize(Context context, String appId, String appKey, String channel) {
		Log.i(TAG, "initialize channel " + channel);
	}

	public static void recordPageStart(Context context, String pageName) {
		currentPage = pageName != null ? pageName : context.getClass().getSimpleName();
		Log.i(TAG, "page start " + currentPage);
	}

	public static void recordPageEnd() {
		Log.i(TAG, "page end " + currentPage);
	}
}
