/*
 * Wraps another RequestBody, forwarding its content type and length, and counts bytes as the body
 * is written so that each write's byte count reaches a ProgressListener. writeTo routes the
 * delegate's output through a buffered CountingSink placed in front of the real sink.
 */
package app.http3;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 支持上传进度的请求体
 */
public class ProgressRequestBody extends RequestBody {

    public RequestBody delegate;
    /**
     * Must be non-null, because CountingSink calls it on every write without a check.
     */
    public ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    public static ProgressListener getListener(ProgressRequestBody progressRequestBody) {
        return progressRequestBody.listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // A length of -1 tells OkHttp the length is unknown.
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        delegate.writeTo(countingSink);
        // Flushing pushes the last buffered bytes through CountingSink before returning; without
        // it they would neither reach the real sink nor be reported.
        countingSink.flush();
    }

    /**
     * 监听上传的回调
     */
    public interface ProgressListener {
        void onBytesWritten(long bytesWritten);
    }

    public final class CountingSink extends ForwardingSink {

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            listener.onBytesWritten(byteCount);
        }

    }

}
