/*
 * Each test first stores a one-channel feed under section 3's keys, dated two hours ago, and then
 * starts the home screen. The tests check which feed is shown and what stays stored in four cases.
 * An expired cache is replaced by the three-channel fetch. A never-update setting keeps the cache.
 * A failed fetch keeps both the cache and its date. With no network, the cache is shown along with
 * a message.
 */
package com.qualevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.helpers.Utils;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The channel cache's age rule: RppSectionsFragment's first and second pass at a start. */
@RunWith(RobolectricTestRunner.class)
public class FeedCacheTest {

	private static final String CACHED = "{\"radios\":[{\"name\":\"Guardado\",\"description\":\"d\",\"url\":\"u\",\"icon\":\"canal1\"}]}";
	/**
	 * 7,200,000 ms is twice the default update period of 3,600,000 ms, so by age alone this cache
	 * counts as expired.
	 */
	private static final String TWO_HOURS_AGO = Utils.formatter.format(new Date(System.currentTimeMillis() - 7200000));
	private static final String KEY = Utils.SHAREP_STRING_NOTICIAS + "3";
	private static final String DATE_KEY = Utils.SHAREP_STRING_NOTICIAS_INSTALL + "3";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences save = app.getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE);

	@Before
	public void cacheTwoHoursOld() {
		save.edit().putString(KEY, CACHED).putString(DATE_KEY, TWO_HOURS_AGO).commit();
	}

	@Test
	public void anExpiredCacheIsFetchedAgainAndStored() {
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());

		assertEquals(3, list.getAdapter().getCount());
		// Splitting on the "name" key gives one more piece than there are keys, so length - 1
		// counts the stored channels. A count of 3 means the fetch replaced the one-channel cache.
		assertEquals(3, save.getString(KEY, "").split("\"name\"").length - 1);
	}

	@Test
	public void neverUpdatingKeepsTheCache() {
		// "-1" is the never-update value, so the two-hour-old cache is shown and left as it was.
		save.edit().putString(Utils.SHAREP_TIMER_UPDNEWS, "-1").commit();
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(CACHED, save.getString(KEY, null));
	}

	@Test
	public void aFailedFetchKeepsTheCacheAndItsDate() throws Exception {
		int closedPort;
		// Port 0 gets a free port, and closing the socket leaves nothing listening there. Routing
		// HTTPS through it as a proxy makes the feed fetch fail with a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", String.valueOf(closedPort));
		try {
			ListView list = AppTestSupport.channelList(AppTestSupport.startHome());
			assertEquals(1, list.getAdapter().getCount());
		} finally {
			// Cleared in finally so that the proxy does not carry over to later tests in the same
			// JVM.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		assertEquals(CACHED, save.getString(KEY, null));
		assertEquals(TWO_HOURS_AGO, save.getString(DATE_KEY, null));
	}

	@Test
	public void offlineShowsTheCacheAndSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Utils.checkConnection returns false, so the screen falls back to
		// the cache and shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());

		assertEquals(1, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.msg_checkinternet), ShadowToast.getTextOfLatestToast());
	}
}
