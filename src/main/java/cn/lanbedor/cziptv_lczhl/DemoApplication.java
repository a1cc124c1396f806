/*
 * Starts the MiStat statistics SDK once when the application process starts, passing the app ID,
 * key and channel.
 */
package cn.lanbedor.cziptv_lczhl;

import android.app.Application;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class DemoApplication extends Application {
	static String channel = "1002";
	private String appID = "YOUR_MI_APP_ID";
	private String appKey = "YOUR_MI_APP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		MiStatInterface.initialize(getApplicationContext(), appID, appKey, channel);
	}
}
