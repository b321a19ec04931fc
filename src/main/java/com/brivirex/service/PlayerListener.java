/*
 * Receives service-ready, per-frame playback and close-request notifications from the connection.
 */
package com.brivirex.service;

public interface PlayerListener {
	void onServiceReady();
	void onPlaybackChanged();
	void onCloseRequested();
}
