/*
 * Runs full-text document search, looks up a document by its name path, and asks for a document's
 * type, all over one AsyncHttpClient with JSON bodies. The constructor sets the URL scheme from
 * the https preference and three-second timeouts, and each method formats an authenticated URL
 * with resource, method, user id and token id. Search keeps a handle to its request so that a new
 * search or cancelSearch can stop the one still running, while the other two requests are not
 * tracked. Results are parsed into beans here and handed to the matching callback, and transport
 * failures become FileInfo values through ResponseErrorParser.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.search.Five_SearchResult;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchClient {
    private AsyncHttpClient httpClient;
    private String tokenId;
    private String userId;
    private String host;
    /**
     * entryPort serves the entrydoc resource, while port serves the search and file resources.
     */
    private String entryPort;
    private String port;
    private Context context;
    /**
     * Static and rewritten by every constructor, so the last instance's scheme applies to all.
     */
    private static String urlFormat = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    private static final int TIMEOUT_MS = 3 * 1000;
    private static final int LONG_TIMEOUT_MS = 15 * 1000;
    /**
     * Handle of the latest search, used to cancel it when another search starts or cancelSearch is
     * called.
     */
    private RequestHandle searchHandle;

    public SearchClient(Context context, String userId, String tokenId,
                        String fileHost, String entryPort, String filePort) {
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = fileHost;
        this.entryPort = entryPort;
        this.port = filePort;
        this.context = context;
        this.httpClient = new AsyncHttpClient();
        this.httpClient.addHeader("User-Agent", "Android");
        this.applyTimeout(TIMEOUT_MS);
        if (AppPreferences.getBooleanValue("https_support_old_ver", true, context)) {
            urlFormat = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        } else {
            urlFormat="http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
        }
        httpClient.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }

    /**
     * Sets the connect, response and overall timeouts together, in milliseconds.
     */
    private void applyTimeout(int timeout) {
        this.httpClient.setConnectTimeout(timeout);
        this.httpClient.setResponseTimeout(timeout);
        this.httpClient.setTimeout(timeout);
    }

    public void searchDocuments(ArrayList<String> rangeArr,
                                int pageBegin, String textKeys, int pageItemCount, final SearchCallback callback) {
        String internalUrl = String.format(urlFormat, host, port, "search",
                "search", userId, this.tokenId);

        JSONArray Array1;
        JSONArray Array2;
        JSONObject jsPara = new JSONObject();
        try {
            // A null range omits the field, an empty list sends a fixed range string, and
            // otherwise every entry goes into a JSON array, for example ["a","b"].
            if (null != rangeArr) {
                if (rangeArr.isEmpty()) {
                    jsPara.put("range", "gns?//");
                } else {
                    Array1 = new JSONArray();
                    for (String range : rangeArr) {
                        Array1.put(range);
                    }
                    jsPara.put("range", Array1);
                }
            }
            Array2 = new JSONArray();
            Array2.put("basename");
            Array2.put("content");
            // pageBegin and pageItemCount go straight into start and rows, so the caller computes
            // paging.
            jsPara.put("start", pageBegin);
            jsPara.put("rows", pageItemCount);
            jsPara.put("style", 0);
            // Matches in the result are wrapped in <em> and </em>, and both basename and content
            // are searched.
            jsPara.put("hlpre", "<em>");
            jsPara.put("hlpost", "</em>");
            jsPara.put("keysfields", Array2);
            jsPara.put("doctype", 1);
            // Spaces are replaced before sending, so "annual report" is sent as "annual%20report";
            // other characters pass unchanged.
            jsPara.put("keys", textKeys.replace(" ", "%20"));
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsPara.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }


        // Cancel a previous search that is still running
        if (searchHandle != null && !searchHandle.isFinished() && !searchHandle.isCancelled()) {
            searchHandle.cancel(true);
        }
        this.searchHandle = httpClient.post(this.context, internalUrl, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 is handled; any other success code leaves the callback uncalled.
                if (statusCode == 200) {
                    try {
                        Five_SearchResult searchResult = new Five_SearchResult(responseString);
                        callback.onSuccess(searchResult);
                    } catch (JSONException e) {
                        // A body that Five_SearchResult cannot parse is reported as a FileInfo
                        // whose name is "error ", since there is no server error to parse.
                        FileInfo errorInfo = new FileInfo();
                        errorInfo.name = "error ";
                        callback.onError(errorInfo);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (null != callback) {
                    FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onError(errorInfo);
                }
            }
        });
    }

    public void getDocInfoByPath(String docPath, final ItemCallback callback) {
        // Resets the timeout to three seconds before each lookup.
        applyTimeout(TIMEOUT_MS);
        // Looks the document up on the file resource through this client's file port.
        String internalUrl = String.format(urlFormat, host, port, "file", "getinfobypath", userId, this.tokenId);
        final JSONObject jsPara = new JSONObject();
        try {
            jsPara.put("namepath", docPath);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsPara.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }


        this.httpClient.post(this.context, internalUrl, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject js = new JSONObject(responseString);
                    // Fills the item from docid, name, rev, size and modified; if any of them is
                    // missing, the parse throws and the callback gets onError with null.
                    Five_ANObjectItem anObjectItem = new Five_ANObjectItem();
                    anObjectItem.docid = js.getString("docid");
                    anObjectItem.docname = js.getString("name");
                    anObjectItem.otag = js.getString("rev");
                    anObjectItem.size = js.getLong("size");
                    anObjectItem.mModified = js.getLong("modified");
                    callback.onSuccess(anObjectItem);
                } catch (JSONException e) {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (null != callback) {
                    FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onError(errorInfo);
                }
            }
        });
    }

    public void getDocType(String docid, final DocTypeCallback callback) {
        applyTimeout(TIMEOUT_MS);
        // Goes to the entrydoc resource on entryPort rather than the file port.
        String internalUrl = String.format(urlFormat, host, entryPort, "entrydoc", "getdoctype", userId, this.tokenId);
        final JSONObject jsPara = new JSONObject();
        try {
            jsPara.put("docid", docid);
        } catch (JSONException e) {
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsPara.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context, internalUrl, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject js = new JSONObject(responseString);
                    // A reply without doctype counts as "userdoc", so {} yields "userdoc" while
                    // {"doctype":"x"} yields "x".
                    String docType = "userdoc";
                    if (js.has("doctype")) {
                        docType = js.getString("doctype");
                    }
                    callback.onSuccess(docType);
                } catch (JSONException e) {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (null != callback) {
                    FileInfo errorInfo = ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Cancels the last search handle whatever its state.
     */
    public void cancelSearch() {
        if (null != this.searchHandle) {
            this.searchHandle.cancel(true);
        }
    }

    public interface SearchCallback {
        void onSuccess(Five_SearchResult searchResult);

        void onError(FileInfo errorInfo);
    }

    /**
     * onSuccess gets the bean built from the reply; onError gets null when the reply cannot be
     * read, and a FileInfo on transport failure.
     */
    public interface ItemCallback {
        void onSuccess(Five_ANObjectItem anObjectItem);

        void onError(FileInfo errorInfo);
    }

    public interface DocTypeCallback {
        void onSuccess(String docType);

        void onError(FileInfo errorInfo);
    }

}
