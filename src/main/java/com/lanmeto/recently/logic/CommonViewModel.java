/*
 * Loads the user's favorite files from the server and publishes them as ANObjectItem lists through
 * a single LiveData. The load first runs a network check whose failure callbacks post error
 * resources. It then sends the favorites request, maps a successful response through
 * convertToItems, and posts either the success or the error. Observers read the results through
 * getResult.
 */
package com.lanmeto.recently.logic;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.error.ErrorBase;
import com.lanmeto.libcommon.bean.error.ErrorInfo;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.recently.R;
import com.lanmeto.recently.bean.FavoriteItem;
import com.lanmeto.recently.bean.RequestBean;

import java.util.ArrayList;

/**
 * @description: 公共ViewModel,获取收藏的文件
 */
public class CommonViewModel extends ViewModel {
    /**
     * Network-check failures and request results are both posted here, so a single load can emit
     * an error and then a later result.
     */
    private MutableLiveData<Resource<ArrayList<ANObjectItem>>> resultLiveData = new MutableLiveData<>();

    public void loadRecentFiles(Context context) {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        //检测网络是否可用
        NetWorkCheckUtils.checkBeforeSendReq(new NetWorkCheckUtils.OnCheckBad() {
            @Override
            public void onConServiceDisconnect() {
                ErrorBase error = new ErrorInfo();
                error.msg = ValuesUtil.getString(R.string.login_config_server_notvalid);
                error.code = -1001;
                // setValue is the main-thread LiveData setter, so these callbacks must run on the
                // main thread.
                resultLiveData.setValue(Resource.error(new ApiException(error.code, error.msg)));
            }

            @Override
            public void onNetDisconnect() {
                ErrorBase error = new ErrorInfo();
                error.msg = ValuesUtil.getString(R.string.login_config_nonetwork);
                error.code = 500001;
                resultLiveData.setValue(Resource.error(new ApiException(error.code, error.msg)));
            }
        });
        //请求获取收藏的文件
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(new RequestBean.FavoritesListBean(), new HttpHelper.ResultCallback<ArrayList<FavoriteItem>>() {
            @Override
            public void onResult(@NonNull Resource<ArrayList<FavoriteItem>> ownedEntryList) {
                // Only SUCCESS and ERROR reach observers, and any other status is dropped.
                switch (ownedEntryList.status) {
                    case SUCCESS:
                        resultLiveData.setValue(Resource.success(convertToItems(ownedEntryList.data)));
                        break;
                    case ERROR:
                        resultLiveData.setValue(Resource.error(ownedEntryList.exception));
                        break;
                    default:
                        break;
                }
            }
        });
    }
    public MutableLiveData<Resource<ArrayList<ANObjectItem>>> getResult() {
        return resultLiveData;
    }
    public ArrayList<ANObjectItem> convertToItems(ArrayList<FavoriteItem> mydata) {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        for(int i=0;i<mydata.size();i++){
            ANObjectItem node = new ANObjectItem();
            String docid = mydata.get(i).docid;
            node.docid = docid;
            String name = mydata.get(i).name;
            node.docname = name;
            node.display = name;

            String parentPath = mydata.get(i).path;
            node.path = parentPath;
            Long modify = mydata.get(i).modified;
            node.mModified = modify;
            node.modified = modify;
            long doctype = mydata.get(i).size;
            node.size = doctype;
            node.mIsDirectory = (doctype == -1) ? true : false;
            node.collected = true;
            String gns = node.docid.split("gns://")[1];
            if(gns.contains("/")){
                gns = gns.substring(0,gns.lastIndexOf("/"));
            }else {
                gns = "root";
            }
            node.mParentPath = gns;
            node.mParentDocId = gns;
            items.add(node);
        }
        return items;

    }

}
