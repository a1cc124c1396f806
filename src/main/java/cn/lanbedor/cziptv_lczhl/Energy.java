/*
 * A mental-arithmetic game: it shows a random addition or subtraction, and the player answers by
 * moving a highlight over a 12-key on-screen keypad with the D-pad. Views are addressed by numeric
 * IDs. IDs 1–12 are the highlighted key images, 15–20 the question pieces, 21–22 the entered
 * digits and 101 the reward animation; IDs 14 and 15 are also removed along with the question.
 * `onKeyUp` moves `currentIndex`, `setFocus` shows the matching highlight, and `pressEnterKey`
 * appends, deletes or checks digits. A correct answer updates the inherited score, plays one of
 * three animations in turn and draws the next question.
 */
package cn.lanbedor.cziptv_lczhl;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Energy extends BaseActivity {

	/**
	 * ID of the highlighted key. Rows are 1–4 and 5–8, then 9, 10 ("0"), 11 (back) and 12 (OK).
	 */
	int currentIndex = 1;
	int answer;

	AnimationDrawable state1;
	AnimationDrawable state2;
	AnimationDrawable state3;

	/**
	 * `ansCount` is the number of digits entered (0–2); `aniCount` is the position in the
	 * three-animation cycle.
	 */
	int ansCount;
	int aniCount;

	View returnBtn;

	Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		List<Integer> listSound = new ArrayList<Integer>();
		listSound.add(R.raw.num);
		listSound.add(R.raw.up);
		listSound.add(R.raw.puzzleok);
		listSound.add(R.raw.energy);
		loadAudio(listSound);
		playBgSound();

		addPic(-1, "energy/bg.png", 0, 0);
		addPic(-1, "energy/line.png", 23, 553);
		timeProgress();

		addPic(-1, "return_btn1.png", 16, 17);
		returnBtn = addPic(-1, "return_btn2.png", 16, 17);
		// The return-button highlight's alpha is used as a focus flag: 255f means the return
		// button has focus.
		returnBtn.setAlpha(0f);

		// Dim keypad drawn with ID -1; the highlighted copies below sit at the same positions.
		addPic(-1, "energy/keyboard/key1_1.png", 545, 465);
		addPic(-1, "energy/keyboard/key1_2.png", 663, 465);
		addPic(-1, "energy/keyboard/key1_3.png", 763, 465);
		addPic(-1, "energy/keyboard/key1_4.png", 865, 465);
		addPic(-1, "energy/keyboard/key1_5.png", 527, 526);
		addPic(-1, "energy/keyboard/key1_6.png", 666, 526);
		addPic(-1, "energy/keyboard/key1_7.png", 784, 526);
		addPic(-1, "energy/keyboard/key1_8.png", 904, 526);
		addPic(-1, "energy/keyboard/key1_9.png", 506, 600);
		addPic(-1, "energy/keyboard/key1_0.png", 669, 600);
		addPic(-1, "energy/keyboard/key1_back.png", 809, 600);
		addPic(-1, "energy/keyboard/key1_ok.png", 951, 600);

		addPic(1, "energy/keyboard/key2_1.png", 545, 465);
		addPic(2, "energy/keyboard/key2_2.png", 663, 465);
		addPic(3, "energy/keyboard/key2_3.png", 763, 465);
		addPic(4, "energy/keyboard/key2_4.png", 865, 465);
		addPic(5, "energy/keyboard/key2_5.png", 527, 526);
		addPic(6, "energy/keyboard/key2_6.png", 666, 526);
		addPic(7, "energy/keyboard/key2_7.png", 784, 526);
		addPic(8, "energy/keyboard/key2_8.png", 904, 526);
		addPic(9, "energy/keyboard/key2_9.png", 506, 600);
		addPic(10, "energy/keyboard/key2_0.png", 669, 600);
		addPic(11, "energy/keyboard/key2_back.png", 809, 600);
		addPic(12, "energy/keyboard/key2_ok.png", 951, 600);
		setFocus();

		// Only `state1` gets a view (ID 101); `playAnimation` later sets `state2` and `state3` as
		// that view's background.
		state1 = addAnimation(101, "energy/state1", 152, 301, true);
		state2 = addAnimation("energy/state2", true);
		state3 = addAnimation("energy/state3", true);

		addPic(13, "energy/ques_bg.png", 309, 74);

		initQues();

		if(gamePool != null)gamePool.play(gameSoundMap.get(3), 1, 1, 0, 0, 1);
	}

	private void initQues() {
		ansCount = 0;
		// Clears the previous question pieces and any entered digits (21–22) before drawing a new
		// question.
		for (int i = 14; i <= 22; i++) {
			layout.removeView(findViewById(i));
		}

		addPic(14, "energy/eq.png", 733, 130);
		addPic(15, "energy/ques.png", 818, 100);

		// `++count` gives the question pieces IDs from 16 upward.
		int count = 15;
		// `n1` is 1–38. Values 1–9 and 10–19 give sums within 20 or differences of at least 0;
		// values 20–38 (half the range) give a tens question instead.
		int n1 = random.nextInt(38) + 1;

		if (n1 < 10) {
			addPic(++count, "energy/num_" + n1 + ".png", 381, 112);

			int n2;
			if (random.nextBoolean()) {
				addPic(++count, "energy/opt1.png", 503, 123);
				// Limits the sum to 20. For example, `n1` = 7 gives `n2` in 1–13 and an answer of
				// at most 20.
				n2 = random.nextInt(20 - n1) + 1;
				answer = n1 + n2;
			} else {
				addPic(++count, "energy/opt2.png", 503, 140);
				n2 = random.nextInt(n1) + 1;
				answer = n1 - n2;
			}

			if (n2 < 10) {
				addPic(++count, "energy/num_" + n2 + ".png", 604, 112);
			} else {
				addPic(++count, "energy/num_" + n2 / 10 + ".png", 574, 112);
				addPic(++count, "energy/num_" + n2 % 10 + ".png", 634, 112);
			}
		}

		if (n1 > 9 && n1 < 20) {
			addPic(++count, "energy/num_" + n1 / 10 + ".png", 351, 112);
			addPic(++count, "energy/num_" + n1 % 10 + ".png", 411, 112);

			int n2;
			if (random.nextBoolean()) {
				addPic(++count, "energy/opt1.png", 503, 123);
				// At `n1` = 19, `nextInt(1)` is 0, so `n2` = 1 and the answer is 20.
				n2 = random.nextInt(20 - n1) + 1;
				answer = n1 + n2;
			} else {
				addPic(++count, "energy/opt2.png", 503, 140);
				n2 = random.nextInt(n1) + 1;
				answer = n1 - n2;
			}

			if (n2 < 10) {
				addPic(++count, "energy/num_" + n2 + ".png", 604, 112);
			} else {
				addPic(++count, "energy/num_" + n2 / 10 + ".png", 574, 112);
				addPic(++count, "energy/num_" + n2 % 10 + ".png", 634, 112);
			}
		}

		if (n1 > 19) {
			// The first operand is shown as the digit `n3` followed by 0 (10–80). The sum stays at
			// 90 or less, and the difference can be 0. For example, `n3` = 3 with `n2` = 5 gives
			// 80.
			int n3 = random.nextInt(8) + 1;
			addPic(++count, "energy/num_" + n3 + ".png", 351, 112);
			addPic(++count, "energy/num_0.png", 411, 112);

			int n2;
			if (random.nextBoolean()) {
				addPic(++count, "energy/opt1.png", 503, 123);
				n2 = random.nextInt(9 - n3) + 1;
				answer = (n3 + n2) * 10;
			} else {
				addPic(++count, "energy/opt2.png", 503, 140);
				n2 = random.nextInt(n3) + 1;
				answer = (n3 - n2) * 10;
			}
			addPic(++count, "energy/num_" + n2 + ".png", 574, 112);
			addPic(++count, "energy/num_0.png", 634, 112);
		}
	}

	public void setFocus() {
		// Wraps 0 to 12 and 13 to 1, so left and right cycle through all keys.
		if (currentIndex == 0)
			currentIndex = 12;
		if (currentIndex == 13)
			currentIndex = 1;

		for (int i = 1; i <= 12; i++) {
			findViewById(i).setAlpha(0f);
		}
		findViewById(currentIndex).setAlpha(255f);
	}

	private void pressEnterKey() {
		if(currentIndex != 12 && gamePool != null)
			gamePool.play(gameSoundMap.get(0), 1, 1, 0, 0, 1);
		// The "?" placeholder is removed on any key press.
		layout.removeView(findViewById(15));

		// Key IDs 1–9 equal their digits. The ID uses the old `ansCount` before the increment, so
		// the first digit gets ID 21 at x 810 and the second gets ID 22 at x 870; the tag keeps
		// the digit.
		if (currentIndex > 0 && currentIndex < 10 && ansCount !=2) {
			addPic(ansCount + 21, "energy/num_" + currentIndex + ".png", 750
					+ ++ansCount * 60, 112).setTag(currentIndex);
		}

		int ans;
		switch (currentIndex) {
		case 10:
			if (ansCount != 2) {
				addPic(ansCount + 21, "energy/num_0.png", 750
						+ ++ansCount * 60, 112).setTag(0);
			}
			break;
		case 11:
			if (ansCount != 0) {
				// Decrementing first gives the ID of the last digit entered.
				layout.removeView(findViewById(--ansCount + 21));
			}
			break;
		case 12:
			if (ansCount == 2) {
				// Two digits are read as tens and units. For example, tags 1 and 5 give 15.
				ans = (Integer) findViewById(21).getTag();
				if (answer == ans * 10 + (Integer) findViewById(22).getTag()) {
					ansRight();
				} else
					ansError();
			}
			// Both `ansRight` and `ansError` reset `ansCount` to 0, so this check never runs after
			// the two-digit check; with no digits entered, OK does nothing.
			if (ansCount == 1) {
				ans = (Integer) findViewById(21).getTag();
				if (answer == ans) {
					ansRight();
					break;
				} else
					ansError();
			}
		}
	}

	private void ansError() {
		if(soundPool != null)soundPool.play(soundMap.get(SOUND_ERROR), 1, 1, 0, 0, 1);
		// The next correct answer on this question earns 5 instead of 10.
		isFirstRight = false;
		ansCount = 0;
		layout.removeView(findViewById(21));
		layout.removeView(findViewById(22));
	}

	private void ansRight() {
		if(gamePool != null)gamePool.play(gameSoundMap.get(1), 1, 1, 0, 0, 1);
		quesCount++;
		// 10 points when the answer is right the first time; otherwise 5, and the flag is restored
		// for the next question.
		if (isFirstRight) {
			score += 10;
		} else {
			score += 5;
			isFirstRight = true;
		}

		aniCount++;
		switch (aniCount) {
		case 1:
			playAnimation(state1);
			break;
		case 2:
			playAnimation(state2);
			break;
		case 3:
			playAnimation(state3);
			aniCount = 0;
			break;
		}
		initQues();
	}

	private void playAnimation(AnimationDrawable anima) {
		findViewById(101).setBackgroundDrawable(anima);
		// Stopping before starting restarts the animation from its first frame.
		anima.stop();
		anima.start();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Until the inherited `time` reaches 3, keys only go to the base class.
		if (time < 3) {
			return super.onKeyUp(keyCode, event);
		}

		if (returnBtn.getAlpha() == 255f
				&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			replaceActivity();
			return super.onKeyUp(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			replaceActivity();
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			// While the return button has focus, an arrow key only removes that focus and shows
			// the previous key highlight again.
			if (returnBtn.getAlpha() == 255f) {
				returnBtn.setAlpha(0f);
			} else {
				currentIndex -= 4;
			}
			// Up from the top row, for example 2 → -2, restores the index and moves focus to the
			// return button.
			if (currentIndex < 1) {
				currentIndex += 4;
				hasFocus();
				return super.onKeyUp(keyCode, event);
			}
			setFocus();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (returnBtn.getAlpha() == 255f) {
				returnBtn.setAlpha(0f);
			} else {
				currentIndex += 4;
			}
			// Down from the bottom row restores the index and consumes nothing (returns `false`)
			// without calling the base class.
			if (currentIndex > 12) {
				currentIndex -= 4;
				return false;
			}
			setFocus();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (returnBtn.getAlpha() == 255f) {
				returnBtn.setAlpha(0f);
			} else {
				currentIndex++;
			}
			setFocus();
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (returnBtn.getAlpha() == 255f) {
				returnBtn.setAlpha(0f);
			} else {
				currentIndex--;
			}
			// Left from key 1 moves focus to the return button instead of wrapping.
			if (currentIndex == 0) {
				currentIndex++;
				hasFocus();
				return super.onKeyUp(keyCode, event);
			}
			setFocus();
			break;

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			pressEnterKey();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * `currentIndex` is kept, so the next arrow key brings back the same key highlight.
	 */
	private void hasFocus() {
		returnBtn.setAlpha(255f);
		for (int i = 1; i <= 12; i++) {
			findViewById(i).setAlpha(0f);
		}
	}
}
