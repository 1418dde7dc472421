/*
 * Keeps a state tag beside the platform player. The tag changes only through setState, so it tells
 * what the caller last recorded, not what the underlying MediaPlayer itself reports.
 */
package com.helpers;

import android.media.MediaPlayer;

/** A MediaPlayer that knows which state MediaPlayerService has put it in. */
public class StatefulMediaPlayer extends MediaPlayer {

	public enum MPStates {
		EMPTY, CREATED, PREPARED, STARTED, PAUSED, STOPPED
	}

	/**
	 * A new player reads as EMPTY until the service records another state.
	 */
	private MPStates state = MPStates.EMPTY;

	public void setState(MPStates state) {
		this.state = state;
	}

	public boolean isEmpty() {
		return state == MPStates.EMPTY;
	}

	public boolean isCreated() {
		return state == MPStates.CREATED;
	}

	public boolean isPrepared() {
		return state == MPStates.PREPARED;
	}

	public boolean isStarted() {
		return state == MPStates.STARTED;
	}

	public boolean isPaused() {
		return state == MPStates.PAUSED;
	}

	public boolean isStopped() {
		return state == MPStates.STOPPED;
	}
}
