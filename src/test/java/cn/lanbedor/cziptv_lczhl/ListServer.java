package cn.lanbedor.cziptv_lczhl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The list server's stand-in (stubs/listserver, served by Python's http.server) and a network to reach it. */
final class ListServer {
	static final Path FILES = Paths.get("stubs/listserver/tvmore/lczhl");
	private static Process server;

	private ListServer() {
	}

	/** Starts the stand-in on port 80 unless something answers there, and connects the network. */
	static synchronized void start() throws Exception {
		if (server == null && !answers()) {
			server = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", "127.0.0.1",
					"--directory", "stubs/listserver").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			long end = System.currentTimeMillis() + 10000;
			while (!answers()) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("the list server did not start");
				}
				Thread.sleep(100);
			}
		}
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Gives the app's static state the values that a new process starts with. */
	static void newProcess() {
		CzDownLoadList.saveDir = "";
		MainActivity.isLine1 = true;
		MainActivitySurface.isLine1 = true;
		JudouMainActivity.isLine1 = true;
		MainActivity.isNetOK = false;
		MainActivity.iconName = null;
		More.iconNum = 0;
		More.listText = null;
		More.listUrl = null;
	}

	/** Whether the file that the app saved under CzDownLoadList.saveDir is the one served. */
	static boolean fetched(String name) {
		try {
			Path saved = Paths.get(CzDownLoadList.saveDir, name);
			return Files.exists(saved) && Files.mismatch(saved, FILES.resolve(name)) == -1;
		} catch (IOException e) {
			return false;
		}
	}
}
