package com.lanmeto.anyshare.download.batch;

/**
 * Loads the file list. loadFolder lists one folder from the server; loadEntryDocs loads the entry
 * documents and rebuilds the folder tree from them, then opens targetId.
 */
public interface ErrorDialogListener{
    void loadFolder(String docId, String sortOrder, String sortField);
    void loadEntryDocs(String docId, String targetId, String sortOrder, String sortField);
}
