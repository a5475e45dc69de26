/*
 * A mutable record of one adapter change, holding its type and positions. The constructor is
 * private, so instances come from the insert, remove and change factories, and each factory sets
 * the type and a single position.
 */
package com.lanmeto.libcommon.widget.recyclerview;

/**
 * 列表单项变化：插入、删除、更新或移动的位置，供观察者局部刷新适配器
 */
public class NotifyItem {

    public enum Type {
        INSERT, REMOVE, CHANGE, MOVE
    }

    public Type type;
    public int position;
    public int fromPosition;
    public int toPosition;

    private NotifyItem(Type type, int position) {
        this.type = type;
        this.position = position;
    }

    public static NotifyItem insert(int position) {
        return new NotifyItem(Type.INSERT, position);
    }

    public static NotifyItem remove(int position) {
        return new NotifyItem(Type.REMOVE, position);
    }

    public static NotifyItem change(int position) {
        return new NotifyItem(Type.CHANGE, position);
    }
}
