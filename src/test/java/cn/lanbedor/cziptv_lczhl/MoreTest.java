/*
 * Walks the More screen of recommended apps, using lists fetched from the list server. It covers
 * scrolling icons and texts, downloading an APK with its progress bar and install intent, and
 * choosing the button by installed version. openMore reuses MainActivityTest.launchAndFetchLists
 * so the static lists and saved icons exist. It then builds More from the exact intent that Map's
 * button sent. The last test shows Map refusing with a toast when there is no network or when the
 * list is too short.
 */
package cn.lanbedor.cziptv_lczhl;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		Remote.mediaPlays();
		ListServer.newProcess();
	}

	/** Opens Map's More button, as after the intro. */
	private static Intent pressMore() {
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		// Left from the first station then OK targets More. The one-second delay lets the start
		// happen, and null means Map refused.
		Remote.press(map, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		Remote.pass(1000);
		return shadowOf(map).getNextStartedActivity();
	}

	private static More openMore() throws Exception {
		MainActivityTest.launchAndFetchLists();
		Intent more = pressMore();
		assertEquals(More.class.getName(), more.getComponent().getClassName());
		return Robolectric.buildActivity(More.class, more).setup().get();
	}

	/**
	 * Compares big icon 305 with the saved file. The name is appended straight to saveDir, so
	 * saveDir carries its own trailing separator.
	 */
	private static boolean showsIcon(More more, String icon) {
		return ((BitmapDrawable) ((ImageView) more.findViewById(305)).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile(CzDownLoadList.saveDir + icon));
	}

	private static String text(More more, int id) {
		return ((TextView) more.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendedAppsScrollAndDownloadTheApp() throws Exception {
		More more = openMore();
		assertTrue(showsIcon(more, "max_czxtd.png"));
		// Views 315 and 316 show the second and third "|" fields of listText entry 3.
		assertEquals("动脑又动手的益智游戏", text(more, 315));
		assertEquals("和小火车一起闯关", text(more, 316));
		assertTrue(Remote.shows(more, more.iv1, "more/download1.png"));

		// Each scroll animates for 500 ms before the next icon is drawn.
		Remote.press(more, KEYCODE_DPAD_RIGHT);
		Remote.pass(500);
		assertTrue(showsIcon(more, "max_app3.png"));
		assertEquals("学数字，做加减", text(more, 315));
		Remote.press(more, KEYCODE_DPAD_LEFT);
		Remote.pass(500);
		assertTrue(showsIcon(more, "max_czxtd.png"));

		// The first OK focuses download button 296, which becomes fully opaque. The second OK
		// starts the download.
		Remote.press(more, KEYCODE_DPAD_CENTER);
		assertEquals(255, more.findViewById(296).getAlpha(), 0);
		// An app's files are its own on Android: its umask leaves new folders to it alone.
		Files.setPosixFilePermissions(Paths.get(CzDownLoadList.saveDir), PosixFilePermissions.fromString("rwx------"));
		Remote.press(more, KEYCODE_DPAD_CENTER);
		// peekNextStartedActivity leaves the install intent queued, so getNextStartedActivity
		// below can still read it.
		Remote.waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null && !more.isDownLoading, 10000);
		// At the end the text reads 100%, the bar's right edge is 431 and the progress view is
		// detached.
		assertEquals("100%", more.tv.getText().toString());
		assertEquals(431, more.src.right);
		assertNull(more.pv.getParent());
		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is saved in saveDir as lanbedor.apk and matches the served czxtd.apk. The
		// permission checks expect others to be able to enter the folder and read the file, which
		// the rwx------ set above had denied.
		File apk = new File(install.getData().getPath());
		assertEquals(CzDownLoadList.saveDir + "lanbedor.apk", apk.getPath());
		assertTrue(Files.mismatch(apk.toPath(), ListServer.FILES.resolve("czxtd.apk")) == -1);
		assertTrue(Files.getPosixFilePermissions(apk.toPath().getParent()).contains(PosixFilePermission.OTHERS_EXECUTE));
		assertTrue(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_READ));

		// Left moves to app1. Down then OK opens view 306, whose view 310 holds the app's name.
		// The first back removes 306, and the second back finishes More.
		Remote.press(more, KEYCODE_DPAD_LEFT);
		assertTrue(showsIcon(more, "max_app1.png"));
		Remote.press(more, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals("示例应用一", text(more, 310));
		Remote.press(more, KEYCODE_BACK);
		assertNull(more.findViewById(306));
		Remote.press(more, KEYCODE_BACK);
		assertTrue(more.isFinishing());
	}

	@Test
	public void progressOfALargeApkFillsTheBar() throws Exception {
		More more = openMore();
		Remote.press(more, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		// 6295777 × 431 = 2,713,479,887, which is above Integer.MAX_VALUE. Even at this size,
		// equal done and total must give the full 431 width and 100%.
		more.handler2.handleMessage(more.handler2.obtainMessage(1, 6295777, 6295777));
		assertEquals(431, more.src.right);
		assertEquals("100%", more.tv.getText().toString());
		// The real download started by the two OKs is awaited so it does not run past the test.
		Remote.waitUntil(() -> !more.isDownLoading, 10000);
	}

	@Test
	public void failedDownloadGivesTheButtonsBack() throws Exception {
		More more = openMore();
		// With the network cleared after More opened, the download OK shows the failure toast. It
		// also clears isDownLoading, detaches the progress view and leaves button 295 fully
		// opaque.
		shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Remote.press(more, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals("下载失败,请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isDownLoading);
		assertNull(more.pv.getParent());
		assertEquals(255, more.findViewById(295).getAlpha(), 0);
	}

	@Test
	public void installedVersionDecidesTheButton() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.czxtd";
		app.versionName = "1.2.0";
		// An installed package at listUrl's version 1.2.0 makes the first entry show
		// installed.png. Down then focuses 298 instead of download button 296.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		More more = openMore();
		assertTrue(Remote.shows(more, more.iv1, "more/installed.png"));
		Remote.press(more, KEYCODE_DPAD_DOWN);
		assertEquals(255, more.findViewById(298).getAlpha(), 0);
		assertEquals(0, more.findViewById(296).getAlpha(), 0);

		// An older installed version, 1.0.0, shows update1.png once onResume reads the package
		// manager again.
		app.versionName = "1.0.0";
		shadowOf(more.getPackageManager()).installPackage(app);
		more.onResume();
		assertTrue(Remote.shows(more, more.iv1, "more/update1.png"));
	}

	@Test
	public void mapOpensMoreOnlyWithTheChannelsList() {
		// After newProcess, isNetOK is false, so Map shows the network toast and starts nothing.
		// With isNetOK true but only one listUrl entry, it shows the not-online toast instead.
		assertNull(pressMore());
		assertEquals("网络问题，退出重试", ShadowToast.getTextOfLatestToast());

		MainActivity.isNetOK = true;
		More.listUrl = new java.util.ArrayList<String>();
		More.listUrl.add("1000|com.example.czxtd|1.2.0|popup");
		assertNull(pressMore());
		assertEquals("该功能暂未上线", ShadowToast.getTextOfLatestToast());
	}
}
