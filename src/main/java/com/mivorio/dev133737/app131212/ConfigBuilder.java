package com.mivorio.dev133737.app131212;

public final class ConfigBuilder {
    int cacheSize;
    int maxHeight;
    int maxWidth;
    int quality;
    int retries;
    int threads;
    String label = "";

    public final StreamInfo build() {
        return new StreamInfo(this, (byte) 0);
    }

    public final ConfigBuilder setLabel(String label) {
        // A null label is stored as "", so setLabel never stores null.
        if (label == null) {
            label = "";
        }
        this.label = label;
        return this;
    }
}
