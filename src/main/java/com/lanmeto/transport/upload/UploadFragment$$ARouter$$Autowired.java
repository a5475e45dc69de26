/*
 * Fills an UploadFragment's mainProvider through ARouter. inject looks up the
 * SerializationService, then casts the target to UploadFragment (any other type throws
 * ClassCastException). It then navigates to /main/MainProvider and casts the result to
 * MainProvider.
 */
package com.lanmeto.transport.upload;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.MainProvider;

public class UploadFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    UploadFragment substitute = (UploadFragment)target;
    substitute.mainProvider = (MainProvider) ARouter.getInstance().build("/main/MainProvider").navigation();
  }
}
