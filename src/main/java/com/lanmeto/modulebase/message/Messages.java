/*
 * Groups plain message holders, each pairing an int type with optional data. Whichever constructor
 * is used fills part of the data, and unset fields keep the Java defaults of null, 0 or false.
 * Nested classes of an interface are implicitly public and static, so they are built as new
 * Messages.ActionPayload(...) with no outer instance.
 */
package com.lanmeto.modulebase.message;

import android.view.View;
import android.widget.ImageView;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.util.ArrayList;

public interface Messages {

    class ToggleState {
        /**
         * Same value, 14, as ActionPayload.KIND_FOURTEEN.
         */
        public static final int TYPE_TOGGLE = 14;
        public int code;
        public boolean enabled;

        public ToggleState(int code, boolean enabled) {
            this.code = code;
            this.enabled = enabled;
        }
    }

    class ActionPayload {
        public static final int KIND_FOUR = 4;
        public static final int KIND_FIVE = 5;
        public static final int KIND_SIX = 6;
        public static final int KIND_SEVEN = 7;
        public static final int KIND_EIGHT = 8;
        public static final int KIND_NINE = 9;
        public static final int KIND_TEN = 10;
        public static final int KIND_ELEVEN = 11;
        public static final int KIND_TWELVE = 12;
        public static final int KIND_THIRTEEN = 13;
        public static final int KIND_FOURTEEN = 14;

        /**
         * Only the fields passed to the chosen constructor are set; for example, new
         * ActionPayload(KIND_FOUR, "x") leaves item, items, parentItem and parentItems null.
         */
        public int type;
        public String text;
        public ANObjectItem item;
        public ArrayList<ANObjectItem> items;
        public ANObjectItem parentItem;
        public ArrayList<ANObjectItem> parentItems;

        public ActionPayload(int type) {
            this.type = type;
        }

        public ActionPayload(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public ActionPayload(int type, ANObjectItem item) {
            this.type = type;
            this.item = item;
        }

        /**
         * A bare null second argument is ambiguous among the two-argument constructors, so callers
         * need a typed variable or a cast.
         */
        public ActionPayload(int type, ArrayList<ANObjectItem> items) {
            this.type = type;
            this.items = items;
        }

        public ActionPayload(int type, ANObjectItem item, ArrayList<ANObjectItem> items, ANObjectItem parentItem, ArrayList<ANObjectItem> parentItems) {
            this.type = type;
            this.item = item;
            this.items = items;
            this.parentItem = parentItem;
            this.parentItems = parentItems;
        }
    }

    class ActionParams {

        public static final int TYPE_OPEN = 100;
        public static final int TYPE_SHARE = 101;
        public static final int TYPE_DELETE = 102;
        public static final int TYPE_RENAME = 103;
        public static final int TYPE_MOVE = 104;

        public int type;
        /**
         * Stays 0 unless the (type, extra) constructor is used.
         */
        public int extra;
        public ImageView image;
        public View view;

        public ActionParams(int type) {
            this.type = type;
        }

        public ActionParams(int type, int extra) {
            this.type = type;
            this.extra = extra;
        }

        public ActionParams(int type, ImageView image, View view) {
            this.type = type;
            this.image = image;
            this.view = view;
        }
    }

    /**
     * Has no members; an instance carries nothing but its class.
     */
    class EmptyHolder {
    }

}
