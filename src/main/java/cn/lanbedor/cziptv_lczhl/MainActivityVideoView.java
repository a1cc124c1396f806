/*
 * Plays the bundled clip in a standard VideoView sized to the screen, then moves to the Map
 * activity when it ends or fails. Unlike the other two players, it requests the two .ini files
 * from CzDownLoadList right in onCreate, before the video is set up. On a message with what 2, the
 * handler parses them inline into shared static state: MainActivity.iconName, More.iconNum,
 * More.listText and More.listUrl. Parse state lives in instance fields here.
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
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivityVideoView extends BaseActivity {
	VideoView mVideoView;
	private Context mContext = this;
	/**
	 * Line counter for downLoadIcons. It starts at 0 on each instance and is never reset, so it
	 * assumes the file is read once per instance.
	 */
	int count;
	/**
	 * An instance field here, unlike the static downloader in the other two activities.
	 */
	CzDownLoadList dl;
	static String[] iconName;
	/**
	 * isLine1 and count are instance fields here, so each new instance parses the header again.
	 * MainActivity.iconName stays static and is shared.
	 */
	boolean isLine1=true;
	static boolean isNetOK;
	String lczhlServerVersion = "";
	String apkUrl = "";
	String updateTxt = "更新提示内容";

	/**
	 * Runs both readers inline on the handler's thread, in order: icons first, then the apk list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (isLine1) {
					downLoadIcons();
					readApkInfo();
					MainActivity.isNetOK=true;
				}
				break;
			case -1:
				Log.e(TAG, "Error");
				break;
			}
		};
	};
	private void downLoadIcons() {
		try {
			File urlFile = new File(CzDownLoadList.saveDir+"lczhl_icon.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile),"gbk");
			BufferedReader br = new BufferedReader(isr);
			String line="";
			while ((line = br.readLine()) != null) {
				Log.i(TAG, line.trim());
			if(!isLine1 && count<=(More.iconNum*2)){
				MainActivity.iconName[count-1]=line.substring(8).trim();}
			if(count>(More.iconNum*2)){
			More.listText.add(line.trim());}
			count++;
			if(isLine1){
				isLine1=false;
				More.iconNum=Integer.parseInt(line.substring(11).trim());
				MainActivity.iconName=new String[More.iconNum*2];
				More.listText=new ArrayList<String>();
			}
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
		dl.downFileByList(MainActivity.iconName);
	}
	private void readApkInfo(){
		// Replaced before the read, so a missing file yields an empty list.
		More.listUrl=new ArrayList<String>();
		try {
			File urlFile = new File(CzDownLoadList.saveDir+"lczhl_apk.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile),"gbk");
			BufferedReader br = new BufferedReader(isr);
			String line="";
			while ((line = br.readLine()) != null) {
			More.listUrl.add(line.trim());
			Log.i(TAG, line.trim());
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
	}

	void setMediaPlayerVideo() {

		mVideoView = new VideoView(this);
		mVideoView.setX(0);
		mVideoView.setY(0);
		// Uses the screen size from BaseActivity rather than MATCH_PARENT.
		RelativeLayout.LayoutParams pm=new RelativeLayout.LayoutParams(mScreenWidth, mScreenHeight);
		mVideoView.setLayoutParams(pm);
		layout.addView(mVideoView);
		// onCreate already runs on the UI thread, so this Runnable runs immediately, and the URI
		// is set before the listeners below are attached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri u = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lczhl);
				mVideoView.setVideoURI(u);
			}
		});
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts playback without reading the video size or requesting files; the request
				// was already made in onCreate.
				mp.start();
			}
		});

		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Moves to Map, then stops and detaches the view. Setting mVideoView to null keeps
				// a repeated callback from cleaning up twice.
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
				// Returning true tells MediaPlayer the error was handled, so onCompletion is not
				// called as well.
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			dl = new CzDownLoadList(this);
			dl.setDownLoadMsgHandle(handler);
			// Both files are requested before the view exists, so the case 2 message can arrive
			// while the clip is still loading.
			dl.downFileByList(new String[]{"lczhl_icon.ini","lczhl_apk.ini"});
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(layout);
			setMediaPlayerVideo();
	}	
	int backKeyCount = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back key-up within two seconds of the first ends the activity and the
			// process.
			if (backKeyCount >= 1) {
				finish();
				System.exit(0);
				return true;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					backKeyCount++;
					Toast.makeText(MainActivityVideoView.this, "再按一次，退出应用", Toast.LENGTH_SHORT).show();
				}
			});

			// Clears the count after 2000 ms so that only quick double presses exit.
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
		// Any stop ends this activity rather than leaving it in the back stack.
		finish();
	}

}
