/*
 * Wraps an input stream so that skip keeps going until the requested count is skipped or the
 * stream ends.
 */
package com.mivorio.dev133737.app131212;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ContentInputStream extends FilterInputStream {
    public ContentInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long nTbs) throws IOException {
        long skipped = 0;
        while (skipped < nTbs) {
            long x = this.in.skip(nTbs - skipped);
            // When the wrapped stream skips nothing, one byte is read instead, and -1 means the
            // end; skip(10) with 4 bytes left returns 4.
            if (x == 0) {
                if (read() < 0) {
                    return skipped;
                }
                x = 1;
            }
            skipped += x;
        }
        return skipped;
    }
}
