package com.lanmeto.anyshare.shareupload;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import e.a.a.a.c.a_2;

public class ShareUploadActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a_2.f().a(SerializationService.class);
    ShareUploadActivity substitute = (ShareUploadActivity)target;
    // The path must equal the @Autowired name on the field. The cast fails if that route yields
    // another type.
    substitute.netServiceHelper = (NetServiceHelperProvider) a_2.f().a("/zfive/NetServiceHelper").navigation();
  }
}
