// Stand-in for the file picker library's media helper (not served on Maven Central): tells the media store of a new file.
package droidninja.filepicker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class b_2 {
    public static void a(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
