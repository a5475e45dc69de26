/*
 * Requests a preview address for a selected document and returns it through the StringCallback.
 * onSourceSelected posts the document id and the stored domain to the getEfast port. The "url"
 * field of the reply is passed to onResult, and optString yields an empty string when the field is
 * absent. If the request fails or the body is not JSON, no callback is made.
 */
package com.lanmeto.anyshare.preview;

import android.support.annotation.NonNull;

import com.lanmeto.anyshare.global.requestbean.FilePreviewOssBean;
import com.lanmeto.anyshare.callback.StringCallback;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求文件预览地址，把返回的url回调出去
 */
public class PreviewUrlFetcher implements PlaySourceListener {
    StringCallback view;

    public PreviewUrlFetcher(StringCallback view) {
        this.view = view;
    }

    @Override
    public void onSourceSelected(String docid) {
        // The third constructor argument is passed as true for every request.
        FilePreviewOssBean filePreviewOssBean = new FilePreviewOssBean(docid, SharedPreference.getDomain(), true);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build()
                .postObject(filePreviewOssBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                String url = jsonObject.optString("url");
                                view.onResult(url);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            // 请求失败时不做处理
                        }
                    }
                });
    }
}
