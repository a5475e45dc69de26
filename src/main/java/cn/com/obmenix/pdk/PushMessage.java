/*
 * Carries one push notification between apps as a Parcelable intent extra. A sender fills it
 * through the constructors or the create factories, puts it in an intent under EXTRA_PUSH_MESSAGE
 * and broadcasts it with an action built by buildNewMessageAction; the receiver gets it back with
 * fromIntent. writeToParcel and the Parcel constructor must handle the ten fields in the same
 * order. The read state is an int compared against ReadStatus.
 */
package cn.com.obmenix.pdk;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {

    /**
     * 接收消息来自接收过来的Intent对象，由{@link #EXTRA_PUSH_MESSAGE}进行标记。
     *
     * @return 反序列化得到的消息对象；或者null。
     */
    public static PushMessage fromIntent(Intent intent) {
        // A null intent, a missing extra or an extra of another Parcelable type all yield null
        // rather than throwing.
        if (intent != null) {
            Parcelable parcelable = intent.getParcelableExtra(EXTRA_PUSH_MESSAGE);
            if (parcelable != null && parcelable instanceof PushMessage) {
                return (PushMessage) parcelable;
            }
        }
        return null;
    }

    /**
     * 发送广播时携带消息体的附加数据键名。
     */
    public static final String EXTRA_PUSH_MESSAGE = "push_message";

    /**
     * @param sourcePkg new message source's package name
     * @return action name for filter the new message broadcast receiver.
     */
    public static String buildNewMessageAction(String sourcePkg) {
        // The action is the source package name followed by the suffix, so pkg gives
        // pkg.action.NEW_PUSH_MESSAGE and a receiver can filter by sender.
        return sourcePkg + ACTION_NEW_PUSH_MESSAGE_SUFFIX;
    }

    public static final String ACTION_NEW_PUSH_MESSAGE_SUFFIX = ".action.NEW_PUSH_MESSAGE";

    /**
     * Each key string matches the name of the field it describes.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_DEST_PKG = "destPkg";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_MESSAGE_TYPE = "messageType";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SEND_TIME = "sendTime";
    public static final String KEY_URI = "uri";
    public static final String KEY_MESSAGE_STATUS = "messageStatus";

    /**
     * These type names are strings, while the messageType field holds an int.
     */
    public interface MessageType {
        /**
         * 普通消息
         */
        String TYPE_MESSAGE = "message";
        /**
         * 信令消息
         */
        String TYPE_SIGNALING = "signaling";
        /**
         * 新版本推送
         */
        String TYPE_NEW_VERSION = "new_version_message";
    }

    /**
     * Package-private, so outside code reads the status through isRead, isUnread or
     * getMessageStatus.
     */
    interface ReadStatus {
        int STATUS_UNREAD = 0;
        int STATUS_READ = 1;
    }

    /**
     * id
     */
    private String id;
    /**
     * 接收消息的应用的包名
     */
    private String destPkg;
    /**
     * 摘要
     */
    private String summary;
    /**
     * 消息类型
     */
    private int messageType;
    /**
     * 消息类容
     */
    private String message;
    /**
     * 推送时间
     */
    private String sendTime;
    /**
     * 消息uri
     */
    private String uri;
    /**
     * title标题
     */
    private String title;
    /**
     * subtitle副标题
     */
    private String subtitle;
    /**
     * 阅读状态
     */
    private int messageStatus;

    public PushMessage() {

    }

    /**
     * messageType is not a parameter here and stays 0 until setMessageType is called.
     */
    public PushMessage(String id, String destPkg, String summary, String message, String sendTime, String uri, String title, String subtitle, int messageStatus) {
        this.id = id;
        this.destPkg = destPkg;
        this.summary = summary;
        this.message = message;
        this.sendTime = sendTime;
        this.uri = uri;
        this.title = title;
        this.subtitle = subtitle;
        this.messageStatus = messageStatus;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getId() {
        return id;
    }


    public String getSendTime() {
        return sendTime;
    }

    /**
     * 设置摘要。
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * @param title      消息的标题
     * @param subtitle   消息的副标题
     * @return PushMessage实例
     */
    public static PushMessage createMessage(String id, String destPkg, String summary, String sendTime, String uri, String title, String subtitle, int messageStatus) {
        // Fields are assigned directly; message stays null and messageType 0, which
        // createWithMessage and createWithParsedType then fill in.
        PushMessage message = new PushMessage();
        message.id = id;
        message.destPkg = destPkg;
        message.summary = summary;
        message.sendTime = sendTime;
        message.uri = uri;
        message.title = title;
        message.subtitle = subtitle;
        message.messageStatus = messageStatus;

        return message;
    }

    public static PushMessage createWithParsedType(String id, String destPkg, String summary, String messageType, String sendTime, String uri, String title, String subtitle, int messageStatus) {
        PushMessage message = createMessage(id, destPkg, summary, sendTime, uri, title,
                subtitle, messageStatus);

        // A numeric string such as "5" gives 5; a non-numeric one such as "abc" is caught, and
        // messageType stays 0.
        try {
            message.messageType = Integer.parseInt(messageType);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return message;
    }

    public static PushMessage createWithMessage(String id, String destPkg, String summary, String message, String sendTime, String uri, String title, String subtitle, int messageStatus) {
        PushMessage messageObj = createMessage(id, destPkg, summary, sendTime, uri, title, subtitle, messageStatus);
        // Builds on createMessage and adds the body text, the field that method leaves unset.
        messageObj.message = message;

        return messageObj;
    }


    public boolean isRead() {
        // Only 1 counts as read and only 0 as unread; any other stored value makes both isRead and
        // isUnread false.
        return messageStatus == ReadStatus.STATUS_READ;
    }

    public boolean isUnread() {
        return messageStatus == ReadStatus.STATUS_UNREAD;
    }

    public void markAsRead() {
        // Changes only the in-memory field of this object.
        messageStatus = ReadStatus.STATUS_READ;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins all ten fields with "-" in parcel order; null fields print as null.
        sb.append(id)
                .append("-")
                .append(destPkg)
                .append("-")
                .append(summary)
                .append("-")
                .append(messageType)
                .append("-")
                .append(message)
                .append("-")
                .append(sendTime)
                .append("-")
                .append(uri)
                .append("-")
                .append(title)
                .append("-")
                .append(subtitle)
                .append("-")
                .append(messageStatus);

        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param title 消息的标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @see ReadStatus
     */
    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getDestPkg() {
        return destPkg;
    }

    public void setDestPkg(String destPkg) {
        this.destPkg = destPkg;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getMessage() {
        return message;
    }

    protected PushMessage(Parcel in) {
        // Reads in exactly the order writeToParcel writes: id, destPkg, summary, messageType,
        // message, sendTime, uri, title, subtitle, messageStatus. Reordering either side shifts
        // every later field.
        id = in.readString();
        destPkg = in.readString();
        summary = in.readString();
        messageType = in.readInt();
        message = in.readString();
        sendTime = in.readString();
        uri = in.readString();
        title = in.readString();
        subtitle = in.readString();
        messageStatus = in.readInt();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel, for example when
     * getParcelableExtra runs in fromIntent.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(destPkg);
        dest.writeString(summary);
        // messageType and messageStatus are written as ints between the strings, so the reader
        // must call readInt at the same positions.
        dest.writeInt(messageType);
        dest.writeString(message);
        dest.writeString(sendTime);
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(messageStatus);
    }
}
