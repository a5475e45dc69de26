package cn.com.obmenix.pdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * 【核查】跳转核查应用的辅助类，目前支持人员核查(person)、车辆核查(vehicle)之跳转。
 * <p/>
 * 注意：调用者应注册一个回调函数，这个函数的返回结果通过Activity或Fragment的onActiviyResult回调通知调用者。
 */
public class LinkToCheckApps {
    public static String SCHEME = "check";
    public static String PERSON_URI_FORMAT = SCHEME + "://person?idcard=%s";
    public static String VEHICLE_URI_FORMAT = SCHEME + "://vehicle?lpn=%s&lpt=%s&vin=%s";

    private static String buildPersonUri(String idcard) {
        return String.format(PERSON_URI_FORMAT, encodeValue(idcard));
    }

    private static String buildVehicleUri(String lpn, String lpt, String vin) {
        return String.format(VEHICLE_URI_FORMAT, encodeValue(lpn), encodeValue(lpt), encodeValue(vin));
    }

    /**
     * Null becomes an empty string, so a null vin still yields a URI ending in &vin= with an empty
     * value. Uri.encode escapes characters such as & and =, so a value cannot split into extra
     * query parameters.
     */
    private static String encodeValue(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    // 人员核查的请求码
    public final static int REQUEST_CODE_PERSON = 1000;
    // 车辆核查的请求码
    public final static int REQUEST_CODE_VEHICLE = 1001;

    /**
     * The request code lets handleResult tell a person result from a vehicle result when
     * onActivityResult is called.
     */
    public static boolean checkPerson(Activity activity, String idcard, ResultCallback callback) {
        return startCheckActivity(activity, Uri.parse(buildPersonUri(idcard)), REQUEST_CODE_PERSON, callback);
    }

    public static boolean checkPerson(Fragment fragment, String idcard, ResultCallback callback) {
        return startCheckActivity(fragment, Uri.parse(buildPersonUri(idcard)), REQUEST_CODE_PERSON, callback);
    }

    public static boolean checkPerson(android.support.v4.app.Fragment fragment, String idcard, ResultCallback callback) {
        return startCheckActivity(fragment, Uri.parse(buildPersonUri(idcard)), REQUEST_CODE_PERSON, callback);
    }

    public static boolean checkVehicle(Activity activity, String lpn, String lpt, String vin, ResultCallback callback) {
        return startCheckActivity(activity, Uri.parse(buildVehicleUri(lpn, lpt, vin)), REQUEST_CODE_VEHICLE, callback);
    }

    public static boolean checkVehicle(Fragment fragment, String lpn, String lpt, String vin, ResultCallback callback) {
        return startCheckActivity(fragment, Uri.parse(buildVehicleUri(lpn, lpt, vin)), REQUEST_CODE_VEHICLE, callback);
    }

    public static boolean checkVehicle(android.support.v4.app.Fragment fragment, String lpn, String lpt, String vin, ResultCallback callback) {
        return startCheckActivity(fragment, Uri.parse(buildVehicleUri(lpn, lpt, vin)), REQUEST_CODE_VEHICLE, callback);
    }

    /**
     * When no installed app handles the check URI, startActivityForResult throws; the error then
     * goes to callback.onError instead of propagating, and the return value tells the caller
     * whether the activity was started.
     */
    private static boolean startCheckActivity(Activity activity, Uri uri, int requestCode, ResultCallback callback) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            activity.startActivityForResult(i, requestCode);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * Works like the Activity version, but the result arrives in this platform Fragment's
     * onActivityResult.
     */
    private static boolean startCheckActivity(Fragment fragment, Uri uri, int requestCode, ResultCallback callback) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            fragment.startActivityForResult(i, requestCode);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * Works like the Activity version for a support-library Fragment, whose own onActivityResult
     * receives the result.
     */
    private static boolean startCheckActivity(android.support.v4.app.Fragment fragment, Uri uri, int requestCode, ResultCallback callback) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            fragment.startActivityForResult(i, requestCode);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new PstoreException("终端中未注册任何\"核查\"应用", e));
            return false;
        }
    }

    /**
     * 处理核查应用的返回事件，<b>在onActiviyResult函数中调用</b>，根据结果调用回调函数的方法。
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
        // Request codes other than 1000 and 1001 fall through the switch with no callback.
        switch (requestCode) {
            case REQUEST_CODE_PERSON: {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK, a PstoreException stored under the extra "error" means the
                    // check app reported a failure; otherwise the whole extras bundle is passed to
                    // onComplete.
                    PstoreException error = (PstoreException) data.getSerializableExtra("error");
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onComplete(data.getExtras());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                }
                break;
            }
            case REQUEST_CODE_VEHICLE: {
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
                break;
            }
        }
    }

    /**
     * Each value is the host part of a check URI and matches the hosts in PERSON_URI_FORMAT and
     * VEHICLE_URI_FORMAT; desc and cnDesc are English and Chinese labels.
     */
    public enum Host {
        PERSON("person", "person check", "人员核查"),
        VEHICLE("vehicle", "vehicle check", "车辆核查");

        private String value;
        private String desc;
        private String cnDesc;

        Host(String value, String desc, String cnDesc) {
            this.value = value;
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
     * Each value is a query parameter name used in the URI formats and also as a key in the Bundle
     * built by IntentParser.
     */
    public enum Param {
        IDCARD("idcard", "idcard", "身份证号"),
        LPN("lpn", "license plate number", "车牌号"),
        LPT("lpt", "license plate type", "车牌种类"),
        VIN("vin", "vehicle identification number", "车架号");

        private String value;
        private String desc;
        private String cnDesc;

        Param(String value, String desc, String cnDesc) {
            this.value = value;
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
     * Implemented by the caller; onError receives both launch failures from the check methods and
     * errors returned by the check app.
     */
    public interface ResultCallback {
        void onCancel();

        void onComplete(Bundle data);

        void onError(PstoreException e);
    }

    /**
     * 提供核查Intent解析的辅助类。
     */
    public static class IntentParser {
        /**
         * 针对核查Intent进行解析。
         *
         * @throws IllegalArgumentException 如果解析失败
         */
        public static Bundle parseCheckIntent(Intent intent) throws IllegalArgumentException {
            // An intent whose action is not ACTION_VIEW is rejected before its data is read.
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                throw new IllegalArgumentException("Illegal action: " + intent.getAction());
            }

            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            String host = uri.getHost();

            // Scheme and host must equal the expected strings exactly, as compared by
            // String.equals.
            if (!SCHEME.equals(scheme)) {
                throw new IllegalArgumentException("Illegal scheme: " + scheme);
            }

            if (Host.PERSON.getValue().equals(host)) {
                // getQueryParameter decodes the value, undoing Uri.encode on the sending side; a
                // parameter that is absent is stored as null.
                String idcard = uri.getQueryParameter(Param.IDCARD.getValue());

                Bundle result = new Bundle();
                // The "host" key tells the receiver which of the two check types was requested.
                result.putString("host", Host.PERSON.getValue());
                result.putString(Param.IDCARD.getValue(), idcard);

                return result;
            } else if (Host.VEHICLE.getValue().equals(host)) {
                String lpn = uri.getQueryParameter(Param.LPN.getValue());
                String lpt = uri.getQueryParameter(Param.LPT.getValue());
                String vin = uri.getQueryParameter(Param.VIN.getValue());

                Bundle result = new Bundle();
                result.putString("host", Host.VEHICLE.getValue());
                result.putString(Param.LPN.getValue(), lpn);
                result.putString(Param.LPT.getValue(), lpt);
                result.putString(Param.VIN.getValue(), vin);

                return result;
            } else {
                // Any other host, including a missing one, is rejected.
                throw new IllegalArgumentException("Illegal host: " + host);
            }
        }
    }
}
