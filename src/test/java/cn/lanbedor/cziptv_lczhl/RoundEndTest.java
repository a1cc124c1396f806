/*
 * Plays Energy rounds to their end and checks the result screen. It covers gold added to the saved
 * total, the digit images, the stars, and leaving by OK, the return button or back. The countdown
 * is not driven by the main looper alone, so the tests set energy.time directly. They then poll in
 * real time before reading the views it adds.
 */
package cn.lanbedor.cziptv_lczhl;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundEndTest {

	@Before
	public void setUp() {
		Remote.mediaPlays();
	}

	/**
	 * Identity comparison: a star counts as shown only if some child of the layout has that very
	 * Drawable as its background.
	 */
	private boolean shown(BaseActivity game, Drawable background) {
		ViewGroup layout = game.layout;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getBackground() == background) {
				return true;
			}
		}
		return false;
	}

	private Energy playFiveRightAnswers() {
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		for (int i = 0; i < 5; i++) {
			// Each typeOnKeypad call types the current answer, so five calls answer five
			// questions.
			Remote.typeOnKeypad(energy, energy.answer);
		}
		return energy;
	}

	@Test
	public void countdownEndShowsGoldAndStarsThenReturns() throws Exception {
		Remote.prefs().edit().putInt("gold", 100).commit();
		Energy energy = playFiveRightAnswers();
		// After five answers, clock view 10002 still reads from 01:40 to 01:59.
		assertTrue(((android.widget.TextView) energy.findViewById(10002)).getText().toString().matches("01:[45]\\d"));

		// Setting time to 0 ends the round. The saved gold goes from 100 to 125, and views 10009
		// and 10010 show 2 and 5.
		energy.time = 0;
		Remote.waitUntil(() -> energy.findViewById(10003) != null, 3000);
		assertEquals(125, Remote.prefs().getInt("gold", -1));
		assertTrue(Remote.shows(energy, energy.findViewById(10009), "wdf/wdf2.png"));
		assertTrue(Remote.shows(energy, energy.findViewById(10010), "wdf/wdf5.png"));
		Remote.pass(1000);
		// One second later, two of the three star drawables are in the layout.
		assertTrue(shown(energy, energy.animStar1));
		assertTrue(shown(energy, energy.animStar2));
		assertFalse(shown(energy, energy.animStar3));

		// Pushing time to -4 lets isShowStars turn true, after which OK finishes.
		energy.time = -4;
		Remote.waitUntil(() -> energy.isShowStars, 3000);
		Remote.press(energy, KEYCODE_DPAD_CENTER);
		assertTrue(energy.isFinishing());
	}

	@Test
	public void firstRoundOnAFreshInstallSavesHalfTheScore() throws Exception {
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		Remote.typeOnKeypad(energy, energy.answer);
		energy.time = 0;
		Remote.waitUntil(() -> energy.findViewById(10003) != null, 3000);
		// On a fresh install, with no gold key yet, one right answer saves 5.
		assertEquals(5, Remote.prefs().getInt("gold", -1));
	}

	@Test
	public void returnButtonLeavesEarly() {
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		// Up moves focus to the return button, and OK there finishes the activity.
		Remote.press(energy, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertTrue(energy.isFinishing());
	}

	@Test
	public void backLeavesAndStopsTheCountdown() throws Exception {
		Remote.prefs().edit().putInt("gold", 100).commit();
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		Remote.typeOnKeypad(energy, energy.answer);
		// Back finishes at once. The sleeps give the countdown time to run, and even with time
		// forced to 0 no view 10003 appears and gold stays at 100.
		Remote.press(energy, KEYCODE_BACK);
		assertTrue(energy.isFinishing());
		Thread.sleep(100);
		Remote.pass(0);
		energy.time = 0;
		Thread.sleep(1500);
		Remote.pass(0);
		assertNull(energy.findViewById(10003));
		assertEquals(100, Remote.prefs().getInt("gold", -1));
	}
}
