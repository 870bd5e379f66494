/*
 * Gives each file browser row one of two kinds, folder or file, and each kind carries a drawable
 * and a string resource for the row.
 */
package com.drarivio.ebookconverter.utils;

import com.drarivio.djvutopdfconverter.R;

import java.io.File;

/**
 * Icon and description of a file browser row.
 */
public class FileTypes {

    public enum FileType {
        DIRECTORY(R.drawable.ic_folder, R.string.file_type_folder),
        FILE(R.drawable.ic_file, R.string.file_type_file);

        private final int iconResource;
        private final int descriptionResource;

        FileType(int iconResource, int descriptionResource) {
            this.iconResource = iconResource;
            this.descriptionResource = descriptionResource;
        }

        public int getIconResource() {
            return iconResource;
        }

        public int getDescriptionResource() {
            return descriptionResource;
        }
    }

    /**
     * Anything that is not a directory counts as FILE, including a path that does not exist,
     * because isDirectory then returns false.
     */
    public static FileType getFileType(File file) {
        return file.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
    }
}
