/*
 * Receives the outcome of an organization lookup: either a list of visitors or the error the
 * request reported.
 */
package com.lanmeto.anyshare.organization.visitor;

import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

import java.util.ArrayList;

public interface OrganizationVisitorCallback {

    void onVisitorsLoaded(ArrayList<Five_Visitor> arrayList);

    void onError(FileInfo fileInfo);

}
