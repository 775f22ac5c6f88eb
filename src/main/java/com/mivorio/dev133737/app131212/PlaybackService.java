/*
 * Interface adding no members to ClassNamesProvider; it only inherits that contract.
 */
package com.mivorio.dev133737.app131212;

public interface PlaybackService extends ClassNamesProvider {
}
