/*
 * Drives the launcher activity through its intro. The clip is reported prepared, the lists and
 * icons are fetched from the list server, and then completion or a playback error leads to Map.
 * launch resolves the launcher intent as a device does, so the tests follow whichever activity the
 * manifest names and cast it to MainActivity. MoreTest reuses launchAndFetchLists to reach More
 * with real lists.
 */
package cn.lanbedor.cziptv_lczhl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// The media info lets MediaPlayer.create succeed on the raw clip. newProcess clears the
		// static lists so that each test fetches its own.
		Remote.mediaPlays();
		ListServer.newProcess();
	}

	/** Starts the activity that the launcher intent resolves to, as the launcher does. */
	static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolving MAIN plus LAUNCHER within this package gives the manifest's entry activity.
		// Its class is loaded so that buildActivity receives the same intent the launcher sends.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(start, main).setup().get();
	}

	/** The intro is prepared, as the player reports it, and the lists and icons arrive. */
	static MainActivity launchAndFetchLists() throws Exception {
		ListServer.start();
		MainActivity activity = launch();
		// The shadow VideoView does not prepare by itself, so the prepared listener is handed a
		// player made from the same raw clip. waitUntil then polls for up to 10 s in real time.
		shadowOf(activity.mVideoView).getOnPreparedListener()
				.onPrepared(MediaPlayer.create(activity, R.raw.lczhl));
		Remote.waitUntil(() -> MainActivity.isNetOK && More.listUrl != null && More.listUrl.size() == 3
				&& ListServer.fetched("max_app4.png"), 10000);
		return activity;
	}

	@Test
	public void launcherPlaysIntroFetchesListsThenOpensMap() throws Exception {
		MainActivity activity = launchAndFetchLists();
		ShadowVideoView video = shadowOf(activity.mVideoView);
		// The intro URI is built from the package name and the raw resource id.
		assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.lczhl, video.getVideoURIString());

		assertEquals(4, More.iconNum);
		// Eight names: the four min icons, then the same four as max icons, which matches iconNum
		// 4. Each one must equal its served file byte for byte.
		assertArrayEquals(new String[] {"min_app1.png", "min_czxtd.png", "min_app3.png", "min_app4.png",
				"max_app1.png", "max_czxtd.png", "max_app3.png", "max_app4.png"}, MainActivity.iconName);
		for (String icon : MainActivity.iconName) {
			assertTrue(icon, ListServer.fetched(icon));
		}
		// listText holds seven entries and listUrl three. A listUrl entry joins id, package,
		// version and APK URL with "|".
		assertEquals(7, More.listText.size());
		assertEquals("才智小天地|动脑又动手的益智游戏|和小火车一起闯关", More.listText.get(3));
		assertEquals("1002|com.example.czxtd|1.2.0|http://iap.example/tvmore/lczhl/czxtd.apk", More.listUrl.get(2));

		// Map starts only after completion has fired and one simulated second has passed.
		video.getOnCompletionListener().onCompletion(null);
		Remote.pass(1000);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Map.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutNetworkOrAPlayableClipItStillOpensMap() throws Exception {
		MainActivity activity = launch();
		// The active network is removed before the prepared call. Within 100 ms the
		// download-failure toast shows and isNetOK stays false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowVideoView video = shadowOf(activity.mVideoView);
		video.getOnPreparedListener().onPrepared(MediaPlayer.create(activity, R.raw.lczhl));
		Remote.pass(100);
		assertEquals("下载失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.isNetOK);

		// onError returns true, shows a toast that contains the cannot-play text, and still opens
		// Map one second later.
		assertTrue(video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("视频无法播放"));
		Remote.pass(1000);
		assertEquals(Map.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstBackAsksForASecond() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One back press shows the press-again toast and does not finish. After two seconds
		// backKeyCount is 0 again, so the next press counts as a first one.
		Remote.press(activity, android.view.KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次，退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		Remote.pass(2000);
		assertEquals(0, activity.backKeyCount);
	}
}
