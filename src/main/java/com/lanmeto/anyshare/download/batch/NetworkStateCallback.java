/*
 * Gives FileListCallback its cached-list fallback when its network check reports a disconnect.
 * Each case loads the folder's cached items with its own message.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;

/**
 * Network state callback for list fallback.
 */
class NetworkStateCallback implements NetworkUtils2.NetworkStateListener {
    final FileListCallback outer;

    NetworkStateCallback(FileListCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onConServiceDisconnect() {
        // Service unreachable: the cached list is shown with the server-not-valid message.
        outer.presenter.loadCachedItems(outer.parentPath, outer.presenter.context.getResources().getString(R.string.login_config_server_notvalid));
    }

    @Override
    public void onNetDisconnect() {
        // No network at all: the no-network message is used.
        outer.presenter.loadCachedItems(outer.parentPath, outer.presenter.context.getResources().getString(R.string.login_config_nonetwork));
    }
}
