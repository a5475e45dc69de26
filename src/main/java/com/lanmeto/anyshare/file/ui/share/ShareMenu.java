/*
 * Shows a bottom-anchored popup grid of eight share targets and reports the tapped grid position
 * to an OnShareItemClickListener. The constructor builds the view, item list and PopupWindow once;
 * show() attaches the popup to MainActivity's decor view. An item tap, a tap on the popup's root
 * view or an outside touch closes it through dismiss().
 */
package com.lanmeto.anyshare.file.ui.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.ui.MainActivity;

import java.util.ArrayList;

/**
 * 文件分享菜单，弹出分享方式供选择
 */
public class ShareMenu implements AdapterView.OnItemClickListener {
    private PopupWindow popupWindow;
    private Context context;
    private GridView gridView;

    /**
     * Optional; when null, item taps only close the menu.
     */
    OnShareItemClickListener itemClickListener;
    LayoutInflater inflater;
    /**
     * Each entry pairs a drawable resource id (boxed as Integer, hence Object) with its display
     * label, in grid order.
     */
    ArrayList<Pair<Object, String>> menuItems;
    /**
     * 初始化menu布局
     */
    public ShareMenu (Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        View menuView = inflater.inflate(R.layout.share_menu, null);
        // Taps on the root view outside the grid close the menu.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Built before the adapter is created with this menu, so the list is already set when the
        // adapter receives it.
        menuItems = createMenuItems();
        gridView = (GridView) menuView.findViewById(R.id.share_menu_gv);
        gridView.setAdapter(new ShareMenuAdapter(this));
        gridView.setOnItemClickListener(this);
        popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A transparent background drawable, together with outside touch enabled in show(), lets a
        // touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
    /**
     * 关闭menu
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setItemClickListener(OnShareItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onShareItemClick(position);
        }
        dismiss();
    }

    private ArrayList<Pair<Object, String>> createMenuItems() {
        ArrayList<Pair<Object, String>> menuItems = new ArrayList<Pair<Object,String>>();
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_qq, "QQ"));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_zone, context.getString(R.string.friends_circle)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_friend, context.getString(R.string.weixin_friends)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_sina, context.getString(R.string.sina_wibo)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_mail, context.getString(R.string.email)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_mes, context.getString(R.string.sms)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_link, context.getString(R.string.make_link)));
        menuItems.add(new Pair<Object, String>(R.drawable.ic_share_link_inter, context.getString(R.string.create_inter_link)));
        return menuItems;
    }
    /**
     * 显示menu
     */
    public void show(){
        // context must be a MainActivity here or the cast throws ClassCastException; the popup
        // sits at the bottom centre of that activity's decor view.
        popupWindow.showAtLocation(((MainActivity)context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focus and outside-touch flags are set after showing, so update() is needed for them to
        // take effect on the visible popup.
        popupWindow.update();
        // Set on every show, replacing the previous listener instance.
        popupWindow.setOnDismissListener(new ShareMenuDismissListener(this));
    }
}
