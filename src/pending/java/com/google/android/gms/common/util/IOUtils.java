/*
 * Copies an InputStream to an OutputStream in fixed-size chunks, and reads a whole stream into a
 * byte array. It can close the streams afterward, with close errors swallowed. readStreamToBytes
 * goes through copy, which fixes the buffer at 1024 bytes, and on into copyWithBuffer.
 */
package com.google.android.gms.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public final class IOUtils {
    /**
     * Ignores null and drops any IOException from close, so it can run in a finally block without
     * replacing an exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    @Deprecated
    private static long copy(InputStream inputStream, OutputStream outputStream, boolean closeInputStream) throws IOException {
        return copyWithBuffer(inputStream, outputStream, closeInputStream, 1024);
    }

    @Deprecated
    public static long copyWithBuffer(InputStream inputStream, OutputStream outputStream, boolean closeStreams, int bufferSize) throws IOException {
        long j = 0;
        byte[] bArr = new byte[bufferSize];
        try {
            int read;
            while (true) {
                // The loop ends only when read returns -1, and j totals the bytes written.
                read = inputStream.read(bArr, 0, bufferSize);
                if (read == -1) {
                    return j;
                }
                j += (long) read;
                outputStream.write(bArr, 0, read);
            }
        } finally {
            // Because this runs in finally, both streams are closed even when read or write
            // throws; the exception still propagates to the caller.
            if (closeStreams) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

    @Deprecated
    public static byte[] readStreamToBytes(InputStream inputStream, boolean closeInputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // closeInputStream also closes the ByteArrayOutputStream, which does not affect
        // toByteArray.
        copy(inputStream, byteArrayOutputStream, closeInputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
