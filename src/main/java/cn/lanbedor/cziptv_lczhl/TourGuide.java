/*
 * Runs a 3×3 jigsaw round. One of five picture sets is picked at random, and its nine pieces are
 * scattered, rotated, into nine fixed slots. Each slot's piece is then brought to the grid in
 * turn, for the player to steer with the D-pad and drop with Enter. listPuzzle holds the remaining
 * slots: hasFocus takes the head slot, fades its scattered copy and creates a movable copy with a
 * selection overlay, and the next key press removes the faded copy and pops the head. A drop is
 * right when the piece's number equals puzzleArea[y][x], and after nine right drops a time-based
 * bonus is added.
 */
package cn.lanbedor.cziptv_lczhl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TourGuide extends BaseActivity {

	/**
	 * Cursor column (x) and row (y) in the grid, kept within 0..2 by the press methods and reset
	 * to 0 after each right drop, because the next piece is created at the top-left cell.
	 */
	int x = 0, y = 0;
	// expected piece tag for each grid cell
	int[][] puzzleArea = new int[3][3];
	/**
	 * True while arrow keys move the current piece. It is false from a right drop until the next
	 * key press, which is spent clearing markers and popping the slot instead of moving; it also
	 * starts false.
	 */
	boolean isPuzzleArea;
	boolean isPuzzleFinish;
	/**
	 * Picture set number, 1 to 5, used in every piece image path.
	 */
	int pzRdm;
	List<Puzzle> listPuzzle;
	View currentPuzzle;
	View selected;
	boolean isReturn;
	View returnBtn;
	View right, error;
	/**
	 * View id of the slot whose piece is being placed; its frame uses id + 1000.
	 */
	int id;

	/**
	 * Counts 1..9 as pieces are laid out; each piece view's tag is its number, which is what
	 * puzzleArea is compared against.
	 */
	int puzzleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		List<Integer> listSound = new ArrayList<Integer>();
		listSound.add(R.raw.puzzleok);
		listSound.add(R.raw.puzzle);
		loadAudio(listSound);
		playBgSound();
		handler.sendEmptyMessageDelayed(2, 1000);

		addPic(-1, "tour_guide/left_area.jpg", 0, 0);
		addPic(-1, "tour_guide/puzzle_area.jpg", 311, 0, 970, TV_HEIGHT);
		timeProgress();

		Random random = new Random();
		pzRdm = random.nextInt(5) + 1;
		addPic(-1, "tour_guide/puzzle" + pzRdm + "/complete.jpg", 408, 112);
		addPic(-1, "tour_guide/mask.png", 408, 112);
		addPic(-1, "tour_guide/grid.png", 408, 112);
		addPic(-1, "return_btn1.png", 16, 17);
		returnBtn = addPic(1, "return_btn2.png", 16, 17);
		returnBtn.setAlpha(0);

		listPuzzle = new ArrayList<Puzzle>();
		initList();

		// Each pass puts piece puzzleIndex into a random remaining slot and removes that slot, so
		// the nine pieces land in nine different slots in random order. The number is kept as a
		// tag because the view id is the slot id.
		for (int i = 0; i < 9; i++) {
			int rdm = random.nextInt(listPuzzle.size());
			View v = addPic(listPuzzle.get(rdm).id, "tour_guide/puzzle" + pzRdm
					+ "/pz" + (++puzzleIndex) + ".jpg", listPuzzle.get(rdm).x,
					listPuzzle.get(rdm).y);
			v.setTag(puzzleIndex);
			v.setScaleX(0.729f);
			v.setScaleY(0.729f);
			v.setRotation(listPuzzle.get(rdm).rotation);

			// frame view of a piece uses the piece id + 1000
			View v2 = addPic(listPuzzle.get(rdm).id + 1000,
					"tour_guide/frame1.png", listPuzzle.get(rdm).x - 12,
					listPuzzle.get(rdm).y - 12);
			v2.setScaleX(0.729f);
			v2.setScaleY(0.729f);
			v2.setRotation(listPuzzle.get(rdm).rotation);

			listPuzzle.remove(rdm);
		}

		// The loop above emptied the slot list; refilling it in id order 2..10 sets the order in
		// which pieces are offered.
		initList();
		hasFocus();

		// Fills the cells row by row, so puzzleArea[y][x] = 3*y + x + 1; for example, row 1,
		// column 2 expects piece 6.
		int num = 0;
		for (int i = 0; i < puzzleArea.length; i++) {
			for (int j = 0; j < puzzleArea[i].length; j++) {
				puzzleArea[i][j] = ++num;
			}
		}
	}

	private void initList() {
		listPuzzle.add(new Puzzle("", 2, 34.87f, 58.65f, 64.87f));
		listPuzzle.add(new Puzzle("", 3, -7.91f, -20f, 137.71f));
		listPuzzle.add(new Puzzle("", 4, -20.77f, 72.83f, 207.85f));
		listPuzzle.add(new Puzzle("", 5, 17.39f, 41.75f, 229.26f));
		listPuzzle.add(new Puzzle("", 6, -10.84f, -20f, 281.42f));
		listPuzzle.add(new Puzzle("", 7, 23.19f, 92.2f, 326.91f));
		listPuzzle.add(new Puzzle("", 8, -18.56f, -20f, 441.93f));
		listPuzzle.add(new Puzzle("", 9, 10f, 14f, 510f));
		listPuzzle.add(new Puzzle("tour_guide/puzzle1/pz9.jpg", 10,
				-19.52f, 83.7f, 520.53f));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Keys are ignored while time is below 3 and after the puzzle is done.
		if (time < 3 || isPuzzleFinish) {
			return super.onKeyUp(keyCode, event);
		}

		// While the return button is lit, Enter leaves, and any key first hands focus back to the
		// grid piece.
		if (isReturn) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				replaceActivity();
				break;
			default:
				break;
			}

			returnBtn.setAlpha(0);
			selected.setAlpha(255);
			isReturn = false;
			return super.onKeyUp(keyCode, event);
		}

		if (isPuzzleArea) {
			layout.removeView(error);
		} else {
			isPuzzleArea = true;
			layout.removeView(right);
			layout.removeView(findViewById(id));
			layout.removeView(findViewById(id + 1000));

			if (returnBtn.getAlpha() != 255 && listPuzzle.size() != 0) {
				listPuzzle.remove(0);
			}
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			replaceActivity();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (isPuzzleArea) {
				pressUp();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (isPuzzleArea) {
				pressDown();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (isPuzzleArea) {
				pressLeft();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (isPuzzleArea) {
				pressRight();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			pressEnterKey();
			break;
		default:
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void pressUp() {
		// Up from the top row, like left from column 0, moves focus to the return button.
		if (y == 0) {
			returnBtn.setAlpha(255);
			selected.setAlpha(0);
			isReturn = true;
		} else {
			y = y - 1;
			// A cell is 182 units high and 262 wide, scaled like other positions; the piece and
			// the overlay move together by the same amount.
			currentPuzzle.animate().translationYBy(-182 * yScale).setDuration(0);
			selected.animate().translationYBy(-182 * yScale).setDuration(0);
		}
	}

	private void pressDown() {
		if (y != 2) {
			y = y + 1;
			currentPuzzle.animate().translationYBy(182 * yScale).setDuration(0);
			selected.animate().translationYBy(182 * yScale).setDuration(0);
		}
	}

	private void pressLeft() {
		if (x == 0) {
			returnBtn.setAlpha(255);
			selected.setAlpha(0);
			isReturn = true;
		} else {
			x = x - 1;
			currentPuzzle.animate().translationXBy(-262 * xScale).setDuration(0);
			selected.animate().translationXBy(-262 * xScale).setDuration(0);
		}
	}

	private void pressRight() {
		if (x != 2) {
			x = x + 1;
			currentPuzzle.animate().translationXBy(262 * xScale).setDuration(0);
			selected.animate().translationXBy(262 * xScale).setDuration(0);
		}
	}

	private void pressEnterKey() {
		if (returnBtn.getAlpha() == 255 && !isReturn) {
			replaceActivity();
		} else if (isPuzzleArea) {
			// Right only if the piece's view id, which hasFocus sets from its tag, is the number
			// expected for this cell.
			if (puzzleArea[y][x] == currentPuzzle.getId()) {
				// Setting id -1 keeps later id lookups from finding this placed piece.
				currentPuzzle.setId(-1);
				if (soundPool != null) {
					soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
				}
				quesCount++;
				layout.removeView(selected);
				// The marker sits over the cell: for example, x = 1, y = 2 gives 262 + 504 = 766
				// and 364 + 166 = 530.
				right = addPic(id, "tour_guide/right.png", x * 262 + 504, y
						* 182 + 166);

				y = 0;
				x = 0;
				isPuzzleArea = false;

				// The ninth right drop ends the round; the extra quesCount++ makes it 10, so this
				// branch cannot run again.
				if (9 == quesCount) {
					isPuzzleFinish = true;
					if (gamePool != null) {
						gamePool.play(gameSoundMap.get(0), 1, 1, 0, 0, 1);
					}
					quesCount++;
					// Bonus by remaining time: above 29 adds 400, 15..29 adds 300, 1..14 adds 200,
					// and 0 adds nothing; for example, time 20 adds 300.
					if (time > 29) {
						score += 400;
					}
					if (time > 14 && time < 30) {
						score += 300;
					}
					if (time > 0 && time < 15) {
						score += 200;
					}
					// Message 1 a second later zeroes time and removes the last right marker; it
					// is queued only when more than 5 remains.
					if (time > 5) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				} else {
					hasFocus();
				}
			} else {
				if (soundPool != null) {
					soundPool.play(soundMap.get(SOUND_ERROR), 1, 1, 0, 0, 1);
				}
				// The error marker stays until the next key, which removes it before moving.
				error = addPic(id, "tour_guide/error.png", x * 262 + 504, y
						* 182 + 166);
			}
		}
	}

	/**
	 * Takes the head of listPuzzle, straightens its scattered piece and frame and fades them out
	 * over a second. It then adds a fresh copy of that piece at the grid's top-left cell together
	 * with the selection overlay, both made visible at once.
	 */
	private void hasFocus() {
		id = listPuzzle.get(0).id;
		findViewById(id).setRotation(0);
		findViewById(id + 1000).setRotation(0);
		findViewById(id).bringToFront();
		findViewById(id + 1000).bringToFront();
		findViewById(id).animate().alpha(0).setDuration(1000).start();
		findViewById(id + 1000).animate().alpha(0).setDuration(1000).start();

		currentPuzzle = addPic((Integer) findViewById(id).getTag(),
				"tour_guide/puzzle" + pzRdm + "/pz"
						+ findViewById(id).getTag() + ".jpg", 408, 112);
		currentPuzzle.setAlpha(0);
		selected = addPic(-1, "tour_guide/selected.png", 408, 112);
		selected.setAlpha(0);
		currentPuzzle.animate().alphaBy(255).setDuration(0).start();
		selected.animate().alphaBy(255).setDuration(0).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				time = 0;
				layout.removeView(right);
				break;
			case 2:
				if (gamePool != null) {
					gamePool.play(gameSoundMap.get(1), 1, 1, 0, 0, 1);
				}
				break;
			}
		}
	};
}
