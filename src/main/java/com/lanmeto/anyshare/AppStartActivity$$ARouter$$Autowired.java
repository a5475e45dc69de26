/*
 * Fills the two provider fields of an AppStartActivity passed in as Object. It looks each one up
 * by the ARouter route path named in that field's @Autowired annotation. Those fields stay unset
 * until ARouter's inject runs for the activity, as initView does first.
 */
package com.lanmeto.anyshare;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

public class AppStartActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AppStartActivity substitute = (AppStartActivity)target;
    substitute.netServiceHelper = (NetServiceHelperProvider) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
    substitute.loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
  }
}
