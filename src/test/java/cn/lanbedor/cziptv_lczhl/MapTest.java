/*
 * Exercises Map's station row, its train shop and the MapEGame variant with remote keys only. It
 * checks selector margins, the images shown, and the gold and train values saved in the lanbedor
 * preferences. Gold is written before the activity is built, because the three digit images show
 * the stored value from setup on. After each game launch the controller is cycled from pause to
 * resume, and the station row must then be usable again.
 */
package cn.lanbedor.cziptv_lczhl;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		Remote.mediaPlays();
	}

	/**
	 * Lets 100 ms of start-up delays run so that keys arrive after Map's entry work.
	 */
	private Map openMap() {
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		Remote.pass(100);
		return map;
	}

	/**
	 * The selector's position is read from its leftMargin in the RelativeLayout.
	 */
	private int leftMargin(Map map, int id) {
		return ((RelativeLayout.LayoutParams) map.findViewById(id).getLayoutParams()).leftMargin;
	}

	@Test
	public void stationsWrapAndEnterOpensTheirGames() {
		Remote.prefs().edit().putInt("gold", 250).commit();
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class).setup();
		Map map = controller.get();
		// 250 gold shows as the digit images 2, 5 and 0 at ids 1001 to 1003.
		assertTrue(Remote.shows(map, map.findViewById(1001), "map/gold2.png"));
		assertTrue(Remote.shows(map, map.findViewById(1002), "map/gold5.png"));
		assertTrue(Remote.shows(map, map.findViewById(1003), "map/gold0.png"));

		// From the first station, right moves selector 456 to margin 292. Two lefts reach the more
		// button 102 in its focused image, and one more left reaches the shop button 101, which
		// puts more back to its plain image. Two rights from the shop pass more and land on the
		// first station at margin 65.
		Remote.press(map, KEYCODE_DPAD_RIGHT);
		assertEquals(292, leftMargin(map, 456));
		Remote.press(map, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT);
		assertTrue(Remote.shows(map, map.findViewById(102), "more/more2.png"));
		Remote.press(map, KEYCODE_DPAD_LEFT);
		assertTrue(Remote.shows(map, map.findViewById(101), "map/btn2.png"));
		assertTrue(Remote.shows(map, map.findViewById(102), "more/more1.png"));
		Remote.press(map, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals(65, leftMargin(map, 456));

		// Each pass presses OK, expects view 20000 at once, and expects the station's game to
		// start one second later. The pause-to-resume cycle must remove view 20000 again before
		// right moves on, so the array lists the games in the stations' left-to-right order.
		Class<?>[] games = {FindSeat.class, TourGuide.class, TrainFood.class, Energy.class, FindTrunk.class};
		for (Class<?> game : games) {
			Remote.press(map, KEYCODE_DPAD_CENTER);
			assertNotNull(map.findViewById(20000));
			Remote.pass(1000);
			Intent started = shadowOf(map).getNextStartedActivity();
			assertEquals(game.getName(), started.getComponent().getClassName());
			controller.pause().stop().restart().start().resume();
			assertNull(map.findViewById(20000));
			Remote.press(map, KEYCODE_DPAD_RIGHT);
		}
	}

	@Test
	public void trainShopBuysWithGoldAndSwitchesTrains() {
		Remote.prefs().edit().putInt("gold", 250).commit();
		Map map = openMap();
		// Two lefts then OK open the shop from the first station, and picture 204 shows
		// map/train_102.png.
		Remote.press(map, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		assertTrue(Remote.shows(map, map.findViewById(204), "map/train_102.png"));

		// Buying costs 200 here, so 250 gold drops to 50. trainTag1 and currentTrain become 2, the
		// picture turns to train_2, and the middle gold digit shows 5.
		Remote.press(map, KEYCODE_DPAD_CENTER);
		assertEquals(50, Remote.prefs().getInt("gold", -1));
		assertEquals(2, Remote.prefs().getInt("trainTag1", -1));
		assertEquals(2, Remote.prefs().getInt("currentTrain", -1));
		assertTrue(Remote.shows(map, map.findViewById(204), "map/train_2.png"));
		assertTrue(Remote.shows(map, map.findViewById(1001), "map/gold5.png"));

		// Right slides to the next train within 500 ms. With only 50 gold, OK shows view 197 and
		// plays goldless, and comparing the preferences snapshot shows that nothing was saved.
		Remote.press(map, KEYCODE_DPAD_RIGHT);
		Remote.pass(500);
		assertTrue(Remote.shows(map, map.findViewById(204), "map/train_103.png"));
		java.util.Map<String, ?> saved = Remote.prefs().getAll();
		Remote.press(map, KEYCODE_DPAD_CENTER);
		assertNotNull(map.findViewById(197));
		assertTrue(shadowOf(map.gamePool).wasResourcePlayed(R.raw.goldless));
		assertEquals(saved, Remote.prefs().getAll());

		// The first left returns to the second train and takes view 197 away. A second left
		// reaches the first train, where OK only makes it current.
		Remote.press(map, KEYCODE_DPAD_LEFT);
		Remote.pass(500);
		assertNull(map.findViewById(197));
		Remote.press(map, KEYCODE_DPAD_LEFT);
		Remote.pass(500);
		Remote.press(map, KEYCODE_DPAD_CENTER);
		assertEquals(1, Remote.prefs().getInt("currentTrain", -1));

		// Back closes shop view 200, and Map's train view shows train1.png for currentTrain 1.
		Remote.press(map, KEYCODE_BACK);
		assertNull(map.findViewById(200));
		assertTrue(Remote.shows(map, map.train, "map/train1.png"));
	}

	@Test
	public void backDuringTheShopsSlideWaitsForIt() {
		Map map = openMap();
		Remote.press(map, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		// Right and back are sent with no looper time between them, so back arrives while the
		// slide runs. After the 500 ms slide, a further back must still close view 200.
		Remote.pressAtOnce(map, KEYCODE_DPAD_RIGHT, KEYCODE_BACK);
		Remote.pass(500);
		Remote.press(map, KEYCODE_BACK);
		assertNull(map.findViewById(200));

		// MapEGame is checked the same way, with a single left to the shop because it has no more
		// button.
		MapEGame variant = Robolectric.buildActivity(MapEGame.class).setup().get();
		Remote.pass(100);
		Remote.press(variant, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		Remote.pressAtOnce(variant, KEYCODE_DPAD_RIGHT, KEYCODE_BACK);
		Remote.pass(500);
		Remote.press(variant, KEYCODE_BACK);
		assertNull(variant.findViewById(200));
	}

	@Test
	public void variantMapWrapsWithoutMoreAndKeepsTheShop() {
		Remote.prefs().edit().putInt("gold", 300).commit();
		MapEGame map = Robolectric.buildActivity(MapEGame.class).setup().get();
		Remote.pass(100);
		// Without more button 102, left goes straight to shop 101, and right returns to the first
		// station at margin 65.
		assertNull(map.findViewById(102));
		Remote.press(map, KEYCODE_DPAD_LEFT);
		assertTrue(Remote.shows(map, map.findViewById(101), "map/btn2.png"));
		Remote.press(map, KEYCODE_DPAD_RIGHT);
		assertTrue(Remote.shows(map, map.findViewById(101), "map/btn1.png"));
		assertEquals(65, ((RelativeLayout.LayoutParams) map.start.getLayoutParams()).leftMargin);

		// 300 gold less the 200 price leaves 100. The bought train becomes current, and after back
		// the map shows train2.png.
		Remote.press(map, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
		assertEquals(100, Remote.prefs().getInt("gold", -1));
		assertEquals(2, Remote.prefs().getInt("currentTrain", -1));
		Remote.press(map, KEYCODE_BACK);
		assertTrue(Remote.shows(map, map.train, "map/train2.png"));

		// Right then OK opens the second station, TourGuide, the same order as in Map.
		Remote.press(map, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		Remote.pass(1000);
		assertEquals(TourGuide.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}
}
