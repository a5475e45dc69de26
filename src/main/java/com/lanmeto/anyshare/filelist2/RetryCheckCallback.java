/*
 * Handles a failed network check from DirRequestCallback.onError by showing the directory's
 * locally stored rows. It uses the server-not-valid message when the connection service is down,
 * and the no-network message when the network is.
 */
package com.lanmeto.anyshare.filelist2;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;

class RetryCheckCallback implements NetWorkCheckUtils.OnCheckBad {
  final DirRequestCallback callback;

  RetryCheckCallback(DirRequestCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onConServiceDisconnect() {
    String errorMsg = callback.presenter.context.getResources().getString(R.string.login_config_server_notvalid);
    callback.presenter.loadLocalDir(callback.path, errorMsg);
  }

  @Override
  public void onNetDisconnect() {
    String errorMsg = callback.presenter.context.getResources().getString(R.string.login_config_nonetwork);
    callback.presenter.loadLocalDir(callback.path, errorMsg);
  }
}
