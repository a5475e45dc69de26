/*
 * Fetches a user's profile with an HTTP GET. Each method fills the user-info URL template with the
 * server's ip:port from LinkReader, the client id and the access token. It then runs HttpUtils.get
 * on an AsyncTask background thread and reports the outcome from onPostExecute on the main thread.
 * The deprecated variant turns the JSON into a UserInfo2 Bundle for an AuthListener; the other
 * hands the raw text or a parsed User to a UserInfoCallback.
 */
package cn.com.obmenix.pdk.api;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.obmenix.models.Link;
import cn.com.obmenix.models.User;
import cn.com.obmenix.pdk.LinkReader;
import cn.com.obmenix.pdk.constants.PstoreConstants;
import cn.com.obmenix.pdk.exception.PstoreException;
import cn.com.obmenix.pdk.exception.PstoreUserException;
import cn.com.obmenix.pdk.utils.HttpUtils;

public class UserInfoApiImpl implements UserInfoApi {
    private static final String TAG = "PstoreAPIImpl";

    @Deprecated
    @Override
    public void fetchUserInfo(Context context, final AuthCallbacks.AuthListener listener, String clientId, String accessToken) {
        final String url = String.format(PstoreConstants.UserInfoUrls.USER_INFO_URL_FORMAT,
                getServerAddress(context), clientId, accessToken);

        new AsyncTask<Void, Void, HttpUtils.Result>() {
            @Override
            protected HttpUtils.Result doInBackground(final Void... args) {
                return HttpUtils.get(url);
            }

            @Override
            protected void onPostExecute(HttpUtils.Result result) {
                if (result.isSuccess()) {
                    UserInfo2 info = UserInfo2.fromJson(result.getContent());
                    if (info == null) {
                        // A 200 response whose body is not valid JSON reports code -1
                        // (DEFAULT_AUTH_ERROR_CODE), with the raw body as the description.
                        listener.onError(new PstoreUserException(PstoreException.DEFAULT_AUTH_ERROR_CODE,
                                "JSON FORMAT ERROR", result.getContent()));
                    } else {
                        listener.onSuccess(info.toBundle());
                    }
                } else {
                    // HTTP failures pass the status through, e.g. 404 with its message; a failed
                    // connection arrives as -1 with the exception text.
                    listener.onError(new PstoreUserException(result.getStatusCode(), "", result.getStatusMessage()));
                }
            }
        }.execute();
    }

    @Override
    public void fetchUserInfo(Context context, String clientId, String accessToken, final boolean reallyRaw,
                              final UserInfoCallback callback) {
        final String url = String.format(PstoreConstants.UserInfoUrls.USER_INFO_URL_FORMAT,
                getServerAddress(context), clientId, accessToken);

        new AsyncTask<Void, Void, HttpUtils.Result>() {
            @Override
            protected HttpUtils.Result doInBackground(final Void... args) {
                return HttpUtils.get(url);
            }

            @Override
            protected void onPostExecute(HttpUtils.Result result) {
                // With a null callback the request still runs, but nothing is reported.
                if (callback != null) {
                    if (result == null || !result.isSuccess()) {
                        // The message joins code and text, e.g. "404:Not Found", or "-1:" plus the
                        // exception text when the request itself failed.
                        callback.onFailure(result == null ? "NO RESPONSE"
                                : result.getStatusCode() + ":" + result.getStatusMessage());
                    } else {
                        if (reallyRaw) {
                            callback.onRawSuccess(result.getContent());
                        } else {
                            callback.onSuccess(User.fromJson(result.getContent()));
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns "ip:port" from the stored link, e.g. port 8080 gives "<ip>:8080", or null when
     * LinkReader has no link.
     */
    private String getServerAddress(Context context) {
        Link link = LinkReader.getLink(context);
        return link != null ? (link.getIp() + ":" + link.getPort()) : null;
    }
}
