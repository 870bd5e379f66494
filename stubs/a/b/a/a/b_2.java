// Stand-in for an upload-progress library (not served on Maven Central): a RequestBody that counts the bytes it writes.
package a.b.a.a;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class b_2 {
    public static RequestBody a(final RequestBody body, final f listener) {
        return new RequestBody() {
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
                final long total = contentLength();
                final long start = System.nanoTime();
                listener.a(total);
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        float seconds = Math.max((System.nanoTime() - start) / 1e9f, 1e-3f);
                        listener.a(written, total, total > 0 ? (float) written / total : 0f, written / seconds);
                    }
                });
                body.writeTo(counting);
                counting.flush();
                listener.a();
            }
        };
    }
}
