/*
 * Shows a user agreement passed in the launching intent and, when the user taps agree, reports
 * acceptance to the server with the intent's user id and token id. The AuthClient is created only
 * when a server address and port are stored. Success sets a result code for the caller and
 * finishes the activity.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserAgreementActivity extends BaseActivity {

	@ViewInject(R.id.tv_agreement)
	private TextView agreementText;
	@ViewInject(R.id.rl_agree)
	private View agreeButton;

	private AuthClient apiClient;

	@Override
	public View createContentView() {
		return View.inflate(context, R.layout.activity_useragreement, null);
	}

	@Override
	public void initViews() {
		// Fills the @ViewInject fields, so it must run before agreementText or agreeButton is
		// used.
		ViewUtils.inject(this);
		final Intent intent = getIntent();
		String agreement = intent.getStringExtra("agreementText");
		final String userId = intent.getStringExtra("userid");
		final String tokenId = intent.getStringExtra("tokenid");

		// Turns each literal backslash-n pair in the text into a real line break.
		agreementText.setText(agreement.replace("\\n", "\n"));

        String address = PrefsUtil.getServerAddress(context);
        String port = PrefsUtil.getServicePort("eacp", AppConfig.SERVER_INFO_KEY, context);
        // Without both values no client is built; acceptAgreement checks for that and shows the
        // same prompt again.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(port)) {
            apiClient = new AuthClient(context, address, port);
        } else {
            ToastUtil.show(context, R.string.login_set_serverinfo);
        }


		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				acceptAgreement(userId, tokenId);
			}
		});
	}

	private void acceptAgreement(String userId, String tokenId) {
		// The network is checked before the client, so with neither available only the network
		// check runs.
		if (!NetworkUtils.checkNetwork(context)) {
			return;
		}

		// 未配置服务器信息时没有客户端
		if (apiClient == null) {
			ToastUtil.show(context, R.string.login_set_serverinfo);
			return;
		}

		apiClient.agreeUserAgreement(userId, tokenId, new AuthClient.AgreementCallback() {
			@Override
			public void onSuccess() {
				Intent intent = new Intent();
				// The result code tells the launching screen that the agreement was accepted.
				setResult(ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT, intent);
				finish();
			}

			@Override
			public void onFailure() {

			}
		});
	}
}
