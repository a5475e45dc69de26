/*
 * Copies intent extras into a SmsVcodeActivity's public route fields when ARouter injection runs
 * for it, reading each extra under the same key as the field's @Autowired name.
 */
package com.lanmeto.anyshare.login.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SmsVcodeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SmsVcodeActivity substitute = (SmsVcodeActivity)target;
    substitute.number = substitute.getIntent().getStringExtra("number");
    // For the int and boolean extras the field's current value is the fallback, so a missing extra
    // leaves interval or repeated as they were; a missing string extra sets its field to null.
    substitute.interval = substitute.getIntent().getIntExtra("interval", substitute.interval);
    substitute.repeated = substitute.getIntent().getBooleanExtra("repeated", substitute.repeated);
    substitute.account = substitute.getIntent().getStringExtra("account");
    substitute.password = substitute.getIntent().getStringExtra("password");
  }
}
