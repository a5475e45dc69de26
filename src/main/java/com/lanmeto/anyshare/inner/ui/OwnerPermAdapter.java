/*
 * Adapts a list of access entries to list rows. getView inflates a row layout only when no
 * recycled view is given, caches its child lookups in a ViewHolder stored as the view's tag, and
 * then calls bindItem. bindItem sets every visibility, text, listener and background for the
 * entry, so nothing stale from a reused row leaks through. Delete and set-permission clicks are
 * passed to the OwnerPermListener; expanding the inherited path is handled within the row by
 * toggling the entry's isShow flag.
 */
package com.lanmeto.anyshare.inner.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.inner.bean.OwnerAndPermInfo;
import com.lanmeto.libcommon.utils.PermissonUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * setListener must be called before rows can be clicked: the delete and set handlers call the
 * listener with no null check.
 */
public class OwnerPermAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes to the caller's list show once the list is redrawn. getCount
     * and getView read it directly.
     */
    private ArrayList<OwnerAndPermInfo> items;
    /**
     * Passed only to the refuse-permission text builder, which takes a type in addition to the
     * value.
     */
    private int permType;

    private OwnerPermListener listener;

    public OwnerPermAdapter(Context context, ArrayList<OwnerAndPermInfo> items, int permType) {
        this.context = context;
        this.items = items;
        this.permType = permType;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means no row to reuse, so one is inflated and its holder attached. Otherwise
        // the holder from the tag saves repeated findViewById calls.
        if (view == null) {
            view = View.inflate(context, R.layout.inner_adapter_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindItem(holder, items.get(i));
        return view;
    }

    public void setListener(OwnerPermListener listener) {
        this.listener = listener;
    }

    public void bindItem(ViewHolder holder, OwnerAndPermInfo info) {
        String infoName = info.getName();
        // A null or empty level yields no suffix; a level label L gives "name(L)".
        String infoLevel = info.getCsflevel();
        if (TextUtils.isEmpty(infoLevel)){
            infoLevel="";
        }else{
            infoLevel="("+infoLevel+")";
        }

        holder.nameText.setText(new StringBuilder().append(infoName).append(infoLevel).toString());
        // An owner entry shows only the owner row and hides both permission rows.
        if (info.isOwner()) {
            holder.allowLayout.setVisibility(View.GONE);
            holder.refuseLayout.setVisibility(View.GONE);
            holder.ownerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.ownerLayout.setVisibility(View.GONE);
            // Made visible first, then hidden again below if the refuse text is empty; the allow
            // row is handled the same way.
            holder.refuseLayout.setVisibility(View.VISIBLE);
            String allowPerm = PermissonUtil.getAllowPermStr(info.getAllowpermvalue());
            String refusePerm = PermissonUtil.getRefusePermStr(info.getRefusepermvalue(), permType);
            // A permission row appears only when its text is non-empty, so an entry with no
            // refused rights shows no refuse row.
            if (allowPerm == null || allowPerm.length() == 0) {
                holder.allowLayout.setVisibility(View.GONE);
            } else {
                holder.allowLayout.setVisibility(View.VISIBLE);
                holder.allowValue.setText(allowPerm);
            }
            if (refusePerm == null || refusePerm.length() == 0) {
                holder.refuseLayout.setVisibility(View.GONE);
            } else {
                holder.refuseLayout.setVisibility(View.VISIBLE);
                holder.refuseValue.setText(refusePerm);
            }
        }
        // Rows for the current user or for an inherited entry lose the delete and set-permission
        // controls. Of those, only inherited ones show the inherit row. getInheritpath must be
        // non-null, since length() is called on it.
        if (SharedPreference.getUserId().equals(info.getUserid()) || info.getInheritpath().length() > 0) {
            holder.deleteText.setVisibility(View.GONE);
            holder.setPermLayout.setVisibility(View.GONE);
            if (info.getInheritpath().length() == 0) {
                holder.inheritLayout.setVisibility(View.GONE);
            } else {
                holder.inheritLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.setPermLayout.setVisibility(View.VISIBLE);
            holder.inheritLayout.setVisibility(View.GONE);
        }

        // -1 shows the forever text. Otherwise endtime is divided by 1000 before becoming a Date,
        // so it is read as microseconds: 5,000,000 becomes 5,000 ms.
        if (info.getEndtime() == -1) {
            holder.dateValue.setText(ValuesUtil.getString(R.string.inner_perm_date_forever));
        } else {
            holder.dateValue.setText(ValuesUtil.getString(R.string.inner_perm_date_to) + TimeUtil.getStandardTime(new Date(info.getEndtime() / 1000)));
        }
        // Restores the expanded state from the entry, since a reused view may have been expanded
        // for another entry.
        if (info.isShow()) {
            holder.arrowImage.setImageResource(R.drawable.file_item_click_up);
            holder.inheritText.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setImageResource(R.drawable.file_item_click_down);
            holder.inheritText.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so they capture this entry and not the one the
        // recycled view last showed.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(info);
            }
        });
        holder.setPermLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSetPerm(info);
            }
        });
        // Text is always set, even when the inherit row is hidden, so a reused view never keeps
        // another entry's path.
        holder.inheritText.setText(info.getInheritpath());
        holder.inheritLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the entry's flag and updates only this row's arrow and text directly, with
                // no full list refresh; later binds then read the same flag.
                info.setShow(!info.isShow());
                if (info.isShow()) {
                    holder.arrowImage.setImageResource(R.drawable.file_item_click_up);
                    holder.inheritText.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowImage.setImageResource(R.drawable.file_item_click_down);
                    holder.inheritText.setVisibility(View.GONE);
                }
            }
        });
        // Highlighting comes from the entry's isLight flag, chosen by whoever fills the list; both
        // branches set a background so reused rows are reset.
        if (info.isLight()){
            holder.parentLayout.setBackground(ValuesUtil.getDrawableId(R.drawable.dialog_btn_blue_selector));
        } else {
            holder.parentLayout.setBackground(ValuesUtil.getDrawableId(R.drawable.dialog_btn_selector));
        }
    }

    /**
     * Caches the row's child views once per inflated layout; the casts assume the layout's view
     * types match these fields.
     */
    public static class ViewHolder {
        public ASTextView nameText, deleteText;
        public RelativeLayout ownerLayout;
        public RelativeLayout allowLayout;
        public ASTextView allowValue;
        public RelativeLayout refuseLayout;
        public ASTextView refuseValue;
        public RelativeLayout inheritLayout, setPermLayout;
        public ASTextView dateValue;
        public ImageView arrowImage;
        public ASTextView inheritText;
        public LinearLayout parentLayout;

        public ViewHolder(View view) {
            nameText = (ASTextView) view.findViewById(R.id.tv_inner_item_name);
            deleteText = (ASTextView) view.findViewById(R.id.tv_inner_item_delete);
            ownerLayout = (RelativeLayout) view.findViewById(R.id.rl_owner_visit);
            allowLayout = (RelativeLayout) view.findViewById(R.id.rl_allow_perm_visit);
            allowValue = (ASTextView) view.findViewById(R.id.tv_inner_allow_perm_value);
            refuseLayout = (RelativeLayout) view.findViewById(R.id.rl_refuse_perm_visit);
            refuseValue = (ASTextView) view.findViewById(R.id.tv_inner_refuse_perm_value);
            dateValue = (ASTextView) view.findViewById(R.id.tv_inner_date_value);
            setPermLayout = (RelativeLayout) view.findViewById(R.id.rl_inner_set_perm);
            inheritLayout = (RelativeLayout) view.findViewById(R.id.rl_inner_inherit_from);
            arrowImage = (ImageView) view.findViewById(R.id.iv_inner_down_or_up);
            inheritText = (ASTextView) view.findViewById(R.id.tv_inner_inherit);
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent_item);
        }
    }

    /**
     * Delete and set-permission clicks are passed here with the clicked row's entry, leaving the
     * action to the host screen.
     */
    public interface OwnerPermListener {
        void onSetPerm(OwnerAndPermInfo info);

        void onDelete(OwnerAndPermInfo info);
    }
}
