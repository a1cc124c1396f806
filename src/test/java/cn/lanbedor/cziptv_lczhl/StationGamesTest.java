/*
 * Plays each station game with remote keys and checks questions answered, score and the next set
 * drawn. Each test reads the game's own fields, such as current question, index and lists, to find
 * the right choice, then moves focus there with moveTo. That way the tests hold for whatever
 * random set is drawn. The shared soundPool is cleared before a deliberate wrong pick, so
 * wrongPlayed shows that this pick made the wrong sound.
 */
package cn.lanbedor.cziptv_lczhl;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationGamesTest {

	@Before
	public void setUp() {
		Remote.mediaPlays();
	}

	/**
	 * Presses up once per step while from is below to, and down once per step while it is above.
	 * Callers pass the key that raises the index as up, for example RIGHT for Energy and LEFT for
	 * FindSeat.
	 */
	private static void moveTo(BaseActivity game, int from, int to, int up, int down) {
		for (int i = from; i < to; i++) {
			Remote.press(game, up);
		}
		for (int i = from; i > to; i--) {
			Remote.press(game, down);
		}
	}

	private static boolean wrongPlayed() {
		// soundPool is static in BaseActivity, so sounds from earlier plays stay recorded until
		// clearPlayed.
		return shadowOf(BaseActivity.soundPool).wasResourcePlayed(R.raw.wrong);
	}

	@Test
	public void findSeatFillsACarriageThenBringsTheNext() {
		FindSeat seat = Robolectric.buildActivity(FindSeat.class).setup().get();
		shadowOf(BaseActivity.soundPool).clearPlayed();
		for (int passenger = 0; passenger < 6; passenger++) {
			int asked = seat.quesList.get(seat.currentQues);
			// The seat is found by value: asked - seatNum + 15 is looked up in seatList. For
			// example, asked 20 with seatNum 18 looks for 17.
			int target = seat.seatList.indexOf(asked - seat.seatNum + 15);
			if (passenger == 0) {
				// On the first passenger only, another seat is tried first to get the wrong sound:
				// index 1 if the target is 0, otherwise 0.
				int other = target == 0 ? 1 : 0;
				moveTo(seat, seat.currentIndex, other, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT);
				Remote.press(seat, KEYCODE_DPAD_CENTER);
				assertTrue(wrongPlayed());
			}
			moveTo(seat, seat.currentIndex, target, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT);
			Remote.press(seat, KEYCODE_DPAD_CENTER);
			assertEquals(passenger + 1, seat.quesCount);
			// Two seconds let the next passenger come in.
			Remote.pass(2000);
		}
		// Six passengers score 55 and bring the next carriage. seatNum becomes 24, questions fall
		// between 19 and 24, and views 4 and 9 show seats 19 and 24.
		assertEquals(55, seat.score);
		assertEquals(24, seat.seatNum);
		int asked = seat.quesList.get(seat.currentQues);
		assertTrue(asked >= 19 && asked <= 24);
		assertTrue(Remote.shows(seat, seat.findViewById(4), "find_seat/seat/seat19.png"));
		assertTrue(Remote.shows(seat, seat.findViewById(9), "find_seat/seat/seat24.png"));
	}

	@Test
	public void tourGuidePlacesNinePiecesForTheTimeBonus() {
		TourGuide guide = Robolectric.buildActivity(TourGuide.class).setup().get();
		for (int placed = 0; placed < 9; placed++) {
			int piece = guide.currentPuzzle.getId();
			// Piece ids 1 to 9 map onto a 3×3 grid counted from the top-left. Piece 6 gives row
			// (6-1)/3 = 1 and column (6-1)%3 = 2, reached by one down and two rights.
			int row = (piece - 1) / 3;
			int column = (piece - 1) % 3;
			if (placed == 0) {
				// For the first piece a wrong cell is chosen on purpose. The top-left cell is
				// wrong unless the piece is 1, in which case right moves off it first. The error
				// image shows, and moving away (left, or down then up) detaches it.
				if (piece == 1) {
					Remote.press(guide, KEYCODE_DPAD_RIGHT);
				}
				Remote.press(guide, KEYCODE_DPAD_CENTER);
				assertNotNull(guide.error.getParent());
				assertTrue(Remote.shows(guide, guide.error, "tour_guide/error.png"));
				if (piece == 1) {
					Remote.press(guide, KEYCODE_DPAD_LEFT);
				} else {
					Remote.press(guide, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_UP);
				}
				assertNull(guide.error.getParent());
			}
			for (int i = 0; i < row; i++) {
				Remote.press(guide, KEYCODE_DPAD_DOWN);
			}
			for (int i = 0; i < column; i++) {
				Remote.press(guide, KEYCODE_DPAD_RIGHT);
			}
			Remote.press(guide, KEYCODE_DPAD_CENTER);
			// The ninth piece sets quesCount to 10 rather than 9, the puzzle scores 400, and one
			// second later time is 0.
			assertEquals(placed == 8 ? 10 : placed + 1, guide.quesCount);
			assertTrue(Remote.shows(guide, guide.right, "tour_guide/right.png"));
		}
		assertTrue(guide.isPuzzleFinish);
		assertEquals(400, guide.score);
		Remote.pass(1000);
		assertEquals(0, guide.time);
	}

	@Test
	public void trainFoodServesSixGuestsThenSetsANewRound() {
		TrainFood food = Robolectric.buildActivity(TrainFood.class).setup().get();
		// Three seconds let the food round appear before keys are sent.
		Remote.pass(3000);
		shadowOf(BaseActivity.soundPool).clearPlayed();
		// rdm is the asked dish. If it is 0, focus moves right so the OK hits a wrong one.
		if (food.rdm == 0) {
			Remote.press(food, KEYCODE_DPAD_RIGHT);
		}
		Remote.press(food, KEYCODE_DPAD_CENTER);
		assertTrue(wrongPlayed());
		// row is the first index on the lower row, so lower indices are on the upper row and DOWN
		// lands on index row. Serving an upper dish removes it from listFood, which shifts every
		// lower index down by one. For example, with row 3, serving index 1 turns old index 3 into
		// 2, and row becomes 2.
		int row = 3;
		while (food.quesCount < 6) {
			int asked = food.rdm;
			if (asked >= row) {
				if (food.currentIndex != row) {
					Remote.press(food, KEYCODE_DPAD_DOWN);
				}
				moveTo(food, row, asked, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
			} else {
				if (food.currentIndex >= row) {
					Remote.press(food, KEYCODE_DPAD_UP);
				}
				moveTo(food, food.currentIndex, asked, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
			}
			int served = food.quesCount;
			Remote.press(food, KEYCODE_DPAD_CENTER);
			assertEquals(served + 1, food.quesCount);
			// Each serve removes one dish, leaving 5 - served.
			assertEquals(5 - served, food.listFood.size());
			if (asked < row) {
				row--;
			}
			Remote.pass(1200);
		}
		// Six serves score 55 and bring a full new set of six dishes, with the question shown and
		// view 8 present.
		assertEquals(55, food.score);
		assertEquals(6, food.listFood.size());
		assertTrue(food.isQuesShow);
		assertNotNull(food.findViewById(8));
	}

	@Test
	public void energyTakesTypedAnswersOnTheKeypad() {
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		shadowOf(BaseActivity.soundPool).clearPlayed();
		// answer + 1 differs from answer, so the wrong sound plays, no view 21 appears and
		// quesCount stays 0.
		Remote.typeOnKeypad(energy, energy.answer + 1);
		assertTrue(wrongPlayed());
		assertNull(energy.findViewById(21));
		assertEquals(0, energy.quesCount);

		// On the keypad, 1 to 9 are keys 1 to 9, then 0 is 10, back is 11 and OK is 12. Key 7 then
		// OK adds digit view 21, and key 11 removes it again.
		moveTo(energy, energy.currentIndex, 7, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
		Remote.press(energy, KEYCODE_DPAD_CENTER);
		assertNotNull(energy.findViewById(21));
		moveTo(energy, energy.currentIndex, 11, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
		Remote.press(energy, KEYCODE_DPAD_CENTER);
		assertNull(energy.findViewById(21));

		Remote.typeOnKeypad(energy, energy.answer);
		Remote.typeOnKeypad(energy, energy.answer);
		// Two right answers give quesCount 2 and score 15.
		assertEquals(2, energy.quesCount);
		assertEquals(15, energy.score);
	}

	@Test
	public void findTrunkAsksFiveColoursThenFlipsTheSet() {
		FindTrunk trunk = Robolectric.buildActivity(FindTrunk.class).setup().get();
		// Four seconds let the trunks appear before keys are sent.
		Remote.pass(4000);
		shadowOf(BaseActivity.soundPool).clearPlayed();
		for (int question = 0; question < 5; question++) {
			// The asked trunk is the tag of view 8, used as a focus index. For the first question,
			// index 2 or 1 is tried first to get the wrong sound.
			int asked = (Integer) trunk.findViewById(8).getTag();
			if (question == 0) {
				moveTo(trunk, trunk.currentIndex, asked == 1 ? 2 : 1, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
				Remote.press(trunk, KEYCODE_DPAD_CENTER);
				assertTrue(wrongPlayed());
			}
			moveTo(trunk, trunk.currentIndex, asked, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
			Remote.press(trunk, KEYCODE_DPAD_CENTER);
			assertEquals(question + 1, trunk.quesCount);
			// isQuesShow is false after each right pick, and 1.2 s brings the next question.
			assertFalse(trunk.isQuesShow);
			Remote.pass(1200);
		}
		// Five right picks score 45, after which views 10 and 14 show the black and green bags.
		assertEquals(45, trunk.score);
		assertTrue(Remote.shows(trunk, trunk.findViewById(10), "find_trunk/bag/black.png"));
		assertTrue(Remote.shows(trunk, trunk.findViewById(14), "find_trunk/bag/green.png"));
	}

	@Test
	public void focusWrapsAndHandsOverToTheReturnButton() {
		Energy energy = Robolectric.buildActivity(Energy.class).setup().get();
		// Twelve rights from key 1 pass key 12 and wrap back to key 1, which is opaque while key
		// 12 is not. Up hands focus to returnBtn, and down brings it back to key 1.
		moveTo(energy, 1, 13, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
		assertEquals(255, energy.findViewById(1).getAlpha(), 0);
		assertEquals(0, energy.findViewById(12).getAlpha(), 0);
		Remote.press(energy, KEYCODE_DPAD_UP);
		assertEquals(255, energy.returnBtn.getAlpha(), 0);
		Remote.press(energy, KEYCODE_DPAD_DOWN);
		assertEquals(0, energy.returnBtn.getAlpha(), 0);
		assertEquals(255, energy.findViewById(1).getAlpha(), 0);

		FindTrunk trunk = Robolectric.buildActivity(FindTrunk.class).setup().get();
		// Left from the first trunk reaches returnBtn, another left wraps to trunk 5, and right
		// from there goes to trunk 1.
		Remote.press(trunk, KEYCODE_DPAD_LEFT);
		assertEquals(255, trunk.returnBtn.getAlpha(), 0);
		Remote.press(trunk, KEYCODE_DPAD_LEFT);
		assertEquals(255, trunk.findViewById(5).getAlpha(), 0);
		Remote.press(trunk, KEYCODE_DPAD_RIGHT);
		assertEquals(255, trunk.findViewById(1).getAlpha(), 0);

		TrainFood food = Robolectric.buildActivity(TrainFood.class).setup().get();
		Remote.pass(3000);
		// Six rights from index 0 leave the selector at margin 542. Left then gives focus to
		// returnBtn and hides the selector.
		moveTo(food, 0, 6, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_LEFT);
		assertEquals(542, ((android.widget.RelativeLayout.LayoutParams) food.select.getLayoutParams()).leftMargin);
		Remote.press(food, KEYCODE_DPAD_LEFT);
		assertEquals(255, food.returnBtn.getAlpha(), 0);
		assertEquals(0, food.select.getAlpha(), 0);

		FindSeat seat = Robolectric.buildActivity(FindSeat.class).setup().get();
		// FindSeat's index rises with LEFT. Six lefts from 0 end on returnBtn with seat 15 dimmed,
		// and right brings focus back to seat 15.
		moveTo(seat, 0, 6, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT);
		assertEquals(255, seat.returnBtn.getAlpha(), 0);
		assertEquals(0, seat.findViewById(15).getAlpha(), 0);
		Remote.press(seat, KEYCODE_DPAD_RIGHT);
		assertEquals(0, seat.returnBtn.getAlpha(), 0);
		assertEquals(255, seat.findViewById(15).getAlpha(), 0);
	}
}
