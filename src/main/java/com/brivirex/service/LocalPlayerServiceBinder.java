/*
 * Serves the player interface inside the service's own process by calling straight into
 * PlayerService. Callback registration goes to its callback list, most playback and playlist calls
 * go to its engine, and the playlist title and set flag are service fields. No parcels are made,
 * so arrays and strings passed in are the caller's own objects.
 */
package com.brivirex.service;

/**
 * What PlayerService.onBind hands out: each call works on the service's engine and fields; track
 * changes go through the service's loadTrack/unloadTrack.
 */
final class LocalPlayerServiceBinder extends PlayerServiceStub {
    private final PlayerService service;

    LocalPlayerServiceBinder(PlayerService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(IPlayerServiceCallback callback) {
        // Every registered callback gets onFrameUpdate from PlaybackHandler's 33 ms tick until it
        // is unregistered.
        service.callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IPlayerServiceCallback callback) {
        service.callbacks.unregister(callback);
    }

    /**
     * Save mode (UI hidden, or Bluetooth A2DP output) switches the audio thread to its largest
     * buffers; off returns to the smallest.
     */
    @Override
    public void setAudioSaveMode(boolean enabled) {
        service.audioOutput.fastThread.setBufferFrames(enabled ? 2 : 0);
    }

    /**
     * No caller reads it; no frame count is kept.
     */
    @Override
    public int getFrameCounter() {
        return 0;
    }

    /**
     * Playing (section 1 nonzero) asks for audio focus first; section 20 is the loop switch.
     */
    @Override
    public void setControl(int section, int index, float value) {
        if (section == 1 && value != 0.0f) {
            service.requestAudioFocus();
        }
        // The loop flag is mirrored on the service, while the value still reaches the engine below
        // like any other section.
        if (section == 20) {
            service.loopEnabled = value != 0.0f;
        }
        service.engine.setControl(section, index, value);
    }

    @Override
    public float getControl(int section, int index) {
        return service.engine.getControl(section, index);
    }

    @Override
    public int loadTrack(int itemId, int trackId, String url) {
        return service.loadTrack(itemId, trackId, url);
    }

    @Override
    public void unloadTrack() {
        service.unloadTrack();
    }

    @Override
    public int getNextPlaylistId() {
        return service.engine.getNextPlaylistId();
    }

    @Override
    public int getPrevPlaylistId() {
        return service.engine.getPrevPlaylistId();
    }

    @Override
    public void setTrackPosition(float position) {
        service.engine.setTrackPosition(position);
    }

    @Override
    public boolean isPlaylistSet() {
        // Becomes true the first time setPlaylistEntries runs, through markPlaylistSet; nothing in
        // this binder clears it.
        return service.playlistSet;
    }

    @Override
    public String getPlaylistTitle() {
        return service.playlistTitle;
    }

    @Override
    public void setPlaylistTitle(String title) {
        service.playlistTitle = title;
    }

    @Override
    public void setPlaylistEntries(int count) {
        // Marked before the engine is sized, so the flag is set even for a count of zero.
        PlayerService.markPlaylistSet(service);
        service.engine.setPlaylistEntries(count);
    }

    @Override
    public int getPlaylistEntries() {
        return service.engine.getPlaylistEntries();
    }

    @Override
    public void setPlaylistEntry(int index, int itemId, int trackId, String url) {
        service.engine.setPlaylistEntry(index, itemId, trackId, url);
    }

    @Override
    public int getPlaylistItemId(int index) {
        // Takes a position in the playlist, while the two lookups below take the item id it
        // returns, the same kind of id getNextPlaylistId and getPrevPlaylistId give.
        return service.engine.getPlaylistItemId(index);
    }

    @Override
    public int getPlaylistTrackId(int itemId) {
        return service.engine.getPlaylistTrackId(itemId);
    }

    @Override
    public String getPlaylistTrackUrl(int itemId) {
        return service.engine.getPlaylistTrackUrl(itemId);
    }

    @Override
    public void requestStripeLength(int length) {
        service.engine.requestStripeLength(length);
    }

    @Override
    public void getStripe(float[] stripe, int count) {
        // The engine writes into the caller's array directly; across processes PlayerServiceProxy
        // copies the reply into it instead.
        service.engine.getStripe(stripe, count);
    }
}
