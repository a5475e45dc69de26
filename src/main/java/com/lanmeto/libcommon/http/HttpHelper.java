/*
 * Sends API requests and reports each outcome to a ResultCallback as a Resource. An HttpHelper is
 * configured once by HttpHelperBuilder, whose defaults and shared-preference presets supply the
 * URL format, host, port and credentials. postObject reads annotations on the request object's
 * class to choose the path and whether to send a JSON body, a form or query parameters; the other
 * request methods take a ready URL. All requests pass through subscribeResult. It emits loading on
 * subscribe and parses a successful body into the callback's generic type with Gson. It can also
 * register the subscription under clientTag so the static cancel can dispose it.
 */
package com.lanmeto.libcommon.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.client.RetrofitClient;
import com.lanmeto.libcommon.rx.DisposableManager;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.annotations.Exempt;
import com.lanmeto.libcommon.annotations.Route;
import com.lanmeto.libcommon.http.exception.HttpHelperException;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.ApiObserver;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class HttpHelper {

    private static final String TAG = "g";
    private String host;
    private String port;
    /**
     * String.format pattern that takes host and then port; https(boolean) picks its scheme.
     */
    private String urlFormat;
    private RetrofitClient httpClient;
    private String userId;
    private String tokenId;
    /**
     * When false, HTTP errors that ApiException marks as needing re-login are never delivered to
     * the callback.
     */
    private boolean reLoginAllowed;
    /**
     * Key under which subscriptions are added to DisposableManager; null or empty means requests
     * are not registered and cannot be cancelled by tag.
     */
    private String clientTag;

    private HttpHelper() {
    }

    private HttpHelper(HttpHelperBuilder builder) {
        this.host = builder.host;
        this.urlFormat = builder.urlFormat;
        this.port = builder.port;
        this.userId = builder.userId;
        this.tokenId = builder.tokenId;
        this.clientTag = builder.clientTag;
        this.reLoginAllowed = builder.reLoginAllowed;
        this.httpClient = builder.httpClient;
    }

    /**
     * Preset with scheme, domain and the stored user and token, so appendAuth adds them to
     * postObject URLs; port keeps the builder default.
     */
    public static HttpHelperBuilder defaultBuilder() {
        return new HttpHelperBuilder().https(SharedPreference.https())
                .host(SharedPreference.getDomain())
                .userId(SharedPreference.getUserId())
                .tokenId(SharedPreference.getTokenId());
    }

    /**
     * Like defaultBuilder but without credentials, so appendAuth adds nothing unless userId or
     * tokenId is set on the builder later.
     */
    public static HttpHelperBuilder httpsBuilder() {
        return new HttpHelperBuilder().https(SharedPreference.https())
                .host(SharedPreference.getDomain());
    }

    /**
     * Copies every field, so a variant with, say, a different clientTag can be built without
     * touching this helper.
     */
    public HttpHelperBuilder toBuilder() {
        return new HttpHelperBuilder(this);
    }

    public static class HttpHelperBuilder {

        private String host = "server.example";
        private String port = "9999";
        private String urlFormat = "https://%s:%s/v1/";
        private String userId, tokenId;
        private boolean reLoginAllowed;
        private String clientTag;
        /**
         * The shared client from RxRetrofit unless httpClient replaces it.
         */
        private RetrofitClient httpClient = RxRetrofit.getInstance().getClient();

        public HttpHelperBuilder() {
        }

        public HttpHelperBuilder(HttpHelper helper) {
            this.host = helper.host;
            this.port = helper.port;
            this.urlFormat = helper.urlFormat;
            this.userId = helper.userId;
            this.tokenId = helper.tokenId;
            this.clientTag = helper.clientTag;
            this.reLoginAllowed = helper.reLoginAllowed;
            this.httpClient = helper.httpClient;
        }

        public HttpHelperBuilder host(String host) {
            this.host = host;
            return this;
        }

        public HttpHelperBuilder port(String port) {
            this.port = port;
            return this;
        }

        public HttpHelperBuilder clientTag(String clientTag) {
            this.clientTag = clientTag;
            return this;
        }

        public HttpHelperBuilder tokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        public HttpHelperBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public HttpHelperBuilder reLoginAllowed(boolean reLoginAllowed) {
            this.reLoginAllowed = reLoginAllowed;
            return this;
        }

        public HttpHelperBuilder https(boolean https) {
            this.urlFormat = https ? "https://%s:%s/v1/" : "http://%s:%s/v1/";
            return this;
        }

        public HttpHelperBuilder httpClient(RetrofitClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public HttpHelper build() {
            return new HttpHelper(this);
        }
    }

    /**
     * OkHttp interceptor that adds a fixed set of query parameters to every request passing
     * through it.
     */
    public static class QueryParamInterceptor implements Interceptor {

        private Map<String, String> queryParams;

        public QueryParamInterceptor(@NonNull Map<String, String> queryParams) {
            this.queryParams = queryParams;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            okhttp3.HttpUrl originUrl = request.url();
            // Decoding %3F back to '?' lets a query string that ended up escaped inside the path
            // be parsed as a real query before parameters are added.
            String encodeUrl = originUrl.toString().replace("%3F", "?");
            okhttp3.HttpUrl.Builder builder = originUrl.newBuilder(encodeUrl);
            // newBuilder returns null when the rewritten string is not a well-formed URL; this
            // branch hands the string straight to the request builder and adds no parameters.
            if (builder == null) {
                Request.Builder requestBuilder = request.newBuilder().url(encodeUrl);
                return chain.proceed(requestBuilder.build());
            } else {
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty key or value are skipped; addQueryParameter appends,
                    // so a key already in the URL appears twice.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        builder.addQueryParameter(key, value);
                    }
                }
                Request.Builder requestBuilder = request.newBuilder()
                        .url(builder.build());
                return chain.proceed(requestBuilder.build());
            }
        }
    }

    /**
     * 提交实体对象。其中key为参数名，value为将转成String的字段的值。
     *
     * @param requestBody 待提交内容。在 {@link HttpHelper#defaultBuilder()} 中会自动携带userId和tokenId。
     * @param callback    提交结果监听
     */
    public <T, R> void postObject(@NonNull T requestBody, @NonNull ResultCallback<R> callback) {
        // Request type R of the callback decides how the response body is parsed in
        // subscribeResult.
        HttpApi api = httpClient.createService(HttpApi.class);
        Class RequestType = requestBody.getClass();
        Gson gson = new Gson();
        // Dispatch by annotation. @Endpoint posts a JSON body, @Route sends query parameters, and
        // @Exempt switches either one to a form. If both @Endpoint and @Route are present,
        // @Endpoint is used.
        if (RequestType.isAnnotationPresent(Endpoint.class)) {    //@Endpoint标注的实体以body或表单提交
            Endpoint endpoint = (Endpoint) RequestType.getAnnotation(Endpoint.class);
            if (endpoint == null) {
                throw new HttpHelperException("实体类上缺少注解！");
            }
            String url = appendAuth(String.format(urlFormat, host, port), endpoint.value());
            Observable<Result<String>> observable;
            if (RequestType.isAnnotationPresent(Exempt.class)) {      //@Exempt标注时以表单提交
                // The object goes to JSON and is flattened to one level, so every top-level field
                // must be a JSON string to become a form field.
                Map<String, String> map = jsonToMap(gson.toJson(requestBody));
                observable = api.postForm(url, map);
            } else {
                String content = gson.toJson(requestBody);
                // Without @Exempt the whole object, nested fields included, is sent as a JSON
                // body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
                observable = api.postBody(url, body);
            }
            subscribeResult(observable, gson, clientTag, callback);
        } else if (RequestType.isAnnotationPresent(Route.class)) {  //@Route标注的实体以表单或查询参数提交
            Route endpoint = (Route) RequestType.getAnnotation(Route.class);
            if (endpoint == null) {
                throw new HttpHelperException("实体类上缺少注解！");
            }
            String url = appendAuth(String.format(urlFormat, host, port), endpoint.value());
            Observable<Result<String>> observable;
            // Flattened once for both branches, with the same string-only rule as jsonToMap.
            Map<String, String> map = jsonToMap(gson.toJson(requestBody));
            if (RequestType.isAnnotationPresent(Exempt.class)) {      //@Exempt标注时以表单提交
                observable = api.formRequest(url, map);
            } else {
                // Without @Exempt the fields become query parameters of a GET, not a POST body.
                observable = api.queryRequest(url, map);
            }
            subscribeResult(observable, gson, clientTag, callback);
        } else {
            // A class with neither annotation fails synchronously, before any request or callback.
            throw new HttpHelperException("实体类上缺少注解！");
        }
    }

    /**
     * 提交不带body的POST请求
     * @param url 将提交的URL
     * @param callback 提交结果监听
     */
    public <T> void postRequest(@NonNull String url, @NonNull ResultCallback<T> callback) {
        // Unlike postObject, this and the other URL-taking methods use the url as passed, with no
        // base or credentials added.
        HttpApi api = httpClient.createService(HttpApi.class);
        Observable<Result<String>> observable = api.postEmpty(url);
        subscribeResult(observable, new Gson(), clientTag, callback);
    }

    /**
     * Sends content as a text/plain body with PUT, plus the given headers.
     */
    public <T> void postText(@NonNull String url, String content, Map<String, String> headers, @NonNull ResultCallback<T> callback) {
        HttpApi api = httpClient.createService(HttpApi.class);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), content);
        Observable<Result<String>> observable = api.putBody(url, body, headers);
        subscribeResult(observable, new Gson(), clientTag, callback);
    }

    /**
     * 将json转成map。目前不能转换内部有层级的对象
     */
    private Map<String, String> jsonToMap(String json) {
        Map<String, String> result = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                Object key = it.next();
                Object value = obj.get((String) key);
                result.put((String) key, (String) value);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Plain GET of the given url, parsed like the other requests.
     */
    public <T> void get(String url, @NonNull ResultCallback<T> callback) {
        HttpApi api = httpClient.createService(HttpApi.class);
        Observable<Result<String>> observable = api.get(url);
        subscribeResult(observable, new Gson(), clientTag, callback);
    }

    /**
     * Same as postText but with POST instead of PUT.
     */
    public <T> void postWithBody(@NonNull String url, String content, Map<String, String> header, @NonNull ResultCallback<T> callback) {
        HttpApi api = httpClient.createService(HttpApi.class);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), content);
        Observable<Result<String>> observable = api.postBodyWithHeaders(url, body, header);
        subscribeResult(observable, new Gson(), clientTag, callback);
    }

    /**
     * Adds userid only when the platform setting allows user-id authentication and userId is
     * non-empty, then tokenid when tokenId is non-empty. Each is joined with '&', so path "a?x=1"
     * and tokenId "t" gives ...a?x=1&tokenid=t.
     */
    private String appendAuth(String urlBase, String path) {
        String result = urlBase + path;
        if (PublicStaticMethod.supportUserIdAuthentication() && !TextUtils.isEmpty(userId)) {
            result = result + "&userid=" + userId;
        }
        if (!TextUtils.isEmpty(tokenId)) {
            result = result + "&tokenid=" + tokenId;
        }
        return result;
    }

    /**
     * Loading is emitted first, in onSubscribe; then success or error follows, except a re-login
     * error with reLoginAllowed false, which produces no further call.
     */
    private void subscribeResult(Observable<Result<String>> observable, Gson gson, String tag, @NonNull ResultCallback callback) {
        observable.compose(RxSchedulers.ioToMain())
                .subscribe(new ApiObserver<Result<String>>() {
                    @Override
                    public void onSuccess(@NonNull Result<String> response) {
                        // Resolved from the callback's anonymous subclass, so the callback must be
                        // created as a subclass that fixes T.
                        Type type = callback.getGenericType();
                        // Result.isError means the call failed without an HTTP response, such as
                        // an I/O error; such failures arrive here, not in onFailure.
                        if(response.isError()) {
                            callback.onResult(Resource.error(ApiException.handleException(response.error())));
                            return;
                        }
                        Response<String> responseOrError = response.response();
                        if(responseOrError == null) {
                            callback.onResult(Resource.error(ApiException.handleException(new RuntimeException())));
                            return;
                        }
                        if (responseOrError.isSuccessful()) {
                            String result = responseOrError.body();
                            // String callbacks get the raw body; others are parsed with Gson. A
                            // null body becomes "{}", which parses to an object with default
                            // fields.
                            if (type == String.class) {
                                callback.onResult(Resource.success(result == null ? "{}" : result, responseOrError.headers()));
                            } else {
                                callback.onResult(Resource.success(gson.fromJson(result == null ? "{}" : result, type), responseOrError.headers()));
                            }
                        } else {
                            ApiException e = ApiException.handleException(new HttpException(responseOrError));
                            //需要重新登录的异常仅在reLoginAllowed为true时回调
                            if(!e.mReLogin || reLoginAllowed) {
                                callback.onResult(Resource.error(e));
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable c) {
                        // Sent before the request runs, so the caller can show a loading state.
                        callback.onResult(Resource.loading());
                        if(!TextUtils.isEmpty(tag)) {
                            DisposableManager.getInstance().add(tag, c);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ApiException e) {
                        callback.onResult(Resource.error(e));
                    }
                });
    }

    /**
     * Static, so any caller that knows the clientTag can cancel, whichever helper started the
     * request.
     */
    public static void cancel(String tag) {
        DisposableManager.getInstance().dispose(tag);
    }

    /**
     * HttpHelper使用的请求接口
     */
    public interface HttpApi {

        @FormUrlEncoded
        @Headers({"Content-Type: application/x-www-form-urlencoded"})
        @POST
        Observable<Result<String>> postForm(@Url String url, @FieldMap Map<String, String> params);

        @POST
        Observable<Result<String>> postBody(@Url String url, @Body RequestBody body);

        @POST
        Observable<Result<String>> postBodyWithHeaders(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

        @POST
        Observable<Result<String>> postEmpty(@Url String url);

        @PUT
        Observable<Result<String>> putBody(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

        @FormUrlEncoded
        @Headers({"Content-Type: application/x-www-form-urlencoded"})
        @POST
        Observable<Result<String>> formRequest(@Url String url, @FieldMap Map<String, String> params);

        @GET
        Observable<Result<String>> queryRequest(@Url String url, @QueryMap Map<String, String> params);

        @GET
        Observable<Result<String>> get(@Url String url);
    }

    /**
     * T is read at runtime from the generic superclass, so new ResultCallback<User>() {…} makes
     * getGenericType return User.
     */
    public static abstract class ResultCallback<T> {
        Type getGenericType() {
            Type superType = getClass().getGenericSuperclass();
            if (superType == null) {
                return String.class;
            }
            // Requires the direct superclass to be a parameterized ResultCallback; a raw subclass
            // fails this cast.
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }

        public abstract void onResult(@NonNull Resource<T> result);
    }
}
