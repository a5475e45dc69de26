/*
 * Performs ARouter field injection for Five_MainActivity: when inject runs with the activity, it
 * navigates to the provider registered at /zfive/NetServiceHelper and stores it in the activity's
 * netServiceHelper field.
 */
package com.lanmeto.anyshare.zfive.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

public class Five_MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    Five_MainActivity substitute = (Five_MainActivity)target;
    substitute.netServiceHelper = (NetServiceHelperProvider) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
  }
}
