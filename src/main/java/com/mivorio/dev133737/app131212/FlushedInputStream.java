/*
 * Wraps a stream so that skip keeps going until it has skipped the requested count or the stream
 * ends, instead of returning after one short skip.
 */
package com.mivorio.dev133737.app131212;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes skip() cover the full count unless end of stream comes first.
 */
final class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long nTbs) throws IOException {
        // A count of zero or less returns 0 without touching the stream. For example, asked for
        // 10, the wrapped skip gives 4, then 0; one byte is read, then the last 5 are skipped, and
        // 10 is returned.
        long skipped = 0;
        while (skipped < nTbs) {
            long x = this.in.skip(nTbs - skipped);
            // When the wrapped stream skips nothing, one byte is read to move forward or detect
            // the end. The count returned at the end can be short.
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
