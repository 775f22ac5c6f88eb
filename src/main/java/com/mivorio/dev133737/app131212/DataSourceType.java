/*
 * Kind of source the wrapper last set; NONE until one succeeds.
 */
package com.mivorio.dev133737.app131212;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI;
}
