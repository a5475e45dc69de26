/*
 * Fills the @Autowired field of a MainActivity. inject casts the target and sets personalProvider
 * to the object that ARouter resolves at "/personal/PersonalProvider". A target that is not a
 * MainActivity makes the cast throw.
 */
package com.lanmeto.anyshare.main.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.PersonalProvider;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MainActivity substitute = (MainActivity) target;
    substitute.personalProvider = (PersonalProvider) ARouter.getInstance().build("/personal/PersonalProvider").navigation();
  }
}
