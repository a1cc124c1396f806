/*
 * Downloads either one package from a full URL or a list of file names under a fixed server root
 * into `saveDir`, and reports progress to an optional `Handler`. Each download runs on its own new
 * thread. The `isDownLoading` flag makes a call ignored while a download is running. Messages sent
 * to the `Handler` use code 0 for start, 1 for progress (bytes so far and total), 2 for done and
 * -1 for error. After a package download succeeds, the package installer is opened with an
 * `ACTION_VIEW` intent.
 */
package cn.lanbedor.cziptv_lczhl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CzDownLoadList {

	private Activity baseContext;
	/**
	 * Base URL that is prefixed to each name passed to `downFileByList`.
	 */
	private static final String serverRoot = "http://iap.example/tvmore/lczhl/";
	private String[] fileList;
	/**
	 * Static, so it is shared by every instance; the constructor sets it only while it is still
	 * empty.
	 */
	public static String saveDir = "";
	private Handler handler;

	public static String getSaveDir() {
		return saveDir;
	}

	/**
	 * Index of the list entry being fetched, and the number of entries in the list.
	 */
	public int curDownPos = 0;
	public int curDownTotalPos = 0;

	/**
	 * Bytes written so far for the current file, and its `Content-Length`, which is -1 when the
	 * server sends none.
	 */
	public int curDownFileSize = 0;
	public int curDownTotalSize = 0;

	/**
	 * Set before the worker thread starts and cleared when it finishes; while it is true, both
	 * download methods return without doing anything.
	 */
	public boolean isDownLoading = false;

	public CzDownLoadList(Activity context) {
		// Only the first instance picks the directory; later instances keep it.
		if (saveDir.isEmpty()) {
			saveDir = context.getFilesDir() + "/cache/";
		}

		setActivityPoint(context);

		// `tvraw` is only attempted in the same call that creates `LanbedorKids`; if the parent
		// already exists, `tvraw` is not checked.
		File tmpDir = new File(context.getFilesDir() + "/LanbedorKids/");
		if (!tmpDir.exists()) {
			if (!tmpDir.mkdir()) {// 目录不存在则创建
				Log.e("DirCreateFail", context.getFilesDir() + "/LanbedorKids/");
			} else {
				tmpDir = new File(context.getFilesDir() + "/LanbedorKids/tvraw/");
				if (!tmpDir.exists()) {
					if (!tmpDir.mkdir()) {// 目录不存在则创建
						Log.e("DirCreateFail", context.getFilesDir()
								+ "/LanbedorKids/tvraw/");
					}
				}
			}
		}
	}

	public void setActivityPoint(Activity context) {
		this.baseContext = context;
	}

	public boolean isFileExist(String pkgName) {
		File tmpDir = new File(saveDir + pkgName + "/");
		return tmpDir.exists();
	}

	public void setDownLoadMsgHandle(Handler _handler) {
		this.handler = _handler;
	}

	/**
	 * 检查是否有网，返回0表示无网络，2表示已连接
	 * 
	 * @return
	 */
	public int checkNetworkInfo() {
		// Returns 2 when an active network is connected and 0 otherwise; no other value is
		// produced.
		ConnectivityManager conMan = (ConnectivityManager) baseContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		int state = 2;
		NetworkInfo mobNetInfo = conMan.getActiveNetworkInfo();

		if (mobNetInfo != null && mobNetInfo.isConnected()) {
			if (mobNetInfo.isRoaming()) {// 判断是否为漫游
			}
		} else {
			state = 0;
		}
		return state;
	}

	/**
	 * 根据下载地址下载文件
	 * 
	 * @param serverUrl
	 *            全路径下载地址
	 */
	public void downFileByName(final String serverUrl) {
		// A call made while a download is running is dropped, and no message is sent.
		if (isDownLoading) {// 正在下载
		} else if (baseContext == null) {
			Log.e("DOWN_ERROR", "Error:Please Set Context...");
		} else {
			// 检查网络
			int state = checkNetworkInfo();
			switch (state) {
			case 0:// 没有网络
				Log.e("DOWN_ERROR", "Error:Please Check the Network...");
				Toast.makeText(
						baseContext.getApplicationContext(),// 提示窗口
						"下载失败,请检查网络", Toast.LENGTH_LONG).show();
				// -1 is sent so the UI learns the request ended even though no thread was started.
				sendMsg(-1, 0, 0);
				return;
			case 1:
				Toast.makeText(
						baseContext.getApplicationContext(),
						"当前使用的是3G网络,请注意流量",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			// The flag is set on the calling thread before `start()`, so a second call made
			// straight after is already refused.
			isDownLoading = true;
			Thread downLoadThread = new Thread() {// 打开新线程下载
				public void run() {
					try {
						downLoadPackage(serverUrl);// 下载文件
					} catch (Exception e1) {
						isDownLoading = false;
						sendMsg(-1, 0, 0);
					}
				}
			};
			downLoadThread.start(); // 启动下载线程
		}
	}

	/**
	 * 根据文件名列表下载文件
	 * 
	 * @param serverUrl
	 *            要下载的文件名列表
	 */
	public void downFileByList(final String serverUrl[]) {
		if (isDownLoading) {// 正在下载
		} else if (baseContext == null) {
			Log.e("DOWN_ERROR", "Error:Please Set Context...");
		} else {
			// 检查网络
			int state = checkNetworkInfo();
			switch (state) {
			case 0:// 没有网络
				Log.e("DOWN_ERROR", "Error:Please Check the Network...");
				Toast.makeText(
						baseContext.getApplicationContext(),// 提示窗口
						"下载失败,请检查网络", Toast.LENGTH_LONG).show();
				sendMsg(-1, 0, 0);
				return;
			case 1:
				Toast.makeText(
						baseContext.getApplicationContext(),
						"当前使用的是3G网络,请注意流量",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			isDownLoading = true;
			Thread downLoadThread = new Thread() {// 打开新线程下载
				public void run() {
					try {
						downLoadList(serverUrl);// 下载文件
					} catch (Exception e1) {
						isDownLoading = false;
						sendMsg(-1, 0, 0);
					}
				}
			};
			downLoadThread.start(); // 启动下载线程
		}
	}

	/**
	 * 下载文件列表
	 * 
	 * @param serverUrl
	 *            要下载的文件名列表
	 */
	private void downLoadList(String serverUrl[]) {
		fileList = serverUrl;
		if (fileList != null) {
			curDownPos = 0;
			curDownTotalPos = fileList.length;

			// Code 0 is sent once for the whole list, not once per file.
			sendMsg(0, 0, 0);// 通知主UI列表下载开始

			for (int cursor = 0; cursor < fileList.length; cursor++) {
				curDownPos = cursor;
				File dirFile = new File(saveDir);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				String savePathString = saveDir + fileList[cursor]; // 文件保存全路径
				File file = new File(savePathString);
				// A placeholder file is created; `FileOutputStream` later overwrites it from the
				// start.
				if (!file.exists()) {// 如果文件不存在则创建新的文件
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// `downloadFile` returns 1 on failure. A failed entry is only left out of the log,
				// and the loop goes on to the next name.
				if (downloadFile(serverRoot + fileList[cursor], file) != 1) {
					Log.i("download succ", serverRoot + fileList[cursor]);
				}
			}
			isDownLoading = false;
			// Code 2 is sent even if some entries failed, and it carries the byte counts of the
			// last file only.
			sendMsg(2, curDownFileSize, curDownTotalSize);// 通知主UI下载完毕
		} else {
			isDownLoading = false;
			sendMsg(-1, 0, 0);// 下载遇到错误，发送通知码-1
		}
	}

	/**
	 * 下载安装包并打开安装界面
	 * 
	 * @param serverUrl
	 *            全路径下载地址
	 */
	private void downLoadPackage(String serverUrl) {

		File dirFile = new File(saveDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// Execute for all users on the directory and read for all users on the file let the
		// installer started below, which runs outside this app, reach the APK.
		dirFile.setExecutable(true, false);
		String savePathString = saveDir + "lanbedor.apk"; // 文件保存全路径
		File file = new File(savePathString);
		file.setReadable(true, false);
		file.setExecutable(true, false);
		// The permission calls above do nothing on a file that is missing, so they are repeated
		// right after it is created.
		if (!file.exists()) { // 如果文件不存在则创建新的文件
			try {
				file.createNewFile();
				file.setReadable(true, false);
				file.setExecutable(true, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sendMsg(0, 0, 0);// 通知主UI下载开始
		int down = downloadFile(serverUrl, file);
		// The flag is cleared before the install screen is launched, so another download can start
		// while it is shown.
		isDownLoading = false;
		if (down != 1) {
			sendMsg(2, curDownFileSize, curDownTotalSize);// 通知主UI下载完毕
			// 安装APK
			File saveFile = new File(savePathString);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(saveFile),
					"application/vnd.android.package-archive");
			baseContext.startActivity(intent);
		} else {
			sendMsg(-1, 0, 0);// 下载遇到错误，发送通知码-1
		}
	}

	/**
	 * 下载文件，成功返回0，失败返回1
	 * 
	 * @param urlPath
	 *            服务器地址
	 * @param file
	 *            保存的文件
	 */
	private int downloadFile(String urlPath, File file) {
		// 0 means success; every failure path sets it to 1.
		int state = 0;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Asking for identity encoding keeps the body uncompressed, so `Content-Length`
			// matches the bytes read and progress can be computed.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// Only a read timeout of 30 s is set; the connect step uses the default.
			conn.setReadTimeout(30000);
			conn.connect();
			int rsp = conn.getResponseCode();
			// A status other than 200 returns 1 and leaves the placeholder file empty.
			if (rsp == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();// 获取输入流
				FileOutputStream fs = new FileOutputStream(file);// 创建输出流
				byte[] buffer = new byte[1024 * 50];
				curDownTotalSize = conn.getContentLength();
				curDownFileSize = 0;
				int ch = 0;
				// Reads up to 51200 bytes at a time and sends a progress message after each chunk.
				// For example, 120000 bytes take at least three reads.
				while ((ch = is.read(buffer)) > 0) {
					fs.write(buffer, 0, ch);
					curDownFileSize += ch;
					sendMsg(1, curDownFileSize, curDownTotalSize);// 通知主UI更新进度百分比
				}
				fs.flush();
				fs.close();
				is.close();
				// Progress is forced to the total at the end; if the length was unknown, both
				// values end as -1.
				curDownFileSize = curDownTotalSize;
			} else {
				state = 1;
			}
		} catch (FileNotFoundException e) {
			state = 1;
		} catch (IOException e) {
			state = 1;
		}
		return state;
	}

	/**
	 * 将当前下载状态和进度发送给主UI
	 * 
	 * @param what
	 *            状态值
	 * @param arg1
	 *            已下载大小
	 * @param arg2
	 *            总大小
	 */
	private void sendMsg(int what, long arg1, long arg2) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			// The `long` arguments are narrowed to the `int` fields of `Message`; callers only
			// pass `int` fields, so no value changes.
			msg.arg1 = (int) arg1;
			msg.arg2 = (int) arg2;
			// Runs on the download thread; the `Handler` delivers the message on its own looper
			// thread.
			handler.sendMessage(msg);
		}
	}
}
