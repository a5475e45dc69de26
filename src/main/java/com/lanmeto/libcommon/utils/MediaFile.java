package com.lanmeto.libcommon.utils;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * A file on shared storage whose media-store entry is kept in step with the file itself.
 */
public class MediaFile {
    private final ContentResolver contentResolver;
    private final File file;

    public MediaFile(ContentResolver contentResolver, File file) {
        this.contentResolver = contentResolver;
        this.file = file;
    }

    /**
     * Deletes the file and its media-store entry; a missing file counts as deleted.
     */
    public boolean delete() throws IOException {
        if (!file.exists()) {
            return true;
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        return true;
    }

    public boolean mkdir() throws IOException {
        if (!file.isDirectory() && !file.mkdirs()) {
            throw new IOException("cannot create " + file);
        }
        return true;
    }
}
