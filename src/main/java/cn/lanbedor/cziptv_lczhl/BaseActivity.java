/*
 * Base activity for a TV game that places images and labels in a RelativeLayout using a 1280×720
 * design canvas. Positions and sizes are multiplied by screen-derived factors computed in
 * onCreate. Subclasses add pictures, frame animations and text by id, load shared and per-game
 * sounds, and can start a 120-second countdown. The countdown's Timer ticks are posted to the
 * UI-thread handler. When the count runs out, the handler shows a results screen that saves earned
 * gold to preferences, reveals up to three stars, then finishes the activity. Manual navigation
 * goes through a one-second loading overlay before the next activity starts.
 */
package cn.lanbedor.cziptv_lczhl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {	
		protected static final String TAG = "BaseActivity";
		
        /**
         * Design canvas size: x, y and size arguments to the add methods are in these units and
         * are multiplied by xScale/yScale.
         */
        protected static final int TV_WIDTH = 1280;
        protected static final int TV_HEIGHT = 720;
        
        /**
         * Message codes handled by handler. TIME_PROGRESS and COUNTDOWN drive the timer bar, the
         * STAR codes add delayed stars on the results screen, and START_ACTIVITY ends the loading
         * delay.
         */
        protected static final int TIME_PROGRESS = 5;
        protected static final int COUNTDOWN = 6;
        protected static final int WONDERFUL_STAR2 = 7;
        protected static final int WONDERFUL_STAR3 = 8;
        protected static final int START_ACTIVITY = 9;
        
        /**
         * Static, so the factors set by the most recently created activity are shared by all
         * activities of this class.
         */
        static float xScale;
 	    static float yScale;
      	float mdensity;
  		int mScreenHeight;
  		int mScreenWidth;
  		long startTime;//本次关卡开始时间
  		boolean isFirstRight=true;
  		AnimationDrawable animStar1;
  		AnimationDrawable animStar2;
  		AnimationDrawable animStar3;
  		boolean isShowLoading;
		public static MediaPlayer mPlayer=null;
		boolean isWonderfulShow;
  		
     	//音乐公用声音播放类
     	protected static final int SOUND_WELL_DONE = 0;
     	protected static final int SOUND_BUTTON = 1;
     	protected static final int SOUND_RIGHT = 2;
     	protected static final int SOUND_ERROR = 3;
     	protected static final int SOUND_WONDERFUL = 4;
     	public static SoundPool soundPool;	
     	public static HashMap<Integer, Integer> soundMap;	
     	/**
     	 * Seconds left in the round. Each COUNTDOWN tick lowers it by one, and it keeps going
     	 * below zero to stage the results screen.
     	 */
     	int time=120;
     	int score;
     	int quesCount;
     	/**
     	 * Static copy of the saved gold total, refreshed from preferences in showWonderful.
     	 */
     	static int gold;
     	boolean isShowStars;
     	Class<?> activity;//跳转的目标
     	
     	//游戏音效
        SoundPool gamePool;	
    	HashMap<Integer, Integer> gameSoundMap;	
     	
    	SharedPreferences settings; 
    	boolean isStartActivity;
		boolean isQuesShow;
		RelativeLayout layout ;		
		
    	/**
    	 * Drives the countdown via delayTask; both replaceActivity methods cancel it and set it to
    	 * null.
    	 */
    	Timer timer = new Timer();
    	/**
    	 * Created as a field while the activity is constructed, so Timer tasks post here to change
    	 * views on this handler's thread.
    	 */
    	Handler handler = new Handler() {
    		public void handleMessage(Message msg) 
    		{
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case TIME_PROGRESS:
    				// Slides the moving bar 220 canvas units right over the full 120 seconds.
    				findViewById(10001).animate().translationXBy(220 * xScale).setDuration(120000);
    				break;
    			case COUNTDOWN://结束前倒数
    				// Each tick predecrements time and formats mm:ss. The first tick, with time
    				// 120, takes the last branch and shows 01:(119-60) = 01:59; at time 65 the
    				// third branch shows 01:04.
    				TextView tv = (TextView) findViewById(10002);
    				if (time < 61) {
    					if (time < 11) {
    						tv.setText("00:0" + --time);
    					} else {
    						tv.setText("00:" + --time);
    					}
    				} else {
    					if (time < 71) {
    						tv.setText("01:0" + (--time - 60));
    					} else {
    						tv.setText("01:" + (--time - 60));
    					}
    				}
    				// Past zero the count stages the end: at -1 the results screen appears, at -5
    				// Enter may close it, and at -9 the activity finishes on its own.
    				if (time == -1) {
						showWonderful();
					}
					if (time == -5) {
						isShowStars=true;
					}
					if (time == -9) {
						replaceActivity();
					}
    				break;
    			case START_ACTIVITY:
					startActivity();
					break;
    			// Second and third stars arrive here after 500 and 1000 ms. Each gets an empty
    			// placeholder sized from its first frame, with the preloaded animation as
    			// background.
    			case WONDERFUL_STAR2:								
    				if (soundPool != null) {
    					soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
    				}	
					ImageView star1 = addPic(-1, "wdf/star2/10001.png", 402, 13, false,0,0);
					star1.setBackgroundDrawable(animStar2);
					animStar2.start();
    				break;
				case WONDERFUL_STAR3:	
					if (soundPool != null) {
						soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
					}
					ImageView star2 = addPic(-1, "wdf/star3/10001.png", 597, 86, false,0,0);
					star2.setBackgroundDrawable(animStar3);
					animStar3.start();
					break;
					
    			default:
    				break;
				}
    		}
    	};
 	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            if (BuildConfig.DEBUG) Log.i("release config", " [release 3-7 17:21 "+this+"]");
            
            layout = new RelativeLayout(this);
            layout.setKeepScreenOn(true);
            
    		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
    		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
    		// Heights under 720 are treated as 720, so yScale never drops below 1 while xScale
    		// can; a 1920x1080 screen gives 1.5 for both.
    		if (mScreenHeight<TV_HEIGHT) {
    			mScreenHeight=TV_HEIGHT;
    		} 
    		xScale = mScreenWidth / (float) TV_WIDTH; // 宽度缩放比
               yScale  = mScreenHeight / (float) TV_HEIGHT;// 高度缩放比
               mdensity = getResources().getDisplayMetrics().density; 
    	
    	}

    	/**
    	 * Shows the loading overlay with ids 20000-20003, the exact range removeLoading clears;
    	 * the train (20003) slides 320 canvas units right in one second.
    	 */
    	public void loading(){
    		addPic(20000,"loading/bg.png",0,0);
    		addPic(20001,"loading/load.png",465,366);
    		addAnimation(20002,"loading/point",704,378,false).start();
    		addAnimation(20003,"loading/train",431,180,false).start();
    		findViewById(20003).animate().translationX(320*xScale).setDuration(1000).start();
    	}
    	
    	
    	public void removeLoading() {
    		for (int i = 20000; i < 20004; i++) {
    			layout.removeView(findViewById(i));
			}
		}
    	
    	/**
    	 * Records the page start with the stats SDK and removes any loading overlay left over from
    	 * navigation.
    	 */
    	protected void onResume() {
    		super.onResume();
    		MiStatInterface.recordPageStart(this, null);
    		removeLoading();
    	}
    	
    	/**
    	 * Releases only the per-game sound pool; the static shared pool and soundMap survive, so
    	 * the next activity reuses them.
    	 */
    	protected void onPause() {
    		super.onPause();
    		MiStatInterface.recordPageEnd();  		
			if (gameSoundMap!= null) {
				gameSoundMap.clear();
				gameSoundMap=null;
			}
			if (gamePool != null) {
				gamePool.release();
				gamePool=null;
			}
    	}
    			
    	//调整ViewGroup的子View层叠顺序的方法：置前
    	public void setZorder(int... ids) {
    		for (int i = 0; i < ids.length; i++) {
    			if (ids[i] != 0) {
    				findViewById(ids[i]).bringToFront();
    			}
    		}
    	}
    	
    	/**
    	 * The shared pool is built only once per process because soundPool is static. Game sounds
    	 * get keys 0..n-1 in list order, and each call with a list replaces the earlier game pool.
    	 */
    	public void loadAudio(List<Integer> listSound) {   		
			if (soundPool == null) {
				soundMap = new HashMap<Integer, Integer>();
				soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
				soundMap.put(SOUND_WELL_DONE, soundPool.load(BaseActivity.this,
						 R.raw.wonderful, 1));	
				soundMap.put(SOUND_BUTTON, soundPool.load(BaseActivity.this,
						 R.raw.button, 1));
				soundMap.put(SOUND_RIGHT, soundPool.load(BaseActivity.this,
						 R.raw.star, 1));
				soundMap.put(SOUND_ERROR, soundPool.load(BaseActivity.this,
						 R.raw.wrong, 1));
				soundMap.put(SOUND_WONDERFUL, soundPool.load(BaseActivity.this,
						 R.raw.good, 1));
			}
			if (listSound != null) {
				gameSoundMap = new HashMap<Integer, Integer>();
				gamePool= new SoundPool(listSound.size(), AudioManager.STREAM_SYSTEM, 0);
				for (int i = 0; i < listSound.size(); i++) {
					gameSoundMap.put(i, gamePool.load(BaseActivity.this, listSound.get(i), 1));
				}
			}		
    	}
    	
    	//背景音乐播放
    	public void playBgSound() {
    		// mPlayer is static, so background music started by one activity is resumed by the
    		// next rather than recreated.
    		if (mPlayer != null) {
    			mPlayer.start();
    		} else {
    			mPlayer = MediaPlayer.create(BaseActivity.this, R.raw.bmg2);
    			if (mPlayer != null) {
    				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    					@Override
    					public void onPrepared(MediaPlayer mp) {
    						mp.setLooping(true);
    						mp.start();
    						mPlayer=mp;
    					}
    				});
    			}
    			
			}
    	}
    	
    	//传参为要跳转到的activity类，需要手动跳转时使用，如结束界面返回地图
    	public void replaceActivity(Class<?> activity) {
    		// Clearing isShowLoading makes the delayed START_ACTIVITY launch the target instead of
    		// only hiding the overlay. The one-second delay lets the loading train animation run,
    		// and the countdown timer is stopped so no more ticks arrive.
    		isShowLoading=false;
    		loading();
    		this.activity=activity;
    		handler.sendEmptyMessageDelayed(START_ACTIVITY, 1000);
    		if (timer != null) {
				timer.cancel();
				timer=null;
			}
		}
    	
		/**
		 * START_ACTIVITY has two outcomes. With isShowLoading set, it resumes music and drops the
		 * overlay; otherwise it opens the stored class with a fade transition.
		 */
		private void startActivity() {
			if (isShowLoading) {
				isShowLoading=false;
				playBgSound();
				removeLoading();			
			} else {
				Intent intent = new Intent();
	    		intent.setClass(this, activity);
	    		startActivity(intent);
	    		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);  
			}			
		}

		//游戏结束自动跳回上一个界面
    	protected void replaceActivity() {
    		if (timer != null) {
				timer.cancel();
				timer=null;
			}
    		finish();
		}

    	public boolean onKeyUp(int keyCode, KeyEvent event) {
    		// Every key except center and Enter plays a click, once the shared sound pool exists.
    		if ((keyCode!=KeyEvent.KEYCODE_DPAD_CENTER
    				&&keyCode!=KeyEvent.KEYCODE_ENTER)&&soundPool != null) {
    			soundPool.play(soundMap.get(SOUND_BUTTON), 1, 1, 0, 0, 1);
    		}
    		switch (keyCode) {
    		case KeyEvent.KEYCODE_DPAD_CENTER:
    		case KeyEvent.KEYCODE_ENTER:
    			// Falls through to default; returning false leaves the key unconsumed.
    			if (isShowStars) {
					replaceActivity();
				}
    		default:
    			break;
    		}
    		return false;
    	}
    	
    	/**
    	 * Uses the view's current laid-out size, which is 0 before the first layout pass.
    	 */
    	public void changeImagePosition(View image, float x, float y) {
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    				image.getWidth(), image.getHeight());
    		lp.setMargins((int) (xScale * x), (int)(yScale * y), 0, 0);
    		image.setLayoutParams(lp);
    	}
    	
    	public ImageView addPic(int id, String picPath, float x, float y,float w,float h) {
    		return addPic(id, picPath, x, y, true,w,h);
    	}
    	
    	public ImageView addPic(int id, String picPath, float x, float y) {
    		return addPic(id, picPath, x, y, true,0,0);
    	}
    	
    	/**
    	 * Size is the bitmap size scaled by xScale/yScale, with the same -720 bottom margin as the
    	 * other addPic forms.
    	 */
    	public ImageView addPic(int id, Bitmap bitmap, float x, float y) {
    		ImageView iv = new ImageView(this);
    		iv.setId(id);
    		iv.setImageBitmap(bitmap);     		
    		float bmW = bitmap.getWidth();
    		float bmH = bitmap.getHeight();
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    				(int) (xScale * bmW), (int) (yScale * bmH));
    		lp.setMargins((int) (xScale * x), (int) (yScale * y), 0,-TV_HEIGHT);
    		iv.setScaleType(ImageView.ScaleType.FIT_XY);
    		layout.addView(iv,lp);
    		return iv;
    	}
    	
		//添加图片控件的方法。参数依次为：图片ID，图片路径，X坐标，Y坐标。默认使用能适应屏幕的缩放比例
        public ImageView addPic(int id, String picPath, float x, float y, boolean setImageBitmap,float w,float h) {
            ImageView iv = new ImageView(this);
            iv.setId(id);
            Bitmap bitmap = getBitmap(picPath);
            if (setImageBitmap) {
                iv.setImageBitmap(bitmap);
            }
            float bmW = bitmap.getWidth();
            float bmH = bitmap.getHeight();
            RelativeLayout.LayoutParams lp;
            // A zero w, or a w/h equal to the scaled bitmap size, keeps the picture's own size;
            // otherwise w and h are scaled. showWonderful passes 1280x720, so its backgrounds fill
            // the screen.
            if ((xScale*bmW==w&&yScale*bmH==h)||w==0) {
                lp = new RelativeLayout.LayoutParams((int) (xScale * bmW), (int) (yScale * bmH));
            } else {
                lp = new RelativeLayout.LayoutParams((int) (xScale * w), (int) (yScale * h));
            }
            // The right margin is how far the picture's right edge runs past 1280 canvas units,
            // negative when it fits. For example, a 200-wide picture at x 1000 gets
            // (1000+200-1280)*xScale = -80*xScale.
            lp.setMargins((int) (xScale * x), (int) (yScale * y), (int) ((x+bmW-TV_WIDTH) * xScale),-TV_HEIGHT);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(iv,lp);
            return iv;
        }

		//从assets中获取图片
    	public Bitmap getBitmap(String picPath){
    		// Returns null if the asset can't be opened; the exception is only printed.
    		Bitmap bitmap = null;
    		try {
        		AssetManager assets=getAssets();
        		InputStream assetFile = assets.open(picPath);
        		bitmap = BitmapFactory.decodeStream(assetFile);
        		assetFile.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return bitmap;
    	}
    	
    	
        /**
         * If decoding fails, an empty ImageView with default layout params is still added and
         * returned.
         */
        public ImageView addPicByStorage(int id, String picPath, float x, float y) {
            ImageView iv = new ImageView(this);
            iv.setId(id);
            Bitmap bitmap = getBitmapByStorage(picPath);
            if (bitmap!=null) {
            	iv.setImageBitmap(bitmap);            	
                float bmW = bitmap.getWidth();
                float bmH = bitmap.getHeight();
                RelativeLayout.LayoutParams lp;
                lp = new RelativeLayout.LayoutParams((int) (xScale * bmW), (int) (yScale * bmH));
                lp.setMargins((int) (xScale * x), (int) (yScale * y), (int) ((x+bmW-TV_WIDTH) * xScale),-TV_HEIGHT);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setLayoutParams(lp);
			}
            layout.addView(iv);
            return iv;
        }

		//从存储卡读取图片资源
    	public Bitmap getBitmapByStorage(String picPath){
    		// The path is appended directly to saveDir, so it must carry its own separator;
    		// decodeFile yields null for a missing or unreadable file.
    		Bitmap bitmap = BitmapFactory.decodeFile(CzDownLoadList.saveDir+picPath);
    		return bitmap;
    	}
    	
		//获取assets中folder下的第一个文件名
		public String listFolder(String folder) {
	    	String[] listImage = null;
	    	AssetManager am = getAssets();
			try {
				listImage = am.list(folder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return listImage[0];
		}
    	
		//返回一个由animFolder下所有图片组成的AnimationDrawable动画资源
    	  public AnimationDrawable addAnimation(String animFolder,boolean isOneShot) {
              // Each file in the folder becomes one 100 ms frame, in listing order. An IOException
              // stops the loop silently and returns whatever frames were already added.
              ImageView ivCache = new ImageView(this);
              AnimationDrawable frameAnim = new AnimationDrawable();
              InputStream frameStream;
              try {
                  AssetManager am = getAssets();
                  String[] listImage = am.list(animFolder);
                  frameStream = null;
                  for (int i=0;i<listImage.length;i++) {
                      frameStream = am.open(animFolder+"/"+listImage[i]);
                      ivCache.setImageBitmap(BitmapFactory.decodeStream(frameStream));
                      frameAnim.addFrame(ivCache.getDrawable(), 100);
                      frameStream.close();
                  }
              } catch (IOException e) {
              }
              frameAnim.setOneShot(isOneShot);
              return frameAnim;
          }
    	  
    	  //将动画资源渲染到ImageView上显示
    	public AnimationDrawable addAnimation(int id, String animFolder, float x, float y,boolean isOneShot) {
    		// The placeholder takes the size of the folder's first image but shows nothing itself.
    		// The animation is drawn as its background, and the caller must start it.
    		ImageView ivFrame = addPic(id, animFolder+"/"+listFolder(animFolder), x, y, false,0,0);
    		AnimationDrawable  frameAnim = addAnimation(animFolder, isOneShot); 		
    		ivFrame.setBackgroundDrawable(frameAnim);
  			return frameAnim;

    	}
    	
    	//延迟定时器
    	public void delayTask(Timer timer, final Handler handler, long delay,
    			final int what, long period) {
    		// Timer runs the task on its own thread, so the task only posts the message and lets
    		// handler touch views. With a period, it repeats until the timer is cancelled.
    		timer.schedule(new TimerTask() {

    			@Override
    			public void run() {
    				handler.sendEmptyMessage(what);
    			}
    		}, delay, period);
    	}
    	
		/**
		 * Builds the timer bar. The bar slide starts at once, and label 10002 starts at 01:59 and
		 * is updated every second from delay 0.
		 */
		public void timeProgress() {
			addPic(-1, "progress.png", 867, 39);
			addPic(10001, "mov_bar.png", 884, 39);
			handler.sendEmptyMessageDelayed(TIME_PROGRESS, 0);
			addText(10002, "01:59", 1140, 39, 25);
			delayTask(timer, handler, 0, COUNTDOWN, 1000);
		}
		
		//添加文字的方法：id,文字，X坐标，Y坐标，字体大小
    	public void addText(int id, String text, float x, float y, int size) {
			TextView label = new TextView(this);
			label.setId(id);
			label.setText(text);
			// setTextSize takes scaled pixels, so dividing by density makes the text about
			// size*yScale pixels. For example, 25 at yScale 1.5 and density 2 gives 18.75 sp,
			// about 37 px.
			label.setTextSize(size * yScale / mdensity);
			label.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) (xScale * x), (int) (yScale * y), 0, 0);					
    		layout.addView(label,lp);
    	}
    	
		//添加文字的方法：id,颜色，字体，文字，X坐标，Y坐标，字体大小
    	public TextView addText(int id, int color, String font, String text,
    			float x, float y, int size) {
    		TextView label = new TextView(this);
			label.setId(id);
			// font is an asset path, loaded into a new Typeface on each call.
			Typeface tf = Typeface.createFromAsset(getAssets(), font);
			label.setTypeface(tf);
    		label.setText(text);
    		label.setTextSize(size * yScale / mdensity);
    		label.setTextColor(color);
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		lp.setMargins((int) (xScale * x), (int) (yScale * y), 0, 0);					
    		layout.addView(label,lp);
    		return label;
    	}

			/**
			 * The preference helpers all use the private file lanbedor; a missing string reads as
			 * "0".
			 */
			public String readStringData(String key) {
				settings = getSharedPreferences("lanbedor", Context.MODE_PRIVATE);
				return settings.getString(key, "0");
			}
			
			/**
			 * A missing int reads as 1, which readGold treats as no gold.
			 */
			public int readIntData(String key) {
				settings = getSharedPreferences("lanbedor", Context.MODE_PRIVATE);
				return settings.getInt(key, 1);
			}

			// Nothing saved yet reads as 1, so a stored 1 counts as no gold.
			public int readGold() {
				int saved = readIntData("gold");
				return saved == 1 ? 0 : saved;
			}

			/**
			 * commit writes synchronously before returning.
			 */
			public void writeStringData(String key, String value) {
				settings = getSharedPreferences("lanbedor", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(key, value);
				editor.commit();
			}
			
			public void writeIntData(String key, int value) {
				settings = getSharedPreferences("lanbedor", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(key, value);
				editor.commit();
			}
			
			/**
			 * Builds the three one-shot star animations that showWonderful and the STAR handler
			 * cases attach.
			 */
			public void loadStar() {
				animStar1 = addAnimation("wdf/star1",true);
				animStar2 = addAnimation("wdf/star2",true);
				animStar3 = addAnimation("wdf/star3",true);
			}   	   
        	/**
        	 * Runs when the countdown reaches -1. It saves half the score as gold, draws the
        	 * results screen, and schedules stars according to quesCount.
        	 */
        	public void showWonderful() {  
				isWonderfulShow=true;
	        	loadStar();
				// Integer half of the score: 7 points earn 3 gold.
				int earnedGold = score / 2;
				// 获取金币数，并更新
				gold=readGold();
				gold += earnedGold;
				writeIntData("gold", gold);
				//添加结算画面
				addPic(10003, "wdf/bg1.png", 0, 0,TV_WIDTH,TV_HEIGHT);
				addPic(10004, "wdf/bg2.png", 0, 0,TV_WIDTH,TV_HEIGHT);
				addPic(10005, "wdf/bg3.png", 288, 34);
				addAnimation(11,"wdf/hari",344,6,true).start();
				addPic(10006, "wdf/wdf.png", 334, 122);
				addPic(10007, "map/gold.png", 556, 453);
				int bai = 0;
				int shi = 0;
				int ge = 0;
				// 把获得的金币数分成百十个位
				bai = earnedGold / 100;
				shi = earnedGold % 100 / 10;
				ge = earnedGold % 10;
				// Score is cleared after the gold is computed, so a second call adds nothing.
				score = 0;
				addPic(10008, "wdf/wdf" + bai + ".png", 620, 453);
				addPic(10009, "wdf/wdf" + shi + ".png", 660, 453);
				addPic(10010, "wdf/wdf" + ge + ".png", 700, 453);
												
				//得多少星显示多少			
				if (quesCount>0) {
					ImageView star1 = addPic(-1, "wdf/star1/10001.png", 326, 86, false,0,0);
					star1.setBackgroundDrawable(animStar1);
					animStar1.start();
				}	
				if (quesCount>4) {					
					handler.sendEmptyMessageDelayed(WONDERFUL_STAR2, 500);
				}
				if (quesCount>9) {
					handler.sendEmptyMessageDelayed(WONDERFUL_STAR3, 1000);
				}
				// 播放音乐
				if (soundPool != null) {
					 soundPool.play(soundMap.get(SOUND_WELL_DONE), 1, 1, 0, 0, 1);
					 soundPool.play(soundMap.get(SOUND_WONDERFUL), 1, 1, 0, 0, 1);
					 soundPool.play(soundMap.get(SOUND_RIGHT), 1, 1, 0, 0, 1);
				}
			}
        	
        	
        	/**
			 * 获取应用程序版本名
			 * 
			 * @param packageName 包名
			 * @return 当前应用的版本名
			 */
			public String getVersion(String packageName) {
				// Returns an empty string when the package isn't installed.
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo;
				String version = "";
				try {
					packInfo = packageManager.getPackageInfo(packageName, 0);
					version = packInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return version;
			}
			
			
			

}
