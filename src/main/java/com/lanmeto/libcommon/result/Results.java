/*
 * Small mutable holders that carry a boolean flag or update info between parts of the app. Classes
 * nested in an interface are implicitly public and static, so they are built as new
 * Results.ShowFlag(true) with no outer instance.
 */
package com.lanmeto.libcommon.result;

import com.lanmeto.libcommon.bean.login.VersionUpdateInfo;

public interface Results {

    class UpdateResult {
        public boolean hasUpdate;
        public VersionUpdateInfo updateInfo;

        /**
         * Nothing ties the two fields together; updateInfo is stored as given even when hasUpdate
         * is false or it is null.
         */
        public UpdateResult(boolean hasUpdate, VersionUpdateInfo updateInfo) {
            this.hasUpdate = hasUpdate;
            this.updateInfo = updateInfo;
        }
    }

    class ShowFlag {
        public boolean flag;

        public ShowFlag(boolean flag) {
            this.flag = flag;
        }
    }

    class TripleFlag {
        public boolean first;
        public boolean second;
        public boolean third;

        /**
         * The three flags are stored in argument order with no relation enforced between them.
         */
        public TripleFlag(boolean first, boolean second, boolean third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    class EnabledFlag {
        public boolean flag;

        public EnabledFlag(boolean flag) {
            this.flag = flag;
        }
    }

    class ValidFlag {
        public boolean flag;

        public ValidFlag(boolean flag) {
            this.flag = flag;
        }
    }
}
