/*
 * Plays a clip bundled in the app full-screen, then moves to the Map activity when the clip ends
 * or fails. Once the player is prepared, it asks CzDownLoadList for two .ini files. When the
 * download handler gets a message with what 2, two background threads parse those files into
 * shared static state: iconName here, and iconNum, listText and listUrl in More. The icon names
 * are then handed back to the downloader. A back press shows a prompt, and a second press within
 * two seconds exits the process.
 */
package cn.lanbedor.cziptv_lczhl;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import video.FullScreenVideoView;

public class MainActivity extends BaseActivity {
	/**
	 * Static so that the static readers can reach it. It is replaced in each onCreate, so the
	 * readers use whichever downloader was built last.
	 */
	static CzDownLoadList dl;
	static String[] iconName;
	/**
	 * Stays true until readIconsInfo reads the header line of the icon file. Nothing in this class
	 * sets it back, so the handler's case 2 parses the files at most once.
	 */
	static boolean isLine1=true;
	static boolean isNetOK;
	/**
	 * Registered as the downloader's message handler in onCreate. Only what values 2 and -1 are
	 * acted on.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
			case 2:
				if(isLine1){
					// The two readers run on their own threads, off the UI thread, one at a time.
					// isNetOK is set without waiting for them.
					new Thread(new Runnable() {
						@Override
						public void run() {
							readIconsInfo();
						}
					}).start();
					new Thread(new Runnable() {
						@Override
						public void run() {
							readApkInfo();
						}
					}).start();
					isNetOK=true;
				}				
				break;
			case -1:
				Log.e(TAG, "Error");
				break;
			}
		};
	};
	FullScreenVideoView mVideoView;

	private Context mContext = this;

	String lczhlServerVersion = "";
	String apkUrl = "";
	String updateTxt = "更新提示内容";
	
	public static synchronized void readIconsInfo(){
		try {
			File urlFile = new File(CzDownLoadList.saveDir+"lczhl_icon.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile),"gbk");
			BufferedReader br = new BufferedReader(isr);
			int count=0;
			String line="";
			while ((line = br.readLine()) != null) {
				Log.i(TAG, line.trim());
			if(!isLine1 && count<=(More.iconNum*2)){
				iconName[count-1]=line.substring(8).trim();}
			if(count>(More.iconNum*2)){
			More.listText.add(line.trim());}
			count++;
			if(isLine1){
				isLine1=false;
				More.iconNum=Integer.parseInt(line.substring(11).trim());
				iconName=new String[More.iconNum*2];
				More.listText=new ArrayList<String>();
			}
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
		// Runs even when reading failed, with whatever iconName then holds.
		dl.downFileByList(iconName);
	}
	public static synchronized void readApkInfo(){
		// A new list is made before the file is opened, so a missing file leaves listUrl empty,
		// not with stale entries.
		More.listUrl=new ArrayList<String>();
		try {
			File urlFile = new File(CzDownLoadList.saveDir+"lczhl_apk.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile),"gbk");
			BufferedReader br = new BufferedReader(isr);
			String line="";
			while ((line = br.readLine()) != null) {
			// Each trimmed line becomes one entry, blank lines included.
			More.listUrl.add(line.trim());
			Log.i(TAG, line.trim());
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
	}

	void setMediaPlayerVideo() {
		mVideoView = new FullScreenVideoView(this);
		mVideoView.setX(0);
		mVideoView.setY(0);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(rl);
		layout.addView(mVideoView);
		// Points the view at the clip packed as a raw resource in this app.
		Uri u = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lczhl);
		mVideoView.setVideoURI(u);
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != null) {
					mVideoView.setVideoWidth(mp.getVideoWidth());
					mVideoView.setVideoHeight(mp.getVideoHeight());
					mp.start();
				}
				// Asks for the two .ini files only once playback is prepared, and does so even
				// when mp is null.
				dl.downFileByList(new String[]{"lczhl_icon.ini","lczhl_apk.ini"});
							}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Switches scenes first, then stops playback and detaches the view. mVideoView is
				// set to null so that a second callback skips the cleanup.
				replaceActivity(Map.class);
				if (mVideoView != null) {
					mVideoView.stopPlayback();
					layout.removeView(mVideoView);
					mVideoView = null;
				}
			}
		});
		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mContext, "\u5654\u5654！Exception 视频无法播放。进入下一个场景", Toast.LENGTH_LONG).show();
				replaceActivity(Map.class);
				if (mVideoView != null) {
					mVideoView.stopPlayback();
					layout.removeView(mVideoView);
					mVideoView = null;
				}
				// Returning true marks the error as handled, so MediaPlayer does not call the
				// completion listener afterwards.
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dl = new CzDownLoadList(this);
		dl.setDownLoadMsgHandle(handler);
		// Keeps the display awake while the clip plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(layout);
		setMediaPlayerVideo();
	}	
	int backKeyCount = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back key-up that arrives before the 2000 ms reset below ends the activity
			// and the whole process.
			if (backKeyCount >= 1) {
				finish();
				System.exit(0);
				return true;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					backKeyCount++;
					Toast.makeText(MainActivity.this, "再按一次，退出应用", Toast.LENGTH_SHORT).show();
				}
			});

			// Clears the count two seconds after each first press, so only presses close together
			// exit.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					backKeyCount = 0;
				}
			}, 2000);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any move off screen ends this activity, so coming back does not replay it here.
		finish();
	}

}
