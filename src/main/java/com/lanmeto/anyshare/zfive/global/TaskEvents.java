/*
 * Defines event objects that carry upload, download and task-state changes between components,
 * along with the int constants that say which change each object describes. Each event class
 * exposes public mutable fields and constructors that only assign them, so a receiver reads type
 * and then the fields that the chosen constructor set; unset references stay null and unset ints
 * stay 0. The upload, download and task-state classes extend EventCodes, which makes FAILED (-1)
 * and CANCELED (-2) reachable through each of them. The same number means different things in
 * different classes, so a receiver must check the event's class before it interprets type.
 */
package com.lanmeto.anyshare.zfive.global;

import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

public interface TaskEvents {

    class StatusEvent {
        /**
         * The values 10 to 14 each name an action, and flag carries whether that action is on, for
         * example new StatusEvent(MOVE_ENABLED, false).
         */
        public static final int DOWNLOAD_ENABLED = 10;
        public static final int DELETE_ENABLED = 11;
        public static final int MOVE_ENABLED = 12;
        public static final int COPY_ENABLED = 13;
        public static final int MORE_ENABLED = 14;
        public int state;
        public boolean flag;

        public StatusEvent(int state, boolean flag) {
            this.state = state;
            this.flag = flag;
        }
    }

    class EventCodes {
        /**
         * These are negative, so they never collide with the positive type constants of the
         * subclasses.
         */
        public static final int FAILED = -1;
        public static final int CANCELED = -2;
    }

    class UploadErrorEvent extends EventCodes {
        /**
         * Shares 999 and 1000 with DownloadEvent, but from 1001 on the numbers differ in meaning:
         * 1004 is TASK_FINISHED here and RECENT_LIST_CHANGED there.
         */
        public static final int TASKS_RESTORED = 999;
        public static final int TASKS_CHANGED = 1000;
        public static final int EVENT_1001 = 1001;
        public static final int EVENT_1002 = 1002;
        public static final int EVENT_1003 = 1003;
        public static final int TASK_FINISHED = 1004;
        public static final int TASK_FAILED = 1005;
        public static final int TASK_RENAMED = 1006;
        public static final int RECENT_LIST_CHANGED = 1007;
        public int type;
        public Five_UploadTaskData uploadTask;
        public Five_ANObjectItem item;
        public String message;

        /**
         * Each overload sets type plus at most two payload fields; any field that is not passed
         * stays null.
         */
        public UploadErrorEvent(int type) {
            this.type = type;
        }

        public UploadErrorEvent(int type, Five_UploadTaskData task) {
            this.type = type;
            uploadTask = task;
        }

        public UploadErrorEvent(int type, Five_UploadTaskData task, String message) {
            this.type = type;
            uploadTask = task;
            this.message = message;
        }

        public UploadErrorEvent(int type, Five_UploadTaskData task, Five_ANObjectItem item) {
            this.type = type;
            uploadTask = task;
            this.item = item;
        }
    }

    class UploadEvent extends EventCodes {
        /**
         * Numbered 1999 to 2007, so none of its values overlaps those of UploadErrorEvent.
         */
        public static final int EVENT_1999 = 1999;
        public static final int TASK_CHANGED = 2000;
        public static final int EVENT_2001 = 2001;
        public static final int EVENT_2002 = 2002;
        public static final int EVENT_2003 = 2003;
        public static final int TASK_ENDED = 2004;
        public static final int EVENT_2005 = 2005;
        public static final int EVENT_2006 = 2006;
        public static final int EVENT_2007 = 2007;
        public int type;
        public Five_UploadTaskData uploadTask;
        public Five_ANObjectItem item;
        public String message;

        public UploadEvent(int type) {
            this.type = type;
        }

        public UploadEvent(int type, Five_UploadTaskData task) {
            this.type = type;
            uploadTask = task;
        }

        public UploadEvent(int type, Five_UploadTaskData task, String message) {
            this.type = type;
            uploadTask = task;
            this.message = message;
        }

        public UploadEvent(int type, Five_UploadTaskData task, Five_ANObjectItem item) {
            this.type = type;
            uploadTask = task;
            this.item = item;
        }
    }

    class TaskStateEvent extends EventCodes {
        /**
         * Uses the values 5 to 11; value stays 0 unless the two-argument constructor is used.
         */
        public static final int SHOW_TRANSPORT_DOT = 5;
        public static final int HIDE_TRANSPORT_DOT_ON_TAB = 6;
        public static final int HIDE_TRANSPORT_DOT = 7;
        public static final int CLEAR_ALL_CLICKED = 8;
        public static final int REFRESH_CLEAR_ALL_COUNT = 9;
        public static final int REFRESH_SELECT_ALL_LABEL = 10;
        public static final int UNREAD_COUNT_CHANGED = 11;
        public int type;
        public int value;

        public TaskStateEvent(int type) {
            this.type = type;
        }

        public TaskStateEvent(int type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * TASKS_RESTORED and TASKS_CHANGED hold the same numbers as in UploadErrorEvent; only
     * downloadTask carries a payload.
     */
    class DownloadEvent extends EventCodes {
        public static final int TASKS_RESTORED = 999;
        public static final int TASKS_CHANGED = 1000;
        public static final int TASK_PAUSED = 1001;
        public static final int TASK_FINISHED = 1002;
        public static final int ALL_FINISHED = 1003;
        public static final int RECENT_LIST_CHANGED = 1004;
        public static final int TASK_FAILED = 1005;
        public static final int TASK_CANCELED = 1006;
        public static final int EVENT_1007 = 1007;
        public static final int EVENT_1008 = 1008;
        public int type;
        public Five_DownloadTaskData downloadTask;

        public DownloadEvent(int type) {
            this.type = type;
        }

        public DownloadEvent(int type, Five_DownloadTaskData task) {
            this.type = type;
            downloadTask = task;
        }
    }

    class TaskEvent {
        /**
         * The values 0 to 12 overlap StatusEvent's 10 to 14; for example, 10 is ITEM_REMOVED here
         * and DOWNLOAD_ENABLED there.
         */
        public static final int DOWNLOAD_CLICKED = 0;
        public static final int DELETE_CLICKED = 1;
        public static final int MOVE_CLICKED = 2;
        public static final int COPY_CLICKED = 3;
        public static final int ITEM_ADDED = 4;
        public static final int DOWNLOAD_STATE_CHANGED = 5;
        public static final int TYPE_6 = 6;
        public static final int MOVE_TARGET_CHOSEN = 7;
        public static final int TARGET_PICK_CANCELED = 8;
        public static final int COPY_TARGET_CHOSEN = 9;
        public static final int ITEM_REMOVED = 10;
        public static final int CANCEL_PENDING_TRANSFERS = 11;
        public static final int MORE_CLICKED = 12;
        public int type;
        public Five_ANObjectItem item;
        public String message;
        public ArrayList<Five_ANObjectItem> itemList;
        public ArrayList<Five_ANObjectItem> chosenItems;
        public Five_ANObjectItem chosenItem;

        public TaskEvent(int type) {
            this.type = type;
        }

        public TaskEvent(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public TaskEvent(int type, Five_ANObjectItem item) {
            this.type = type;
            this.item = item;
        }

        /**
         * Stores the list reference itself in itemList, so later changes to the caller's list show
         * through the event.
         */
        public TaskEvent(int type, ArrayList<Five_ANObjectItem> list) {
            this.type = type;
            itemList = list;
        }

        /**
         * Maps its parameters onto differently named fields: targetFolder goes to item and
         * createdFolders goes to itemList, while chosenItem and chosenItems keep their names.
         */
        public TaskEvent(int type, Five_ANObjectItem targetFolder, ArrayList<Five_ANObjectItem> createdFolders, Five_ANObjectItem chosenItem, ArrayList<Five_ANObjectItem> chosenItems) {
            this.type = type;
            this.item = targetFolder;
            this.chosenItem = chosenItem;
            this.itemList = createdFolders;
            this.chosenItems = chosenItems;
        }
    }

}
