/*
 * Sets AscLoginActivity's loginProvider field to the object ARouter returns for the
 * "/login/LoginProvider" route. inject casts its argument to AscLoginActivity, so any other target
 * throws ClassCastException.
 */
package com.lanmeto.login.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.LoginProvider;

public class AscLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AscLoginActivity substitute = (AscLoginActivity)target;
    substitute.loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
  }
}
