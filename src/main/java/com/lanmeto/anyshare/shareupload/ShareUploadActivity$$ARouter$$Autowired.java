/*
 * Fills the dependency fields of a ShareUploadActivity. inject first looks up the serialization
 * service. It then casts the target and sets its netServiceHelper to the provider found at the
 * "/zfive/NetServiceHelper" route. The target must be a ShareUploadActivity or the cast fails.
 */
package com.lanmeto.anyshare.shareupload;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import com.alibaba.android.arouter.launcher.ARouter;

public class ShareUploadActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ShareUploadActivity substitute = (ShareUploadActivity)target;
    substitute.netServiceHelper = (NetServiceHelperProvider) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
  }
}
