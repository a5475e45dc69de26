/*
 * Shows saved server history entries in a drop-down PopupWindow under an anchor view and forwards
 * the user's choices to an OnHistoryClick listener. The constructor opens HistoryDatabase from a
 * file on external storage and wires up the list and its adapter. show then loads either all
 * entries or only those matching a filter, and remembers that filter so that a delete from the
 * adapter removes and reloads within the same view. The remaining public methods read or write the
 * database directly and return 0 or null when it failed to open. The listener is called without
 * null checks, so setListener must come before show.
 */
package com.lanmeto.anyshare.login.history.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.login.history.db.HistoryDatabase;
import com.lanmeto.anyshare.login.history.adapter.ServerHistoryAdapter;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ServerHistoryPopWindow {
    
    private Context context;
    private HistoryDatabase historyDb;
    
    private PopupWindow popupWindow;
    private View contentView;
    private ListView listView;
    private ServerHistoryAdapter adapter;
    /**
     * Filter passed to the most recent show call; an empty or null value means the full list is
     * displayed.
     */
    private String filterText;
    
    private OnHistoryClick listener;
    
    public void setListener(OnHistoryClick listener) {
        this.listener = listener;
    }
    
    public ServerHistoryPopWindow(Context context) {
        this.context = context;
        // 初始化view
        initView();
    }
    
    private void initView() {
        try {
            // If getFile throws, historyDb stays null: every read then returns an empty list, 0 or
            // null, and writes are skipped.
            File file = new SdcardFileUtil(context).getFile("db/" + HistoryDatabase.DB_DIR + "/" + HistoryDatabase.DB_NAME);
            historyDb = new HistoryDatabase(context, file.getAbsolutePath());
        }catch (IOException e) {
            e.printStackTrace();
        }
        
        contentView = View.inflate(context, R.layout.layout_pop_history, null);
        listView = (ListView) contentView.findViewById(R.id.lv_pop_history);
        adapter = new ServerHistoryAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The chosen entry is handed to the listener before the popup closes, so the
                // dismiss callback fires after onClick.
                listener.onClick((String)adapter.getItem(position));
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        adapter.setListener(new ServerHistoryAdapter.OnHistorySelectListener() {
            @Override
            public void onHistorySelected(String selected) {
                // Picks the delete scope from the filter of the last show. With no filter, the
                // entry is removed from the whole history, the full list reloads and
                // onHistoryAdded receives it. With a filter, deleteFilteredHistory gets both
                // strings, the matching list reloads and onHistoryUpdated receives it.
                if(TextUtils.isEmpty(filterText)) {
                    historyDb.deleteHistory(selected);
                    refreshList();
                    listener.onHistoryAdded(selected);
                } else {
                    historyDb.deleteFilteredHistory(filterText, selected);
                    refreshFilteredList(filterText);
                    listener.onHistoryUpdated(selected);
                }
            }
        });
    }
    
    private void refreshList() {
        ArrayList<String> items = historyDb == null ? new ArrayList<String>() : historyDb.getAllHistory();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // When the last entry is gone, the popup closes itself and the listener is told the
        // history is empty.
        if(CollectionUtils.isEmpty(items)) {
            popupWindow.dismiss();
            listener.onEmpty();
        }
    }
    
    private void refreshFilteredList(String filter) {
        // An empty filter leaves the adapter untouched; show routes that case to refreshList
        // instead.
        if(!TextUtils.isEmpty(filter)) {
            ArrayList<String> items = historyDb == null ? new ArrayList<String>() : historyDb.getMatchingHistory(filter);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            if(CollectionUtils.isEmpty(items)) {
                popupWindow.dismiss();
                listener.onEmpty();
            }
        }
    }
    
    /**
     * 以指定view作为锚点显示popWindow
     */
    public void show(View anchor, String filter) {
        // The PopupWindow is built once on the first show and reused afterwards, so its dismiss
        // listener and soft input mode are set only here.
        if(popupWindow == null) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    listener.onDismiss();
                }
            });
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The list is reloaded before the popup appears. For example, filter "ab" loads only
        // entries matching "ab", while null or "" loads all of them. filterText is stored
        // afterwards for later deletes.
        if(TextUtils.isEmpty(filter)) {
            refreshList();
        } else {
            refreshFilteredList(filter);
        }
        filterText = filter;
        VdsAgent.showAsDropDown(popupWindow,anchor);
        // onShow is reported only if the popup is actually visible after showAsDropDown.
        if(popupWindow.isShowing()) {
            listener.onShow();
        }
    }
    
    /**
     * 添加历史记录
     */
    public void addHistory(String his) {
        if(historyDb != null) {
            historyDb.addHistory(his);
        }
    }
    
    /**
     * 更新历史记录
     */
    public void replaceHistory(String oldHis, String newHis) {
        if(historyDb != null) {
            historyDb.replaceHistory(oldHis, newHis);
        }
    }
    
    /**
     * 获取与过滤字符串匹配的历史个数
     */
    public int getMatchCount(String filter) {
        return historyDb == null ? 0 : historyDb.getMatchCount(filter);
    }
    
    /**
     * 获取历史总数
     */
    public int getHistoryCount() {
        return historyDb == null ? 0 : historyDb.getHistoryCount();
    }
    
    /**
     * 获取模糊匹配结果中第一项
     */
    public String getHistoryValue(String filter) {
        return historyDb == null ? null : historyDb.getFirstMatch(filter);
    }

    /**
     * 获取最近使用的项
     */
    public String getLatestHistory() {
        return historyDb == null ? null : historyDb.getLatestHistory();
    }
    
    public interface OnHistoryClick {
        // popupwindow显示时回调
        void onShow();
        void onClick(String domain);
        void onEmpty();
        void onHistoryAdded(String types);
        void onHistoryUpdated(String types);
        void onDismiss();
    }
}
