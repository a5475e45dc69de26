/*
 * Lets the user enter a server address plus an application port and a data port, checks them
 * locally, then confirms the server by posting to a ping URL on each port in turn before saving
 * anything. Three text watchers keep the confirm button enabled only while all three fields are
 * non-empty. checkAndConnect picks http or https from the port pair and writes it into the shared
 * static PING_URL_FORMAT, which pingServer reuses for the second request. Only after both pings
 * succeed are the values stored, the login fragment told to reload server info, and the pager
 * moved back to page 0. The hosting activity must be Five_LoginActivity, whose pager this fragment
 * drives.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.CustomToast;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.SslFactoryProvider;
import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class Five_ServerSettingFragment extends Five_BaseFragment implements
        View.OnClickListener, Five_ClipEditText.OnHasFocusListener {
    /**
     * Static and rewritten by checkAndConnect before every check, so its scheme is shared by all
     * instances and reflects the last port pair checked; the initial value is plain http.
     */
    public static String PING_URL_FORMAT = "http://%s:%s/v1/ping";

    private ImageButton cancelButton;
    private Five_ClipEditText addressEdit;
    private Five_ClipEditText appPortEdit;
    private Five_ClipEditText dataPortEdit;
    private Five_ASTextView addressLabel;
    private Five_ASTextView appPortLabel;
    private Five_ASTextView dataPortLabel;
    private Five_ASTextView configButton;
    private ViewPager viewPager;
    private HttpUtils httpUtils;

    /**
     * The three filled flags mirror whether each field is non-empty and are updated only by the
     * text watchers.
     */
    private boolean addressFilled = false;

    private boolean appPortFilled = false;

    private boolean dataPortFilled = false;

    /**
     * Each watcher records its own field's state and recomputes the button from all three flags,
     * so the button is enabled only when address, application port and data port are all
     * non-empty; clearing any one disables it.
     */
    private void setupTextWatchers() {
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addressFilled = !TextUtils.isEmpty(s);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });


        appPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                appPortFilled = !TextUtils.isEmpty(s);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });

        dataPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dataPortFilled = !TextUtils.isEmpty(s);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected View createView() {
        View rootview = View.inflate(context, R.layout.zfive_fragment_serversetting, null);
        // Casting context requires the host to be Five_LoginActivity, otherwise a
        // ClassCastException is thrown; the pager is fetched once and kept.
        viewPager = ((Five_LoginActivity) context).getViewPager();
        cancelButton = (ImageButton) rootview.findViewById(R.id.btn_cancel);
        addressEdit = (Five_ClipEditText) rootview.findViewById(R.id.et_serverAddress);
        appPortEdit = (Five_ClipEditText) rootview.findViewById(R.id.et_appServicePort);
        dataPortEdit = (Five_ClipEditText) rootview.findViewById(R.id.et_dataServicePort);
        addressLabel = (Five_ASTextView) rootview.findViewById(R.id.tv_address);
        appPortLabel = (Five_ASTextView) rootview.findViewById(R.id.tv_appport);
        dataPortLabel = (Five_ASTextView) rootview.findViewById(R.id.tv_dataport);
        configButton = (Five_ASTextView) rootview.findViewById(R.id.tv_configServerAddress);
        configButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addressEdit.setOnHasFocusListener(this);
        appPortEdit.setOnHasFocusListener(this);
        dataPortEdit.setOnHasFocusListener(this);
        // Once attached, every later setText, such as in initData and resetFields, also updates
        // the filled flags and the button state.
        setupTextWatchers();
        return rootview;
    }

    @Override
    protected void initData() {
        String domain = AppPreferences.getDomain(context);
        // With no saved domain the address falls back to TransportConfig.currentUserId; the ports
        // fall back to the TransportConfig defaults under the keys "eacp" and "efast".
        addressEdit.setText(TextUtils.isEmpty(domain) ? TransportConfig.currentUserId : domain);
        addressEdit.setSelection(addressEdit.getText().length());
        appPortEdit.setText(AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context));
        dataPortEdit.setText(AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        if ((!TextUtils.isEmpty(addressEdit.getText())) || (!TextUtils.isEmpty(appPortEdit.getText())) || (!TextUtils.isEmpty(dataPortEdit.getText()))) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
    }

    /**
     * Reloads the saved or default values, discarding unsaved edits, and animates back to the
     * login page; used by the cancel button and by the activity's Back handling.
     */
    public void resetFields() {
        String domain = AppPreferences.getDomain(context);
        addressEdit.setText(TextUtils.isEmpty(domain)?TransportConfig.currentUserId:domain);
        appPortEdit.setText(AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context));
        dataPortEdit.setText(AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void onClick(View v) {
        String address = addressEdit.getText().toString().trim();
        String appPort = appPortEdit.getText().toString().trim();
        String dataPort = dataPortEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_configServerAddress:
                // Confirm acts only while this page is the pager's current item (index 1).
                if (viewPager.getCurrentItem() == 1) {
                    checkAndConnect(address, appPort, dataPort);
                }
                break;
            case R.id.btn_cancel:
                resetFields();
                break;
            default:
                break;
        }
    }

    /**
     * Second step of the check, run only from the first ping's success: posts to the same ping
     * path on the data port, using whatever scheme checkAndConnect just stored in PING_URL_FORMAT.
     */
    private void pingServer(final String address, final String appPort, final String dataPort) {
        String url = String.format(PING_URL_FORMAT, address, dataPort);
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        configButton.setEnabled(true);
                        ServerStatus.isConService = false;
                        // A "timed out" message reports the server as invalid directly; other
                        // failures first check connectivity so a missing network gets its own
                        // message. The confirm button is re-enabled either way.
                        if (!TextUtils.isEmpty(msg) && msg.contains("timed out")) {
                            CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_server_notvalid,context), Toast.LENGTH_SHORT);
                        } else {
                            if (!DeviceUtils.isNetworkAvailable(context)) {//当前网络不可用
                                CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_nonetwork,context), Toast.LENGTH_SHORT);

                            } else {
                                CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_server_notvalid,context), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ServerStatus.isConService = true;
                        configButton.setEnabled(true);
                        // Only after both pings succeed are the address and both ports persisted,
                        // under the same keys initData and resetFields read back.
                        AppPreferences.setDomain(context,address);
                        AppPreferences.setStringValue("eacp",appPort,context);
                        AppPreferences.setStringValue("efast",dataPort,context);
                        // Tells the login page to reload server details, then slides to it.
                        if (activity instanceof Five_LoginActivity) {
                            ((Five_LoginActivity) activity).getUserLoginFragment().loadServerInfo();
                        }
                        viewPager.setCurrentItem(0, true);
                    }
                });
    }

    @Override
    protected void onFragmentVisible() {
        // Moves each cursor to the end of its text when the page becomes visible, provided any
        // field has text.
        if ((!TextUtils.isEmpty(addressEdit.getText())) || (!TextUtils.isEmpty(appPortEdit.getText())) || (!TextUtils.isEmpty(dataPortEdit.getText()))) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
        super.onFragmentVisible();
    }

    private void checkAndConnect(final String address, final String appPort,
                                 final String dataPort) {
        // Both validators show their own toast on failure, and isValidPorts runs only if the
        // address passed; nothing is sent when either fails.
        if (isValidAddress(address) && isValidPorts(appPort, dataPort)) {
            // Disabled while the request is in flight; each failure callback and the final success
            // re-enable it.
            configButton.setEnabled(false);
            // The client is created lazily with a 15000 ms connection timeout and reused for both
            // pings.
            httpUtils = httpUtils == null ? new HttpUtils(15000) : httpUtils;
            httpUtils.configSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
            // Exactly the pair 9998 and 9123 stores https_support_old_ver as false and selects
            // http; any other pair stores true and selects https. The flag is read back straight
            // after, so it matches this decision.
            if (appPort.equals("9998") && dataPort.equals("9123")) {
                AppPreferences.setBooleanValue("https_support_old_ver", false, context);
            } else {
                AppPreferences.setBooleanValue("https_support_old_ver", true, context);
            }
            if (AppPreferences.getBooleanValue("https_support_old_ver", true, context)) {
                PING_URL_FORMAT = "https://%s:%s/v1/ping";
            } else {
                PING_URL_FORMAT = "http://%s:%s/v1/ping";
            }
            String url = String.format(PING_URL_FORMAT, address, appPort);
            httpUtils.send(HttpRequest.HttpMethod.POST, url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            configButton.setEnabled(true);
                            ServerStatus.isConService = false;
                            if (!TextUtils.isEmpty(msg) && msg.contains("timed out")) {
                                CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_server_notvalid,context), Toast.LENGTH_SHORT);
                            } else {
                                if (!DeviceUtils.isNetworkAvailable(context)) {//当前网络不可用
                                    CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_nonetwork,context), Toast.LENGTH_SHORT);
                                } else {
                                    CustomToast.showToast(context, ResourceUtil.getString(R.string.login_config_server_notvalid,context), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The first ping's response body is ignored; success only triggers the
                            // data-port ping.
                            pingServer(address, appPort, dataPort);
                        }
                    });
        }
    }

    private boolean isValidAddress(String address) {
        if (isNumericAddress(address)) {
            if (address.matches("^([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})$")) {
                String[] split = address.split("\\.");
                for (int i = 0; i < split.length; i++) {
                    if (Integer.parseInt(split[i]) > 255 || Integer.parseInt(split[i]) < 0) {
                        ToastUtils2.showToastSafely(context,R.string.login_ip_notvalid);
                        return false;
                    }
                }
            } else {
                ToastUtils2.showToastSafely(context,R.string.login_ip_notvalid);
                return false;
            }
        } else {
            // Domain names must be 3 to 100 characters, all from the bracketed character class.
            if (!address.matches("^[a-zA-Z|\\d|\\.|-]{3,100}$")) {
                ToastUtils2.showToastSafely(context, R.string.login_domain_notvalid);
                return false;
            }
        }

        return true;
    }

    /**
     * Strips dots and reports whether every remaining character is a digit, so an empty or
     * dots-only input also counts as numeric and then fails the IPv4 pattern, as does "10.0.0".
     */
    private boolean isNumericAddress(String input) {
        input = input.replace(".", "");
        boolean result = true;
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isDigit(input.charAt(i))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Each port must be at most six characters and parse to 1..65535; the first failing port shows
     * the toast and stops the loop. Example: "8080" passes, "0" and "70000" fail.
     */
    private boolean isValidPorts(String... port) {
        for (int i = 0; i < port.length; i++) {
            if (port[i].length() <= 6 && Integer.parseInt(port[i]) <= 65535 && Integer.parseInt(port[i]) >= 1) {
            } else {
                ToastUtils2.showToastSafely(context,R.string.login_port_notvalid);
                return false;
            }
        }

        return true;
    }

    /**
     * Highlights only the label of the field that just gained focus and resets the other two; when
     * focus is lost all three labels return to normal.
     */
    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        addressLabel.setBackgroundResource((hasFocus && (v
                .getId() == R.id.et_serverAddress)) ? R.drawable.bg_edittext_focused : R.drawable
                .bg_edittext_normal);
        appPortLabel.setBackgroundResource((hasFocus && (v.getId() == R.id.et_appServicePort)) ? R.drawable.bg_edittext_focused
                : R.drawable.bg_edittext_normal);
        dataPortLabel.setBackgroundResource((hasFocus && (v.getId() == R.id.et_dataServicePort)) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
    }
}
