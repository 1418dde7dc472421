/*
 * Opens PlayRadioActivity with the radio's url and title, then checks its fragment as it works
 * with MediaPlayerService. The tests cover playback starting, the button stopping and restarting
 * it, the volume bar following the stream volume, and a ringing call. They also cover a failed
 * stream being retried, a service connection that arrives late, and a screen the system restores.
 * One service instance is set up before each test and handed out for every bind, so the tests can
 * read its player directly.
 */
package com.qualevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.helpers.Utils;
import com.qualevia.view.SobreNosotros;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The radio player: PlayRadioActivity's fragment bound to MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName radioService = new ComponentName(app, MediaPlayerService.class);
	private MediaPlayerService service;
	private ActivityController<PlayRadioActivity> controller;
	private PlayRadioActivity activity;
	private ImageButton button;

	@Before
	public void bindTheService() {
		// Registered before anything binds, so Robolectric's player has media info for these urls
		// and can prepare them.
		AppTestSupport.registerStreams();
		// Robolectric runs no service by itself: the bind reaches this one.
		service = Robolectric.setupService(MediaPlayerService.class);
		// Maps the service's component to this instance's binder, so the fragment's bindService
		// connects to the same service the test inspects.
		shadowOf(app).setComponentNameAndServiceForBindService(radioService, service.onBind(null));
	}

	private void tapTheRadio() {
		openTheRadio(null);
	}

	private void openTheRadio(Bundle savedState) {
		Intent tapped = new Intent(app, PlayRadioActivity.class).putExtra("url", AppTestSupport.RADIO).putExtra("title", "Radio Bethel");
		controller = Robolectric.buildActivity(PlayRadioActivity.class, tapped);
		// setup(savedState) creates the activity with the bundle, as when the system restores a
		// screen.
		controller = savedState == null ? controller.setup() : controller.setup(savedState);
		activity = controller.get();
		AppTestSupport.settle();
		button = (ImageButton) activity.findViewById(R.id.startPlayerBtn);
	}

	private void assertButtonShows(int drawable) {
		// Compares by the resource id the drawable came from, because each load builds a different
		// drawable object.
		assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playsTheChannelAndTheButtonStopsAndPlaysIt() {
		tapTheRadio();

		assertEquals("Radio Bethel", activity.getTitle().toString());
		// isStarted reads the tag that onPrepared set through startMediaPlayer after the
		// asynchronous prepare.
		assertTrue(service.getMediaPlayer().isStarted());
		assertEquals(DataSource.toDataSource(AppTestSupport.RADIO), shadowOf(service.getMediaPlayer()).getDataSource());
		assertButtonShows(R.drawable.stop);
		// Opening the radio also stores the radios feed in the preferences.
		assertTrue(app.getSharedPreferences(Utils.SHAREP_APP, Context.MODE_PRIVATE).getString(Utils.SHAREP_STRING_RADIOS, "").contains("Radio Bethel"));

		// Stopping happens at once, so the state is checked straight away. Playing again goes
		// through initializePlayer and an asynchronous prepare, so a settle comes first.
		button.performClick();
		assertTrue(service.getMediaPlayer().isStopped());
		assertButtonShows(R.drawable.play);
		button.performClick();
		AppTestSupport.settle();
		assertTrue(service.getMediaPlayer().isStarted());
		assertButtonShows(R.drawable.stop);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) activity.findViewById(R.id.SeekBar01);
		// The bar sets STREAM_MUSIC. After the volume is changed to 2 outside the bar, the
		// volume-down key-up brings the bar back in step, and the activity reports the key as
		// handled.
		volume.setProgress(5);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(2, volume.getProgress());

		// A ringing call switches the button to play.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertButtonShows(R.drawable.play);

		// The radio screen reuses the home activity's drawer, so menu entry 1 still swaps in
		// SobreNosotros.
		AppTestSupport.menuList(activity).performItemClick(null, 1, 1);
		AppTestSupport.settle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SobreNosotros);
	}

	@Test
	public void aFailedStreamIsTriedAgainOnTheNextTap() {
		// addException makes setDataSource throw for this url, so initializePlayer ends in onError
		// and leaves the player EMPTY.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AppTestSupport.RADIO), new IOException("sin señal"));
		tapTheRadio();
		assertTrue(service.getMediaPlayer().isEmpty());

		// Clearing the exception and registering the streams again lets the next tap prepare the
		// url anew from EMPTY.
		ShadowMediaPlayer.resetStaticState();
		AppTestSupport.registerStreams();
		button.performClick();
		AppTestSupport.settle();
		assertTrue(service.getMediaPlayer().isStarted());
	}

	@Test
	public void theServiceMayAnswerAfterTheFeedHasLoaded() {
		// An unbindable component keeps bindService from connecting by itself. The test then
		// delivers the connection by hand, after the feed has loaded.
		shadowOf(app).declareComponentUnbindable(radioService);
		tapTheRadio();
		shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(radioService, service.onBind(null));
		AppTestSupport.settle();

		assertTrue(service.getMediaPlayer().isStarted());
		assertButtonShows(R.drawable.stop);
	}

	@Test
	public void theRadioComesBackWhenTheSystemRestoresTheScreen() {
		tapTheRadio();
		// The player is stopped before the screen is saved and torn down. The restored screen must
		// still bring the radio back to playing on the same service.
		button.performClick();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop().destroy();

		openTheRadio(saved);
		assertTrue(service.getMediaPlayer().isStarted());
		assertButtonShows(R.drawable.stop);
	}
}
