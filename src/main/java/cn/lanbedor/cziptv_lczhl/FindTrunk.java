/*
 * Runs a color-matching round: five bag images are laid out, one color is asked by picture and
 * sound, and the player moves focus with the D-pad and presses Enter on the matching bag.
 * initListQues picks one of two five-color sets by isAfter. initQues rebuilds the round's views
 * under fixed ids: 1–5 selected overlays, 6 bracket, 7–9 question panel, 10–14 plain bags and 15
 * the animated figure. The handler's delayed messages order each round: 3 reveals the first
 * question, 1 slides answered views away and 2 builds the next round. currentIndex and isQuesShow
 * are shared by key handling, answer checking and round setup.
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

public class FindTrunk extends BaseActivity {

	/**
	 * frame1 plays the figure's animation on a right answer; frame2 is loaded again from framePath
	 * plus "2" on each wrong answer.
	 */
	AnimationDrawable frame1;
	AnimationDrawable frame2;
	Random random = new Random();
	/**
	 * listBag holds only bag positions for the current set, and listBag2 holds the matching images
	 * in the same order, so index i of both describes the bag given id i+1.
	 */
	List<Bag> listBag;
	List<Bag> listBag2;
	/**
	 * listQues holds the colors of the current set not yet asked; rdmQues indexes into it until
	 * playAudio removes that entry.
	 */
	List<Bag> listQues;
	List<Bag> listAnim;
	/**
	 * currentIndex is the focused bag id 1–5, while 0 and 6 stand for the return button (see
	 * setFocus).
	 */
	int currentIndex;
	int rdmQues;
	boolean isAfter;
	boolean isFirstInit;
	String framePath;
	View returnBtn;

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Slides the question panel (7–9), the plain bags and figure (10–15) and the answered
			// overlay right by 1920 - 540 = 1380 design pixels, scaled by xScale.
			case 1:
				for (int i = 7; i <=15; i++) {
					findViewById(i).animate().setDuration(100).translationXBy((1920 - 540) * xScale);
				}
				findViewById(currentIndex).animate().setDuration(100).translationXBy((1920 - 540) * xScale);
				break;
				
			case 2:
				initQues();
				break;

			case 3:
				isQuesShow = true;
				playAudio();
				break;
				
			case 4:
				if (gamePool != null) {
					gamePool.play(gameSoundMap.get(0), 1, 1, 0, 0, 1);
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		addPic(-1,"find_trunk/bg.png", 0, 0);
		addPic(-1,"return_btn1.png", 16, 17);
		returnBtn = addPic(-1, "return_btn2.png", 16, 17);
		returnBtn.setAlpha(0);
		
		this.initAudio();
		playBgSound();
		handler.sendEmptyMessageDelayed(4, 1000);
		
		isFirstInit = true;
		initListQues();
		initQues();
		timeProgress();
	}
	
	private void initAudio() {
		List<Integer> listSound = new ArrayList<Integer>();
		listSound.add(R.raw.find_trunk);
		
		listSound.add(R.raw.orange);
		listSound.add(R.raw.pink);
		listSound.add(R.raw.purple);
		listSound.add(R.raw.red);
		listSound.add(R.raw.white);
		listSound.add(R.raw.black);
		listSound.add(R.raw.blue);
		listSound.add(R.raw.brown);
		listSound.add(R.raw.cyan);
		listSound.add(R.raw.green);
		
		this.loadAudio(listSound);
	}
	
	private void initQues() {
		isQuesShow = true;
		// Rounds are only built while time is at least 3; below that the call leaves the screen as
		// it is.
		if (time >= 3) {
			// Clears the previous round's views, which would otherwise share ids with the new
			// ones.
			for (int i = 1; i <= 15; i++) {
				this.layout.removeView(findViewById(i));
			}
			
			initListBag();
			
			for (int i = 0; i < listBag2.size(); i++) {
				// Bag i gets plain image id i+10 and selected overlay id i+1, whose tag i+1 is
				// compared with the question tag in pressEnterKey.
				addPic(i + 10, "find_trunk/bag/" + listBag2.get(i).picPath, listBag.get(i).x - TV_WIDTH, listBag.get(i).y + 30);
				addPic(i + 1, "find_trunk/selected_bag/" + listBag2.get(i).picPath, listBag.get(i).x - 1290, listBag.get(i).y + 25).setTag(i + 1);  
			}
			addPic(6,"find_trunk/bracket.png", 0, 360 + 18);
			// Raising the overlays keeps them drawn above the bracket added just before.
			for (int i = 1; i <= 5; i++) {
				findViewById(i).bringToFront();
			}
			currentIndex = 1;
			this.setFocus();

			// Each round takes one of the six figures and removes it; a set has five questions, so
			// at most five are taken before initListQues refills the list.
			int rdmAnim = random.nextInt(listAnim.size());
			framePath = "find_trunk/" + listAnim.get(rdmAnim).picPath;
			frame1 = this.addAnimation(15, "find_trunk/" + listAnim.get(rdmAnim).picPath, -390, 360, true);
			listAnim.remove(rdmAnim);
			
			addPic(9,"find_trunk/ques/ques_bg.png", 464, 561);
			addPic(7,"find_trunk/ques/bag.png", 495, 607);
			rdmQues = random.nextInt(listQues.size());
			addPic(8, "find_trunk/ques/" + listQues.get(rdmQues).picPath, 696, 596).setTag(listQues.get(rdmQues).id);
			
			// On the first round Enter stays inactive and the question audio waits 4 s (message
			// 3), after the intro sound sent at 1 s from onCreate.
			if(isFirstInit) {
				isFirstInit = false;
				isQuesShow = false;
				handler.sendEmptyMessageDelayed(3, 4000);
			} else {
				playAudio();
			}
			// When the last color of the set has just been asked, isAfter flips and all lists
			// reload, so the next round uses the other five colors.
			if(listQues.size() == 0) {
				if(isAfter) {
					isAfter = false;
					initListQues();
				} else {
					isAfter = true;
					initListQues();
				}
			}
			
			// Every view placed left of the screen slides in by 960 + 320 = 1280 design pixels,
			// scaled by xScale.
			for (int j = 1; j <= 5; j++) {
				findViewById(j).animate().setDuration(100).translationXBy((960 + 320) * xScale);
			}
			for (int i = 10; i <= 15; i++) {
				findViewById(i).animate().setDuration(100).translationXBy((960 + 320) * xScale);
			}
		}
	}
	
	/**
	 * Question ids 1–5 pick orange to white; in the second set, adding 5 gives 6–10, the positions
	 * of black to green in initAudio's list.
	 */
	private void playAudio() {
		if(gamePool != null) {
			if(isAfter) {
				gamePool.play(gameSoundMap.get(listQues.get(rdmQues).id + 5), 1, 1, 0, 0, 1);
			} else {
				gamePool.play(gameSoundMap.get(listQues.get(rdmQues).id), 1, 1, 0, 0, 1);
			}
		}
		// Removing the asked color makes each color of a set come up once.
		listQues.remove(rdmQues);
	}
	
	private void initListQues() {
		listQues = new ArrayList<Bag>();
		listBag2 = new ArrayList<Bag>();
		if(isAfter) {
			/*
			 *	黑色，蓝色，棕色，绿松石色，绿色
			 */
			listQues.add(new Bag(1,"black.png", 0, 0));
			listQues.add(new Bag(2,"blue.png", 0, 0));
			listQues.add(new Bag(3,"brown.png", 0, 0));
			listQues.add(new Bag(4,"cyan.png", 0, 0));
			listQues.add(new Bag(5,"green.png", 0, 0));
			
			listBag2.add(new Bag(-1,"black.png", 0, 0));
			listBag2.add(new Bag(-1,"blue.png", 0, 0));
			listBag2.add(new Bag(-1,"brown.png", 0, 0));
			listBag2.add(new Bag(-1,"cyan.png", 0, 0));
			listBag2.add(new Bag(-1,"green.png", 0, 0));
			
		} else {
			/*
			 *	橙色，粉红色，紫色，红色，白色
			 */
			listQues.add(new Bag(1,"orange.png", 0, 0));
			listQues.add(new Bag(2,"pink.png", 0, 0));
			listQues.add(new Bag(3,"purple.png", 0, 0));
			listQues.add(new Bag(4,"red.png", 0, 0));
			listQues.add(new Bag(5,"white.png", 0, 0));
			
			listBag2 = new ArrayList<Bag>();
			listBag2.add(new Bag(-1,"orange.png", 0, 0));
			listBag2.add(new Bag(-1,"pink.png", 0, 0));
			listBag2.add(new Bag(-1,"purple.png", 0, 0));
			listBag2.add(new Bag(-1,"red.png", 0, 0));
			listBag2.add(new Bag(-1,"white.png", 0, 0));
			
		}
		listAnim = new ArrayList<Bag>();
		listAnim.add(new Bag("osk"));
		listAnim.add(new Bag("bb"));
		listAnim.add(new Bag("kl"));
		listAnim.add(new Bag("ml"));
		listAnim.add(new Bag("rq"));
		listAnim.add(new Bag("tls"));
	}
	
	private void initListBag() {
		listBag = new ArrayList<Bag>();
		if(isAfter){
			/*
			 * 黑，蓝，棕，绿松石，绿
			 */
			listBag.add(new Bag(1,"", 27.5f, 35));
			listBag.add(new Bag(2,"", 287.5f, 35));
			listBag.add(new Bag(3,"", 502.5f, 35));
			listBag.add(new Bag(4,"", 765.5f, 35));
			listBag.add(new Bag(5,"", 1027.5f, 35));
		} else {
			/*
			 * 橙、粉、紫、红、白
			 */
			listBag.add(new Bag(1,"", 32, 35));
			listBag.add(new Bag(2,"", 296, 35));
			listBag.add(new Bag(3,"", 576, 35));
			listBag.add(new Bag(4,"", 837, 35));
			listBag.add(new Bag(5,"", 1055, 35));
		}
	}
	
	/**
	 * Index 0, reached by pressing left on bag 1, focuses the return button and parks currentIndex
	 * at 6; a further left then shows bag 5, and a right gives 7, which wraps to bag 1.
	 */
	public void setFocus() {
		returnBtn.setAlpha(0);
		if (currentIndex != 0) {
			if (currentIndex >= 6) {
				currentIndex = 1;
			}
			// Only the focused bag's overlay is visible; the others are hidden.
			for (int i = 1; i <= 5; i++) {
				findViewById(i).setAlpha(0.0f);
			}
			findViewById(currentIndex).setAlpha(255);
		} else {
			this.returnBtnHasFocus();
			currentIndex = 6;
		}
	}
	
	private void playAnimation(AnimationDrawable ani) {
		findViewById(15).setBackgroundDrawable(ani);
		// Stopping first makes start replay from the first frame even if the animation is already
		// running.
		ani.stop();
		ani.start();
	}
	
	private void pressEnterKey() {
		int bagId = (Integer) (findViewById(currentIndex).getTag());
		int quesId = (Integer) (findViewById(8).getTag());
		// isQuesShow is false before the first question is revealed and after a right answer, so
		// Enter does nothing until the next round.
		if(isQuesShow) {
			if(bagId == quesId) {
				ansRight();
				isQuesShow = false;
			} else {
				// ans wrong.
				if(soundPool != null) {
					soundPool.play(soundMap.get(SOUND_ERROR), 1, 1, 0, 0, 1);
				}
				// Clearing isFirstRight drops the next correct answer's score from 10 to 5.
				isFirstRight = false;
				frame2 = addAnimation(framePath + "2", true);
				playAnimation(frame2);
			}
		}
	}
	
	private void ansRight() {
		if(soundPool != null) {
			soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
		}
		quesCount++;
		playAnimation(frame1);
		if(isFirstRight) {
			score += 10;
		} else {
			isFirstRight = true;
			score += 5;
		}

		// Hides the plain bag under the chosen overlay, for example view 10 for bag 1.
		findViewById(currentIndex + 9).setAlpha(0);
		
		View guest = findViewById(15);
		View bag = findViewById(currentIndex);
		// The overlay moves by its distance to the figure, shifted 215 left and 130 down in scaled
		// pixels.
		float px = guest.getX() - bag.getX();
		float py = guest.getY() - bag.getY();
		bag.animate().translationXBy(px - 215 * xScale).translationYBy(py + 130 * yScale);
		
		// Message 1 clears the answered round after 1 s; message 2 builds the next at 1.2 s, only
		// while time is at least 2.
		handler.sendEmptyMessageDelayed(1, 1000);
		
		if (time >= 2) {
			handler.sendEmptyMessageDelayed(2, 1200);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Below 3 no game keys are handled, matching initQues, which builds nothing then.
		if(time < 3) {
			return super.onKeyUp(keyCode, event);
		}
		// With the return button focused, Enter leaves the game instead of checking an answer.
		if (returnBtn.getAlpha() == 255 && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			this.replaceActivity();
			return super.onKeyUp(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.replaceActivity();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up toggles between the return button and the bags; currentIndex is unchanged, so
			// focus goes back to the same bag unless the button was reached from the left edge.
			if (returnBtn.getAlpha() == 255) {
				this.setFocus();
			} else {
				this.returnBtnHasFocus();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			this.setFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			currentIndex--;
			this.setFocus();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			currentIndex++;
			this.setFocus();
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			pressEnterKey();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void returnBtnHasFocus() {
		returnBtn.setAlpha(255);
		for (int j = 1; j <= 5; j++) {
			findViewById(j).setAlpha(0.0f);
		}
	}
}
