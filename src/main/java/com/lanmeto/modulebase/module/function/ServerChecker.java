package com.lanmeto.modulebase.module.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.bean.login.VersionUpdateInfo;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.widget.NormalDialog;

import io.reactivex.Observable;

import java.net.InetAddress;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Whether a check of the server is running; the start screen clears it once the server
 * configuration has been read.
 */
public class ServerChecker {
    private static volatile boolean checking;

    public static void setChecking(boolean checking) {
        ServerChecker.checking = checking;
    }

    /**
     * Looks the server address up off the main thread and answers on the main thread whether it
     * names a host; an address that names none is reported to the user.
     */
    public static void check(String address, Function1<Boolean, Unit> callback) {
        Observable.fromCallable(() -> InetAddress.getByName(address))
                .compose(RxSchedulers.ioToMain())
                .subscribe(host -> callback.invoke(true), error -> {
                    ToastUtils.showMessage(R.string.login_config_server_notvalid);
                    callback.invoke(false);
                });
    }

    /**
     * Offers the newer version and opens its download address; a forced update cannot be put off.
     */
    public static void showUpdateDialog(Context context, VersionUpdateInfo info) {
        boolean forced = VersionUpdateInfo.RESULT_FORCED.equals(info.result);
        NormalDialog.Builder builder = new NormalDialog.Builder(context)
                .setTitle(R.string.update_new_version)
                .setMessage(info.latest)
                .setCancelable(!forced)
                .setPositiveButton(R.string.dialog_button_yes, (dialog, which) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadurl))));
        if (!forced) {
            builder.setNegativeButton(R.string.dialog_button_no, (dialog, which) -> dialog.dismiss());
        }
        builder.create().show();
    }
}
