/*
 * Runs a serving game in which six foods sit on a cart in two rows. Each question slides in a
 * random guest, shows a picture card for one food and, a second later, plays that food's sound in
 * one of two variants. The player moves a highlight with the D-pad and presses Enter: the right
 * food flies to the guest and both slide away, while a wrong one plays the guest's error
 * animation. rdm indexes both listFood and listGuest, which shrink together, and once every food
 * is served init refills both. Handler messages sequence the steps: 1 clears the question, 2 asks
 * the next, 3 plays its sound.
 */
package cn.lanbedor.cziptv_lczhl;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TrainFood extends BaseActivity {

	/**
	 * True only until the first init; that call waits three seconds before the first question,
	 * while later calls ask at once.
	 */
	boolean isFirstInit;
	/**
	 * Index into listFood of the highlighted food; hasFocus wraps it at both ends.
	 */
	int currentIndex;
	/**
	 * Index in listFood where the bottom row starts. It is 3 at first and drops by one for each
	 * top-row food served, so DOWN jumps there and UP returns to 0 from it.
	 */
	int row;
	List<Food> listFood;
	View select, returnBtn, food;
	/**
	 * foodId of the highlighted food, which is also its view id.
	 */
	int id;
	float yOffset;
	/**
	 * rdm is the index of the asked food in listFood and of its guest in listGuest; cnOrEn is 1 or
	 * 2 and picks the card image and sound variant.
	 */
	int rdm, cnOrEn;
	Random random;
	AnimationDrawable animError, animRight;
	List<String> listGuest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		random = new Random();

		addPic(-1, "train_food/bg.png", 0, 0);
		addPic(-1, "train_food/food_car.png", 388, 148);
		addPic(-1, "return_btn1.png", 16, 17);
		returnBtn = addPic(-1, "return_btn2.png", 16, 17);
		returnBtn.setAlpha(0);
		timeProgress();
		initAudio();
		playBgSound();

		if (gamePool != null) {
			gamePool.play(gameSoundMap.get(0), 1, 1, 0, 0, 1);
		}

		isFirstInit = true;
		init();
	}

	private void init() {
		row = 3;
		listFood = new ArrayList<Food>();
		listFood.add(new Food(1, 538, 203, "train_food/rice"));
		listFood.add(new Food(2, 700, 203, "train_food/egg"));
		listFood.add(new Food(3, 864, 203, "train_food/vegetable"));
		listFood.add(new Food(4, 524, 377, "train_food/chicken"));
		listFood.add(new Food(5, 700, 377, "train_food/fish"));
		listFood.add(new Food(6, 864, 377, "train_food/beef"));

		// The highlight sits 4 right of and 28 above the food, and the focused food itself is
		// raised 22 units, which reset undoes.
		select = addPic(-1, "train_food/select.png", listFood.get(currentIndex).x + 4,
						listFood.get(currentIndex).y - 28);
		for (int i = 0; i < listFood.size(); i++) {
			addPic(listFood.get(i).foodId, listFood.get(i).picPath + ".png",
					listFood.get(i).x, listFood.get(i).y);
		}
		id = listFood.get(currentIndex).foodId;
		findViewById(id).animate()
				.translationYBy(-22 * yScale).setDuration(0).start();

		listGuest = new ArrayList<String>();
		listGuest.add("anim1");
		listGuest.add("anim2");
		listGuest.add("anim3");
		listGuest.add("anim4");
		listGuest.add("anim5");
		listGuest.add("anim6");

		if (isFirstInit) {
			isFirstInit = false;
			handler.sendEmptyMessageDelayed(2, 3000);
		} else {
			initQues();
		}
	}

	private void initAudio() {
		List<Integer> listSound = new ArrayList<Integer>();
		listSound.add(R.raw.food);
		listSound.add(R.raw.rice1);
		listSound.add(R.raw.egg1);
		listSound.add(R.raw.vegetable1);
		listSound.add(R.raw.chicken1);
		listSound.add(R.raw.fish1);
		listSound.add(R.raw.beef1);

		listSound.add(R.raw.rice2);
		listSound.add(R.raw.egg2);
		listSound.add(R.raw.vegetable2);
		listSound.add(R.raw.chicken2);
		listSound.add(R.raw.fish2);
		listSound.add(R.raw.beef2);
		// The list holds the intro sound, then six first-variant and six second-variant clips in
		// foodId order, which matches playAudio's use of foodId and foodId + 6.
		loadAudio(listSound);
	}

	/**
	 * Clamps currentIndex after a move: past the end wraps to 0, -1 wraps to the last food, and
	 * while the return button is lit focus goes to 0. It then moves the highlight and raises that
	 * food, or removes the highlight when no food is left.
	 */
	private void hasFocus() {
		if (listFood.size() == 0) {
			layout.removeView(select);
		} else {
			if (listFood.size() == currentIndex) {
				currentIndex = 0;
			}
			if (currentIndex == -1) {
				currentIndex = listFood.size() - 1;
			}
			if (returnBtn.getAlpha() == 255) {
				currentIndex = 0;
			}
			changeImagePosition(select, listFood.get(currentIndex).x + 4,
								listFood.get(currentIndex).y - 28);
			id = listFood.get(currentIndex).foodId;
			findViewById(id).animate()
					.translationYBy(-22 * yScale).setDuration(0).start();
		}
	}

	/**
	 * Lowers the focused food by the 22 units hasFocus raised it; it runs before currentIndex
	 * changes, so the right view is lowered.
	 */
	private void reset() {
		if (listFood.size() != 0) {
			id = listFood.get(currentIndex).foodId;
			findViewById(id).animate().translationYBy(22 * yScale)
					.setDuration(0).start();
		}
	}

	private void ansError() {
		if (soundPool != null) {
			soundPool.play(soundMap.get(SOUND_ERROR), 1, 1, 0, 0, 1);
		}
		// A miss means the next right answer earns only 5.
		isFirstRight = false;
		animError = addAnimation("train_food/" + listGuest.get(rdm) + "3", true);
		// View 9 is the guest added by initQues.
		findViewById(9).setBackgroundDrawable(animError);
		animError.start();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (time < 3) {
			return super.onKeyUp(keyCode, event);
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			replaceActivity();
		}

		if (returnBtn.getAlpha() == 255 && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			replaceActivity();
			return super.onKeyUp(keyCode, event);
		}

		// Moves and answers are ignored from a right answer until the next question is shown.
		if (!isQuesShow) {
			return super.onKeyUp(keyCode, event);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Right only when the highlighted food is the asked one, since both indexes point into
			// listFood.
			if (rdm == currentIndex) {
				ansRight();
			} else {
				ansError();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			reset();
			currentIndex++;
			hasFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left or up from the first food lights the return button instead of wrapping.
			if (returnBtn.getAlpha() == 0 && currentIndex == 0) {
				returnBtn.setAlpha(255);
				select.setAlpha(0);
				reset();
				return super.onKeyUp(keyCode, event);
			}
			reset();
			currentIndex--;
			hasFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Already on the first bottom-row food there is nothing to do; when row is 0 no top
			// row is left, and DOWN goes to index 0.
			if (currentIndex == row && row != 0) {
				return super.onKeyUp(keyCode, event);
			}
			reset();
			currentIndex = row;
			hasFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (returnBtn.getAlpha() == 0 && currentIndex == 0) {
				returnBtn.setAlpha(255);
				select.setAlpha(0);
				reset();
				return super.onKeyUp(keyCode, event);
			}
			// UP moves only from the bottom row, and always to the first food.
			if (currentIndex >= row) {
				reset();
				currentIndex = 0;
				hasFocus();
			}
			break;
		default:
			break;
		}

		// Reached only when the return button was lit before this key, because Enter and the keys
		// that light it return earlier; focus goes back to the foods.
		if (returnBtn.getAlpha() == 255) {
			select.setAlpha(255);
			returnBtn.setAlpha(0);
			hasFocus();
		}

		return super.onKeyUp(keyCode, event);
	}

	private void ansRight() {
		isQuesShow = false;
		// A voice still due for this question would name another food once this one leaves the list.
		handler.removeMessages(3);
		if (soundPool != null) {
			soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
		}
		quesCount++;
		// A first-try answer earns 10 and a later one 5, after which the next question counts as a
		// first try again.
		if (isFirstRight) {
			score += 10;
		} else {
			isFirstRight = true;
			score += 5;
		}

		if (listFood.size() != 0) {
			// Here rdm equals currentIndex, so the same index is taken out of listFood now and out
			// of listGuest below.
			listFood.remove(currentIndex);

			food = findViewById(id);
			View guest = findViewById(9);
			animRight = addAnimation("train_food/" + listGuest.get(rdm) + "2", true);
			guest.setBackgroundDrawable(animRight);
			animRight.start();

			// Must run before listGuest.remove(rdm), because it reads the guest's name.
			setYOffset();
			listGuest.remove(rdm);
			// Offsets from the food to the guest, added to the absolute translations below; the y
			// term is (yOffset - 100) * yScale, for example 87 * yScale for anim2.
			float xValue = guest.getX() - food.getX();
			float yValue = guest.getY() - food.getY();
			food.bringToFront();
			food.animate()
					.translationX(165 * xScale + xValue)
					.translationY((yOffset - 100) * yScale + yValue).start();

			// A top-row food was served, so the bottom row now starts one index earlier.
			if (currentIndex < row) {
				row--;
			}
			hasFocus();
			// Message 1 clears the question a second later.
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	private void setYOffset() {
		// Reads the number after the four-letter prefix; for example, "anim3" gives 3 and yOffset
		// 298.
		String str = listGuest.get(rdm).substring(4);
		switch (Integer.parseInt(str)) {
		case 1:
			yOffset = 415;
			break;
		case 2:
			yOffset = 187;
			break;
		case 3:
			yOffset = 298;
			break;
		case 4:
			yOffset = 362;
			break;
		case 5:
			yOffset = 421;
			break;
		case 6:
			yOffset = 410;
			break;
		}
	}

	/**
	 * Removes the card background (7) and card image (8), slides the guest and the served food 600
	 * units left over 100 ms, and asks the next question 200 ms later.
	 */
	private void nextQues() {
		for (int i = 7; i <= 8; i++) {
			layout.removeView(findViewById(i));
		}
		findViewById(9).animate()
				.translationX(-600 * xScale).setDuration(100).start();
		food.animate().translationXBy(-600 * xScale).setDuration(100).start();

		handler.sendEmptyMessageDelayed(2, 200);
	}

	private void initQues() {
		isQuesShow = true;
		layout.removeView(findViewById(9));
		layout.removeView(food);
		// Nothing is asked while time is below 3.
		if (time >= 3) {
			if (listFood.size() == 0) {
				// Every food has been served, so init refills the foods and guests and, not being
				// the first init, asks at once.
				init();
			} else {
				rdm = random.nextInt(listFood.size());
				cnOrEn = random.nextInt(2) + 1;
				// The sound plays a second after the card appears, and ansRight cancels it if the
				// answer comes first.
				handler.sendEmptyMessageDelayed(3, 1000);
				addPic(7, "train_food/ques_bg.png", 200, 63);
				addPic(8, listFood.get(rdm).picPath + cnOrEn + ".png", 234, 71);
				// Guest view 9 starts off-screen at -568 and slides 600 units right over 100 ms.
				addAnimation(9, "train_food/" + listGuest.get(rdm), -568, 130,
						false).start();
				findViewById(9).animate()
						.translationX(600 * xScale).setDuration(100).start();
			}
		}
	}

	private void playAudio() {
		if (listFood.size() != 0) {
			// cnOrEn 1 plays the clip at foodId and 2 the one at foodId + 6, so beef (6) with
			// variant 2 uses 12.
			if (cnOrEn == 1) {
				if (gamePool != null) {
					gamePool.play(gameSoundMap.get(listFood.get(rdm).foodId), 1, 1, 0, 0, 1);
				}
			} else {
				if (gamePool != null) {
					gamePool.play(gameSoundMap.get(listFood.get(rdm).foodId + 6), 1, 1, 0, 0, 1);
				}
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				nextQues();
				break;
			case 2:
				initQues();
				break;
			case 3:
				playAudio();
				break;
			}
		}
	};
}
