/*
 * Resumes the file queue after the same-name popup: choice 1 drops the clashing file, isTip stores
 * the choice as the file policy, and moveFileItems sends the queue head again with that choice.
 */
package com.lanmeto.anyshare.zfive.file.logic;

class FileReplaceChoice implements FilePresenter.StateListener {

    final FileMoveCallback callback;

    FileReplaceChoice(FileMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChanged(boolean isTip, int choice) {
        if (choice == 1) {
            this.callback.files.remove(this.callback.file);
        }

        if (isTip) {
            this.callback.controller.fileConflictPolicy = choice;
        }

        this.callback.controller.moveFileItems(this.callback.items, this.callback.files, choice, this.callback.target);
    }
}
