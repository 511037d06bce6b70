/*
 * Buffers written bytes in a deque and sends them to an upload-session URL as sequential PUT
 * requests. Each request carries a Content-Range giving its place in the file. Every write call
 * buffers first, then drains and uploads each chunk that is ready, so network calls happen inside
 * write. The declared total size decides when a final short chunk may be sent, and bytesWritten is
 * the offset shared by the range header and that check.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import android.annotation.SuppressLint;

import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import unnamed.Logs;

@SuppressLint("DefaultLocale")
public class OneDriveUploadStream extends OutputStream {
    /**
     * 320 KiB times 10, or 3,276,800 bytes per full chunk.
     */
    private static final int CHUNK_SIZE = 320 * 1024 * 10;

    /**
     * Replaced by a new PUT connection for each chunk.
     */
    private HttpURLConnection connection;
    private String uploadUrl;
    private String authToken;
    /**
     * Total byte count of the file, used in every Content-Range and to tell when the buffered
     * bytes are the final remainder.
     */
    private long totalSize;
    private long bytesWritten = 0;
    /**
     * FIFO of boxed bytes waiting to be sent; drainChunk removes from the front in write order.
     */
    private Deque<Byte> pendingBytes;

    public OneDriveUploadStream(String uploadUrl, String authToken, long size) {
        this.uploadUrl = uploadUrl;
        this.authToken = authToken;
        totalSize = size;
        pendingBytes = new ArrayDeque<>();
    }

    @Override
    public void write(int oneByte) throws IOException {
        // Routes a single byte through the array path, so it is buffered and may trigger an upload
        // like any other write.
        write(new byte[]{(byte) oneByte}, 0, 1);
    }

    private void bufferBytes(byte[] bytes, int offset, int count) {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (offset < 0 || offset > bytes.length || count < 0 || offset + count > bytes.length || offset + count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            pendingBytes.add(bytes[offset + i]);
        }
    }

    /**
     * Returns an empty array when nothing may be sent yet. Example with totalSize 5,000,000: the
     * first chunk goes once 3,276,800 bytes are buffered; the remaining 1,723,200 go only once the
     * buffer holds exactly totalSize minus bytesWritten. With nothing left to send, the buffer
     * size of 0 equals the remaining 0, and the result also has length 0.
     */
    private byte[] drainChunk() {
        int bufferSize = pendingBytes.size();
        int chunkSize;

        if (bufferSize >= CHUNK_SIZE) {
            chunkSize = CHUNK_SIZE;
        } else {
            chunkSize = bufferSize;
        }

        // Only send full chunks, or the remainder once the whole rest of the file is buffered
        if (bufferSize < CHUNK_SIZE &&
                bufferSize != (int) (totalSize - bytesWritten)) {
            return new byte[0];
        }

        byte[] chunk = new byte[chunkSize];
        int index = 0;

        while (index < chunkSize) {
            chunk[index++] = pendingBytes.remove();
        }

        return chunk;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        // OutputStream.write(byte[]) delegates to write(bytes, 0, bytes.length), so this takes the
        // buffering path below.
        super.write(bytes);
    }

    /**
     * Sends every chunk that is ready after buffering.
     */
    @Override
    public void write(byte[] bytes, int offset, int count) throws IOException {
        bufferBytes(bytes, offset, count);

        byte[] chunk = drainChunk();
        while (chunk.length > 0) {
            uploadChunk(chunk);
            chunk = drainChunk();
        }
    }

    private void uploadChunk(byte[] chunk) throws IOException {
        // A new connection per chunk; readJsonResponse disconnects it after the reply.
        connection = OneDriveApi.putConnection(new URL(uploadUrl));
        OneDriveApi.addRequestHeaders(connection, authToken);

        int chunkSize = chunk.length;
        // For the first full chunk of a 5,000,000-byte file this gives "bytes 0-3276799/5000000".
        String range = String.format("bytes %d-%d/%d", bytesWritten, bytesWritten - 1 + chunkSize, totalSize);
        connection.setRequestProperty("Content-Length", String.valueOf(chunk.length));
        connection.setRequestProperty("Content-Range", range);
        connection.setDoOutput(true);

        OutputStream o = connection.getOutputStream();
        long start = System.currentTimeMillis();
        o.write(chunk, 0, chunkSize);
        long duration = (System.currentTimeMillis() - start);
        // A duration of 0 is raised to 1 ms to avoid division by zero; for example, 3,276,800
        // bytes in 800 ms logs 4,096,000 b/s.
        duration = duration == 0 ? 1 : duration;
        long speed = (1000L * chunkSize) / duration;
        Logs.verbose(this, String.format("Uploading %d bytes took %d ms (%d b/s)", chunkSize, duration, speed));
        try {
            String uploadResponse = OneDriveApi.readJsonResponse(connection);
            Logs.verbose(this, "uploadResponse: ", uploadResponse);
        } catch (AuthRequiredException authRequired) {
            Logs.error(this, authRequired);
            // OutputStream write methods may only throw IOException, so the auth failure is
            // wrapped.
            throw new IOException(authRequired);
        }

        // Advanced only after the response is read, so the next chunk's range starts right after
        // this one.
        bytesWritten += chunkSize;
    }
}
