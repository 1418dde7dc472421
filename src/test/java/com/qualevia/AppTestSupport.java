package com.qualevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a user does and lets its worker threads (feed fetches) finish. */
final class AppTestSupport {

	static final String CANAL_UNO = "http://www.streamchannel.example/live/canal1.m3u8";
	static final String CANAL_DOS = "http://www.streamchannel.example/live/canal2.m3u8";
	static final String RADIO = "http://www.streamchannel.example/live/radio.mp3";

	private AppTestSupport() {
	}

	/**
	 * Polls every 20 ms and fails after 15 s. Each pass runs the work queued on the main looper
	 * before checking, so posted results count.
	 */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the screens' loading threads have ended and what they handed on has run. */
	static void settle() {
		// Both must hold at once, since a thread that ends can still leave work queued on the main
		// looper.
		idleUntil(() -> shadowOf(Looper.getMainLooper()).isIdle()
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("newThread")));
	}

	/** The launcher, once its channel list has loaded. */
	static RppSectionsHomeActivity startHome() {
		RppSectionsHomeActivity activity = Robolectric.buildActivity(RppSectionsHomeActivity.class).setup().get();
		settle();
		return activity;
	}

	static ListView channelList(RppSectionsHomeActivity activity) {
		// Both frames hold a list with the id R.id.list, so the search starts at the frame.
		return (ListView) activity.findViewById(R.id.content_frame).findViewById(R.id.list);
	}

	static ListView menuList(RppSectionsHomeActivity activity) {
		return (ListView) activity.findViewById(R.id.menu_frame).findViewById(R.id.list);
	}

	/** Lets Robolectric's media player play the feed's streams. */
	static void registerStreams() {
		for (String url : new String[] { CANAL_UNO, CANAL_DOS, RADIO }) {
			// The shadow player refuses sources it was not told about. Each stream is 100000 ms
			// long and prepares with no delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100000, 0));
		}
	}
}
