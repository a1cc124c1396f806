/*
 * Checks that each intro variant ends by opening Map: the SurfaceView one, the VideoView one and
 * the quick start. Where a variant fetches the lists, the test also checks that the list server's
 * files end up saved. Every test starts from reset static state, a running list server and a
 * connected network. That lets listsArrive and opensMap assert the same end state whichever
 * variant ran. The surface variant's tests fire surfaceCreated by hand before they read
 * mediaPlayer.
 */
package cn.lanbedor.cziptv_lczhl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IntroVariantsTest {

	/**
	 * newProcess comes first because the app keeps its lists in static fields that outlive one
	 * test. Without the reset, an earlier test's lists would satisfy listsArrive at once.
	 */
	@Before
	public void setUp() throws Exception {
		Remote.mediaPlays();
		ListServer.newProcess();
		ListServer.start();
	}

	/**
	 * Polls in real time, because the fetch is not on the main looper, until the lists are in and
	 * max_app4.png matches the served copy. iconNum 4 with max_czxtd.png at index 5 pins the
	 * order: four min names come first, so index 5 is the second max icon.
	 */
	private static void listsArrive() throws InterruptedException {
		Remote.waitUntil(() -> MainActivity.isNetOK && More.listUrl != null && More.listUrl.size() == 3
				&& MainActivity.iconName != null && ListServer.fetched("max_app4.png"), 10000);
		assertEquals(4, More.iconNum);
		assertEquals("max_czxtd.png", MainActivity.iconName[5]);
	}

	/**
	 * Map starts after a delay, so one simulated second passes before the started activity is
	 * read. getNextStartedActivity also removes it from the queue, which the error test relies on
	 * when it expects null afterwards.
	 */
	private static void opensMap(Activity activity) {
		Remote.pass(1000);
		assertEquals(Map.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static MainActivitySurface surfaceIntroFetchesTheLists() throws InterruptedException {
		MainActivitySurface activity = Robolectric.buildActivity(MainActivitySurface.class).setup().get();
		// The fake holder does not call its callbacks by itself, so each registered callback is
		// told that the surface now exists.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.mMediaSurfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		listsArrive();
		return activity;
	}

	@Test
	public void surfaceIntroBuildsItsPlayerWhenTheSurfaceExists() throws Exception {
		MainActivitySurface activity = surfaceIntroFetchesTheLists();
		// Completion through the shadow's listener leads to Map. Destroying the surface afterwards
		// must leave the player in END, the released state.
		shadowOf(activity.mediaPlayer).invokeCompletionListener();
		opensMap(activity);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.mMediaSurfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
	}

	@Test
	public void surfaceIntroPlayerErrorOpensOneMap() throws Exception {
		MainActivitySurface activity = surfaceIntroFetchesTheLists();
		// opensMap takes the one Map start. The null check then shows that the error queued no
		// second Map, for instance through a later completion.
		shadowOf(activity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		opensMap(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void surfaceIntroClipThatCannotBeSetOpensMap() throws Exception {
		MainActivitySurface activity = Robolectric.buildActivity(MainActivitySurface.class).setup().get();
		Uri clip = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.lczhl);
		// addException makes setDataSource throw IOException for exactly this raw clip URI, so the
		// failure comes once the surface is created. The test then waits for view 20000, one toast
		// and Map.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, clip), new IOException());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.mMediaSurfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Remote.waitUntil(() -> activity.findViewById(20000) != null, 5000);
		assertEquals(1, ShadowToast.shownToastCount());
		opensMap(activity);
	}

	@Test
	public void videoViewIntroFetchesTheListsAtOnce() throws Exception {
		MainActivityVideoView activity = Robolectric.buildActivity(MainActivityVideoView.class).setup().get();
		listsArrive();
		// This variant needs no surface callback: the lists are awaited straight after setup, then
		// the completion listener is called with a null player.
		shadowOf(activity.mVideoView).getOnCompletionListener().onCompletion(null);
		opensMap(activity);
	}

	@Test
	public void quickStartFetchesTheListsAndGoesToMap() throws Exception {
		JudouMainActivity activity = Robolectric.buildActivity(JudouMainActivity.class).setup().get();
		// Map is checked before the lists, so Map may open while the fetch is still running.
		opensMap(activity);
		listsArrive();
	}
}
