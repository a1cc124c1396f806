/*
 * Plays the same bundled clip through a raw MediaPlayer drawn on a SurfaceView, then moves to the
 * Map activity when the clip ends or fails. The player is built only in surfaceCreated, once the
 * surface exists. setDataSource and prepareAsync run in an AsyncTask, and surfaceDestroyed
 * releases the player. After preparation it requests the two .ini files from CzDownLoadList. On a
 * message with what 2, the handler parses them directly on its own thread. The results go into
 * shared static state: MainActivity.iconName, More.iconNum, More.listText and More.listUrl.
 */
package cn.lanbedor.cziptv_lczhl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivitySurface extends BaseActivity implements SurfaceHolder.Callback {
	MediaPlayer mediaPlayer = null;
	SurfaceView mMediaSurfaceView = null;
	private Context mContext = this;
	int count;
	/**
	 * Static so that the static readIconsInfo can call it. It is replaced in each onCreate.
	 */
	static CzDownLoadList dl;
	static String[] iconName;
	/**
	 * This class's own flag, separate from MainActivity.isLine1. It guards case 2 and marks the
	 * header as read.
	 */
	static boolean isLine1=true;
	static boolean isNetOK;
	String lczhlServerVersion = "";
	String apkUrl = "";
	String updateTxt = "更新提示内容";

	/**
	 * Unlike MainActivity, both readers run inline in handleMessage, one after the other, with no
	 * extra threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (isLine1) {
					readIconsInfo();
					readApkInfo();
					// Sets the flag on MainActivity, not this class's isNetOK.
					MainActivity.isNetOK=true;
				}
				break;
			case -1:
				Log.e(TAG, "Error");
				break;
			}
		};
	};

	public static void readIconsInfo() {
		try {
			File urlFile = new File(CzDownLoadList.saveDir + "lczhl_icon.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile), "gbk");
			BufferedReader br = new BufferedReader(isr);
			int count = 0;
			String line = "";
			while ((line = br.readLine()) != null) {
				Log.i(TAG, line.trim());
				if (!isLine1 && count <= (More.iconNum * 2)) {
					// Writes into MainActivity's array, so the icon names are shared with that
					// class. This class's own iconName field is left untouched.
					MainActivity.iconName[count - 1] = line.substring(8).trim();
				}
				if (count > (More.iconNum * 2)) {
					More.listText.add(line.trim());
				}
				count++;
				if (isLine1) {
					isLine1 = false;
					More.iconNum = Integer.parseInt(line.substring(11).trim());
					MainActivity.iconName = new String[More.iconNum * 2];
					More.listText = new ArrayList<String>();
				}
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
		// Called even when parsing threw, with whatever MainActivity.iconName holds at that point.
		dl.downFileByList(MainActivity.iconName);
	}

	private void readApkInfo() {
		// Starts a fresh list before opening the file, so a read failure leaves listUrl empty.
		More.listUrl = new ArrayList<String>();
		try {
			File urlFile = new File(CzDownLoadList.saveDir + "lczhl_apk.ini");
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile), "gbk");
			BufferedReader br = new BufferedReader(isr);
			String line = "";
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
		mMediaSurfaceView = new SurfaceView(mContext);
		mMediaSurfaceView.getHolder().addCallback(this);
		// Declares a push-buffer surface for video frames.
		mMediaSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Sizes the surface buffer to the screen dimensions held by BaseActivity.
		mMediaSurfaceView.getHolder().setFixedSize(mScreenWidth, mScreenHeight);

		mMediaSurfaceView.setX(0);
		mMediaSurfaceView.setY(0);
		mMediaSurfaceView.setFocusable(true);
		mMediaSurfaceView.setFocusableInTouchMode(true);
		// Draws the surface above the activity window, so the video is not hidden by other views
		// in the layout.
		mMediaSurfaceView.setZOrderOnTop(true);
		mMediaSurfaceView.setZOrderMediaOverlay(true);
		mMediaSurfaceView.requestFocus();
		layout.addView(mMediaSurfaceView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// Built after setContentView. The handler is attached before any download is requested in
		// onPrepared.
		dl = new CzDownLoadList(this);
		dl.setDownLoadMsgHandle(handler);
		setMediaPlayerVideo();
	}

	int backKeyCount = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back key-up within the 2000 ms window ends the activity and exits the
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
					Toast.makeText(MainActivitySurface.this, "再按一次，退出应用", Toast.LENGTH_SHORT).show();
				}
			});

			// Resets the press count two seconds after the first press.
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
		// Leaving the screen ends the activity, so the surface is torn down with it.
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Re-applies the screen-sized buffer now that the surface exists.
		holder.setFixedSize(mScreenWidth, mScreenHeight);
		mediaPlayer = new MediaPlayer();
		// Setting the data source and starting the asynchronous prepare happen off the UI thread.
		// Errors thrown here are sent back to the UI thread to show a toast and switch to Map.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Uri u = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.lczhl);
					mediaPlayer.setDataSource(mContext, u);
					mediaPlayer.setDisplay(holder);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setScreenOnWhilePlaying(true);
					// The prepared, completion and error listeners set below handle the outcome.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					Log.e("Error", String.valueOf(e.getMessage()));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "\u5654\u5654！Exception 视频无法播放。进入下一个场景", Toast.LENGTH_LONG).show();
							replaceActivity(Map.class);
						}
					});
				}
				return null;
			}

		}.execute();

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp != null) {
					mp.start();
				}
				// Requests the two .ini files only after the player is ready, whether or not mp is
				// null.
				dl.downFileByList(new String[]{"lczhl_icon.ini","lczhl_apk.ini"});
			}
		});
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				replaceActivity(Map.class);
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(mContext, "\u5654\u5654！Exception 视频无法播放。进入下一个场景", Toast.LENGTH_LONG).show();
				replaceActivity(Map.class);
				// Returns true so that MediaPlayer treats the error as handled and does not also
				// call onCompletion.
				return true;
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the native player when the surface goes away.
		mediaPlayer.release();
	}

}
