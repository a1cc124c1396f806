/*
 * Starts the app: creates a downloader, requests two configuration files, then immediately posts a
 * switch to the Map activity. The static handler, on message 2 while isLine1 is still true, parses
 * the downloaded files on two threads. The icon file sets More.iconNum, MainActivity.iconName and
 * More.listText and then requests the listed icon files, while the apk file fills More.listUrl.
 * setMediaPlayerVideo plays the bundled clip and also moves on to Map when it ends or fails. Back
 * must be pressed twice within 2 s to exit, and onStop finishes the activity.
 */
package cn.lanbedor.cziptv_lczhl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import video.FullScreenVideoView;

public class JudouMainActivity extends BaseActivity {
	FullScreenVideoView mVideoView;
	private Context mContext = this;
	String lczhlServerVersion = "";
	/**
	 * Static so the static parser methods can request downloads.
	 */
	static CzDownLoadList dl;
	String apkUrl = "";
	String updateTxt = "更新提示内容";
	static String[] iconName;
	static boolean isNetOK;
	/**
	 * True until the icon file's header line is parsed; after that, a message 2 starts no more
	 * parsing.
	 */
	static boolean isLine1 = true;
	int backKeyCount = 0;
	
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				Log.e(TAG, "Error");
				break;
			case 2:
				// Both threads start before isLine1 is cleared, and the two synchronized static
				// methods run one after the other.
				if (isLine1) {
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
					MainActivity.isNetOK = true;
				}
				break;
			default:
				break;
			}
		}

	};
	
	public static synchronized void readIconsInfo() {
		try {
			// Files are read as GBK text from the downloader's save directory.
			File urlFile = new File(CzDownLoadList.saveDir + "lczhl_icon.ini"); 
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile), "gbk");
			BufferedReader br = new BufferedReader(isr);// 构造一个BufferedReader类来读取文件
			int count = 0;
			String lineinfo = null;
			while ((lineinfo = br.readLine()) != null) {// 使用readLine方法，一次读一行
				Log.i(TAG, lineinfo.trim());
				
				if(!isLine1 && count <= More.iconNum * 2) {
					MainActivity.iconName[count - 1] = lineinfo.substring(8).trim();
				}
				if(count > More.iconNum * 2) {
					More.listText.add(lineinfo.trim());
				}
				
				count ++;
				
				// The header is parsed after count is bumped, so the next line is seen with count
				// 1 and lands in index 0.
				if (isLine1) {
					isLine1 = false;
					More.iconNum = Integer.parseInt(lineinfo.substring(11).trim());
					MainActivity.iconName = new String[More.iconNum * 2];
					More.listText = new ArrayList<String>();
				}
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
		dl.downFileByList(MainActivity.iconName);
	}
	
	public static synchronized void readApkInfo() {
		// The url list is replaced before reading, so a missing file leaves it empty.
		More.listUrl = new ArrayList<String>();
		try {
			File urlFile = new File(CzDownLoadList.saveDir + "lczhl_apk.ini"); 
			InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile), "gbk");
			BufferedReader br = new BufferedReader(isr);// 构造一个BufferedReader类来读取文件
			String lineinfo = null;
			while ((lineinfo = br.readLine()) != null) {// 使用readLine方法，一次读一行
				More.listUrl.add(lineinfo.trim());
				Log.i(TAG, lineinfo.trim());
			}
			br.close();
			isr.close();
		} catch (Exception e) {
		}
	}

	void setMediaPlayerVideo(){
		mVideoView = new FullScreenVideoView(this);

		mVideoView.setX(0);
		mVideoView.setY(0);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(rl);

		layout.addView(mVideoView);

		Uri u = Uri.parse("android.resource://" + this.getPackageName() + "/"
				+ R.raw.judou);

		mVideoView.setVideoURI(u);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Sizes the view to the clip before starting it, then requests the two
						// configuration files again.
						if (mp != null) {
							mVideoView
									.setVideoWidth(mp.getVideoWidth());
							mVideoView
									.setVideoHeight(mp
											.getVideoHeight());
							mp.start();
						}
						dl.downFileByList(new String[] {"lczhl_icon.ini", "lczhl_apk.ini"});
					}
				});
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The switch is posted, and the view is torn down right away, before the
						// posted switch runs.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								replaceActivity(Map.class);
							}
						});
						if (mVideoView != null) {
							mVideoView.stopPlayback();
							layout
									.removeView(mVideoView);
							mVideoView = null;
						}
					}
				});
		mVideoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what,
							int extra) {
						// Returning true keeps the completion listener from also being called.
						Toast.makeText(mContext,
								"噔噔！Exception 视频无法播放。进入下一个场景", Toast.LENGTH_LONG).show();
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								replaceActivity(Map.class);
							}
						});
						if (mVideoView != null) {
							mVideoView.stopPlayback();
							layout
									.removeView(mVideoView);
							mVideoView = null;
						}
						return true;
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		dl = new CzDownLoadList(this);
		dl.setDownLoadMsgHandle(handler);
		dl.downFileByList(new String[] {"lczhl_icon.ini", "lczhl_apk.ini"});
		
		// Posting runs the switch after onCreate returns, once the downloads have been started.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				replaceActivity(Map.class);
			}
		});
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back only arms an exit; a second Back within 2 s finishes and ends the
			// process.
			if (backKeyCount >= 1) {
				this.finish();
				System.exit(0);
				return true;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					backKeyCount++;
					Toast.makeText(JudouMainActivity.this, "再按一次，退出应用", Toast.LENGTH_SHORT)
							.show(); // 在页面上显示Toast消息
				}

			});
			// Resets the counter after 2 s, so a later single Back only warns again.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					backKeyCount = 0;
				}
			}, 2000);// 2000ms即2s后执行run中的代码
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the player only if it is playing.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		// Finishing on stop means this screen is not resumed when the user comes back.
		this.finish();
	}
}
