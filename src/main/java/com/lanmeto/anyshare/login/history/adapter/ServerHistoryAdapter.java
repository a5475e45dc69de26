/*
 * Feeds a list of history strings into a ListView, one row per string, each with a text label and
 * a delete button. The owning popup supplies the list through setItems and calls
 * notifyDataSetChanged itself. Pressing a row's delete button passes that row's string to the
 * registered OnHistorySelectListener, which decides what removal means.
 */
package com.lanmeto.anyshare.login.history.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 历史记录item
 * 
 */
public class ServerHistoryAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setItems is called. setItems stores
     * the caller's list reference, so later changes to that list show up after the next refresh.
     */
    private ArrayList<String> items;
    
    private OnHistorySelectListener listener;
    
    public void setListener(OnHistorySelectListener listener) {
        this.listener = listener;
    }
    
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
    
    public ServerHistoryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_layout_pop_history, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(items.get(position));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onHistorySelected(items.get(position));
            }
        });
        return convertView;
    }
    
    /**
     * Holds the row's label and delete button, looked up once per inflated row.
     */
    static class ViewHolder {
        public ASTextView textView;
        public ImageButton deleteButton;
        
        public ViewHolder(View itemView) {
            textView = (ASTextView) itemView.findViewById(R.id.tv_history);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ib_delete);
        }
    }
    
    public interface OnHistorySelectListener {
        void onHistorySelected(String selected);
    }
}
