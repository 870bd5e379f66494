// Stand-in for an upload-progress library's listener (not served on Maven Central).
package a.b.a.a;

public class f {
    /** The whole body has been sent. */
    public void a() {
    }

    /** The upload starts; total is the body's length. */
    public void a(long total) {
    }

    /** Bytes went out: the count so far, the body's length, the fraction sent (0..1) and bytes a second. */
    public void a(long byteCount, long contentLength, float percent, float speed) {
    }
}
