package cn.lanbedor.cziptv_lczhl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helpers: a TV remote's keys, the passing of time, and what a screen shows. */
final class Remote {
	private Remote() {
	}

	/** Lets MediaPlayer.create find the raw clips, as it does on a device. */
	static void mediaPlays() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Presses and releases each key in turn, as a remote sends them. */
	static void press(Activity activity, int... keyCodes) {
		for (int keyCode : keyCodes) {
			pressAtOnce(activity, keyCode);
			pass(0);
		}
	}

	/** Presses the keys with no time between them, so none waits for an animation. */
	static void pressAtOnce(Activity activity, int... keyCodes) {
		for (int keyCode : keyCodes) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	/** Types the number on Energy's keypad (keys 1-9, then 0, back and OK at 10-12) and presses OK. */
	static void typeOnKeypad(Energy energy, int number) {
		String digits = String.valueOf(number);
		for (int i = 0; i <= digits.length(); i++) {
			int key = i == digits.length() ? 12 : digits.charAt(i) == '0' ? 10 : digits.charAt(i) - '0';
			while (energy.currentIndex != key) {
				press(energy, energy.currentIndex < key ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
			}
			press(energy, KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** Lets the given time pass on the main thread in 10 ms steps, so chained delays run too. */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		for (long step = 0; step < millis; step += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Waits in real time, for work on other threads, until the condition holds. */
	static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("lanbedor", Context.MODE_PRIVATE);
	}

	/** Whether the view shows the given asset. */
	static boolean shows(BaseActivity activity, View view, String asset) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(activity.getBitmap(asset));
	}
}
