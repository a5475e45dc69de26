/*
 * Drop-down list of saved login history, shown under an anchor view in a PopupWindow and backed by
 * a LoginRecordsDbHelper database file. The keyword passed to show picks the mode: with no keyword
 * it lists servers, and with a keyword it lists the accounts returned for that keyword. Row taps
 * and deletions are reported to a PopupCallback, which must be set before use because its methods
 * are called without a null check. When a list becomes empty, the window is dismissed and
 * onHistoryEmpty is reported. If the database file cannot be created, queries behave as empty and
 * the add methods do nothing.
 */
package com.lanmeto.login.history;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.login.R;
import com.lanmeto.modulebase.cache2.LoginRecordsDbHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 历史记录弹窗
 */
public class HistoryPopup {
    private Context context;
    private HistoryAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Null when the database file could not be created. Every public method checks for this before
     * using it.
     */
    private LoginRecordsDbHelper historyDb;
    private View contentView;
    private ListView listView;

    private PopupCallback callback;
    /**
     * Keyword from the last show call. It decides whether a delete removes a server record or an
     * account record.
     */
    private String currentKeyword;

    public HistoryPopup(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
            // On IOException the error is only printed and historyDb stays null; the calls below
            // then act as if the history were empty.
            File file = sdcardFileUtil.creatSDFile("db/" + LoginRecordsDbHelper.tableName + "/" + LoginRecordsDbHelper.databaseName);
            historyDb = new LoginRecordsDbHelper(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        contentView = View.inflate(context, R.layout.layout_pop_history, null);
        listView = (ListView) contentView.findViewById(R.id.lv_pop_history);
        adapter = new HistoryAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is reported before the window is dismissed, so onHistoryItemClick runs
            // before onDismiss.
            callback.onHistoryItemClick((String) adapter.getItem(position));
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        adapter.setItemClickListener(data -> {
            if (TextUtils.isEmpty(currentKeyword)) {
                // 如果当前不是查找模式
                historyDb.removeServer(data);
                // Reloading makes the deleted row disappear and closes the popup if that row was
                // the last one. onHistoryItemRemoved is called only after the reload.
                refreshHistory();
                callback.onHistoryItemRemoved(data);
            } else {
                // 如果当前是查找模式
                historyDb.removeAccountRecord(currentKeyword, data);
                // Reloads the accounts for the same keyword, so the list stays in search mode
                // after a delete.
                filterHistory(currentKeyword);
                callback.onHistoryItemRemoved(data);
            }
        });
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public int getHistoryCount() {
        return historyDb == null ? 0 : historyDb.countServers();
    }

    public String getHistoryValue(String status) {
        return historyDb == null ? null : historyDb.getLatestAccount(status);
    }

    public void deleteHistory(String address) {
        if (historyDb != null) historyDb.addServerRecord(address);
    }

    public void show(View view, String currentKeyword) {

        // The window is built on the first show and reused after that. It must exist before
        // refreshHistory or filterHistory runs, because both call dismiss on it when the list is
        // empty.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            //设置popupwindow消失回调
            popupWindow.setOnDismissListener(() -> callback.onDismiss());
            //软键盘不会挡着popupwindow
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (TextUtils.isEmpty(currentKeyword)) {
            refreshHistory();
        } else {
            filterHistory(currentKeyword);
        }
        // Stored only after the list is loaded. The delete handler reads it to choose between
        // server removal and account removal.
        this.currentKeyword = currentKeyword;

        popupWindow.showAsDropDown(view);
        // onShow is reported only when showAsDropDown left the window visible.
        if (popupWindow.isShowing()) {
            callback.onShow();
        }
    }

    private void refreshHistory() {
        ArrayList<String> mHistoryData = historyDb == null ? new ArrayList<>() : historyDb.getServers();
        adapter.setHistory(mHistoryData);
        adapter.notifyDataSetChanged();
        if (CommonUtils.isNullOrEmpty(mHistoryData)) {
            popupWindow.dismiss();
            callback.onHistoryEmpty();
        }
    }

    private void filterHistory(String text) {
        // Empty text returns without touching the adapter, so the previous rows stay on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ArrayList<String> newHistoryData = historyDb == null ? new ArrayList<>() : historyDb.getAccounts(text);
        adapter.setHistory(newHistoryData);
        adapter.notifyDataSetChanged();
        if (CommonUtils.isNullOrEmpty(newHistoryData)) {
            popupWindow.dismiss();
            callback.onHistoryEmpty();
        }
    }

    public void saveHistory(String server, String account) {
        if (historyDb != null) historyDb.addAccountRecord(server, account);
    }

    public int getHistoryIndex(String address) {
        // Returns the number of accounts stored for this server, or 0 when there is no database.
        return historyDb == null ? 0 : historyDb.countAccountsForServer(address);
    }

    public String getLatest() {
        return historyDb == null ? null : historyDb.getLatestServer();
    }

    public interface PopupCallback {
        void onHistoryEmpty();
        void onHistoryItemClick(String address);
        void onHistoryItemAdded(String address);
        void onHistoryItemRemoved(String address);
        void onDismiss();
        void onShow();
    }
}
