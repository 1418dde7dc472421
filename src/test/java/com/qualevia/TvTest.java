/*
 * Robolectric tests that open the live TV player by tapping a row of the home screen's channel
 * list and that drive the SvPlayer audio service through its start intents. open() clicks a row,
 * reads the intent that click started and builds VideoPlayerVivoActivity from it, so each test
 * goes through the real list-to-player hand-off. Media state is checked through ShadowMediaPlayer:
 * its data source, whether it is playing, and the END state a released player reaches. Stream URLs
 * and helpers such as settle() come from AppTestSupport.
 */
package com.qualevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The live TV player, opened from the channel list, and the SvPlayer audio service. */
@RunWith(RobolectricTestRunner.class)
public class TvTest {

	/**
	 * Shadowed by shadowOf to read the activities and services the code under test started or
	 * stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every test starts with the streams AppTestSupport registers.
	 */
	@Before
	public void streams() {
		AppTestSupport.registerStreams();
	}

	private VideoPlayerVivoActivity tap(ListView list, int position) {
		return open(list, position).get();
	}

	/**
	 * The row position is passed as both position and id. setup() takes the activity through
	 * create, start and resume, and settle() runs before returning. Returning the controller lets
	 * a test drive later lifecycle steps itself.
	 */
	private ActivityController<VideoPlayerVivoActivity> open(ListView list, int position) {
		list.performItemClick(null, position, position);
		Intent tapped = shadowOf(app).getNextStartedActivity();
		ActivityController<VideoPlayerVivoActivity> player = Robolectric.buildActivity(VideoPlayerVivoActivity.class, tapped).setup();
		AppTestSupport.settle();
		return player;
	}

	/**
	 * A tap is a down and an up at the same point, (100, 100), 50 ms apart.
	 */
	private static void tapThePicture(VideoPlayerVivoActivity player) {
		long now = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void playsTheTappedChannel() {
		// A running SvPlayer is put into the shadow ActivityManager, so the assertion below can
		// check that opening the player stops it.
		ActivityManager.RunningServiceInfo audio = new ActivityManager.RunningServiceInfo();
		audio.service = new ComponentName(app, SvPlayer.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(audio));
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());

		VideoPlayerVivoActivity player = tap(list, 0);
		assertEquals(audio.service, shadowOf(app).getNextStoppedService().getComponent());
		assertEquals("Cargando video...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(player.vivomp.isPlaying());
		assertEquals(DataSource.toDataSource(AppTestSupport.CANAL_UNO), shadowOf(player.vivomp).getDataSource());
		// A buffering update of 45 adds "45%" to the loading text.
		player.onBufferingUpdate(player.vivomp, 45);
		assertEquals("Cargando video...45%", ((TextView) player.findViewById(R.id.buffer)).getText().toString());

		View bar = player.findViewById(R.id.barra2);
		// The first tap hides the control bar and the second shows it again.
		tapThePicture(player);
		assertEquals(View.GONE, bar.getVisibility());
		tapThePicture(player);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Pause leaves vivomp null. Play builds a new player, which plays only after settle().
		player.findViewById(R.id.btnpause).performClick();
		assertNull(player.vivomp);
		player.findViewById(R.id.btnplay).performClick();
		AppTestSupport.settle();
		assertTrue(player.vivomp.isPlaying());

		// Tapping another row while a player is open opens a new player on the second stream.
		VideoPlayerVivoActivity second = tap(list, 1);
		assertEquals(DataSource.toDataSource(AppTestSupport.CANAL_DOS), shadowOf(second.vivomp).getDataSource());
	}

	@Test
	public void aStreamStillLoadingIsLetGoOnStopAndOnLeaving() {
		// Duration 100000 ms with a 60000 ms preparation delay. The clock is not advanced, so the
		// stream stays loading.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppTestSupport.CANAL_UNO), new ShadowMediaPlayer.MediaInfo(100000, 60000));
		ActivityController<VideoPlayerVivoActivity> controller = open(AppTestSupport.channelList(AppTestSupport.startHome()), 0);
		VideoPlayerVivoActivity player = controller.get();
		MediaPlayer loading = player.vivomp;

		player.findViewById(R.id.btnpause).performClick();
		// Pausing while the stream still loads must release that player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loading).getState());
		player.findViewById(R.id.btnplay).performClick();
		// Re-read because play replaced the released player.
		loading = player.vivomp;
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loading).getState());
	}

	@Test
	public void aStreamErrorSaysSoAndCloses() {
		ListView list = AppTestSupport.channelList(AppTestSupport.startHome());
		// Registered after the home screen starts, so only the setDataSource for the second
		// channel fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AppTestSupport.CANAL_DOS), new IOException("sin señal"));
		VideoPlayerVivoActivity unreachable = tap(list, 1);
		assertEquals(app.getString(R.string.msg_error_streaming), ShadowToast.getTextOfLatestToast());
		assertTrue(unreachable.isFinishing());

		VideoPlayerVivoActivity player = tap(list, 0);

		shadowOf(player.vivomp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);

		// Two toasts: one from the failed stream above and one from this server-died error.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(player.isFinishing());
	}

	@Test
	public void svPlayerPlaysAUrlAndStopsOnStop() {
		ServiceController<SvPlayer> controller = Robolectric.buildService(SvPlayer.class, new Intent().putExtra("url", AppTestSupport.RADIO));
		SvPlayer service = controller.create().startCommand(0, 1).get();
		AppTestSupport.settle();
		// The service keeps its player in a field named mediaPlayer, read here by reflection.
		MediaPlayer playing = ReflectionHelpers.getField(service, "mediaPlayer");
		assertTrue(playing.isPlaying());
		// A second start with a new url releases the player of the first.
		controller.withIntent(new Intent().putExtra("url", AppTestSupport.CANAL_UNO)).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

		// The url value "STOP" makes the service stop itself.
		controller.withIntent(new Intent().putExtra("url", "STOP")).startCommand(0, 3);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
