package com.helpers;

/** Lo que MediaPlayerService le avisa a quien lo usa. */
public interface IMediaPlayerServiceClient {

	/**
	 * Called first in initializePlayer, with the text to show while connecting.
	 */
	void onInitializePlayerStart(String message);

	/**
	 * Called once the new player has been prepared and started.
	 */
	void onInitializePlayerSuccess();

	/**
	 * Called after the failed player has been reset to EMPTY.
	 */
	void onError();
}
