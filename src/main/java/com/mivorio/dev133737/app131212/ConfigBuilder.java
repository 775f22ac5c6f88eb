package com.mivorio.dev133737.app131212;

public final class ConfigBuilder {
    int currentListeners;
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String songTitle = "";

    public final StreamInfo build() {
        return new StreamInfo(this);
    }

    public final ConfigBuilder setSongTitle(String songTitle) {
        // A null title is stored as "", so setSongTitle never stores null.
        if (songTitle == null) {
            songTitle = "";
        }
        this.songTitle = songTitle;
        return this;
    }
}
