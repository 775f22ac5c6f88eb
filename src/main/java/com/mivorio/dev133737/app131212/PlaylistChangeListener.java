package com.mivorio.dev133737.app131212;

import java.util.List;

/**
 * Receives the regular playlist as it was before an update and as it is after.
 */
public interface PlaylistChangeListener {
    public void onListsUpdated(List oldRegular, List newRegular);
}
