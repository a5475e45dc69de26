/*
 * Lets the user enter a server address plus two ports, checks them, and saves them only after the
 * server answers on both ports. Text watchers keep the config button enabled only while all three
 * fields are non-empty. A click goes through validateAndPing, which checks host and ports, picks
 * http or https and pings the app port. On success, testAndSaveServer pings the data port with the
 * same URL format and then writes domain, ports and history to preferences. The static
 * pingUrlFormat is written by the first step and read by the second, so that order must be kept.
 */
package com.lanmeto.anyshare.login.ui;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.login.history.view.ServerHistoryPopWindow;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.ssl.AppSSLSocketFactory;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ServerSettingFragment extends BaseFragment implements View.OnClickListener, ClipEditText.OnHasFocusListener {

    private ImageButton cancelButton;
    private ClipEditText addressEdit;
    private ClipEditText appPortEdit;
    private ClipEditText dataPortEdit;
    private ASTextView addressLabel;
    private ASTextView appPortLabel;
    private ASTextView dataPortLabel;
    private View addressHistoryView;
    private ImageView addressHistoryIcon;
    private ASTextView configButton;
    /**
     * One flag per input field, updated by that field's TextWatcher; the config button is enabled
     * only while all three are true, and all start false until a setText or edit after
     * setupListeners runs a watcher.
     */
    private boolean addressFilled = false;
    private boolean appPortFilled = false;
    private boolean dataPortFilled = false;
    private ServerHistoryPopWindow historyPopWindow;
    private ViewPager viewPager;
    /**
     * Created lazily on the first validateAndPing and reused by testAndSaveServer, which relies on
     * it already existing.
     */
    private HttpUtils httpUtils;

    /**
     * Static, so every instance shares it; validateAndPing overwrites it before each check, and
     * testAndSaveServer formats with whatever scheme was chosen last.
     */
    public static String pingUrlFormat = "http://%s:%s/v1/ping";

    /**
     * Moves the caret to the end of all three fields if at least one has text, then defers to the
     * base class.
     */
    @Override
    protected void moveCursorsToEnd() {
        if (!TextUtils.isEmpty(addressEdit.getText())
                || !TextUtils.isEmpty(appPortEdit.getText())
                || !TextUtils.isEmpty(dataPortEdit.getText())) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
        super.moveCursorsToEnd();
    }

    /**
     * The address comes from the saved domain, else the newest history entry, else the default
     * address; the ports come from the "eacp" and "efast" preferences with defaults.
     */
    @Override
    protected void loadValues() {
        String value = PrefsUtil.getDomain(context);
        String latestHistory = historyPopWindow.getLatestHistory();
        addressEdit.setText(TextUtils.isEmpty(value)
                ? (TextUtils.isEmpty(latestHistory) ? AppConfig.DEFAULT_SERVER_ADDRESS
                : latestHistory)
                : value);
        addressEdit.setSelection(addressEdit.getText().length());
        // Runs after the address is set, so the ports' watchers see addressFilled already updated.
        appPortEdit.setText(PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP_PORT, context));
        dataPortEdit.setText(PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        if (!TextUtils.isEmpty(addressEdit.getText())
                || !TextUtils.isEmpty(appPortEdit.getText())
                || !TextUtils.isEmpty(dataPortEdit.getText())) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
    }

    @Override
    protected View createView() {
        View root = View.inflate(context, R.layout.fragment_serversetting, null);
        // Requires the host to be a LoginActivity; the pager it returns is later switched to page
        // 0 after a successful save or a cancel.
        viewPager = ((LoginActivity) context).clearUserDataAndRestart();
        cancelButton = (ImageButton) root.findViewById(R.id.btn_cancel);
        addressEdit = (ClipEditText) root.findViewById(R.id.et_serverAddress);
        appPortEdit = (ClipEditText) root.findViewById(R.id.et_appServicePort);
        dataPortEdit = (ClipEditText) root.findViewById(R.id.et_dataServicePort);
        addressLabel = (ASTextView) root.findViewById(R.id.tv_address);
        appPortLabel = (ASTextView) root.findViewById(R.id.tv_appport);
        dataPortLabel = (ASTextView) root.findViewById(R.id.tv_dataport);
        configButton = (ASTextView) root.findViewById(R.id.tv_configServerAddress);
        addressHistoryView = root.findViewById(R.id.rl_address_history);
        addressHistoryIcon = (ImageView) root.findViewById(R.id.iv_address_history);
        configButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addressEdit.setOnHasFocusListener(this);
        appPortEdit.setOnHasFocusListener(this);
        dataPortEdit.setOnHasFocusListener(this);
        addressHistoryView.setOnClickListener(this);

        // Must exist before setupListeners, which reads its history count and registers callbacks
        // on it.
        historyPopWindow = new ServerHistoryPopWindow(context);
        setupListeners();
        return root;
    }

    /**
     * 设置监听
     */
    private void setupListeners() {
        // The history arrow is shown only when at least one saved address exists; the popup
        // callbacks below hide it when the list empties and switch its image as the popup opens or
        // closes.
        addressHistoryIcon.setVisibility(historyPopWindow.getHistoryCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        historyPopWindow.setListener(new ServerHistoryPopWindow.OnHistoryClick() {

            @Override
            public void onEmpty() {
                addressHistoryIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDismiss() {
                addressHistoryIcon.setImageResource(R.drawable.icon_sort_off);
            }

            // Picking an entry replaces the address and puts the caret after it.
            @Override
            public void onClick(String value) {
                addressEdit.setText(value);
                addressEdit.setSelection(addressEdit.getText().length());
            }

            @Override
            public void onShow() {
                addressHistoryIcon.setImageResource(R.drawable.icon_sort_on);
            }

            @Override
            public void onHistoryUpdated(String historyValue) {

            }

            @Override
            public void onHistoryAdded(String history) {
                // When the entry reported here matches the saved domain, the address field is
                // cleared and the login fragment is told the server was removed.
                String domain = PrefsUtil.getDomain(context);
                if (domain.equals(history)) {
                    addressEdit.setText("");
                    ((LoginActivity) activity).getUserLoginFragment().onServerRemoved();
                }
            }
        });
        // Each of the three watchers sets its own flag and recomputes the button state from all
        // three, so clearing any one field disables configuration.
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable string) {
                addressFilled = !TextUtils.isEmpty(string);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });
        appPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable string) {
                appPortFilled = !TextUtils.isEmpty(string);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });
        dataPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable string) {
                dataPortFilled = !TextUtils.isEmpty(string);
                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Returns early, without a request, if either check fails; each check shows its own toast.
     */
    private void validateAndPing(final String address, final String appPort, final String dataPort) {
        if (!validateHost(address)) {
            return;
        }
        if (!validatePorts(appPort, dataPort)) {
            return;
        }
        // Disabled during the request and re-enabled by every failure path and by the final
        // success in testAndSaveServer.
        configButton.setEnabled(false);

        if (httpUtils == null) {
            // xUtils takes the connection timeout in milliseconds, so this is 15 seconds.
            httpUtils = new HttpUtils(15000);
        }
        SSLSocketFactory socketFactory = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        } catch (Exception e) {

        }
        httpUtils.configSSLSocketFactory(socketFactory);

        // Only the exact pair 9998 and 9123 stores false; any other pair stores true, and the next
        // statement reads this flag back to choose the scheme.
        if (appPort.equals("9998") && dataPort.equals("9123")) {
            PrefsUtil.putBoolean("https_support_old_ver", false, context);
        } else {
            PrefsUtil.putBoolean("https_support_old_ver", true, context);
        }
        if (PrefsUtil.getBoolean("https_support_old_ver", true, context)) {
            pingUrlFormat = "https://%s:%s/v1/ping";
        } else {
            pingUrlFormat = "http://%s:%s/v1/ping";
        }
        String url = String.format(pingUrlFormat, address, appPort);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The app port answered, so the data port is tried next; nothing is saved until
                // both succeed.
                testAndSaveServer(address, appPort, dataPort);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                configButton.setEnabled(true);
                AnyShareApplication.getInstance().isConService = false;
                // A message containing "timed out" and the final fallback show the same
                // invalid-server toast; only a missing network connection gets its own message.
                if (!TextUtils.isEmpty(msg) && msg.contains("timed out")) {
                    ToastUtil.show(context, R.string.login_config_server_notvalid);
                } else if (!SystemUtil.isNetworkConnected(context)) {
                    ToastUtil.show(context, R.string.login_config_nonetwork);
                } else {
                    ToastUtil.show(context, R.string.login_config_server_notvalid);
                }
            }

        });
    }

    /**
     * Pings the data port with the scheme chosen in validateAndPing; on success it is the only
     * place that saves the server settings.
     */
    private void testAndSaveServer(final String address, final String appPort, final String dataPort) {
        String url = String.format(pingUrlFormat, address, dataPort);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AnyShareApplication.getInstance().isConService = true;
                configButton.setEnabled(true);
                // Domain, both ports and the history entry are written only here, after both pings
                // succeeded.
                PrefsUtil.setDomain(context, address);
                // 保存服务器端口
                PrefsUtil.putString("eacp", appPort, context);
                PrefsUtil.putString("efast", dataPort, context);
                // 存入历史记录
                historyPopWindow.addHistory(address);
                addressHistoryIcon.setVisibility(View.VISIBLE);
                // 如果宿主是登录界面
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).getUserLoginFragment().onServerChanged();
                }
                // Returns to the first pager page once the new server is stored.
                viewPager.setCurrentItem(0, true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                configButton.setEnabled(true);
                AnyShareApplication.getInstance().isConService = false;
                if (!TextUtils.isEmpty(msg) && msg.contains("timed out")) {
                    ToastUtil.show(context, R.string.login_config_server_notvalid);
                } else if (!SystemUtil.isNetworkConnected(context)) {
                    ToastUtil.show(context, R.string.login_config_nonetwork);
                } else {
                    ToastUtil.show(context, R.string.login_config_server_notvalid);
                }
            }
        });
    }

    /**
     * Restores the saved values, or the defaults, and returns to page 0; unlike loadValues it does
     * not fall back to the newest history entry.
     */
    public void resetFields() {
        String value = PrefsUtil.getDomain(context);
        // The new text goes through the watchers, so the button state follows the restored values.
        addressEdit.setText(TextUtils.isEmpty(value) ? AppConfig.DEFAULT_SERVER_ADDRESS : value);
        appPortEdit.setText(PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP_PORT, context));
        dataPortEdit.setText(PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        viewPager.setCurrentItem(0, true);
    }

    /**
     * 判断地址格式, ip地址或域名
     */
    private boolean validateHost(String addrss) {
        // Anything made only of digits and dots is treated as an IPv4 address; an empty string
        // also counts and then fails the pattern.
        if (this.isAllDigits(addrss)) { // 是ip地址
            if (!addrss.matches("^([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})$")) {
                ToastUtil.show(context, R.string.login_ip_notvalid);
                return false;
            }
            String[] values = addrss.split("\\.");
            for (int i = 0; i < values.length; i++) {
                if (Integer.parseInt(values[i]) > 255 || Integer.parseInt(values[i]) < 0) {
                    ToastUtil.show(context, R.string.login_ip_notvalid);
                    return false;
                }
            }
        } else {
            // Other input must be 3 to 100 characters from the listed set, so abc.com passes and a
            // two-letter name does not.
            if (!addrss.matches("^[a-zA-Z|\\d|\\.|-]{3,100}$")) {
                ToastUtil.show(context, R.string.login_domain_notvalid);
                return false;
            }
        }
        return true;
    }

    private boolean isAllDigits(String input) {
        input = input.replace(".", "");
        boolean all = true;
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isDigit(input.charAt(i))) {
                all = false;
            }
        }
        return all;
    }

    /**
     * 判断端口范围
     */
    private boolean validatePorts(String... ports) {
        // Checks each port in order and stops at the first bad one with a single toast; the length
        // check comes first, so a seven-character value is rejected without parsing, and 0 or
        // 65536 fail the range.
        for (int i = 0; i < ports.length; i++) {
            if (ports[i].length() > 6 || Integer.parseInt(ports[i]) > 65535
                    || Integer.parseInt(ports[i]) < 1) {
                ToastUtil.show(context, R.string.login_port_notvalid);
                return false;
            }
        }
        return true;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the fragment handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_configServerAddress:
                String address = addressEdit.getText().toString().trim();
                String appPort = appPortEdit.getText().toString().trim();
                String dataPort = dataPortEdit.getText().toString().trim();

                // only validate while page 1 of the pager is showing
                if (viewPager.getCurrentItem() == 1) {
                    // Clicks made while any other page is showing are ignored.
                    validateAndPing(address, appPort, dataPort);
                }
                break;
            case R.id.btn_cancel:
                resetFields();
                break;
            case R.id.rl_address_history:
                // Opens the history popup anchored to the address field.
                historyPopWindow.show(addressEdit, null);
                break;
            default:
                break;
        }

    }

    /**
     * Highlights the label matching the field that gained focus and resets the other two; losing
     * focus resets all three.
     */
    @Override
    public void onHasFocus(View editText, boolean hasFocus) {
        addressLabel.setBackgroundResource(hasFocus
                && editText.getId() == R.id.et_serverAddress ? R.drawable.bg_edittext_focused
                : R.drawable.bg_edittext_normal);
        appPortLabel.setBackgroundResource(hasFocus
                && editText.getId() == R.id.et_appServicePort ? R.drawable.bg_edittext_focused
                : R.drawable.bg_edittext_normal);
        dataPortLabel.setBackgroundResource(hasFocus
                && editText.getId() == R.id.et_dataServicePort ? R.drawable.bg_edittext_focused
                : R.drawable.bg_edittext_normal);
        // The history arrow area is styled together with the address field, so it lights up only
        // when the address has focus.
        addressHistoryView
                .setBackgroundResource(hasFocus
                        && editText.getId() == R.id.et_serverAddress ? R.drawable.bg_edittext_focused
                        : R.drawable.bg_edittext_normal);
    }

}
