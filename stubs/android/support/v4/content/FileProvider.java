// Stand-in for the support library's FileProvider (not served on Maven Central): builds the content URI of a file.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Puts the absolute path in the URI and never throws, while the library maps paths through
        // its configured roots and throws outside them.
        return new Uri.Builder().scheme("content").authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
