/*
 * Holds one entry of the converter: a source given as a content URI or a filesystem path, plus the
 * options, progress counters and outcome that other classes write through its setters as the entry
 * moves through ConvertState. The String constructor measures and names the source. It uses the
 * static context for content URIs, so that context must be set before that constructor,
 * copyToCache, getDisplayName or getCoverFile run. The adapters and ResultFragment read these
 * fields back to draw rows, choose result messages and decide whether to open or download the
 * output. copyToCache and getCoverFile turn a content URI into a readable temp file in the app
 * cache.
 */
package com.drarivio.ebookconverter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertFile {
    /**
     * Shared by all instances; the constructor and helpers reach the content resolver and cache
     * dir through it, so it must be assigned before any content URI is handled.
     */
    public static Context context;
    public String subtitle;
    public String title;
    public File file;
    int attempts = 0;
    private FileDescriptor fileDescriptor;
    private Uri uri = null;
    private long fileSize;
    private String outputFormat;
    private String outputPath;
    /**
     * Set only by markFileNotFound; ResultListAdapter shows the file-not-found message for an
     * ended entry that carries it.
     */
    private boolean notFound = false;
    private int downloadedBytes;
    private int downloadProgress;
    /**
     * Read by ResultFragment: when this is set and the output file is missing, a click queues a
     * system download instead of opening the result.
     */
    private boolean downloadRequested;
    private String downloadUrl;
    private boolean downloading;
    private String name;
    /**
     * Starts as add, or as file_not_read when the source measures zero bytes or cannot be opened;
     * it changes later only through setState.
     */
    private ConvertState state;
    private long downloadSize;
    /**
     * True on construction; once disableRetry clears it, a failed ended entry is shown with the
     * no-connection message instead of the generic conversion error.
     */
    private boolean retryable;
    /**
     * Raw status text from setError; ResultListAdapter maps a fixed set of these strings to
     * localized messages and skips any beginning with "android".
     */
    private String error;

    String getStep() {
        return step;
    }

    private String step;
    private String pageRange = "";
    private boolean pageRangeEnabled = false;
    private boolean succeeded;
    private String author = "";
    private String bookTitle = "";
    private int uploadProgress;
    private String targetFormat = "";
    /**
     * Mirrors the row checkbox in FileListAdapter; both constructors clear it.
     */
    private boolean checked;
    private boolean coverEnabled=false;
    private boolean directory;

    /**
     * Builds a placeholder with an empty path that counts as a directory; FileListAdapter draws
     * such entries from title and subtitle and, on a click, falls back to the public file field
     * because the path is empty.
     */
    public ConvertFile() {
        path = "";
        directory = true;
        attempts = 0;
        state = ConvertState.add;
        succeeded = false;
        checked = false;
        retryable = true;
    }

    public String getTargetFormat() {
        return targetFormat;
    }

    /**
     * A path starting with "content" is treated as a URI: it is opened read-only, measured and
     * named from the provider, and a zero size or an IOException marks the entry file_not_read.
     * Any other path goes through File, where a directory skips the size check and a zero-length
     * file is marked file_not_read.
     */
    public ConvertFile(String dir) {
        // Field initializers run before this body, so the empty default of path declared further
        // down does not overwrite this value.
        path = dir;
        attempts = 0;
        state = ConvertState.add;
        if (dir.startsWith("content")) {
            uri = Uri.parse(dir);
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                fileDescriptor = pfd.getFileDescriptor();
                if (!fileDescriptor.valid()) Log.e("Model", "Not valid fd");
                fileSize = sizeOf(fileDescriptor);
                // sizeOf returns 0 both for an empty source and when the channel size cannot be
                // read, so both cases land in file_not_read.
                if (fileSize == 0) {
                    state = ConvertState.file_not_read;
                }
                name = getDisplayName(uri);
                pfd.close();
            } catch (IOException e) {
                e.printStackTrace();
                state = ConvertState.file_not_read;
            }
        } else {
            File f = new File(dir);
            if (f.isDirectory()) {
                directory = true;
            } else {
                directory = false;
                fileSize = f.length();
                if (fileSize == 0) {
                    state = ConvertState.file_not_read;
                }
            }
            name = f.getName();
        }
        succeeded = false;
        checked = false;
        retryable = true;
    }

    /**
     * Empty for the placeholder built by the no-argument constructor, in which case
     * FileListAdapter uses the file field; a value of ".." makes a click in that adapter go back
     * one directory.
     */
    String path = "";

    /**
     * Copies content into a new "converter" temp file in the cache dir; with clearCache set,
     * earlier "converter" files are deleted first. Returns null when the temp file cannot be
     * created, the content cannot be opened or it cannot be read to its end.
     */
    public static File copyToCache(String contentFile, FileDescriptor fd, boolean clearCache) {
        File dest = context.getCacheDir();
        File f = null;
        try {
            if (clearCache) {
                // Only names beginning with "converter", the prefix passed to createTempFile
                // below, are removed, so other cache files survive.
                for (File child : dest.listFiles()) {
                    Log.e("Model", "cache " + child.getName());
                    if (child.getName().startsWith("converter"))
                        child.delete();
                }
            }

            InputStream is = context.getContentResolver().openInputStream(Uri.parse(contentFile));
            DataInputStream inputStream = new DataInputStream(is);
            try {
                f = File.createTempFile("converter", null, context.getCacheDir());
            } catch (IOException err) {
                err.printStackTrace();
            }
            if (f != null) {
                FileOutputStream fos = new FileOutputStream(f);

                int read = 0;
                int full = 0;
                byte[] bytes = new byte[1024];
                try {
                    // read returns -1 at end of stream, which ends the loop; a 5000-byte source is
                    // written as four 1024-byte chunks followed by one of 904.
                    while ((read = inputStream.read(bytes)) > 0) {
                        fos.write(bytes, 0, read);
                        full += read;
                    }
                    fos.flush();

                    Log.e("Model", "Length write file:" + Integer.toString(full) + ", filesize = " + Long.toString(f.length()));
                } catch (IOException err) {
                    Log.e("Model", "Error while creating file " + err.getMessage());
                    // On a read or write failure the result is discarded; the partly written temp
                    // file stays in the cache until a later call with clearCache removes it.
                    f = null;
                }
                fos.close();
            }
            inputStream.close();
            return f;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    int getDownloadedBytes() {
        return downloadedBytes;
    }

    int getDownloadProgress() {
        return downloadProgress;
    }

    boolean isDownloadRequested() {
        return downloadRequested;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    boolean isDownloading() {
        return downloading;
    }

    boolean isFileNotFound() {
        return notFound;
    }

    void markFileNotFound() {
        notFound = true;
    }

    /**
     * Reads the size through the descriptor's channel rather than a path, so it also works for
     * content URIs; an IOException is reported as 0, which callers treat as unreadable.
     */
    public long sizeOf(FileDescriptor fd) {
        FileInputStream fis = new FileInputStream(fd);
        try {
            return fis.getChannel().size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * For content URIs, asks the provider for its DISPLAY_NAME column. When that yields nothing,
     * or the scheme is another one, the last segment of the URI path is used: "/docs/book.djvu"
     * becomes "book.djvu", and a path without "/" is returned whole.
     */
    public String getDisplayName(Uri uri) {
        final String scheme = uri.getScheme();
        String displayName = null;

        if (scheme.equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // The display name is provider-specific and might not be the file name.
                    int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    displayName = cursor.getString(displayNameIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getPath();
            int cut = displayName.lastIndexOf('/');
            if (cut != -1) {
                displayName = displayName.substring(cut + 1);
            }
        }
        return displayName;
    }

    void setUploadProgress(int value) {
        uploadProgress = value;
    }

    void setDownloadSize(long value) {
        downloadSize = value;
    }

    void setState(ConvertState s) {
        state = s;
    }

    /**
     * States that ResultListAdapter reads to pick each row's text and progress bar; add and
     * file_not_read are the only ones the constructors assign.
     */
    enum ConvertState {
        add, run, upload, convert, download, end, file_not_read, file_oversize,
    }

    public void setCoverSource(String coverSource) {
        this.coverSource = coverSource;
    }

    public void setCoverEnabled(boolean b) {
        coverEnabled=b;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    void setDownloadedBytes(int value) {
        downloadedBytes = value;
    }

    void setOutputPath(String value) {
        outputPath = value;
    }

    public void setHeuristics(boolean b) {
        heuristics = b;
    }

    void setDownloadProgress(int value) {
        downloadProgress = value;
    }

    void setOutputFormat(String value) {
        outputFormat = value;
    }

    public void setRemoveFirstImage(boolean b) {
        removeFirstImage = b;
    }

    public boolean isCoverEnabled() {
        return coverEnabled;
    }

    /**
     * Returns null for an empty source, an invalid or zero-size content descriptor, a content URI
     * that cannot be opened, a directory or a zero-length file. Content covers are copied to the
     * cache without clearing earlier temp files, while plain paths are returned as the File
     * itself.
     */
    public File getCoverFile() {
        if (coverSource.length()<=0)
            return null;
        File coverFile;
        if (coverSource.startsWith("content")) {
            Uri coverUri = Uri.parse(coverSource);
            ParcelFileDescriptor cpfd = null;
            try {
                cpfd = context.getContentResolver().openFileDescriptor(coverUri, "r");
                FileDescriptor cfd = cpfd.getFileDescriptor();
                if (!cfd.valid()) {
                    Log.e("Model", "Not valid fd cover");
                    return null;
                }
                if (sizeOf(cfd) == 0) return null;
                coverFile = copyToCache(coverSource, cfd, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (cpfd != null) cpfd.close();
                } catch (IOException ignored) {
                }
            }

        } else {
            coverFile = new File(coverSource);
            if (coverFile.isDirectory())
                return null;
            else if (coverFile.length() == 0)
                return null;
        }
        return coverFile;
    }

    void setError(String readLine) {
        error = readLine;
    }

    /**
     * Empty means no cover; getCoverFile checks for that before any lookup.
     */
    private String coverSource = "";

    void setChecked(boolean checked) {
        this.checked = checked;
    }

    void setStep(String value) {
        step = value;
    }

    void setSucceeded(boolean b) {
        succeeded = b;
    }

    private boolean heuristics = false;

    private boolean removeFirstImage = false;

    public boolean isHeuristics() {
        return heuristics;
    }


    void setPageRange(String value) {
        pageRange = value;
    }

    void setPageRangeEnabled(boolean b) {
        pageRangeEnabled = b;
    }

    public boolean isRemoveFirstImage() {
        return removeFirstImage;
    }

    String getPath() {
        return path;
    }

    void setAuthor(String s) {
        author = s;
    }

    void setDownloadRequested(boolean b) {
        downloadRequested = b;
    }

    public String getName() {
        return name;
    }

    void setBookTitle(String s) {
        bookTitle = s;
    }

    void setDownloading(boolean b) {
        downloading = b;
    }

    void setDownloadUrl(String value) {
        downloadUrl = value;
    }

    boolean isChecked() {
        return checked;
    }

    public void setTargetFormat(String value) {
        targetFormat = value;
    }

    boolean isDirectory() {
        return directory;
    }

    String getOutputPath() {
        return outputPath;
    }

    String getFileName() {
        // Takes the part after the last "/": "/sdcard/out/book.pdf" gives "book.pdf". With no
        // slash, lastIndexOf returns -1, so the start index becomes 0 and the whole path is
        // returned.
        return outputPath.substring(outputPath.lastIndexOf("/") + 1);
    }

    boolean isSucceeded() {
        return succeeded;
    }

    ConvertState getState() {
        return state;
    }

    String getOutputFormat() {
        return outputFormat;
    }

    long getFileSize() {
        return fileSize;
    }

    long getDownloadSize() {
        return downloadSize;
    }

    boolean isRetryable() {
        return retryable;
    }

    void disableRetry() {
        retryable = false;
    }

    String getError() {
        return error;
    }

    String getPageRange() {
        return pageRange;
    }

    boolean isPageRangeEnabled() {
        return pageRangeEnabled;
    }

    String getAuthor() {
        return author;
    }

    String getBookTitle() {
        return bookTitle;
    }

    int getUploadProgress() {
        return uploadProgress;
    }
}
