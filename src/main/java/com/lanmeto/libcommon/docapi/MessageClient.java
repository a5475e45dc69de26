/*
 * Reads the current user's messages and marks them as read through the server's message module,
 * with userid and tokenid read from AppPreferences when the client is built. Each call sends a
 * JSON POST through one AsyncHttpClient with 3-second timeouts, and the result goes to a callback;
 * getMessages turns the reply's msgs value into a list of Five_MessageInfo with Gson. The URL
 * formats are static and switched between http and https by each constructor, the same way as in
 * FileShareClient.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.Five_MessageInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageClient {
    private static final String TAG = "Five_MessageClient";
    /**
     * Static and reassigned by each constructor, so the latest MessageClient's scheme applies to
     * all of them; the placeholder order is host, port, module, method, userid and tokenid.
     */
    private static String FULL_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
    private static String SIMPLE_URL_FORMAT = "http://%s:%s/v1/%s?method=%s";

    private String tokenId;
    private String userId;
    private String host;
    private String port;
    private Context context;
    private AsyncHttpClient httpClient;

    /**
     * The credentials are read once here, so a token stored later is not seen by this instance.
     */
    public MessageClient(Context context,String aHost, String aPort) {
        this.host = aHost;
        this.port = aPort;
        this.context = context;
        this.tokenId = AppPreferences.getTokenId(context);
        this.userId = AppPreferences.getUserId(context);
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("User-Agent", "Android");
        httpClient.setConnectTimeout(3 * 1000);
        httpClient.setResponseTimeout(3 * 1000);
        httpClient.setTimeout(3 * 1000);
        if(AppPreferences.getBooleanValue("https_support_old_ver", true, context)){
            FULL_URL_FORMAT = "https://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            SIMPLE_URL_FORMAT = "https://%s:%s/v1/%s?method=%s";
        }else {
            FULL_URL_FORMAT = "http://%s:%s/v1/%s?method=%s&userid=%s&tokenid=%s";
            SIMPLE_URL_FORMAT = "http://%s:%s/v1/%s?method=%s";
        }
    }

    public interface MessageListCallback{
        void onSuccess(ArrayList<Five_MessageInfo> list);
        void onFailure(FileInfo error);
    }

    /**
     * Posts {"stamp": 0} to message get and only acts on HTTP 200; other success statuses call
     * nothing.
     */
    public void getMessages(final MessageListCallback callback) {
        String url = String.format(FULL_URL_FORMAT, this.host, this.port, "message", "get", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stamp", 0);
        } catch (JSONException e) {
        }

        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(callback!=null){
                    FileInfo error =ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error!=null?error:null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpStatus.SC_OK) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // The msgs value is taken as JSON text, then Gson parses it into the list
                        // through the TypeToken list type.
                        String messageListStr = object.getString("msgs");
                        Type listType = new TypeToken<ArrayList<Five_MessageInfo>>(){}.getType();
                        Gson gson = new Gson();
                        ArrayList<Five_MessageInfo> messageList = gson.fromJson(messageListStr,listType);
                        // callback is not checked for null on this path, although the failure
                        // paths check it.
                        callback.onSuccess(messageList);
                    }catch (JSONException je){
                        je.printStackTrace();
                        // A malformed reply goes through ResponseErrorParser with the
                        // JSONException, so onFailure gets a parsed FileInfo rather than null.
                        if(callback!=null){
                            callback.onFailure(ResponseErrorParser.getInstance().parseError(responseString, je, context));
                        }
                    }
                }
            }
        });
    }

    public interface MessageReadCallback{
        // 数据加载成功
        void onSuccess();
        void onFailure(FileInfo error);
    }

    /**
     * Posts {"msgids": msgids} to message read2; only an HTTP 200 reply calls onSuccess, and its
     * body is ignored.
     */
    public void markMessagesRead(JSONArray msgids,final MessageReadCallback callback) {
        String url = String.format(FULL_URL_FORMAT, this.host, this.port, "message", "read2", userId, tokenId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgids", msgids);
        } catch (JSONException e) {
        }
        StringEntity param = null;
        try {
            param = new StringEntity(jsonObject.toString(),    "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        httpClient.post(this.context,url,param,"application/json",new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(callback!=null){
                    FileInfo error =ResponseErrorParser.getInstance().parseError(responseString, throwable, context);
                    callback.onFailure(error != null ? error : null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == HttpStatus.SC_OK) {
                    callback.onSuccess();
                }
            }

        });
    }
}
