/*
 * Fetches, opens or updates a document's share link and turns the relative link in the reply into
 * a full URL before handing it to a ConvertCallBack. sendLinkRequest posts the link request and
 * parses the reply. resolveHttps then asks the eacp port's config whether to use https and stores
 * that flag in SharedPreference. buildFullLink asks the same port for host and port and puts them
 * in front of the link. Each step starts the next one from inside its own result callback, so the
 * steps run strictly in that order and one LinkInfo object is filled in and passed along the
 * chain.
 */
package com.lanmeto.anyshare.link;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.anyshare.global.requestbean.LinkGetDetailBean;
import com.lanmeto.anyshare.global.requestbean.LinkOpenBean;
import com.lanmeto.anyshare.global.requestbean.LinkSetBean;
import com.lanmeto.anyshare.global.requestbean.RedirectGetHostInfoBean;
import com.lanmeto.anyshare.share.bean.LinkSetInfo;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.module.bean.request.ConfigGetBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkManager {
    /**
     * Three requests are chained: the link request to the efast host, then the config request and
     * the host-info request to the eacp host. The callback gets onSuccess only at the end of the
     * chain, and gets onError from whichever request returns ERROR. An empty link (none open, or
     * one awaiting review) is answered at once, without a link address.
     */
    public static void sendLinkRequest(String method, String docid, LinkSetInfo linkSetInfo, ConvertCallBack<LinkInfo> callback){
        // Any method other than "open" or "set" asks for the link as it stands.
        RequestBaseBean sendBean = new LinkGetDetailBean(docid);
        // For open and set, linkSetInfo must be non-null, while other methods never touch it. Both
        // send the end time multiplied by 1000, so an endtime of 1700000000 is sent as
        // 1700000000000. The watermark config wraps the three on/off flags, and the text part also
        // carries its content.
        if("open".equals(method)){
            sendBean = new LinkOpenBean(docid,linkSetInfo.isOpen(), linkSetInfo.getEndtime()*1000L, linkSetInfo.getPerm(), linkSetInfo.getLimittimes(),
                    new LinkOpenBean.WaterMarkConfig(new LinkOpenBean.Date(linkSetInfo.isOpen_watermark_time()), new LinkOpenBean.Text(linkSetInfo.isOpen_watermark_text(),linkSetInfo.getWatermark_text_info()), new LinkOpenBean.User(linkSetInfo.isOpen_watermark_user())));
        }else if("set".equals(method)){
            sendBean = new LinkSetBean(docid, linkSetInfo.isOpen(), linkSetInfo.getEndtime()*1000L, linkSetInfo.getPerm(), linkSetInfo.getLimittimes(), new LinkSetBean.WaterMarkConfig(new LinkSetBean.Date(linkSetInfo.isOpen_watermark_time()), new LinkSetBean.Text(linkSetInfo.isOpen_watermark_text(),linkSetInfo.getWatermark_text_info()), new LinkSetBean.User(linkSetInfo.isOpen_watermark_user())));
        }

        // Only SUCCESS and ERROR are handled, so a resource with any other status leaves the
        // callback uncalled.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(sendBean,new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(resource.data);
                        // link, endtime, perm and password are required. If any one is absent,
                        // getXxx throws JSONException and the callback gets onError.
                        String link = jsonObject.getString("link");
                        long endtime = jsonObject.getLong("endtime");
                        int perm = jsonObject.getInt("perm");
                        String password = jsonObject.getString("password");
                        // limittimes is optional and stays -1 when the reply lacks it.
                        int limitTimes = -1;
                        if(jsonObject.has("limittimes")){
                             limitTimes = jsonObject.getInt("limittimes");
                        }
                        // result is optional and defaults to 0; it is also the only value kept for
                        // an empty link.
                        int result = 0;
                        if(jsonObject.has("result")){
                            result = jsonObject.getInt("result");
                        }
                        boolean open_watermark_user = false;
                        boolean open_watermark_time = false;
                        boolean open_watermark_text = false;
                        String watermark_text_info = "";
                        // watermarkconfig is read with getString and parsed again, which works
                        // whether the reply holds it as a JSON object or as JSON text. Once it is
                        // present, user, date and text with their enabled flags, and the text
                        // content, are all required. A missing one fails the whole request through
                        // onError.
                        if(jsonObject.has("watermarkconfig")){
                            JSONObject wm = new JSONObject(jsonObject.getString("watermarkconfig"));
                            JSONObject user = wm.getJSONObject("user");
                            open_watermark_user = user.getBoolean("enabled");
                            JSONObject date = wm.getJSONObject("date");
                            open_watermark_time = date.getBoolean("enabled");
                            JSONObject text = wm.getJSONObject("text");
                            open_watermark_text = text.getBoolean("enabled");
                            watermark_text_info = text.getString("content");
                        }

                        LinkInfo linkInfo = new LinkInfo();
                        // Only result is copied from an empty link, and isOpen keeps the LinkInfo
                        // default.
                        if(TextUtils.isEmpty(link)){
                            linkInfo.setResult(result);
                            callback.onSuccess(linkInfo);
                        }else{
                            linkInfo.setLink(link);
                            // Whenever the reply has a link, isOpen is set true whatever the input
                            // flag was. The link stays relative until buildFullLink prefixes it.
                            linkInfo.setIsOpen(true);
                            linkInfo.setEndtime(endtime);
                            linkInfo.setPerm(perm);
                            linkInfo.setPassword(password);
                            linkInfo.setLimittimes(limitTimes);
                            linkInfo.setResult(result);
                            linkInfo.setOpen_watermark_user(open_watermark_user);
                            linkInfo.setOpen_watermark_time(open_watermark_time);
                            linkInfo.setOpen_watermark_text(open_watermark_text);
                            linkInfo.setWatermark_text_info(watermark_text_info);
                            // The same callback is handed on, so onSuccess or onError for a
                            // non-empty link now comes from the two later requests.
                            resolveHttps(linkInfo,callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback!= null){
                            // A malformed body or a missing required field is turned into an API
                            // exception by ApiException.handleException before it reaches onError.
                            callback.onError(ApiException.handleException(e));
                        }
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    if(callback!= null){
                        callback.onError(resource.exception);
                    }
                }
            }
        });
    }

    /**
     * 判断是不是https
     * {@link LinkManager#buildFullLink}
     */
    private static void resolveHttps(LinkInfo linkInfo, ConvertCallBack<LinkInfo> callback) {
        // The config request uses the https builder on the eacp port, while the link and host-info
        // requests use the default builder.
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).build().postObject(new ConfigGetBean(), new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(resource.data);
                        boolean needCheck = false;
                        boolean isHttps = false;
                        // The inner try separates a missing or non-boolean https field from a
                        // malformed body. The first falls back below, and the second reaches the
                        // outer catch and onError. Only a value read from the reply is saved with
                        // setHttps; the fallback value is never stored.
                        try {
                            isHttps = jsonObject.getBoolean("https");
                            SharedPreference.setHttps(isHttps);
                            needCheck = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // needCheck stays false only when reading the https field failed.
                        if (!needCheck) {
                            // 其他异常情况，eacp端口为9999时按https连接，否则按http连接
                            isHttps = "9999".equals(SharedPreference.getEacp());
                        }
                        buildFullLink(linkInfo,isHttps,callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback!=null){
                            callback.onError(ApiException.handleException(e));
                        }
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    if(callback!=null){
                        callback.onError(resource.exception);
                    }
                }
            }
        });
    }

    /**
     * 链接拼接，需要从eacp获取host和端口
     * @param linkInfo 链接信息，只需要获取链接后半段
     * @param https 是不是https协议
     * @param callback 返回结果
     */
    private static void buildFullLink(final LinkInfo linkInfo, final boolean https, final ConvertCallBack<LinkInfo> callback) {
        RequestBaseBean sendBean = new RedirectGetHostInfoBean();
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(sendBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        JSONObject jsonObject = new JSONObject(resource.data);
                        String host = jsonObject.getString("host");
                        StringBuffer sb = null;
                        String port = null;
                        if(https){
                            sb = new StringBuffer("https://");
                            port = jsonObject.getString("https_port");
                        }else {
                            sb = new StringBuffer("http://");
                            port = jsonObject.getString("port");
                        }
                        sb.append(host).append(":").append(port).append("/link/").append(linkInfo.getLink());
                        // The link is overwritten in place, so the LinkInfo passed to onSuccess
                        // holds the full URL and no longer keeps the relative one.
                        linkInfo.setLink(sb.toString());
                        if(callback!=null){
                            callback.onSuccess(linkInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(callback!=null){
                            callback.onError(ApiException.handleException(e));
                        }
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    if(callback!=null){
                        callback.onError(resource.exception);
                    }
                }
            }
        });
    }
}
