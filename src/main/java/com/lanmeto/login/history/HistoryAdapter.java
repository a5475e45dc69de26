/*
 * List adapter for history strings, showing one string per row. Each row shows its string in a
 * text view and has a delete button. A tap on that button passes the row's string to the listener
 * set through setItemClickListener. setHistory replaces the whole list, and notifyDataSetChanged
 * must follow it, as HistoryPopup does.
 */
package com.lanmeto.login.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.login.R;

import java.util.ArrayList;

/**
 * 最近使用记录Adapter
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> history;
    private OnHistoryClickListener itemClickListener;

    public HistoryAdapter(Context context) {
        this.context = context;
        history = new ArrayList<>();
    }

    public void setItemClickListener(OnHistoryClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different row once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView || null == convertView.getTag()) {
            convertView = View.inflate(context, R.layout.item_layout_pop_history, null);
            viewHolder = new ViewHolder(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(history.get(position));
        // The listener is set again on every bind, so a reused row reports the string at its
        // current position, not the one it was first built for.
        viewHolder.deleteButton.setOnClickListener(v -> this.itemClickListener.onHistoryClick(history.get(position)));
        return convertView;
    }

    public void setHistory(ArrayList<String> history) {
        // Keeps a reference to the caller's list rather than a copy. Later changes to that list
        // appear after the next notifyDataSetChanged.
        this.history = history;
    }

    /**
     * Looks up the text view and delete button of an item_layout_pop_history row once, when the
     * row is inflated.
     */
    static class ViewHolder {
        public ASTextView textView;
        public ImageButton deleteButton;

        public ViewHolder(View view) {
            textView = (ASTextView) view.findViewById(R.id.tv_history);
            deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        }
    }

    public interface OnHistoryClickListener {
        public void onHistoryClick(String data);
    }

}
