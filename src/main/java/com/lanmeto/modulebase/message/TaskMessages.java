/*
 * Defines the int codes and holder classes for download, upload and photo-backup messages.
 * TaskCodes and ResultCodes hold only constants and are inherited, so names like
 * DownloadCommand.TASK_ADDED and TaskEvent.CODE_MINUS_ONE resolve through the subclass. Every
 * holder keeps its code in its own public int type and its data in public fields, which a
 * constructor fills only in part. The same name can carry different numbers in different classes,
 * so a type must be compared with the constants of the class it came from.
 */
package com.lanmeto.modulebase.message;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.bean.transport.DownloadTaskData;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * TaskEvent carries commands to TransportService. DownloadCommand and UploadCommand report changes
 * to download and upload tasks, and UploadEvent reports photo backup progress.
 */
public interface TaskMessages {

    /**
     * Inherited by DownloadCommand and UploadCommand, whose type field takes these codes.
     */
    class TaskCodes {
        /**
         * Posted after TASK_UPDATED when a download fails for want of a usable network and is set
         * to wait; the screen that opens the file shows the error and closes.
         */
        public static final int TASK_WAITING_FOR_NETWORK = -1;
        public static final int TASK_ADDED = 100;
        public static final int TASK_STARTED = 101;
        public static final int TASK_REMOVED = 102;
        public static final int TASKS_REMOVED = 103;
        public static final int TASKS_CLEARED = 104;
        public static final int TASK_UPDATED = 105;
        public static final int TASK_FINISHED = 106;
        public static final int ALL_TASKS_FINISHED = 107;
        public static final int TASK_FAILED = 108;
        /**
         * 100 to 108 concern tasks in the queue, 201 to 204 the list of finished items.
         */
        public static final int FINISHED_ITEM_UPDATED = 201;
        public static final int FINISHED_ITEM_REMOVED = 202;
        public static final int FINISHED_ITEMS_REMOVED = 203;
        public static final int FINISHED_ITEMS_CLEARED = 204;
    }

    /**
     * Inherited by TaskEvent and UploadEvent; -1 here has the same value as
     * TaskCodes.TASK_WAITING_FOR_NETWORK, so a bare -1 cannot tell the two apart.
     */
    class ResultCodes {
        public static final int CODE_MINUS_ONE = -1;
        public static final int CODE_MINUS_TWO = -2;
    }

    /**
     * 100 to 110 address the download queue, 300 to 309 the upload queue and 400 to 403 the photo
     * backup.
     */
    class TaskEvent extends ResultCodes {

        public static final int ADD_DOWNLOAD = 100;
        public static final int ADD_DOWNLOADS = 101;
        public static final int CANCEL_DOWNLOAD = 102;
        public static final int CANCEL_DOWNLOADS = 103;
        public static final int PAUSE_DOWNLOAD = 104;
        public static final int RESUME_DOWNLOAD = 105;
        public static final int PAUSE_ALL_DOWNLOADS = 106;
        public static final int RESUME_ALL_DOWNLOADS = 107;
        public static final int RENAME_DOWNLOAD = 108;
        public static final int CLEAR_DOWNLOADS = 109;
        public static final int TOGGLE_DOWNLOAD = 110;

        public static final int ADD_UPLOAD = 300;
        public static final int ADD_UPLOADS = 301;
        public static final int CANCEL_UPLOAD = 302;
        public static final int CANCEL_UPLOADS = 303;
        public static final int PAUSE_UPLOAD = 304;
        public static final int RESUME_UPLOAD = 305;
        public static final int PAUSE_ALL_UPLOADS = 306;
        public static final int RESUME_ALL_UPLOADS = 307;
        public static final int CLEAR_UPLOADS = 308;
        public static final int TOGGLE_UPLOAD = 309;

        public static final int START_BACKUP = 400;
        public static final int SWITCH_BACKUP_USER = 401;
        public static final int TOGGLE_BACKUP = 402;
        public static final int STOP_BACKUP = 403;

        /**
         * The constructor sets only type; the other public fields are assigned afterwards as a
         * command needs and otherwise stay null or false.
         */
        public int type;
        public List<ANObjectItem> items;
        public ANObjectItem item;
        public boolean enabled;
        public boolean flag;
        public String text;
        public List<DownloadTaskData> downloadTasks;
        public List<UploadTaskData> uploadTasks;
        public UploadTaskData uploadTask;
        public TaskEvent(int type) {
            this.type = type;
        }
    }

    class DownloadCommand extends TaskCodes {
        public int type;
        public DownloadTaskData task;
        /**
         * tasks is an ArrayList of task data and items a List of documents; their erased parameter
         * types differ, so both constructors coexist, but a bare null second argument matches
         * several overloads and does not compile.
         */
        public ArrayList<DownloadTaskData> tasks;
        public ANObjectItem item;
        public List<ANObjectItem> items;
        public DownloadCommand(int type) {
            this.type = type;
        }
        public DownloadCommand(int type, DownloadTaskData task) {
            this.type = type;
            this.task = task;
        }
        public DownloadCommand(int type, ArrayList<DownloadTaskData> tasks) {
            this.type = type;
            this.tasks = tasks;
        }
        public DownloadCommand(int type, List<ANObjectItem> items) {
            this.type = type;
            this.items = items;
        }
        public DownloadCommand(int type, ANObjectItem item) {
            this.type = type;
            this.item = item;
        }
    }

    class UploadCommand extends TaskCodes {
        /**
         * The server gave the uploaded file another name; path carries the new name.
         */
        public static final int TASK_RENAMED = 1003;
        /**
         * Codes come from TaskCodes plus TASK_RENAMED; the constructor used decides which of item,
         * items, task, tasks and path are set.
         */
        public int type;
        public ANObjectItem item;
        public List<ANObjectItem> items;
        public UploadTaskData task;
        public ArrayList<UploadTaskData> tasks;
        public String path;
        public UploadCommand(int type) {
            this.type = type;
        }
        public UploadCommand(int type, ANObjectItem item) {
            this.type = type;
            this.item = item;
        }
        public UploadCommand(int type, List<ANObjectItem> items) {
            this.type = type;
            this.items = items;
        }
        public UploadCommand(int type, UploadTaskData task) {
            this.type = type;
            this.task = task;
        }
        public UploadCommand(int type, ArrayList<UploadTaskData> tasks) {
            this.type = type;
            this.tasks = tasks;
        }
        /**
         * The two three-argument forms differ only in the third type: a String path versus an
         * ANObjectItem item.
         */
        public UploadCommand(int type, UploadTaskData task, String path) {
            this.type = type;
            this.task = task;
            this.path = path;
        }
        public UploadCommand(int type, UploadTaskData task, ANObjectItem item) {
            this.type = type;
            this.task = task;
            this.item = item;
        }
    }

    class UploadEvent extends ResultCodes {
        /**
         * These numbers differ from TaskCodes: TASK_REMOVED is 101 here but 102 there, and 101
         * there is TASK_STARTED.
         */
        public static final int TASK_REMOVED = 101;
        public static final int TASK_UPDATED = 102;
        public static final int BACKUP_FINISHED = 103;
        /**
         * Same value as UploadCommand.TASK_RENAMED.
         */
        public static final int TASK_RENAMED = 1003;
        public int type;
        public UploadTaskData task;
        /**
         * Set only by the (type, task, progress) constructor; otherwise 0.
         */
        public int progress;
        /**
         * Set only by the (type, task, message) constructor; otherwise null, as is task with the
         * one-argument form.
         */
        public String message;
        public UploadEvent(int type) {
            this.type = type;
        }
        public UploadEvent(int type, UploadTaskData task, int progress) {
            this.type = type;
            this.task = task;
            this.progress = progress;
        }
        public UploadEvent(int type, UploadTaskData task, String message) {
            this.type = type;
            this.task = task;
            this.message = message;
        }
    }

}
