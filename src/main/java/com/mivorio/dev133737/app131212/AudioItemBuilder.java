/*
 * Mutable builder for AudioItem whose fields start as empty strings, URI type and zero duration.
 * It can be copied from an existing item, changed directly through its package-private fields, and
 * passed to the AudioItem constructor by build.
 */
package com.mivorio.dev133737.app131212;

public final class AudioItemBuilder {
  String id = "";
  String title = "";
  String description = "";
  String year = "";
  String artist = "";
  AudioSourceType type = AudioSourceType.URI;
  String source = "";
  String artwork = "";
  String album = "";
  int duration = 0;

  /**
   * Reads audioItem without a null check, so a null item throws NullPointerException.
   */
  public AudioItemBuilder(AudioItem audioItem) {
    this.id = audioItem.id;
    this.title = audioItem.title;
    this.description = audioItem.description;
    this.year = audioItem.year;
    this.artist = audioItem.artist;
    this.type = audioItem.type;
    this.source = audioItem.source;
    this.artwork = audioItem.artwork;
    this.album = audioItem.album;
    this.duration = audioItem.duration;
  }

  public AudioItemBuilder() {
  }

  public AudioItem build() {
    return new AudioItem(this);
  }
}
