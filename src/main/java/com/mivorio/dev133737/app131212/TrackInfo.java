/*
 * Result holder for IcyMetadataTask; both fields start as "" so unset values are never null.
 */
package com.mivorio.dev133737.app131212;

final class TrackInfo {
    String title = "";
    String streamName = "";
}
