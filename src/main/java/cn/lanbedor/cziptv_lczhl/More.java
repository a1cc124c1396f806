/*
 * Shows a carousel of icons, with one large focused icon and up to three small ones, plus intro
 * text and a download or update button for the package taken from this channel's listUrl entry.
 * Left and right keys change currentIndex. At an edge they only re-place the large icon; otherwise
 * they slide the small icons, and handler renumbers their ids after the 500 ms animation. Enter or
 * down moves focus to the buttons, and a second enter either shows a popup or starts a
 * CzDownLoadList download whose messages reach handler2 and drive a ProgressBar. Fields carry the
 * shared state: isMoving blocks moves mid-animation, isDown, isShowPopup and isDownLoading gate
 * key handling, and operator, set by checkVersion, picks which button can be highlighted.
 */
package cn.lanbedor.cziptv_lczhl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class More extends BaseActivity {
	/**
	 * iv1 is the normal button image at id 295 and iv2 the highlighted one at id 296, which is
	 * shown only by setting its alpha.
	 */
	ImageView iv1, iv2;
	Bitmap download1, download2, update1, update2, installed, introduce;
	/**
	 * Indexes iconMin and iconMax; this icon's text is listText entry currentIndex + 2.
	 */
	int currentIndex = 1;// 中间图片下标
	static int iconNum;// logo图标数量
	boolean isMoving, isDown;// isMoving：滑动和图片移动，isDown:确定、返回按钮获得焦点
	/**
	 * listText entries 0 and 1 and entry iconNum + 2 are popup lines, and entries 2 to iconNum + 1
	 * are "name|line|line…" per icon; listUrl is indexed by channel minus 1000.
	 */
	static List<String> listText,listUrl;// 介绍文字，版本文件
	Rect src,dst;
	ProgressBar pv;
	TextView tv;
	boolean isShowPopup;
	String[] iconMax,iconMin;
	String packageName,czxtdServerVersion,apkUrl;//包名，版本号
	/**
	 * operator is 0 when getVersion gives an empty string, 1 when the version differs from the
	 * server version, 2 when it matches, and -1 after focus leaves the matched icon.
	 */
	int czxtd,operator;//当前包名所处位置
	boolean isDownLoading;//文件是否正在下载中
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		download1 = getBitmap("more/download1.png");
		download2 = getBitmap("more/download2.png");
		update1 = getBitmap("more/update1.png");
		update2 = getBitmap("more/update2.png");
		installed = getBitmap("more/installed.png");
		introduce = getBitmap("more/introduce.png");
		init();
		// The matched index is i - 2 because the first two entries are popup text; czxtd stays 0
		// if no name matches.
		for (int i = 0; i < listText.size(); i++) {
			if ("才智小天地".equals(listText.get(i).split("\\|")[0])) {
				czxtd = i - 2;
			}
		}
		// For example, channel "1003" reads listUrl entry 3, whose "|" fields 1, 2 and 3 give
		// package, server version and download URL.
		String lvVersions = listUrl.get(Integer.parseInt(DemoApplication.channel)-1000);
		String[] versionArr = lvVersions.split("\\|");
		packageName = versionArr[1];
		czxtdServerVersion = versionArr[2];
		apkUrl = versionArr[3];
	}

	protected void onResume() {
		super.onResume();
		loadAudio(null);
		// Rechecks on every resume so the button reflects the current install state whenever the
		// matched icon or the only icon is in focus.
		if (czxtd == currentIndex||iconNum==1){
			checkVersion(packageName);
		}
	}

	/**
	 * MainActivity.iconName lists small names first, then large ones: with iconNum 3, iconMin
	 * takes entries 0 to 2 and iconMax entries 3 to 5, so it needs at least 2 * iconNum entries.
	 */
	private void initIcon() {
		iconMin = new String[iconNum];
		iconMax = new String[iconNum];
		for (int i = 0; i < iconMin.length; i++) {
			iconMin[i] = MainActivity.iconName[i];
			iconMax[i] = MainActivity.iconName[i + iconNum];
		}
	}

	private void init() {
		initIcon();
		// A single icon gets its own background and starts at index 0 with isMoving set, so it
		// never slides.
		if (iconNum == 1) {
			addPic(294, "more/bg1.jpg", 0, 0);
			isMoving = true;
		} else {
			addPic(294, "more/bg2.jpg", 0, 0);
		}
		iv1 = addPic(295, download1, 400, 595);
		iv2 = addPic(296, download2, 369, 584);
		findViewById(296).setAlpha(0);
		addPic(297, "more/back1.png", 691, 592);
		addPic(298, "more/back2.png", 669, 582);
		findViewById(298).setAlpha(0);
		if (iconNum == 1) {
			addPicByStorage(305, iconMax[0], 446, 107);
			currentIndex = 0;
			addIntroduce();
		} else {
			// With several icons the large icon starts on index 1, and the small icons sit at x
			// 151, 501 and 851, 350 units apart.
			addPicByStorage(305, iconMax[1], 446, 107);
			addIntroduce();
			addPic(299, "more/left.png", 53, 196);
			addPicByStorage(301, iconMin[0], 151, 162);
			addPicByStorage(302, iconMin[1], 501, 162);
			// Keeps the large icon drawn above the small icon behind it at x 501.
			findViewById(305).bringToFront();
			if (iconNum != 2) {
				addPic(300, "more/right.png", 1138, 196);
				addPicByStorage(303, iconMin[2], 851, 162);
			}
		}
	}

	private void addIntroduce() {
		String[] introduceStr = listText.get(currentIndex + 2).split("\\|");
		if (introduceStr.length != 1) {
			addPic(314, introduce, 342, 488);
			addText(315, Color.rgb(47, 66, 33), "fonts/ttf.ttf", introduceStr[1], 392,
					499, 20);
			for (int j = 2; j < introduceStr.length; j++) {
				addText(j + 314, Color.rgb(47, 66, 33), "fonts/ttf.ttf",
						introduceStr[j], 356, 473 + j * 26, 20);
			}
		}
	}

	/**
	 * Ignored on the last icon or mid-slide. From index 0 it only re-centres the large icon and
	 * shows the left arrow. Reaching the last index moves the large icon to +350 and hides the
	 * right arrow. Otherwise it adds the next small icon at x 1201, one slot right of 851, as id
	 * 304 and slides all four left; for example iconNum 5 going from 1 to 2 loads iconMin[3].
	 */
	private void pressRight() {
		if (currentIndex != iconNum - 1 && iconNum != 1) {
			// Leaving an icon resets the button to the download images; checkVersion sets them
			// again only for the matched icon.
			iv1.setImageBitmap(download1);
			iv2.setImageBitmap(download2);
			if (!isMoving) {
				if (currentIndex == 0) {
					currentIndex = 1;
					addFocus(0);
					showView(299);
					if(czxtd == 1||iconNum==1){
						checkVersion(packageName);
					}
				} else if (2 != iconNum) {
					currentIndex++;
					if (currentIndex > iconNum - 2) {
						currentIndex = iconNum - 1;
						addFocus(350);
						findViewById(300).setAlpha(0);
					} else {
						addPicByStorage(304, iconMin[currentIndex + 1], 1201,
								162);
						move(-1, 11);
					}
				}
			}
		}
	}

	/**
	 * offset is the large icon's offset in layout units: -350 first, 0 centre, 350 last.
	 */
	private void addFocus(float offset) {
		// The reset to -1 drops any earlier operator 2. An edge placement rechecks here only when
		// the matched icon is the first (-350) or last (+350) one.
		operator = -1;
		if(czxtd ==iconNum-1&&offset==350){
			checkVersion(packageName);
		}
		if(czxtd==0&&offset==-350){
			checkVersion(packageName);
		}
		layout.removeView(findViewById(305));
		for (int j = 314; j < 318; j++) {
			layout.removeView(findViewById(j));
		}
		addPicByStorage(305, iconMax[currentIndex], 446 + offset, 107);
		addIntroduce();
	}

	/**
	 * direction -1 slides left and 1 slides right; what (11 or 12) tells handler which way to
	 * renumber.
	 */
	private void move(int direction, final int what) {
		layout.removeView(findViewById(305));
		for (int j = 314; j < 318; j++) {
			layout.removeView(findViewById(j));
		}
		isMoving = true;
		// isMoving stays true until the delayed message lands after the 500 ms animation.
		for (int f = 301; f <= 304; f++) {
			findViewById(f).animate().translationXBy(direction * 350 * xScale)
					.setDuration(500).start();
		}
		handler.sendEmptyMessageDelayed(what, 500);
	}

	private void showView(int id) {
		if (findViewById(id).getAlpha() == 0) {
			findViewById(id).setAlpha(255);
		}
	}

	/**
	 * Mirrors pressRight: with two icons, left always shows index 0 at -350. From the last index
	 * it returns to centre at iconNum - 2. Otherwise it adds the previous small icon at x -199,
	 * 350 left of 151, and slides right.
	 */
	private void pressLeft() {
		if (iconNum != 1) {
			iv1.setImageBitmap(download1);
			iv2.setImageBitmap(download2);
			if (!isMoving) {
				if (iconNum == 2) {
					currentIndex = 0;
					addFocus(-350);
					findViewById(299).setAlpha(0);
				} else if (currentIndex == iconNum - 1) {
					currentIndex = iconNum - 2;
					showView(300);
					addFocus(0);
					if(czxtd==iconNum-2||iconNum==1){
						checkVersion(packageName);
					}
				} else {
					currentIndex--;
					if (currentIndex < 1) {
						currentIndex = 0;
						addFocus(-350);
						findViewById(299).setAlpha(0);
					} else {
						addPicByStorage(304, iconMin[currentIndex - 1], -199,
								162);
						move(1, 12);
					}
				}
			}
		}
	}

	/**
	 * After a slide, renumbering makes 301 to 303 name the left, centre and right slots again and
	 * frees 304. Sliding left drops the old 301 and makes 304 the new 303; sliding right drops the
	 * old 303 and makes 304 the new 301.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				layout.removeView(findViewById(301));
				findViewById(302).setId(301);
				findViewById(303).setId(302);
				findViewById(304).setId(303);
				break;
			case 12:
				layout.removeView(findViewById(303));
				findViewById(302).setId(303);
				findViewById(301).setId(302);
				findViewById(304).setId(301);
				break;
			}
			if(currentIndex==czxtd||iconNum==1){
				checkVersion(packageName);
			}else{
				operator = -1;
			}
			addPicByStorage(305, iconMax[currentIndex], 446, 107);
			addIntroduce();
			isMoving = false;
		}
	};

	/**
	 * For operator 2 only iv1 changes, because the down key then highlights the back button (298)
	 * instead of 296.
	 */
	private void checkVersion(String packageName) {
		if("".equals(getVersion(packageName))){
			operator = 0;
			iv1.setImageBitmap(download1);
			iv2.setImageBitmap(download2);
		}else if (getVersion(packageName).equals(czxtdServerVersion)) {
			operator = 2;
			iv1.setImageBitmap(installed);
		} else {
			operator = 1;
			iv1.setImageBitmap(update1);
			iv2.setImageBitmap(update2);
		}

	}

	private void hideBtn() {
		for (int i = 295; i <= 298; i++) {
			findViewById(i).setAlpha(0);
		}
	}

	/**
	 * Restores only the normal images; the highlights at 296 and 298 are set by the caller.
	 */
	private void showBtn() {
		findViewById(295).setAlpha(255);
		findViewById(297).setAlpha(255);
	}

	/**
	 * Three stages. An open popup is closed. With focus on the buttons, a visible 296 acts and any
	 * other case goes back. With no button focus, focus moves down just as DPAD_DOWN does.
	 */
	private void pressEnterKey() {
		if(!isDownLoading){
			if (isShowPopup) {
				hidePopup();
			} else if (isDown) {
				if (findViewById(296).getAlpha() == 255) {
					hideBtn();
					// A non-matched icon, or an apkUrl equal to "popup", shows the popup instead
					// of downloading.
					if(currentIndex!=czxtd&&iconNum!=1){
						showPopup();
					}else if ("popup".equals(apkUrl)) {
						showPopup();
					} else {
						// Set before the download starts so further enter presses are ignored
						// until endDownload clears it.
						isDownLoading = true;
						CzDownLoadList dl = new CzDownLoadList(More.this);
						dl.setDownLoadMsgHandle(handler2);
						dl.downFileByName(apkUrl);
						addProgressBar();
					}
				} else {
					pressBackKey();
				}
			} else {
				isDown = true;
				if (operator==2&&(czxtd == currentIndex||iconNum==1)) {
					findViewById(298).setAlpha(255);
				} else {
					findViewById(296).setAlpha(255);
				}
			}
		}
	}

	/**
	 * Uses ids 306 to 311, which hidePopup removes as a range; the red line is the current icon's
	 * name.
	 */
	private void showPopup() {
		addPic(306, "more/popup.png", 0, 0);
		addText(307, Color.BLACK, "fonts/ttf.ttf", listText.get(0), 450, 200, 52);
		addText(308, Color.BLACK, "fonts/ttf.ttf", listText.get(1), 450, 280, 52);
		addText(310, Color.RED, "fonts/ttf.ttf", listText.get(currentIndex + 2).split("\\|")[0], 563, 280,58);
		addText(311, Color.BLACK, "fonts/ttf.ttf", listText.get(iconNum + 2), 450, 360, 52);
		isShowPopup = true;
	}

	private void hidePopup() {
		// Cleared first because setFocusUp does nothing while a popup is flagged.
		isShowPopup = false;
		setFocusUp();
		for (int i = 306; i <= 311; i++) {
			layout.removeView(findViewById(i));
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// One highlight is at 255 and the other at 0, so toggling both swaps the highlight
			// between download and back; setFocus skips this when operator is 2.
			if (isDown) {
				setFocus(296);
				setFocus(298);
			} else {
				pressLeft();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (isDown) {
				setFocus(296);
				setFocus(298);
			} else {
				pressRight();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			pressEnterKey();
			break;
		case KeyEvent.KEYCODE_BACK:
			pressBackKey();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (isDown) {
				setFocusUp();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!isDown) {
				isDown = true;
				if (operator==2&&(czxtd == currentIndex||iconNum==1)) {
					findViewById(298).setAlpha(255);
				} else {
					findViewById(296).setAlpha(255);
				}
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void pressBackKey() {

		if (isShowPopup) {
			hidePopup();
		} else {
			replaceActivity();
		}
	}

	// 焦点离开按钮，恢复按钮默认状态
	private void setFocusUp() {
		if (!isShowPopup) {
			showBtn();
			isDown = false;
			findViewById(296).setAlpha(0);
			findViewById(298).setAlpha(0);
		}

	}

	// 更新、未下载按钮闪烁与最新版本跳转
	private void setFocus(int id) {
		if (2 != operator&& !isShowPopup) {
			if (findViewById(id).getAlpha() == 0) {
				findViewById(id).setAlpha(255);
			} else if(findViewById(id).getAlpha() == 255){
				findViewById(id).setAlpha(0);
			}
		}
	}

	private void addProgressBar() {
		addPic(312, "more/progress_bg.png", 406, 609);
		// Both rects start zero wide at x 407, so nothing is drawn until the first progress
		// message; the full bar is 431 units wide, from 407 to 838.
		src = new Rect(0, 0, 0, (int)(43*yScale));//图片src是图片本身包含的矩形像素坐标范围
		dst = new Rect((int)(407*xScale), (int)(610*yScale), (int)(407*xScale), (int)(653*yScale))	;//图片的dst是屏幕上矩形的像素坐标范围
		pv = new ProgressBar(this, getBitmap("more/progress.png"));
		pv.setRect(src, dst);
		layout.addView(pv);
		tv = addText(313, Color.RED, "fonts/ttf.ttf", "0%", 850,607, 40);
	}

	/**
	 * i runs from 0 to 431 layout units. src and dst grow by the same scaled width, so the bitmap
	 * is clipped rather than stretched; for example i = 215 fills about half the bar.
	 */
	private void setProgressBar(int i) {
		src.set(0, 0, (int)(i*xScale),(int)( 43*yScale));
		dst.set((int)(407*xScale), (int)(610*yScale), (int)((i+407)*xScale), (int)(653*yScale));
		pv.setRect(src, dst);
		pv.invalidate();
	}

	/**
	 * what -1 means failure, 1 means progress (arg1 out of arg2, which must be non-zero), and 2
	 * means done.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Log.e(TAG, "Error");
				endDownload();
				break;
			case 1:
				// Widening to long keeps arg1 * 431 from overflowing int; for example arg1 500000
				// and arg2 1000000 give 215 units and 50%.
				setProgressBar((int) ((long) msg.arg1 * 431 / msg.arg2));
				tv.setText((int) ((long) msg.arg1 * 100 / msg.arg2) + "%");
				break;
			case 2:
				tv.setText("100%");
				endDownload();
				break;
			}
		};
	};

	// A download that ended, finished or failed, gives the buttons back and removes its bar.
	private void endDownload() {
		setFocusUp();
		isDownLoading = false;
		layout.removeView(pv);
		layout.removeView(findViewById(312));
		layout.removeView(findViewById(313));
	}
}
