/*
 * Wraps another OkHttp RequestBody, passing its content type and length through unchanged, and
 * counts bytes in writeTo through a forwarding sink placed between the wrapped body and the real
 * sink.
 */
package com.zoho.desk.asap.api.util;

import com.zoho.desk.asap.api.ZDPortalCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends the body it wraps and tells the upload callback, as the bytes go out, how much of the file
 * has been written, in percent.
 */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final RequestBody body;
    private final ZDPortalCallback.UploadAttachmentCallback callback;

    public ProgressRequestBody(File file, RequestBody body, ZDPortalCallback.UploadAttachmentCallback callback) {
        this.file = file;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The file length is the base for the percentage; max with 1 keeps an empty or missing
        // file (length 0) from dividing by zero.
        final long total = Math.max(1, file.length());
        // A new sink is built on each call, so its written count starts at zero each time OkHttp
        // writes the body.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Called once per write; the cap at 100 matters because the wrapped body may write
                // more bytes than the file holds, as when 1100 bytes over a 1000-byte file give
                // 110, reported as 100.
                callback.onProgressUpdate(Math.min(100f, written * 100f / total));
            }
        });
        body.writeTo(counting);
        // Flushes the counting buffer so the last bytes reach the real sink, and the final
        // progress update fires, before writeTo returns.
        counting.flush();
    }
}
