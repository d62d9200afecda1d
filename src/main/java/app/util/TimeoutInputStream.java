/*
 * Buffers an input stream while enforcing an optional byte cap, an optional deadline and thread
 * interruption. Every read goes through read(byte[], int, int). That method returns end of stream
 * once the cap is used up or the thread has been interrupted. It throws SocketTimeoutException
 * once the time since startNanos exceeds the timeout set by setTimeout. readToByteBuffer drains
 * the stream through that method into a ByteBuffer.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import com.google.common.base.Preconditions;

public final class TimeoutInputStream extends BufferedInputStream {

    private int remainingBytes;
    private final int maxBytes;
    private final boolean limited;
    private boolean interrupted;
    private long startNanos;
    private long readTimeoutNanos = 0;	// default: not set

    private TimeoutInputStream(InputStream in, int bufferSize, int maxBytes) {
        super(in, bufferSize);
        Preconditions.checkArgument(maxBytes >= 0);
        this.maxBytes = maxBytes;
        remainingBytes = maxBytes;
        // A maxBytes value of 0 means there is no cap.
        limited = maxBytes != 0;
        startNanos = System.nanoTime();
    }

    public static TimeoutInputStream wrap(InputStream in, int bufferSize, int maxBytes) {
        // A stream that is already wrapped is returned as is, keeping its own buffer size, cap and
        // timeout.
        return in instanceof TimeoutInputStream ? (TimeoutInputStream)in : new TimeoutInputStream(in, bufferSize, maxBytes);
    }

    private boolean isTimedOut() {
        return readTimeoutNanos != 0 && (System.nanoTime() - startNanos) > readTimeoutNanos;
    }

    public ByteBuffer readToByteBuffer(int maxSize) throws IOException {
        Preconditions.checkArgument(maxSize >= 0, "maxSize must be 0 (unlimited) or larger");
        final boolean limited = maxSize > 0;
        // Reads in chunks of at most 32768 bytes, or maxSize if that is smaller. With maxSize 1000
        // the buffer holds 1000 bytes, and a first read of 1000 bytes writes exactly 1000 and
        // stops.
        int bufferSize = limited && maxSize < 32768 ? maxSize : 32768;

        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        while (true) {
            int numRead = read(buffer);
            if (numRead == -1) {
                break;
            }
            if (limited) {
                if (numRead >= maxSize) {
                    out.write(buffer, 0, maxSize);
                    break;
                }
                maxSize -= numRead;
            }
            out.write(buffer, 0, numRead);
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // After an interrupt, or once the cap is used up, every later read returns end of stream.
        if (interrupted || (limited && remainingBytes <= 0)) {
            return -1;
        }
        if (Thread.interrupted()) {	// clears interrupted state, which is why we use a sticky
            interrupted = true;
            return -1;
        }
        if (isTimedOut()) {
            throw new SocketTimeoutException("Read timeout");
        }
        if (limited && length > remainingBytes) {
            length = remainingBytes;
        }
        try {
            int numRead = super.read(buffer, offset, length);
            remainingBytes -= numRead;
            return numRead;
        } catch (SocketTimeoutException e) {
            // A socket timeout from the wrapped stream is reported as zero bytes read rather than
            // as an exception, so the caller can read again until the deadline check throws.
            return 0;
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        remainingBytes = maxBytes - markpos;
    }

    /**
     * @param startNanos start time in nanoseconds from which the timeout is measured.
     * @param timeoutMillis a value of 0 means no timeout (infinite).
     * @return this for method chaining
     */
    public TimeoutInputStream setTimeout(long startNanos, long timeoutMillis) {
        this.startNanos = startNanos;
        readTimeoutNanos = timeoutMillis * 1000 * 1000;
        return this;
    }
}
