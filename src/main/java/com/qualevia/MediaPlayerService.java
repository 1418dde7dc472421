/*
 * Bound service that owns one StatefulMediaPlayer and reports to one client. A bound client calls
 * setClient and then initializePlayer. prepareAsync later calls onPrepared, which starts playback
 * and reports success. Any failure, whether thrown at setup or reported by the player, goes
 * through onError, which resets the player and tells the client. The client must be set before
 * initializePlayer, because every callback calls mClient directly.
 */
package com.qualevia;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.helpers.IMediaPlayerServiceClient;
import com.helpers.StatefulMediaPlayer;
import com.helpers.StatefulMediaPlayer.MPStates;

/**
 * Servicio que reproduce la radio; RppStreamingRadioFragment se enlaza a el y recibe sus avisos.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private final Binder binder = new MediaPlayerBinder();
	/**
	 * Created with the field, so the first initializePlayer and onDestroy already have a player to
	 * release.
	 */
	private StatefulMediaPlayer mMediaPlayer = new StatefulMediaPlayer();
	private IMediaPlayerServiceClient mClient;

	public class MediaPlayerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setClient(IMediaPlayerServiceClient client) {
		mClient = client;
	}

	public StatefulMediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/** Replaces the player with a new one for url, which starts once it is prepared. */
	public void initializePlayer(String url) {
		mClient.onInitializePlayerStart("Conectando...");
		// The old player is released and replaced, not reused. A caller still holding the
		// reference from getMediaPlayer keeps the released one.
		mMediaPlayer.release();
		mMediaPlayer = new StatefulMediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mMediaPlayer.setDataSource(url);
			// CREATED is recorded only once setDataSource has succeeded. If it throws, the catch
			// leads to onError, which sets EMPTY.
			mMediaPlayer.setState(MPStates.CREATED);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("MediaPlayerService", "initializePlayer " + url, e);
			// Setup exceptions take the same path as errors the player reports later, so either
			// way the client gets exactly one onError.
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void startMediaPlayer() {
		mMediaPlayer.start();
		mMediaPlayer.setState(MPStates.STARTED);
	}

	public void stopMediaPlayer() {
		mMediaPlayer.stop();
		mMediaPlayer.setState(MPStates.STOPPED);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mMediaPlayer.setState(MPStates.PREPARED);
		// Playback starts as soon as the player is prepared, and the client hears of success only
		// after start.
		startMediaPlayer();
		mClient.onInitializePlayerSuccess();
	}

	/** A failed player goes back to empty, so that the next play tries the url again. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mMediaPlayer.reset();
		mMediaPlayer.setState(MPStates.EMPTY);
		mClient.onError();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		super.onDestroy();
	}
}
