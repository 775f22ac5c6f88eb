/*
 * Mutable builder for CacheItem that copies an existing item or starts from defaults with an empty
 * path, then constructs a CacheItem from itself.
 */
package com.mivorio.dev133737.app131212;

public final class CacheItemBuilder {
  int id;
  CacheState state;
  boolean cached;
  String path = "";

  public CacheItemBuilder(CacheItem item) {
    this.id = item.id;
    this.state = item.state;
    this.cached = item.cached;
    this.path = item.path;
  }

  public CacheItemBuilder() {

  }

  public CacheItem build() {
    return new CacheItem(this);
  }
}
