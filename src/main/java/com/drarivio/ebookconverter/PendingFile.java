package com.drarivio.ebookconverter;

/**
 * A file waiting in ConvertIntentService for the next pass: its path and the output format.
 */
public class PendingFile {
    /**
     * A plain holder; both fields start null until assigned.
     */
    public String path;
    public String format;
}
