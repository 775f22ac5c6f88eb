package com.mivorio.dev133737.app131212;

import java.util.List;

/**
 * Orders the share chooser's activities in place, given their history records.
 */
public interface PlaylistChangeListener {
    public void onListsUpdated(List activities, List historicalRecords);
}
