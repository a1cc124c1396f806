/*
 * Runs a seat-finding arithmetic game: each passenger shows a two-operand question, and the player
 * moves a highlight over six numbered seats and presses Enter on the seat whose number equals the
 * sum. Key handling drives pressEnterKey, which scores the answer, animates the passenger into the
 * seat and posts delayed handler messages for the next question or carriage. seatNum, seatList,
 * quesList, passengerList and passengerId are shared state that these steps rebuild in a fixed
 * order. Six seated passengers end a carriage, and the next one slides in with seat numbers six
 * higher until seatNum reaches 96.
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

public class FindSeat extends BaseActivity {
	/**
	 * Highest seat number in the current carriage; seats carry seatNum-5..seatNum, so 13..18 at
	 * first and 19..24 after one carriage.
	 */
	int seatNum = 18;
	/**
	 * passengerId 15 means no passenger yet; each question increments it, so passenger views get
	 * ids 16..21 and 21 marks the carriage's last passenger.
	 */
	int passengerId = 15, currentQues, currentIndex, currentPassenger;
	float xOffset;
	List<String> passengerList;
	List<Integer> quesList;
	List<Integer> seatList;
	/**
	 * Passenger view id per seat slot, indexed by seat view id minus 10; 0 means empty, and setZ
	 * passes these ids on.
	 */
	int seatPassenger[] = new int[6];
	View vPassenger,returnBtn;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message is dropped while time is below 3, the same threshold pressEnterKey
			// checks.
			if (time < 3)
				return;
			switch (msg.what) {
			case 1:
				// initNextCarriage raises seatNum before initAnimList builds quesList from it, so
				// the questions match the new labels.
				initSeatList();
				initNextCarriage();
				initAnimList();
				initAnimQues();
				break;
			case 2:
				initAnimQues();
				break;
			case 3:
				nextCarriage();
				break;
			case 4:
				// The "_" variant replaces the walking animation once the passenger has moved onto
				// the seat.
				AnimationDrawable animationDrawable = addAnimation("find_seat/"+passengerList.get(currentPassenger) + '_', true);
				vPassenger.setBackgroundDrawable(animationDrawable);
				animationDrawable.start();
				break;
			case 5:
				if (gamePool != null) {
					gamePool.play(gameSoundMap.get(0), 1, 1, 0, 0, 1);
				}
				break;
			}
		}
	};

	/**
	 * Resets the six passenger names and the six target sums; seatNum 24 gives quesList 19..24.
	 */
	private void initAnimList() {

		passengerList = new ArrayList<String>();
		passengerList.add("tls1");
		passengerList.add("bb1");
		passengerList.add("dn1");
		passengerList.add("kl1");
		passengerList.add("osk1");
		passengerList.add("rq1");
		quesList = new ArrayList<Integer>();
		quesList.add(seatNum - 5);
		quesList.add(seatNum - 4);
		quesList.add(seatNum - 3);
		quesList.add(seatNum - 2);
		quesList.add(seatNum - 1);
		quesList.add(seatNum + 0);
	}

	/**
	 * Holds the view ids of the still-free seats; currentIndex indexes this list, not the ids.
	 */
	private void initSeatList() {
		seatList = new ArrayList<Integer>();
		seatList.add(10);
		seatList.add(11);
		seatList.add(12);
		seatList.add(13);
		seatList.add(14);
		seatList.add(15);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		List<Integer> listSound = new ArrayList<Integer>();
		listSound.add(R.raw.find_seat);
		// seatList must exist before initCarriage, because updateCurrentSeat reads it.
		handler.sendEmptyMessageDelayed(5, 1000);
		loadAudio(listSound);
		playBgSound();
		xOffset = 320.56467f;
		addPic(-1, "find_seat/bg.png", 0, 0);
		initSeatList();
		initAnimList();
		initCarriage();
		initAnimQues();
		timeProgress();
		addPic(-1, "return_btn1.png", 16, 17);
		returnBtn = addPic(-1, "return_btn2.png", 16, 17);
		returnBtn.setAlpha(0.0f);
	}

	private void initAnimQues() {
		isQuesShow = true;
		isFirstRight = true;
		// Drops the previous passenger's name so no name is drawn twice per carriage; the first
		// question has nothing to drop.
		if (passengerId != 15) {
			passengerList.remove(currentPassenger);
		}
		Random random = new Random();
		currentPassenger = random.nextInt(passengerList.size());
		addAnimation(++passengerId,
				"find_seat/" + passengerList.get(currentPassenger), 840,
				180, false).start();
		addPic(101, "find_seat/ques_bg.png", 871, 133);
		int count = -1;
		// rightAnswer is 1..seatNum-6 and falseAnswer makes up the rest of the target, e.g. target
		// 15 and rightAnswer 7 give 7 and 8.
		int rightAnswer = random.nextInt(seatNum - 6) + 1;
		currentQues = random.nextInt(quesList.size());
		int falseAnswer = quesList.get(currentQues) - rightAnswer;
		// 第一个操作数
		if (rightAnswer / 10 != 0) {
			addPic(107, "find_seat/num" + rightAnswer / 10 + ".png",
					900 + 40 * ++count, 155);
		}
		addPic(102, "find_seat/num" + rightAnswer % 10 + ".png", 40 * ++count + 900, 155);
		addPic(103, "find_seat/opt1.png", 40 * ++count + 900, 155);
		if (falseAnswer / 10 != 0) {
			addPic(108, "find_seat/num" + falseAnswer/10 + ".png",
					900 + 40 * ++count, 155);
		}
		addPic(104, "find_seat/num" + falseAnswer%10 + ".png", 40 * ++count + 900, 155);
		addPic(105, "find_seat/eq.png", 40 * ++count + 900, 160);
		addPic(106, "find_seat/ques.png", 40 * ++count + 900, 150);

	}

	// 更新当前可以选座位
	private void updateCurrentSeat() {
		if (returnBtn!=null&&returnBtn.getAlpha()==255.0f) {
			returnBtn.setAlpha(0.0f);
		}
		// A negative index only resets to 0 without redrawing; an index past the end is clamped to
		// the last free seat, then exactly that seat's highlight is shown.
		if (currentIndex >= 0) {
			if (currentIndex >= seatList.size()) {
				currentIndex = seatList.size() - 1;
			}
			for (int i = 10; i <= 15; i++) {
				findViewById(i).setAlpha(0.0f);
			}
			findViewById(seatList.get(currentIndex)).setAlpha(255.0f);
		} else {
			currentIndex = 0;
		}
	}

	public void setZ() {
		// Front-row seats 10 and 11 need nothing; for a farther row, the ids of every nearer row's
		// background, highlights, labels and occupants go to setZorder.
		switch (seatList.get(currentIndex)) {
			case 10:
			case 11:
				break;
			case 12:
			case 13:
				setZorder(3, 10, 11, 4, 5, seatPassenger[0], seatPassenger[1]);
				break;
			case 14:
			case 15:
				setZorder(2, 12, 13, 6, 7, seatPassenger[2], seatPassenger[3], 3, 10, 11, 4, 5, seatPassenger[0], seatPassenger[1]);
				break;
		}

	}

	private void pressEnterKey() {
		if (isQuesShow && time >= 3) {
			// 判断是否是回答的正确答案
			if (seatNum + seatList.get(currentIndex) - 15 == quesList
					.get(currentQues)) {
				// 回答正确时的音效
				if (soundPool != null) {
					soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
				}
				quesCount++;
				isQuesShow = false;
				// 回答正确
				if (isFirstRight) {
					score += 10;
				} else {
					score += 5;
				}
				quesList.remove(currentQues);
				for (int i = 101; i <= 108; i++) {
					layout.removeView(findViewById(i));
				}
				View vTarget = findViewById(seatList.get(currentIndex));
				vPassenger = findViewById(passengerId);
				// The passenger moves by the gap between the two views, shifted by 112 and 311
				// scaled units.
				float x = vTarget.getX() - vPassenger.getX();
				float y = vTarget.getY() - vPassenger.getY();
				vPassenger.animate().translationX(x - 112 * xScale)
						.translationY(y - 311 * yScale);
				handler.sendEmptyMessageDelayed(4, 400);
				seatPassenger[seatList.get(currentIndex) - 10] = passengerId;
				setZ();
				// After the sixth passenger seatList is left intact, since message 1 rebuilds it
				// for the next carriage.
				if (passengerId == 21) {// 当前面板操作结束
					passengerId = 15;
					handler.sendEmptyMessageDelayed(3, 400);
					return;
				} else {
					handler.sendEmptyMessageDelayed(2, 2000);
				}
				// Removing the filled seat shifts later entries down, so updateCurrentSeat clamps
				// the index when it falls off the end.
				seatList.remove(currentIndex);
				updateCurrentSeat();
			} else {
				isFirstRight = false;
				// 错误
				if (soundPool != null) {
					soundPool.play(soundMap.get(SOUND_ERROR), 1, 1, 0, 0, 1);
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.replaceActivity();
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// An alpha of exactly 255 on returnBtn means it is selected, so Enter leaves instead
			// of answering.
			if(returnBtn.getAlpha()==255.0f){
				replaceActivity();
			}else{
				pressEnterKey();
			}	
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			currentIndex++;
			// Moving past the last free seat selects the return button and hides every seat
			// highlight.
			if (returnBtn.getAlpha()==0.0f&&currentIndex==seatList.size()) {
				returnBtn.setAlpha(255.0f);
				for (int i = 10; i <= 15; i++) {
					findViewById(i).setAlpha(0.0f);
				}
			}else {
				updateCurrentSeat();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			currentIndex--;
			updateCurrentSeat();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 初始化车厢状态
	 */
	private void initCarriage() {
		// Ids 1-3 are row backgrounds, 10-15 seat highlights and 4-9 seat labels 13..18 drawn at
		// the highlight positions.
		addPic(1, "find_seat/seat.png", 338, 23);
		addPic(2, "find_seat/seat.png", 257, 200);
		addPic(3, "find_seat/seat.png", 170, 391);
		addPic(10, "find_seat/selected.png", 472, 477);
		addPic(11, "find_seat/selected.png", 268, 477);
		addPic(12, "find_seat/selected.png", 558, 296);
		addPic(13, "find_seat/selected.png", 358, 296);
		addPic(14, "find_seat/selected.png", 642, 118);
		addPic(15, "find_seat/selected.png", 435, 118);
		// Runs once the highlights exist, since it changes their alpha; the labels are added
		// afterwards.
		updateCurrentSeat();
		// 座位号
		addPic(4, "find_seat/seat/seat13.png", 472, 477);
		addPic(5, "find_seat/seat/seat14.png", 268, 477);
		addPic(6, "find_seat/seat/seat15.png", 558, 296);
		addPic(7, "find_seat/seat/seat16.png", 358, 296);
		addPic(8, "find_seat/seat/seat17.png", 642, 118);
		addPic(9, "find_seat/seat/seat18.png", 435, 118);
	}

	private void initNextCarriage() {
		// Ids 1-21 cover both the carriage and passengers 16-21, so the old carriage goes before
		// the new one is built.
		for (int i = 1; i <= 21; i++) {
			layout.removeView(findViewById(i));
		}
		// 内容
		addPic(1, "find_seat/seat.png", 337 + xOffset, -703);
		addPic(2, "find_seat/seat.png", 257 + xOffset, -524);
		addPic(3, "find_seat/seat.png", 172 + xOffset, -328);
		addPic(10, "find_seat/selected.png", 472 + xOffset, -243);
		addPic(11, "find_seat/selected.png", 268 + xOffset, -243);
		addPic(12, "find_seat/selected.png", 558 + xOffset, -424);
		addPic(13, "find_seat/selected.png", 358 + xOffset, -424);
		addPic(14, "find_seat/selected.png", 642 + xOffset, -602);
		addPic(15, "find_seat/selected.png", 435 + xOffset, -602);
		updateCurrentSeat();
		// 座位号
		addPic(4, "find_seat/seat/seat" + ++seatNum + ".png", 472 + xOffset, -243);
		addPic(5, "find_seat/seat/seat" + ++seatNum + ".png", 268 + xOffset, -243);
		addPic(6, "find_seat/seat/seat" + ++seatNum + ".png", 558 + xOffset, -424);
		addPic(7, "find_seat/seat/seat" + ++seatNum + ".png", 358 + xOffset, -424);
		addPic(8, "find_seat/seat/seat" + ++seatNum + ".png", 642 + xOffset, -602);
		addPic(9, "find_seat/seat/seat" + ++seatNum + ".png", 435 + xOffset, -602);
		// The new carriage starts shifted right by xOffset and above the screen, then slides into
		// the positions used by initCarriage.
		for (int i = 1; i <= 15; i++) {
			findViewById(i).animate().translationXBy(-xOffset * xScale)
					.translationYBy(TV_HEIGHT * yScale);
		}
	}

	private void nextCarriage() {
		// Carriages add 6 seats each from 18, so 96 is reached after thirteen new carriages and
		// nothing more is scheduled.
		if (seatNum == 96) {//当前车厢操作结束
			
		} else {
			for (int i = 0; i < seatPassenger.length; i++) {
				seatPassenger[i] = 0;
			}
			currentIndex = 0;
			// The old carriage and its passengers slide out first, and message 1 builds the next
			// one after 300 ms.
			for (int i = 1; i <= 21; i++) {
				findViewById(i).animate().translationXBy(-xOffset * xScale)
						.translationYBy(920 * yScale);
			}
			handler.sendEmptyMessageDelayed(1, 300);
		}
	}
}
