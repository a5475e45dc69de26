/*
 * Custom list row that inflates its own layout, keeps its child views in public fields, and shows
 * a checkbox that plays a short pop-scale animation when its checked state changes. Every
 * constructor ends in the three-argument one, which inflates the layout and looks up the views, so
 * all other methods rely on those fields being set. Callers drive the row through setChecked,
 * setTitleAndInfo and setItemPath.
 */
package com.lanmeto.anyshare.zfive.global;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;

public class Five_UploadListItem extends RelativeLayout {
    public boolean selectable = false;
    public boolean checkMode = false;
    public CheckBox checkBox;
    public RelativeLayout fileContent;
    public ImageView fileImage;
    public ImageView downloadedImage;
    public TextView titleView;
    public TextView infoView;
    public  String itemPath;
    public String itemName;
    private Context context;

    public Five_UploadListItem(Context context) {
        this(context, null, 0);
    }

    /**
     * The listener is attached after the box's state is set, so the first call never animates. On
     * later calls, setting the state fires the listener left by the previous call whenever the
     * state actually changes, which plays the animation. Each call replaces that listener.
     */
    public void setChecked(boolean bool) {
        // With checkMode on and selectable true, the box becomes INVISIBLE, which keeps its space
        // so the row does not shift; every other combination shows the box with the given state.
        if (checkMode) {
            // Invisible
            if (selectable)
                checkBox.setVisibility(INVISIBLE);
                //Visible
            else {
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(bool);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        playScaleAnimation(checkBox);
                    }
                });
            }
        } else {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(bool);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    playScaleAnimation(checkBox);
                }
            });
        }
    }

    public void setItemPath(String path) {
        itemPath = path;
    }

    /**
     * Chains to the three-argument constructor, like the one-argument constructor.
     */
    public Five_UploadListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTitleAndInfo(String title, String info) {
        titleView.setText(title);
        infoView.setText(info);
    }

    /**
     * Measures the given layout at exactly its current measured width and lets its height wrap up
     * to 1000 pixels, then returns that height; for example, content needing 1400 px reports 1000.
     * It also rewrites the layout's params height to WRAP_CONTENT, and it expects the layout to be
     * measured already, because an unmeasured layout has width 0.
     */
    public int measureHeight(LinearLayout layout) {
        int width = layout.getMeasuredWidth();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        return layout.getMeasuredHeight();
    }

    public Five_UploadListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.zfive_upload_list_item, this);

        checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Not clickable, so taps do not toggle the box; its state changes only through setChecked.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
        fileContent = (RelativeLayout) findViewById(R.id.file_content);
        fileImage = (ImageView) findViewById(R.id.file_img);
        downloadedImage = (ImageView) findViewById(R.id.img_is_downloaded);
        titleView = (TextView) findViewById(R.id.file_title);
        infoView = (TextView) findViewById(R.id.file_info);
    }

    private void playScaleAnimation(View target) {
        // Fourteen keyframes grow from half size to 1.3 and settle back to 1.0, so the view ends
        // at normal scale; over 150 ms, each of the 13 steps lasts about 11.5 ms.
        float[] values = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objXScale = ObjectAnimator.ofFloat(target, "scaleX", values);
        ObjectAnimator objYScale = ObjectAnimator.ofFloat(target, "scaleY", values);
        animatorSet.playTogether(objXScale, objYScale);//两个动画同时开始
        animatorSet.setDuration(150);
        animatorSet.start();
    }
}
