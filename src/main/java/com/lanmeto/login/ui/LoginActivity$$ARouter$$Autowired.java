/*
 * Fills the two provider fields of a LoginActivity by building each ARouter route path, navigating
 * to it and casting the returned object. inject expects its target to be a LoginActivity and runs
 * when that activity calls ARouter.getInstance().inject(this).
 */
package com.lanmeto.login.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.FiveProvider;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

public class LoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LoginActivity substitute = (LoginActivity)target;
    substitute.netServiceHelper = (NetServiceHelperProvider) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
    substitute.fiveProvider = (FiveProvider) ARouter.getInstance().build("/zfive/FiveProvider").navigation();
  }
}
