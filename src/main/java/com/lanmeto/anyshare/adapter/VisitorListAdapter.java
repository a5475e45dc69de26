/*
 * Renders a flat list of Visitor entries as the group rows of an expandable list, and groups never
 * have children. getGroupView inflates a row or reuses one, keeps its view lookups in a ViewHolder
 * stored as the row's tag, and passes it to bindViewHolder. bindViewHolder fills the name, icon,
 * arrow and checkbox from the visitor at that position. Toggling a row's checkbox reports the
 * visitor and its new state through the CheckListener given to setListener. The compact flag is
 * fixed at construction and switches to a denser layout without checkboxes.
 */
package com.lanmeto.anyshare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.file.ui.TaggedExpandableAdapter;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.util.ArrayList;

public class VisitorListAdapter extends TaggedExpandableAdapter {
    private Context context;
    private boolean compact; // 是否为压缩视图
    private ArrayList<Visitor> visitors;
    private CheckListener listener;

    /**
     * Leaves compact false, which gives the full view with checkboxes and expand arrows.
     */
    public VisitorListAdapter(Context context, ArrayList<Visitor> visitors) {
        this.context = context;
        this.visitors = visitors;
    }

    public VisitorListAdapter(Context context, ArrayList<Visitor> visitors, boolean compact) {
        this.context = context;
        this.visitors = visitors;
        this.compact = compact;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return visitors.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return visitors.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 检查缓存, 尝试复用
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_vistor_listview, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(viewHolder, groupPosition);
        return convertView;
    }

    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindViewHolder(Object holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Visitor visitor = visitors.get(position);

        boolean showAccount = false;

        // showAccount needs both a name and an account, and it only changes the compact label of
        // rows that are not departments.
        if (!TextUtils.isEmpty(visitor.visitor_name) && !TextUtils.isEmpty(visitor.visitor_account))
            showAccount = true;
        // Clicking the container only flips the checkbox; the report to the listener comes from
        // the checkbox's own change listener below.
        viewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
            }
        });
        // Both listeners are set again on every bind, so a reused row reports the visitor now at
        // its position and not the one it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onChecked(visitor, isChecked);
            }
        });
        String classifiedName = visitor.visitor_name;
        if (!TextUtils.isEmpty(visitor.getCsflevel())) {
            classifiedName = visitor.visitor_name + "(" + visitor.getCsflevel() + ")";
        }
        String accountSuffix = "";
        if (showAccount) {
            accountSuffix = "(" + visitor.visitor_account + ")";
        }
        // Compact departments show the plain name plus the department suffix string. Other compact
        // rows show the name, then the level in parentheses when getCsflevel() is non-empty, then
        // the account in parentheses: name Li, level A and account li01 give Li(A)(li01). The full
        // view leaves out the account and gives Li(A).
        viewHolder.nameView.setText(compact ? visitor.visitor_isdep ? visitor.visitor_name.concat(ValuesUtil.getString(R.string.visitor_department)) : classifiedName.concat(accountSuffix) : classifiedName);
        // Only visitors with visitor_isconfig set can be toggled by clicking the row container.
        viewHolder.checkContainer.setEnabled(visitor.visitor_isconfig);
        viewHolder.checkBox.setChecked(visitor.visitor_selected);
        viewHolder.checkBox.setVisibility(compact ? View.GONE : View.VISIBLE);
        // visitor_isorg takes precedence over visitor_isdep when choosing the icon, and any entry
        // that is neither gets the individual icon.
        viewHolder.iconView.setImageResource(visitor.visitor_isorg ? R.drawable.icon_zzjg : (visitor.visitor_isdep ? R.drawable.icon_groups : R.drawable.icon_individual));
        // The arrow appears only for departments in the full view; INVISIBLE rather than GONE
        // keeps its space in the row either way.
        viewHolder.arrowView.setVisibility(visitor.visitor_isdep ? compact ? View.INVISIBLE : View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Holds the row's child views, found once at inflation and reused through the row's tag.
     */
    static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public CheckBox checkBox;
        public ImageView arrowView;
        public View checkContainer;

        public ViewHolder(View view) {
            this.nameView = view.findViewById(R.id.tv_name);
            this.iconView = view.findViewById(R.id.iv_icon);
            this.checkBox = view.findViewById(R.id.cb_check);
            this.arrowView = view.findViewById(R.id.iv_right_arrow);
            this.checkContainer = view.findViewById(R.id.rl_checkbox);
        }
    }

    public interface CheckListener {
        void onChecked(Visitor visitor, boolean isChecked);
    }
}
