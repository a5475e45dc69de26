/*
 * Turns a longitude/latitude pair into an address by calling two HTTP services whose URL templates
 * are read through ConfigMapReader when the object is built. convertCoordinates formats one or
 * more points into the conversion URL, and queryAddress formats one point into the address-query
 * URL. Each runs its GET in an AsyncTask and reports the outcome through a callback on the UI
 * thread. queryAddressByConversion chains the two, feeding the first converted point into the
 * address query, and queryCurrentAddress starts that chain from the position stored in the
 * location provider.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obmenix.models.gaode.AddressQueryResult;
import cn.com.obmenix.models.gaode.CoordinateConversionResult;
import cn.com.obmenix.models.gaode.CoordinateResult;
import cn.com.obmenix.pdk.utils.HttpUtils;
import cn.com.obmenix.pdk.utils.HttpUtils.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 高德地图服务工具类
 * 
 * <pre>
 * 这是一个高德地图服务工具类，提供经纬度坐标转换和地址查询功能。
 * </pre>
 *
 */
public class GaodeLocationService {

    private static final String TAG = "d";

    /**
     * Kept so that queryCurrentAddress can read the location provider later.
     */
    private Context context;
    /**
     * Format template with a single slot for the joined coordinate list; it is non-empty once the
     * constructor has returned.
     */
    private String coordinateConversionUrl;
    /**
     * Format template that takes longitude first and latitude second.
     */
    private String addressQueryUrl;

    /**
     * Alongside the parsed result, responseJason carries the raw response body.
     */
    public interface CoordinateCallback {
        void onCoordinateResult(CoordinateConversionResult result, String responseJason);
        void onError(String message);
    }

    public interface AddressCallback {
        void onAddressResult(AddressQueryResult result, String responseJason);
        void onError(String message);
    }

    /**
     * Throws a RuntimeException if the service-URL row is missing or either template is empty, so
     * a constructed instance always holds both templates.
     */
    public GaodeLocationService(Context context) {
        this.context = context;

        Map<String, String> serviceUrlMap = ConfigMapReader.getServiceUrls(this.context);

        if (null == serviceUrlMap) {
            throw new RuntimeException("Error: get gaode service urls failed.");
        }

        coordinateConversionUrl = serviceUrlMap.get("coordinate_conversion_url");

        if (TextUtils.isEmpty(coordinateConversionUrl)) {
            throw new RuntimeException("Error: coordinate conversion url is empty.");
        }

        addressQueryUrl = serviceUrlMap.get("address_query_url");

        if (TextUtils.isEmpty(addressQueryUrl)) {
            throw new RuntimeException("Error: address query url is empty.");
        }

    }

    /**
     * 先转换经纬度坐标，再通过转换后的坐标查询地址。
     * 
     * 注意：查询结果会通过callback返回，如果有错误会在callback的onError方法中得到提示，结果会在callback的onAddressResult方法中得到。
     * 
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @param callback
     *            回调接口
     */
    public void queryAddressByConversion(double longitude, double latitude, final AddressCallback callback) {
        // The conversion and the address query are two asynchronous stages. Errors from the
        // conversion are passed unchanged to the caller's AddressCallback, and a successful
        // conversion starts the address query.
        convertCoordinate(longitude, latitude, new CoordinateCallback() {

            @Override
            public void onCoordinateResult(CoordinateConversionResult result, String responseJason) {
                if (result.isSuccess()) {
                    List<CoordinateResult> list = result.getResult();
                    if (null == list || list.isEmpty()) {
                        callback.onError("Conversion result is empty.");
                        return;
                    }

                    double longitude, latitude;
                    // Only the first converted point is used; any further points in the list are
                    // ignored.
                    CoordinateResult coordinateResult = list.get(0);

                    // Converted coordinates arrive as strings. A value that is not a number ends
                    // the chain with onError, and no address query is issued.
                    try {
                        longitude = Double.parseDouble(coordinateResult.getX());
                        latitude = Double.parseDouble(coordinateResult.getY());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        callback.onError("NumberFormatException: longitude = " + coordinateResult.getX() + ", latitude = "
                                + coordinateResult.getY());
                        return;
                    }

                    queryAddress(longitude, latitude, callback);
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

        });
    }

    /**
     * 批量转换坐标值。
     * 
     * @param coordinateList
     *            坐标对象列表
     * @param callback
     *            回调接口
     */
    public void convertCoordinates(List<CoordinateResult> coordinateList, final CoordinateCallback callback) {
        // Empty input is rejected before any request is made. This onError call runs synchronously
        // on the caller's thread, unlike the later ones.
        if (null == coordinateList || coordinateList.isEmpty()) {
            callback.onError("Error: parameter 'coordinateList' can not be null or empty.");
            return;
        }

        // Each point is prefixed with ';', and substring(1) then drops the leading one. For
        // example, the points (116.1, 39.9) and (116.2, 40.0) give "116.1,39.9;116.2,40.0".
        final StringBuilder buffer = new StringBuilder();
        for (CoordinateResult coordinate : coordinateList) {
            buffer.append(";");
            buffer.append(coordinate.getX()).append(",").append(coordinate.getY());
        }

        String convertParams = buffer.substring(1);
        // The whole joined list fills the template's single format slot.
        final String url = String.format(coordinateConversionUrl, convertParams);

        Log.w(TAG, "convertCoordinate: " + url);
        AsyncTask<String, Void, Result> task = new AsyncTask<String, Void, Result>() {

            // Runs the blocking GET off the UI thread; AsyncTask then hands the result to
            // onPostExecute on the UI thread.
            @Override
            protected Result doInBackground(String... params) {
                return HttpUtils.get(params[0]);
            }

            @Override
            protected void onPostExecute(Result result) {
                if (null == callback) {
                    return;
                }

                // A null result or a non-success status becomes onError, with either a fixed
                // message or the status code and message joined by ':'.
                if (null == result || !result.isSuccess()) {
                    callback.onError(null == result ? "Request failed: no result."
                            : result.getStatusCode() + ":" + result.getStatusMessage());
                } else {

                    String resultJson = result.getContent();
                    Log.i(TAG, "convertCoordinate: " + resultJson);
                    CoordinateConversionResult convertResult = CoordinateConversionResult.fromJson(resultJson);

                    // The HTTP call can succeed while the service reports failure in the body;
                    // that case becomes onError carrying the body's status.
                    if (convertResult.isSuccess()) {
                        callback.onCoordinateResult(convertResult, resultJson);
                    } else {
                        callback.onError("Convert failed, status code: " + convertResult.getStatus());
                    }

                }
            }

        };

        task.execute(url);
    }

    /**
     * 转换单个坐标。
     * 
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @param callback
     *            回调接口
     */
    public void convertCoordinate(double longitude, double latitude, final CoordinateCallback callback) {
        // Wraps the single point in a one-element list so that the batch path does the formatting
        // and the request.
        List<CoordinateResult> coordinateList = new ArrayList<CoordinateResult>();
        coordinateList.add(CoordinateResult.fromCoordinates(longitude, latitude));

        convertCoordinates(coordinateList, callback);
    }

    /**
     * 通过经纬度坐标获取地址。
     * 
     * @param longitude
     *            经度
     * @param latitude
     *            纬度
     * @param callback
     *            回调接口
     */
    public void queryAddress(double longitude, double latitude, final AddressCallback callback) {
        // Longitude fills the first format slot and latitude the second, so the template must
        // expect them in that order.
        final String url = String.format(addressQueryUrl, longitude, latitude);
        Log.w(TAG, "getAddress: " + url);

        AsyncTask<String, Void, Result> task = new AsyncTask<String, Void, Result>() {

            @Override
            protected Result doInBackground(String... params) {
                return HttpUtils.get(params[0]);
            }

            @Override
            protected void onPostExecute(Result result) {
                if (null == callback) {
                    return;
                }

                if (null == result || !result.isSuccess()) {
                    callback.onError(null == result ? "Request failed: no result."
                            : result.getStatusCode() + ":" + result.getStatusMessage());
                } else {

                    String resultJson = result.getContent();
                    Log.i(TAG, "getAddress: " + resultJson);
                    // Unlike the conversion path, the parsed body is passed on without checking
                    // its status.
                    AddressQueryResult addressQueryResult = AddressQueryResult.fromJson(resultJson);
                    callback.onAddressResult(addressQueryResult, resultJson);
                }
            }

        };

        task.execute(url);
    }

    /**
     * 查询当前位置的地址信息。<br/>
     * 
     * 实现方法：读取数据存储平台中的位置信息，通过这些信息转换坐标和定位信息。
     * 
     * @param callback
     *            回调接口
     */
    public void queryCurrentAddress(final AddressCallback callback) {
        // Reads the current position from the location provider; a missing row ends the call with
        // onError.
        Map<String, String> locateMap = ConfigMapReader.getLocationInfo(context);
        if (null == locateMap) {
            callback.onError("Get location error: location info map is null.");
            return;
        }

        String strLongitude = locateMap.get("longitude");
        String strLatitude = locateMap.get("latitude");

        double longitude, latitude;

        // parseDouble throws NullPointerException for a missing key and NumberFormatException for
        // a non-numeric value; either one ends the call with onError.
        try {
            longitude = Double.parseDouble(strLongitude);
            latitude = Double.parseDouble(strLatitude);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            callback.onError("NumberFormatException: longitude=" + strLongitude + ",latitude=" + strLatitude);
            return;
        }

        // Starts the chain of coordinate conversion followed by address lookup.
        queryAddressByConversion(longitude, latitude, callback);
    }

}
