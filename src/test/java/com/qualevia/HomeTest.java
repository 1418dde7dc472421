/*
 * Drives the home screen, its side menu and the settings screen as a user would. The tests check
 * the channel list loaded from the feed or from the cache, and that rows get the right window
 * after the activity is recreated. They also check that a pull-down refetches, what a tap on a
 * channel or on a menu entry opens, and that settings write what is picked to the shared
 * preferences.
 */
package com.qualevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.helpers.Utils;
import com.qualevia.view.AcercaDeLaApp;
import com.qualevia.view.RppSectionsFragment;
import com.qualevia.view.SobreNosotros;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static final String OLD_FEED = "{\"radios\":[{\"name\":\"Viejo\",\"description\":\"d\",\"url\":\"u\",\"icon\":\"canal1\"}]}";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences save = app.getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE);

	/**
	 * Builds a fresh row view from the adapter rather than reading the ListView's children, so it
	 * works whether or not the row has been laid out.
	 */
	private static String rowTitle(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void firstStartShowsTheFeedAndCachesIt() {
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());

		// The test feed holds three channels. The home list stores the feed and its fetch date
		// under section 3's keys.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Canal Uno", rowTitle(list, 0));
		assertTrue(save.getString(Utils.SHAREP_STRING_NOTICIAS + "3", "").contains("Radio Bethel"));
		assertTrue(save.contains(Utils.SHAREP_STRING_NOTICIAS_INSTALL + "3"));
	}

	@Test
	public void aTurnedScreenShowsTheRowsInItsNewWindow() {
		// A settle before recreate lets the first instance's loading finish. The settle after it
		// lets the rebuilt instance load.
		ActivityController<RppSectionsHomeActivity> controller = Robolectric.buildActivity(RppSectionsHomeActivity.class).setup();
		AppTestSupport.settle();
		RppSectionsHomeActivity turned = controller.recreate().get();
		AppTestSupport.settle();

		ListView list = AppTestSupport.channelList(turned);
		// A row built after recreate must take its Context from the new activity, not from the
		// destroyed one.
		assertSame(turned, list.getAdapter().getView(0, null, list).getContext());
	}

	@Test
	public void aFreshCacheIsShownAndPullingDownFetchesAgain() {
		// Dated now, the cache is within its period, so it is shown without a fetch. "Viejo" in
		// row 0 proves this.
		save.edit().putString(Utils.SHAREP_STRING_NOTICIAS + "3", OLD_FEED)
				.putString(Utils.SHAREP_STRING_NOTICIAS_INSTALL + "3", Utils.formatter.format(new Date())).commit();
		RppSectionsHomeActivity activity = AppTestSupport.startHome();
		ListView list = AppTestSupport.channelList(activity);
		assertEquals("Viejo", rowTitle(list, 0));

		long now = SystemClock.uptimeMillis();
		// A press near the top, dragged down 395 pixels (5 to 400) over 400 ms, acts as a
		// pull-down. The list should then hold the three fetched channels.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 10, 400, 0));

		AppTestSupport.settle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Canal Uno", rowTitle(list, 0));
	}

	@Test
	public void tappingAChannelOpensItsPlayer() {
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());
		ShadowApplication shadowApp = shadowOf((android.app.Application) app);

		// Row 0 of the test feed is a TV channel and row 2 the radio. Each tap starts a different
		// player with the row's url and title as extras.
		list.performItemClick(null, 0, 0);
		Intent tv = shadowApp.getNextStartedActivity();
		assertEquals(VideoPlayerVivoActivity.class.getName(), tv.getComponent().getClassName());
		assertEquals(AppTestSupport.CANAL_UNO, tv.getStringExtra("url"));
		assertEquals("Canal Uno", tv.getStringExtra("title"));

		list.performItemClick(null, 2, 2);
		Intent radio = shadowApp.getNextStartedActivity();
		assertEquals(PlayRadioActivity.class.getName(), radio.getComponent().getClassName());
		assertEquals(AppTestSupport.RADIO, radio.getStringExtra("url"));
		assertEquals("Radio Bethel", radio.getStringExtra("title"));
	}

	/**
	 * Runs the looper once after the click, so that the content transaction is committed before
	 * the fragment is looked up.
	 */
	private static Object clickMenu(RppSectionsHomeActivity activity, ListView menu, int position) {
		menu.performItemClick(null, position, position);
		AppTestSupport.idleUntil(() -> true);
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		// The stored 4 is added to the base size of 18, so menu rows should measure 22. Dividing
		// pixels by scaledDensity turns the measured size back into sp.
		save.edit().putInt(Utils.SHAREP_CONFIG_SIZE, 4).commit();
		RppSectionsHomeActivity activity = AppTestSupport.startHome();
		ListView menu = AppTestSupport.menuList(activity);
		ShadowApplication shadowApp = shadowOf((android.app.Application) app);

		TextView row = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.row_title);
		assertEquals("Canales", row.getText().toString());
		assertEquals(Utils.SHAREP_CONFIG_SIZE_DEFAULT + 4, row.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);

		// Entries 1, 2 and 0 swap the content fragment. Entries 3 to 5 start activities instead,
		// so those checks read the next started intent.
		assertTrue(clickMenu(activity, menu, 1) instanceof SobreNosotros);
		assertTrue(clickMenu(activity, menu, 2) instanceof AcercaDeLaApp);
		assertTrue(clickMenu(activity, menu, 0) instanceof RppSectionsFragment);

		clickMenu(activity, menu, 3);
		Intent share = shadowApp.getNextStartedActivity();
		// Sharing goes through a chooser that wraps the send intent, and the share text rides on
		// the wrapped intent.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.str_compartir_text), shared.getStringExtra(Intent.EXTRA_TEXT));

		clickMenu(activity, menu, 4);
		// The contact mail is also wrapped in a chooser. Its body text includes the SDK level, as
		// the checked "SDK: 35" shows.
		Intent mail = ((Intent) shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(app.getString(R.string.app_email_contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("SDK: 35"));

		clickMenu(activity, menu, 5);
		assertEquals(RppMenuSettings.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

		// Entry 6 puts a new channel list in place even though one is already showing, which after
		// != before confirms.
		Object before = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Object after = clickMenu(activity, menu, 6);
		assertTrue(after instanceof RppSectionsFragment && after != before);
	}

	@Test
	public void settingsStoreWhatIsPicked() {
		RppMenuSettings settings = Robolectric.buildActivity(RppMenuSettings.class).setup().get();
		ListPreference frequency = (ListPreference) settings.findPreference("updateFrequency");
		Preference time = settings.findPreference("updateFrequencyTime");
		// The update time stays disabled until a frequency is chosen. Picking 86,400,000 ms (24
		// hours) enables it.
		assertFalse(time.isEnabled());

		// The listener is called directly, as a pick would call it. It stores the value itself and
		// must return true.
		assertTrue(frequency.getOnPreferenceChangeListener().onPreferenceChange(frequency, "86400000"));
		assertEquals("86400000", save.getString(Utils.SHAREP_TIMER_UPDNEWS, null));
		assertTrue(time.isEnabled());

		time.getOnPreferenceClickListener().onPreferenceClick(time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing 7:05 stores hour 7. The summary shows the fixed label plus the zero-padded
		// "07:05".
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.str_horaactualizacion) + "07:05", time.getSummary().toString());
		assertEquals(7, save.getInt(Utils.SHAREP_PERIOD_HOUR, 0));

		Preference textSize = settings.findPreference("textSize");
		// The size arrives as a string and is stored as an int.
		textSize.getOnPreferenceChangeListener().onPreferenceChange(textSize, "8");
		assertEquals(8, save.getInt(Utils.SHAREP_CONFIG_SIZE, 0));

		// The action bar's home button finishes the settings screen.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}
}
