/*
 * Feeds playlists produced by the playlist manager service into the Radio9500 activity and its
 * audio service. A loaded or expanded playlist replaces the activity's list with repeat off and
 * the current shuffle mode. It then goes through applyPlaylist, so the service can keep its
 * current track, and is shown in the list. A load also saves the list and restarts the pause
 * ticker when the service is paused on it. A failed load starts an expansion, and both an
 * expansion result and an expansion error hide the refresh progress.
 */
package com.mivorio.dev133737.app131212;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio9500$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Receives the playlist manager service broadcasts and hands loaded or
     * expanded playlists to the activity.
     */

    final Radio9500 radio;

    /**
     * Keeps the activity whose fields onReceive and applyPlaylist read and replace.
     */
    public Radio9500$PlaylistManagerReceiver(Radio9500 activity) {
        radio = activity;
    }

    /**
     * Hands the updated playlist to the audio service, keeping the current
     * track and state of the playlist the service is using.
     * 
     * @param updated
     *            Updated playlist.
     */

    private void applyPlaylist(Playlist updated) {
        // Without a bound service or an updated list nothing happens, and the service keeps
        // whatever list it has.
        if (radio.audioService != null && updated != null) {
            Playlist player = radio.audioService.getPlaylist();
            // When the service has no list yet, the index matching and state copy are skipped and
            // the update is simply handed over.
            if (player != null) {
                Playlist.clearCache();
                // If the service's list is not identical to the activity's list and isSameAs
                // rejects the update, the method returns and the service keeps its own list. In
                // that case none of the steps below, including setPlaylist, run.
                if (!player.isIdenticalTo(radio.playlist)) {
                    if (!player.isSameAs(updated)) {
                        return;
                    }

                    // The service's index is kept when the item at that index in its list is still
                    // the item it is playing. Otherwise the playing item is looked up in the
                    // updated list, first as an item and then by its URI, giving -1 when there is
                    // no current item or no match. Example: the service plays item X at index 3,
                    // but index 3 of its list now holds Y, so updated.indexOf(X) decides the
                    // index.
                    int index = player.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSameItem(player.getItem(index),
                                    radio.audioService.getCurrentItem())) {

                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = updated.indexOf(item);

                            if (index == -1) {
                                index = updated.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index the updated list rejects, such as -1, leaves the updated list's own
                    // current index as it was.
                    if (updated.isValidIndex(index)) {
                        updated.setCurrentIndex(index);
                    }
                }

                // Copying the service's state keeps the new list from reporting a different
                // playback state than the player. This also runs when the service already holds
                // the activity's own list.
                updated.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(updated);
            radio.audioService.refresh();
        }
    }

    /*
     * BroadcastReceiver methods
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean bindWasRequested;
            // Computed before the activity's list is replaced, so it compares the service's list
            // with the old one. It is true when the service has no list or is on that old list.
            bindWasRequested = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist()
                        .isSameAs(radio.playlist));

            // Loaded lists always get repeat off and whatever shuffle mode getShuffleMode reports
            // for the old list, replacing the modes stored in the loaded list.
            RepeatMode myRepeatMode = RepeatMode.OFF;
            PlaylistMode myShuffleMode = radio.getShuffleMode();
            Playlist myPlaylist;

            myPlaylist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");

            // A broadcast without the playlist extra changes nothing at all.
            if (myPlaylist != null) {
                radio.playlist = myPlaylist;

                radio.playlist.setRepeatMode(myRepeatMode);
                radio.playlist.setPlaylistMode(myShuffleMode);

                applyPlaylist(radio.playlist);
                radio.updateList(radio.getListView());

                // The freshly loaded list is written straight back through the manager service's
                // SAVE action.
                radio.savePlaylist();

                // applyPlaylist returns early for a list that isSameAs rejects. This hands the new
                // list over regardless whenever the service had been on the old list.
                if (bindWasRequested) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updatePlaybackUi();

                // Restarts the ticker that a Paused state broadcast would otherwise start, when
                // the service is already paused on the newly loaded list.
                if (radio.audioService != null
                        && radio.isCurrentPlaylistPlaying()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.positionTicker != null) {
                        radio.positionTicker.start();
                    }
                }

            }
        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If the playlist is not found, it expands directly
            radio.expandPlaylist();
        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as for a loaded list, except that the expanded list is not saved here and
            // the refresh progress is hidden even when no list came back.
            boolean bindWasRequested = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist()
                        .isSameAs(radio.playlist));

            RepeatMode myRepeatMode = RepeatMode.OFF;
            PlaylistMode myShuffleMode = radio.getShuffleMode();
            Playlist myPlaylist;

            myPlaylist = intent.getParcelableExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.PLAYLIST");

            if (myPlaylist != null) {
                radio.playlist = myPlaylist;

                radio.playlist.setRepeatMode(myRepeatMode);
                radio.playlist.setPlaylistMode(myShuffleMode);

                applyPlaylist(radio.playlist);
                radio.updateList(radio.getListView());

                if (bindWasRequested) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do here for this activity
        } else if ("com.mivorio.dev133737.app131212.Radio9500.PlaylistManager.broadcast.ERROR".equals(action)) {
            PlaylistStatus errorType;

            // Only ERROR_EXPANDING has an effect: it hides the progress started by expandPlaylist.
            // Missing or unknown status strings are ignored.
            String value = intent.getStringExtra("com.mivorio.dev133737.app131212.PlaylistManager.extra.STATUS");

            if (value != null) {
                try {
                    errorType = PlaylistStatus.valueOf(value);
                } catch (IllegalArgumentException e) {
                    return;
                }

                switch (errorType) {
                    case ERROR_EXPANDING :
                        radio.hideRefreshProgress();
                        break;
                    default :
                        break;
                }
            }
        }
    }
}
