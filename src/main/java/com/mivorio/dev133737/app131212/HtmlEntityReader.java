/*
 * Character filter over a Reader that feeds each input character to a ParseState machine. The
 * machine holds possible entity text in entityBuffer and puts the characters it produces into
 * outputBuffer. read() hands out buffered output while in a flushing state. Otherwise it keeps
 * reading input until the state is neither flushing nor intermediate. The bulk read method fills
 * the array with repeated read() calls.
 */
package com.mivorio.dev133737.app131212;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class HtmlEntityReader extends FilterReader {

    private ParseState state = ParseState.NORMAL;
    private CharRingBuffer entityBuffer = new CharRingBuffer(32);
    private CharRingBuffer outputBuffer = new CharRingBuffer(32);

    public HtmlEntityReader(Reader in) {
        super(in);
    }

    @Override
    public final int read() throws IOException {
        int currRead;
        // Buffered output is handed out first; characters of an entity still being parsed are held back
        do {
            // A single '&' left in the buffer is not returned: the state moves to IN_AMP and the
            // '&' stays buffered while more input is read.
            if (this.state == ParseState.FLUSHING_WITHIN_AMP) {
                if (this.outputBuffer.size == 1) {
                    if (this.outputBuffer.peekFirst() != '&') {
                        return this.outputBuffer.removeFirst();
                    }
                    this.state = ParseState.IN_AMP;
                } else if (this.outputBuffer.size > 0) {
                    return this.outputBuffer.removeFirst();
                } else {
                    this.state = ParseState.NORMAL;
                }
            } else if (this.state == ParseState.FLUSHING) {
                if (this.outputBuffer.size > 0) {
                    return this.outputBuffer.removeFirst();
                } else {
                    this.state = ParseState.NORMAL;
                }
            }
            // One input character is consumed per pass through the loop.
            currRead = this.in.read();
            if (currRead != -1) {
                this.state = this.state.advance((char) currRead, this.entityBuffer, this.outputBuffer);
            } else {
                // At end of input, any pending entity text is flushed into outputBuffer. The state
                // then becomes FLUSHING if anything is buffered, so this and later calls drain it
                // before -1 is returned.
                if (this.state.hasPendingEntity()) {
                    ParseState.flush(this.outputBuffer);
                }
                this.state = this.outputBuffer.size > 0 ? ParseState.FLUSHING : ParseState.NORMAL;
            }
        } while (this.state == ParseState.FLUSHING || this.state == ParseState.FLUSHING_WITHIN_AMP
                || this.state.isIntermediate());
        // Reached only when the last step left a state that is neither flushing nor intermediate,
        // so the character just read, or -1, is returned as is.
        return currRead;
    }

    @Override
    public final int read(char[] outputBuffer, int offset, int count) throws IOException {
        int i;
        int value;
        for (i = offset; i < offset + count; i++) {
            value = read();
            // End of input stops the fill early, and the partial count is returned.
            if (value == -1) {
                break;
            }
            outputBuffer[i] = (char) value;
        }
        // -1 is returned whenever no character was stored, which includes a count of 0.
        value = i - offset > 0 ? i - offset : -1;
        return value;
    }

}
