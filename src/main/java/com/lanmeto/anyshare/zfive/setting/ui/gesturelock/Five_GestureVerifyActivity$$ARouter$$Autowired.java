/*
 * Fills @Autowired fields of Five_GestureVerifyActivity through ARouter. inject casts the target
 * and assigns its netServiceHelper from the provider registered at route
 * "/zfive/NetServiceHelper".
 */
package com.lanmeto.anyshare.zfive.setting.ui.gesturelock;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

public class Five_GestureVerifyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    Five_GestureVerifyActivity substitute = (Five_GestureVerifyActivity)target;
    // Assigns the package-private field directly; Five_GestureVerifyActivity runs this through
    // ARouter.inject at the start of initView.
    substitute.netServiceHelper = (NetServiceHelperProvider) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
  }
}
