/*
 * Resumes the folder queue after the same-name popup: choice 1 drops the clashing folder, isTip
 * stores the choice as the folder policy, and validateDirectoryMove sends the queue head with that
 * choice without a new lock check.
 */
package com.lanmeto.anyshare.zfive.file.logic;

class FolderMergeChoice implements FilePresenter.StateListener {

    final FolderMoveCallback callback;

    FolderMergeChoice(FolderMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChanged(boolean isTip, int choice) {
        if (choice == 1) {
            this.callback.dirs.remove(this.callback.dir);
        }

        if (isTip) {
            this.callback.controller.folderConflictPolicy = choice;
        }

        this.callback.controller.validateDirectoryMove(this.callback.items, this.callback.dirs, this.callback.files, choice, this.callback.target);
    }
}
