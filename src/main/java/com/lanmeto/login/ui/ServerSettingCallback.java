/*
 * Turns the states of a server-check request onto the owning ServerSettingFragment's UI. LOADING
 * disables the fragment's config button. SUCCESS passes the address and credentials captured at
 * construction to pingAndSave. ERROR re-enables the button, clears ServerStatus.isConService and
 * shows a toast chosen by whether the device has a network connection. Any other status does
 * nothing.
 */
package com.lanmeto.login.ui;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.login.R;

class ServerSettingCallback extends HttpHelper.ResultCallback<String> {
    final ServerSettingFragment fragment;
    final String serverAddress;
    final String username;
    final String password;

    ServerSettingCallback(ServerSettingFragment fragment, String serverAddress, String username, String password) {
        this.fragment = fragment;
        this.serverAddress = serverAddress;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onResult(@NonNull Resource<String> resource) {
        if (resource.status == Resource.Status.LOADING) {
            fragment.configButton.setEnabled(false);
        } else if (resource.status == Resource.Status.SUCCESS) {
            // The button is not re-enabled in this branch; the captured values go on unchanged.
            fragment.pingAndSave(serverAddress,username,password);
        } else if (resource.status == Resource.Status.ERROR) {
            fragment.configButton.setEnabled(true);
            ServerStatus.isConService=false;
            // With no connection the toast points to the network; otherwise it reports the server
            // as not valid.
            if (!SystemUtil.hasInternetConnected()) {
                ToastUtils.showMessage(R.string.login_config_nonetwork);
            } else {
                ToastUtils.showMessage(R.string.login_config_server_notvalid);
            }
        }
    }
}
