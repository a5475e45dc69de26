package com.lanmeto.modulebase.message;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.bean.transport.DownloadTaskData;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;

import java.util.ArrayList;
import java.util.List;

/**
 * The code and event classes inherit their constants through extends, so DownloadCommand.CODE_100
 * or TaskEvent.CODE_MINUS_ONE resolve.
 */
public interface TaskMessages {

    class TaskCodes {
        /**
         * Same value as ResultCodes.CODE_MINUS_ONE, but the two sit in separate hierarchies.
         */
        public static final int CODE_NONE = -1;
        public static final int CODE_100 = 100;
        public static final int CODE_101 = 101;
        public static final int CODE_102 = 102;
        public static final int CODE_103 = 103;
        public static final int CODE_104 = 104;
        public static final int CODE_105 = 105;
        public static final int CODE_106 = 106;
        public static final int CODE_107 = 107;
        public static final int CODE_108 = 108;
        /**
         * Codes form two ranges, 100 to 108 and 201 to 204, with nothing between.
         */
        public static final int CODE_201 = 201;
        public static final int CODE_202 = 202;
        public static final int CODE_203 = 203;
        public static final int CODE_204 = 204;
    }

    class ResultCodes {
        public static final int CODE_MINUS_ONE = -1;
        public static final int CODE_MINUS_TWO = -2;
    }

    /**
     * EVENT_100 to EVENT_108 share numbers with TaskCodes, so the class, not the value, identifies
     * the message.
     */
    class TaskEvent extends ResultCodes {

        public static final int EVENT_100 = 100;
        public static final int EVENT_101 = 101;
        public static final int EVENT_102 = 102;
        public static final int EVENT_103 = 103;
        public static final int EVENT_104 = 104;
        public static final int EVENT_105 = 105;
        public static final int EVENT_106 = 106;
        public static final int EVENT_107 = 107;
        public static final int EVENT_108 = 108;
        public static final int EVENT_109 = 109;
        public static final int EVENT_110 = 110;

        public static final int EVENT_300 = 300;
        public static final int EVENT_301 = 301;
        public static final int EVENT_302 = 302;
        public static final int EVENT_303 = 303;
        public static final int EVENT_304 = 304;
        public static final int EVENT_305 = 305;
        public static final int EVENT_306 = 306;
        public static final int EVENT_307 = 307;
        public static final int EVENT_308 = 308;
        public static final int EVENT_309 = 309;

        public static final int EVENT_400 = 400;
        public static final int EVENT_401 = 401;
        public static final int EVENT_402 = 402;
        public static final int EVENT_403 = 403;

        /**
         * Only type is set on construction. The lists and item start null and the booleans false
         * until the sender assigns them.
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
        /**
         * A bare null second argument matches the DownloadTaskData, ArrayList, List and
         * ANObjectItem overloads alike and does not compile without a cast.
         */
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
         * Adds 1003 to the inherited 100 to 204 codes. UploadEvent declares its own CODE_1003 with
         * the same value.
         */
        public static final int CODE_1003 = 1003;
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
        public UploadCommand(int type, UploadTaskData task, String path) {
            this.type = type;
            this.task = task;
            this.path = path;
        }
        /**
         * A bare null third argument is ambiguous with the String overload and needs a cast.
         */
        public UploadCommand(int type, UploadTaskData task, ANObjectItem item) {
            this.type = type;
            this.task = task;
            this.item = item;
        }
    }

    class UploadEvent extends ResultCodes {
        /**
         * These redeclare 101 to 103 independently of TaskCodes. UploadEvent also inherits -1 and
         * -2 from ResultCodes.
         */
        public static final int CODE_101 = 101;
        public static final int CODE_102 = 102;
        public static final int CODE_103 = 103;
        public static final int CODE_1003 = 1003;
        public int type;
        public UploadTaskData task;
        /**
         * Stays 0 unless the progress constructor is used.
         */
        public int progress;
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
