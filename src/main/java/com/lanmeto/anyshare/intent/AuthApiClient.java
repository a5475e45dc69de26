/*
 * Sends JSON POST requests to a `<scheme>://host:port/v1/{module}?method=...` endpoint and hands
 * back the raw response text through a callback. A ClientBuilder collects the host, port, scheme,
 * timeout and optional userid/tokenid, and build() passes the builder to the private constructor.
 * The constructor sets up Retrofit over an OkHttp client whose interceptor adds both ids as query
 * parameters to every request, but only when both are non-empty. post() picks the body or no-body
 * service method and enqueues the call, so results come back on the callback, not as a return
 * value.
 */
package com.lanmeto.anyshare.intent;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.lanmeto.libcommon.retrofit.HttpClientBuilder;

public class AuthApiClient {

    /**
     * Default used for the connect, write and read timeouts together; each new ClientBuilder
     * starts with it.
     */
    private static final long TIMEOUT_SECONDS = 60;

    /**
     * Retrofit-generated implementation, created once in the constructor and shared by every
     * post() call.
     */
    private AuthService service;
    private AuthApiClient(ClientBuilder builder) {
        // The lambda captures the builder object itself, so userId and tokenId are read each time
        // a request goes out, not once at build time.
        Interceptor sso = chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!TextUtils.isEmpty(builder.userId) && !TextUtils.isEmpty(builder.tokenId)) {
                // url中带上userid和tokenid
                url = url.newBuilder().addQueryParameter("userid", builder.userId).addQueryParameter("tokenid", builder.tokenId).build();
            }
            // The request is rebuilt even when the URL is unchanged; newBuilder keeps the original
            // method, headers and body.
            return chain.proceed(request.newBuilder().url(url).build());
        };
        OkHttpClient okClient = new HttpClientBuilder(
        ).setConnectTimeout(builder.timeout).setWriteTimeout(builder.timeout).setReadTimeout(builder.timeout).enableSsl(
        ).addInterceptor(sso).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(String.format(builder.baseUrlFormat, builder.host, builder.port))
                .client(okClient)
                .build();

        // No converter factory is added, so the service methods rely on Retrofit's built-in
        // RequestBody/ResponseBody handling.
        this.service = retrofit.create(AuthApiClient.AuthService.class);
    }

    /**
     * Both methods POST to the path segment given as requestType and add method as a query
     * parameter. For example, "auth1" and "getnew" become POST .../v1/auth1?method=getnew.
     */
    public interface AuthService {
        @Headers({
                "Content-Type: application/json",
                "Accept: application/json",
                "User-Agent: Android"
        })
        @POST("{module}")
        Call<ResponseBody> callPlain(@Path(value = "module") String requestType, @Query(value = "method") String method);

        @Headers({
                "Content-Type: application/json",
                "Accept: application/json",
                "User-Agent: Android"
        })
        @POST("{module}")
        Call<ResponseBody> callWithBody(@Body RequestBody body, @Path(value = "module") String requestType, @Query(value = "method") String method);
    }

    /**
     * onSuccess gets the body text of a 2xx reply. onFailure gets the error body for other status
     * codes, and an empty string when the transport fails or the body can't be read.
     */
    public interface AuthCallback {
        void onSuccess(String body);
        void onFailure(String body);
    }

    static class ClientBuilder {
        private String port;
        private long timeout;
        private String host;
        private String tokenId;
        private String userId;
        private String baseUrlFormat;

        /**
         * The defaults are port "9999", HTTPS and TIMEOUT_SECONDS. Host has no default, so without
         * setHost the format inserts "null" as the host.
         */
        public ClientBuilder() {
            this.port = "9999";
            this.baseUrlFormat = "https://%s:%s/v1/";
            this.timeout = TIMEOUT_SECONDS;
        }

        public AuthApiClient.ClientBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public AuthApiClient.ClientBuilder setPort(String port) {
            this.port = port;
            return this;
        }

        public AuthApiClient.ClientBuilder setTokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        public AuthApiClient.ClientBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Only the scheme changes; both formats keep the "%s:%s/v1/" shape that the constructor
         * fills with host and port.
         */
        public AuthApiClient.ClientBuilder setHttps(boolean https) {
            this.baseUrlFormat = https ? "https://%s:%s/v1/" : "http://%s:%s/v1/";
            return this;
        }

        public AuthApiClient.ClientBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * The constructor uses host, port, scheme and timeout right away, while the ids are read
         * later by the interceptor.
         */
        public AuthApiClient build() {
            return new AuthApiClient(this);
        }
    }

    /**
     * A null requestBody selects callPlain, which sends no body. Otherwise the object's JSON text
     * is sent with a UTF-8 JSON media type.
     */
    public void post(JSONObject requestBody, String requestType, String method, final AuthCallback callback) {
        Call<ResponseBody> call;
        if (requestBody != null) {
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());
            call = this.service.callWithBody(body, requestType, method);
        } else {
            call = this.service.callPlain(requestType, method);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors carry no text, so the callback sees the same empty string as an
                // empty error body.
                callback.onFailure("");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody bodyStr = response.body();
                        // string() reads the whole body; if reading fails, the IOException branch
                        // below reports failure instead.
                        callback.onSuccess(bodyStr != null ? bodyStr.string() : "");
                    } else {
                        ResponseBody errorBodyStr = response.errorBody();
                        callback.onFailure(errorBodyStr != null ? errorBodyStr.string() : "");
                    }
                } catch (IOException e) {
                    callback.onFailure("");
                }
            }
        });
    }
}
