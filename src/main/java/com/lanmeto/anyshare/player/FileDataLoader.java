/*
 * Resolves a play URL into a preview data URL: each onUrlChanged call asks a FileClient to preview
 * the file, and a successful result is handed to the StringCallback. The client is built once,
 * from the stored user, token, domain and port preferences.
 */
package com.lanmeto.anyshare.player;

import android.content.Context;

import com.lanmeto.anyshare.callback3.StringCallback;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

public class FileDataLoader implements PlayUrlListener {
    StringCallback resultView;
    FileClient client;
    private Context context;

    public FileDataLoader(Context context, StringCallback resultView) {
        this.context = context;
        this.resultView = resultView;
        // The port is the preference stored under "efast", or DEFAULT_SECURE_PORT when none is
        // stored.
        client = new FileClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
    }

    @Override
    public void onUrlChanged(String url) {
        // The domain is read again from preferences on every call.
        client.previewFile(url, AppPreferences.getDomain(context), true, new FileClient.PreviewCallback() {
            @Override
            public void onError(Exception e, FileInfo fileInfo) {

            }

            @Override
            public void onSuccess(String returnDataUrl) {
                resultView.onResult(returnDataUrl);

            }

            @Override
            public void onErrorMessage(Exception e, String path) {

            }
        });
    }
}
