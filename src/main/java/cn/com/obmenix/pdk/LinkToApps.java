package cn.com.obmenix.pdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * 联动第三方APP
 */

public class LinkToApps {
    /**
     * Query parameter keys: value matches the keys the link format writes and is the key
     * IntentParser reads back; desc and cnDesc are English and Chinese descriptions.
     */
    public enum Param {
        ID("id", "id", "id"),
        TITLE("title", "title", "标题");
        private String desc;
        private String cnDesc;
        private String value;

        /**
         * The first argument is stored as value, the query key.
         */
        Param(String name, String desc, String cnDesc) {
            this.value = name;
            this.desc = desc;
            this.cnDesc = cnDesc;
        }

        public String getCnDesc() {
            return cnDesc;
        }

        public String getDesc() {
            return desc;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each link kind: value is the URI scheme, and requestCode (2000 to 2003) is passed to
     * startActivityForResult and is how handleResult tells the kinds apart, so the codes must stay
     * distinct.
     */
    public enum Scheme {
        WARNING("warning", 2000, "warning", "预警"),
        NOTIFICATION("notification", 2001, "notification", "通知"),
        TODO("todo", 2002, "todo", "待办"),
        OTHER("other", 2003, "other", "其他");

        private String value;
        private int requestCode;
        private String desc;
        private String cnDesc;

        Scheme(String value, int requestCode, String desc, String cnDesc) {
            this.value = value;
            this.requestCode = requestCode;
            this.desc = desc;
            this.cnDesc = cnDesc;
        }

        public String getCnDesc() {
            return cnDesc;
        }

        public String getDesc() {
            return desc;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * onError receives both launch failures from launchLink and errors the other app returns;
     * onComplete gets the returned extras, which may be null when the reply carries none; onCancel
     * follows a cancelled result.
     */
    public interface ResultCallback {
        void onError(PstoreException error);

        void onCancel();

        void onComplete(Bundle data);
    }

    /** 打开预警 启动另一个需要使用的APP */
    public static boolean openWarning(Activity activity, String host, String id, String title, ResultCallback callback) {
        // Each open method only fixes the Scheme; for example openWarning uses scheme warning and
        // request code 2000, and the boolean tells whether the launch call went through without an
        // exception.
        return startLink(activity, Scheme.WARNING.requestCode, Scheme.WARNING.value, host, id, title, callback);
    }

    /** 打开通知，启动另一个需要使用的APP */
    public static boolean openNotification(Activity activity, String host, String id, String title, ResultCallback callback) {
        return startLink(activity, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, host, id, title, callback);
    }

    /** 打开待办，启动另一个需要使用的APP */
    public static boolean openTodo(Activity activity, String host, String id, String title, ResultCallback callback) {
        return startLink(activity, Scheme.TODO.requestCode, Scheme.TODO.value, host, id, title, callback);
    }

    /** 打开其他场景，启动另一个需要使用的APP */
    public static boolean openOther(Activity activity, String host, String id, String title, ResultCallback callback) {
        return startLink(activity, Scheme.OTHER.requestCode, Scheme.OTHER.value, host, id, title, callback);
    }

    /** 打开预警 启动另一个需要使用的APP */
    public static boolean openWarning(Fragment fragment, String host, String id, String title, ResultCallback callback) {
        // Same as the Activity overloads but launched through a platform Fragment.
        return startLink(fragment, Scheme.WARNING.requestCode, Scheme.WARNING.value, host, id, title, callback);
    }

    /** 打开通知，启动另一个需要使用的APP */
    public static boolean openNotification(Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, host, id, title, callback);
    }

    /** 打开待办，启动另一个需要使用的APP */
    public static boolean openTodo(Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.TODO.requestCode, Scheme.TODO.value, host, id, title, callback);
    }

    /** 打开其他，启动另一个需要使用的APP */
    public static boolean openOther(Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.OTHER.requestCode, Scheme.OTHER.value, host, id, title, callback);
    }

    /** 打开预警 启动另一个需要使用的APP */
    public static boolean openWarning(android.support.v4.app.Fragment fragment, String host, String id, String title, ResultCallback callback) {
        // Same again for support-library Fragments, which need their own overloads because they do
        // not share a type with the platform Fragment.
        return startLink(fragment, Scheme.WARNING.requestCode, Scheme.WARNING.value, host, id, title, callback);
    }

    /** 打开通知，启动另一个需要使用的APP */
    public static boolean openNotification(android.support.v4.app.Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.NOTIFICATION.requestCode, Scheme.NOTIFICATION.value, host, id, title, callback);
    }

    /** 打开待办，启动另一个需要使用的APP */
    public static boolean openTodo(android.support.v4.app.Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.TODO.requestCode, Scheme.TODO.value, host, id, title, callback);
    }

    /** 打开其他，启动另一个需要使用的APP */
    public static boolean openOther(android.support.v4.app.Fragment fragment, String host, String id, String title, ResultCallback callback) {
        return startLink(fragment, Scheme.OTHER.requestCode, Scheme.OTHER.value, host, id, title, callback);
    }


    /**
     * 生成联动的链接URI，格式为 scheme://host?id=id&title=title
     *
     * @param scheme 协议名，参看 {@link Scheme}
     */
    private static String buildLinkUri(String scheme, String host, String id, String title) {
        String linkUri = String.format("%1$s://%2$s?id=%3$s&title=%4$s", scheme, host,
                Uri.encode(id == null ? "" : id), Uri.encode(title == null ? "" : title));
        Log.i(LinkToApps.class.getSimpleName(), "generateLinkUri: " + linkUri);
        return linkUri;
    }

    /**
     * Builds the link string, parses it back into a Uri and launches it; the three overloads
     * differ only in what starts the activity.
     */
    public static boolean startLink(Activity activity, int requestCode, String scheme, String host, String id, String title, ResultCallback callback) {
        String targetUri = buildLinkUri(scheme, host, id, title);
        return launchLink(activity, Uri.parse(targetUri), requestCode, callback);
    }

    public static boolean startLink(android.support.v4.app.Fragment fragment, int requestCode, String scheme, String host, String id, String title, ResultCallback callback) {
        String targetUri = buildLinkUri(scheme, host, id, title);
        return launchLink(fragment, Uri.parse(targetUri), requestCode, callback);
    }

    public static boolean startLink(Fragment fragment, int requestCode, String scheme, String host, String id, String title, ResultCallback callback) {
        String targetUri = buildLinkUri(scheme, host, id, title);
        return launchLink(fragment, Uri.parse(targetUri), requestCode, callback);
    }

    private static String getNotFoundMessage(String linkUri) {
        return String.format("未找到匹配<%s>的页面", linkUri);
    }

    private static boolean launchLink(
            Activity activity,
            Uri targetUri,
            int requestCode,
            ResultCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(targetUri);
            // When no app can handle the URI for an ACTION_VIEW intent, this throws, typically
            // ActivityNotFoundException, which the catch below turns into a callback error.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is reported both through the callback and by returning false, so callers
            // may use either; the message embeds the full link URI.
            callback.onError(new PstoreException(getNotFoundMessage(targetUri.toString()), e));
            return false;
        }
    }

    private static boolean launchLink(
            Fragment fragment,
            Uri targetUri,
            int requestCode,
            ResultCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(targetUri);
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new PstoreException(getNotFoundMessage(targetUri.toString()), e));
            return false;
        }
    }

    private static boolean launchLink(
            android.support.v4.app.Fragment fragment,
            Uri targetUri,
            int requestCode,
            ResultCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(targetUri);
            fragment.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new PstoreException(getNotFoundMessage(targetUri.toString()), e));
            return false;
        }
    }

    /**
     * 处理结果的回调方法
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        // The four branches behave the same and differ only in the request code they match.
        if (requestCode == Scheme.WARNING.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK an error extra under the key error takes priority: if present the
                // callback gets that PstoreException, otherwise all extras go to onComplete; data
                // is read without a null check here.
                PstoreException error = (PstoreException) data.getSerializableExtra("error");
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onComplete(data.getExtras());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Only RESULT_CANCELED reaches onCancel; any other result code produces no
                // callback at all.
                callback.onCancel();
            }
        } else if (requestCode == Scheme.NOTIFICATION.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                PstoreException error = (PstoreException) data.getSerializableExtra("error");
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onComplete(data.getExtras());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            }
        } else if (requestCode == Scheme.TODO.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                PstoreException error = (PstoreException) data.getSerializableExtra("error");
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onComplete(data.getExtras());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            }
        } else if (requestCode == Scheme.OTHER.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                PstoreException error = (PstoreException) data.getSerializableExtra("error");
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onComplete(data.getExtras());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            }
        } else {
            // A request code that none of the four schemes uses raises an exception instead of
            // being ignored, so hosts that also start other activities must filter codes before
            // calling.
            throw new RuntimeException("Unknown requestCode: " + requestCode);
        }
    }

    /**
     * 解析获得过来的Intent
     */
    public static class IntentParser {
        /**
         * Inverse of buildLinkUri for the launched app: accepts only ACTION_VIEW intents whose URI
         * scheme is one of the four Scheme values and returns a Bundle with id and title under
         * their Param keys; anything else throws IllegalArgumentException.
         */
        public static Bundle toBundle(Intent intent) throws IllegalArgumentException {
            //获取Action
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                throw new IllegalArgumentException("Illegal action: " + intent.getAction());
            }

            //获取Data
            Uri data = intent.getData();
            // An intent without data fails here with a NullPointerException rather than the
            // IllegalArgumentException used for other bad input.
            final String scheme = data.getScheme();
            if (Scheme.WARNING.value.equals(scheme)
                    || Scheme.NOTIFICATION.value.equals(scheme)
                    || Scheme.TODO.value.equals(scheme)
                    || Scheme.OTHER.value.equals(scheme)) {
                data.getHost();
                // getQueryParameter decodes the values encoded by buildLinkUri, so title=a%20b
                // comes back as "a b"; a missing parameter yields null and is stored as null.
                String id = data.getQueryParameter(Param.ID.value);
                String title = data.getQueryParameter(Param.TITLE.value);
                Bundle bundle = new Bundle();
                bundle.putString(Param.ID.value, id);
                bundle.putString(Param.TITLE.value, title);
                return bundle;
            } else {
                throw new IllegalArgumentException("Illegal scheme: " + scheme);
            }
        }
    }
}
