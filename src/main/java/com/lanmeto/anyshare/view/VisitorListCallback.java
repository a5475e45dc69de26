/*
 * Receives the outcome of a VisitorRepository request: either a list of visitors or the API error.
 */
package com.lanmeto.anyshare.view;

import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.libcommon.network.retrofit.ApiException;

import java.util.ArrayList;

public interface VisitorListCallback {
    void onSuccess(ArrayList<Visitor> result);

    void onError(ApiException e);
}
