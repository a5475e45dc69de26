/*
 * Generated ARouter injector that copies five intent extras into a SmsVcodeActivity's public
 * fields; ARouter calls inject with that activity as the target.
 */
package com.lanmeto.login.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SmsVcodeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SmsVcodeActivity substitute = (SmsVcodeActivity)target;
    substitute.phoneNumber = substitute.getIntent().getStringExtra("number");
    // For the int and boolean extras the field's current value is the default, so a missing extra
    // leaves the field as it was; missing string extras become null.
    substitute.resendInterval = substitute.getIntent().getIntExtra("interval", substitute.resendInterval);
    substitute.repeated = substitute.getIntent().getBooleanExtra("repeated", substitute.repeated);
    substitute.account = substitute.getIntent().getStringExtra("account");
    substitute.password = substitute.getIntent().getStringExtra("password");
  }
}
