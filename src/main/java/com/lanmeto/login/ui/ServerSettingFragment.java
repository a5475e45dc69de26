/*
 * Lets the user enter a server address and two ports, checks them locally and probes the server
 * before storing them. Three text watchers keep the config button enabled only while all three
 * fields are non-empty. A click on that button copies the trimmed fields into instance fields and
 * calls connect, which validates host and ports, writes an https flag, asks ServerChecker about
 * the address and posts a ping to the application port; retryConnect repeats this with the stored
 * values. pingAndSave pings the data port and, on success, saves the values, starts auto-login and
 * moves the shared ViewPager to page 0.
 */
package com.lanmeto.login.ui;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.PingBean;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.login.R;
import com.lanmeto.login.history.HistoryPopup;
import com.lanmeto.modulebase.module.function.ServerChecker;

/**
 * 配置服务器地址fragment
 */

public class ServerSettingFragment extends BaseFragment implements View.OnClickListener, ClipEditText.OnHasFocusListener {
    /**
     * Set by the three text watchers, one flag per field; the button is enabled only when all
     * three are true at once.
     */
    private boolean addressFilled = false;
    private boolean appPortFilled = false;
    private boolean dataPortFilled = false;

    /**
     * 重置ip
     */
    ASTextView configButton;
    private ViewPager viewPager;
    private ClipEditText addressEdit;
    private ClipEditText appPortEdit;
    private ClipEditText dataPortEdit;
    private ASTextView addressLabel;
    private ASTextView appPortLabel;
    private ASTextView dataPortLabel;
    private ImageButton cancelButton;
    private View addressHistoryView;
    private ImageView addressHistoryArrow;
    private HistoryPopup addressHistory;

    /**
     * Trimmed field values from the last config-button click, kept so retryConnect can resend
     * them; they are null until the first click.
     */
    private String serverAddress;
    private String appPort;
    private String dataPort;

    /**
     * Needs addressHistory to exist already, since it reads the history count and installs the
     * popup callback; createView builds the popup just before calling this.
     */
    private void setupListeners() {
        // INVISIBLE rather than GONE keeps the arrow's space in the layout while there is no
        // history.
        addressHistoryArrow.setVisibility(addressHistory.getHistoryCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        addressHistory.setCallback(new HistoryPopup.PopupCallback() {

            @Override
            public void onHistoryItemClick(String data) {
                // Putting the cursor after the chosen address lets the user keep typing at its
                // end.
                addressEdit.setText(data);
                addressEdit.setSelection(addressEdit.getText().length());
            }

            @Override
            public void onHistoryItemRemoved(String data) {
                // Removing the address that is currently saved as the domain clears the field and
                // the login page's account info, so no stale account stays tied to it.
                if (SharedPreference.getDomain().equals(data)) {
                    addressEdit.setText("");
                    ((LoginActivity) hostActivity).getUserLoginFragment().clearAccountInfo();
                }
            }

            @Override
            public void onHistoryItemAdded(String data) {

            }

            @Override
            public void onHistoryEmpty() {
                // Hides the arrow once the last entry is gone, matching the count check made at
                // setup.
                addressHistoryArrow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDismiss() {
                addressHistoryArrow.setImageResource(R.drawable.icon_sort_off);
            }

            @Override
            public void onShow() {
                addressHistoryArrow.setImageResource(R.drawable.icon_sort_on);
            }
        });

        // address input
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher recomputes the button state from all three flags, so clearing any
                // one field disables the button again at once.
                addressFilled = !TextUtils.isEmpty(s);

                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });

        // application service port input
        appPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                appPortFilled = !TextUtils.isEmpty(editable);

                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });

        // data storage service port input
        dataPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                dataPortFilled = !TextUtils.isEmpty(editable);

                if (addressFilled && appPortFilled && dataPortFilled) {
                    configButton.setEnabled(true);
                } else {
                    configButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Uses the values captured by the last onClick, not the current field text, so edits made
     * after that click are ignored here.
     */
    public void retryConnect() {
        // call real ping
        connect(serverAddress, appPort, dataPort);
    }

    /**
     * Resets the three fields to the saved domain and ports, using the Config defaults for
     * anything not saved, then animates the pager back to page 0.
     */
    public void restoreSavedValues() {
        String domain = SharedPreference.getDomain();
        addressEdit.setText(TextUtils.isEmpty(domain) ? Config.serverAddress : domain);
        appPortEdit.setText(SharedPreference.getString("eacp", Config.applicationServicePort));
        dataPortEdit.setText(SharedPreference.getString("efast", Config.dataServicePort));
        viewPager.setCurrentItem(0, true);
    }

    /**
     * try connecting to host, then switch to fragment1
     */
    final void pingAndSave(final String address, final String appServicePort, final String mStoServicePort) {
        // Unlike connect, this pings the data storage port; the application port is only saved.
        // Only SUCCESS and ERROR are handled, so other statuses change nothing.
        PingBean ping1 = new PingBean();
        HttpHelper.httpsBuilder()
                .host(address)
                .port(mStoServicePort)
                .build()
                .postObject(ping1, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        // On success the address and both ports are written under the same keys
                        // restoreSavedValues and initViews read back.
                        if (result.status == Resource.Status.SUCCESS) {
                            configButton.setEnabled(true);
                            ServerStatus.isConService = true;
                            SharedPreference.setDomain(address);
                            SharedPreference.putString("eacp", appServicePort);
                            SharedPreference.putString("efast", mStoServicePort);
                            addressHistory.deleteHistory(address);
                            addressHistoryArrow.setVisibility(View.VISIBLE);
                            // The cast is guarded here, so the auto-login step runs only when the
                            // host is a LoginActivity.
                            if (hostActivity instanceof LoginActivity) {
                                ((LoginActivity) hostActivity).getUserLoginFragment().tryAutoLogin();
                            }
                            viewPager.setCurrentItem(0, true);
                        } else if (result.status == Resource.Status.ERROR) {
                            configButton.setEnabled(true);
                            ServerStatus.isConService = false;
                            // The button is re-enabled either way; the toast tells a missing
                            // network connection apart from a server that answered with an error.
                            if (!SystemUtil.hasInternetConnected()) {
                                ToastUtils.showMessage(R.string.login_config_nonetwork);
                            } else {
                                ToastUtils.showMessage(R.string.login_config_server_notvalid);
                            }
                        }
                    }
                });
    }

    private boolean isNumericHost(String host) {
        String temphost = host.replace(".", "");
        boolean isnumerichost = true;
        for (int i = 0; i < temphost.length(); i++) {
            if (!Character.isDigit(temphost.charAt(i))) {
                isnumerichost = false;
            }
        }
        return isnumerichost;
    }

    /**
     * Nothing happens past a failed check: validateHost or validatePorts has already shown its own
     * toast and the button stays as it was.
     */
    private void connect(String address, String appServicePort, String mStoServicePort) {
        if (validateHost(address) && validatePorts(appServicePort, mStoServicePort)) {
            // The flag is false only for the exact pair "9998" and "9123"; any other pair, such as
            // "443" and "9123", stores true.
            if (appServicePort.equals("9998") && mStoServicePort.equals("9123")) {
                SharedPreference.putBoolean("https_support_old_ver", false);
            } else {
                SharedPreference.putBoolean("https_support_old_ver", true);
            }

            // Disabled while the check runs so repeated taps cannot start overlapping requests;
            // the failed-check branch turns it back on.
            configButton.setEnabled(false);

            // When the check reports true, the application port is pinged and the result goes to a
            // ServerSettingCallback holding this fragment and the three values.
            ServerChecker.check(address, aBoolean -> {
                if (aBoolean) {
                    PingBean ping = new PingBean();
                    HttpHelper.httpsBuilder()
                            .host(address)
                            .port(appServicePort)
                            .build()
                            .postObject(ping, new ServerSettingCallback(this, address, appServicePort, mStoServicePort));
                } else {
                    configButton.setEnabled(true);
                }
                // The callback type expects a return value, so null is returned after either
                // branch.
                return null;
            });
        }
    }

    /**
     * Hosts made of digits and dots must be dotted quads; all other hosts are checked as domain
     * names. Each failure shows its own toast and returns false.
     */
    private boolean validateHost(String host) {
        if (isNumericHost(host)) {
            String regEX = "^([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})$";
            if (host.matches(regEX)) {
                String hosttemp[] = host.split("\\.");
                for (String temp : hosttemp) {
                    if (Integer.parseInt(temp) > 255 || Integer.parseInt(temp) < 0) {
                        ToastUtils.showMessage(R.string.login_ip_notvalid);
                        return false;
                    }
                }
            } else {
                ToastUtils.showMessage(R.string.login_ip_notvalid);
                return false;
            }
        } else {
            // A domain must be 3 to 100 characters, all from this class, e.g. "files.example"
            // passes while "my_host" fails on the underscore.
            String regEX = "^[a-zA-Z|\\d|\\.|-]{3,100}$";
            if (!host.matches(regEX)) {
                ToastUtils.showMessage(R.string.login_domain_notvalid);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the ports in order and stops at the first bad one, showing a single toast for it.
     */
    private boolean validatePorts(String... ports) {
        for (String port : ports) {
            // The length test runs first; a port passes only when its value lies between 1 and
            // 65535, e.g. "0" and "70000" fail and "9998" passes.
            if (port.length() > 6 || Integer.parseInt(port) > 65535 || Integer.parseInt(port) < 1) {
                ToastUtils.showMessage(R.string.login_port_notvalid);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_configServerAddress) {
            // Stored in fields rather than passed on directly so retryConnect can repeat the same
            // request later.
            serverAddress = addressEdit.getText().toString().trim();
            appPort = appPortEdit.getText().toString().trim();
            dataPort = dataPortEdit.getText().toString().trim();
            // Connecting is only attempted while the shared pager shows page 1.
            if (viewPager.getCurrentItem() == 1) {
                connect(serverAddress, appPort, dataPort);
            }
        } else if (id == R.id.btn_cancel) {
            // restore last-saved data
            String domain = SharedPreference.getDomain();
            // Cancel can restore values only if a domain was saved earlier; otherwise the user is
            // asked to set the server info.
            if (!TextUtils.isEmpty(domain)) {
                restoreSavedValues();
            } else {
                ToastUtils.showMessage(R.string.login_set_serverinfo);
            }
        } else if (id == R.id.rl_address_history) {
            addressHistory.show(addressEdit, null);
        }
    }

    @Override
    protected void initViews() {
        // The address field prefers the saved domain, then the newest history entry, then
        // Config.serverAddress, e.g. no saved domain and a history entry of "a.b.c" fills in
        // "a.b.c".
        String domain = SharedPreference.getDomain();
        String latest = addressHistory.getLatest();
        // address
        addressEdit.setText(TextUtils.isEmpty(domain) ? (TextUtils.isEmpty(latest) ? Config.serverAddress : latest) : domain);
        addressEdit.setSelection(addressEdit.getText().length());//定位光标
        // application service port
        appPortEdit.setText(SharedPreference.getString("eacp", Config.applicationServicePort));
        // data storage service port
        dataPortEdit.setText(SharedPreference.getString("efast", Config.dataServicePort));

        // If any field has text, the cursor of each field is moved to its end.
        if (!TextUtils.isEmpty(addressEdit.getText()) || !TextUtils.isEmpty(appPortEdit.getText())
                || !TextUtils.isEmpty(dataPortEdit.getText())) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
    }

    @Override
    protected View createView() {
        View root = View.inflate(fragmentContext, R.layout.fragment_serversetting, null);
        // Takes the pager from the host activity, so this fragment must live inside a
        // LoginActivity or the cast fails.
        viewPager = ((LoginActivity) fragmentContext).getViewPager();
        cancelButton = (ImageButton) root.findViewById(R.id.btn_cancel);
        addressEdit = (ClipEditText) root.findViewById(R.id.et_serverAddress);
        appPortEdit = (ClipEditText) root.findViewById(R.id.et_appServicePort);
        dataPortEdit = (ClipEditText) root.findViewById(R.id.et_dataServicePort);
        addressLabel = (ASTextView) root.findViewById(R.id.tv_address);
        appPortLabel = (ASTextView) root.findViewById(R.id.tv_appport);
        dataPortLabel = (ASTextView) root.findViewById(R.id.tv_dataport);
        configButton = (ASTextView) root.findViewById(R.id.tv_configServerAddress);
        addressHistoryView = root.findViewById(R.id.rl_address_history);
        addressHistoryArrow = (ImageView) root.findViewById(R.id.iv_address_history);

        configButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addressEdit.setOnHasFocusListener(this);
        appPortEdit.setOnHasFocusListener(this);
        dataPortEdit.setOnHasFocusListener(this);
        addressHistoryView.setOnClickListener(this);

        // Created before setupListeners, which reads its count and sets its callback.
        addressHistory = new HistoryPopup(fragmentContext);

        setupListeners();

        return root;
    }

    @Override
    protected void onLazyLoad() {
        // Repeats the cursor placement from initViews each time the lazy load runs, then hands
        // over to the base class.
        if (!TextUtils.isEmpty(addressEdit.getText()) || !TextUtils.isEmpty(appPortEdit.getText())
                || !TextUtils.isEmpty(dataPortEdit.getText())) {
            addressEdit.setSelection(addressEdit.getText().length());
            appPortEdit.setSelection(appPortEdit.getText().toString().length());
            dataPortEdit.setSelection(dataPortEdit.getText().toString().length());
        }
        super.onLazyLoad();
    }

    @Override
    public void onHasFocus(View v, boolean hasFocus) {
        // Only the label of the field reported as focused gets the focused background; when focus
        // is lost every label falls back to normal. The history view follows the address field.
        addressLabel.setBackgroundResource((hasFocus && v.getId() == R.id.et_serverAddress) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        appPortLabel.setBackgroundResource((hasFocus && v.getId() == R.id.et_appServicePort) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        dataPortLabel.setBackgroundResource((hasFocus && v.getId() == R.id.et_dataServicePort) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        addressHistoryView.setBackgroundResource((hasFocus && v.getId() == R.id.et_serverAddress) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
    }
}
