/*
 * Builds one file-list row by inflating the upload_list_item layout into itself and exposing its
 * check box, icons and texts as public fields. Callers fill the row through setTitleAndInfo and
 * setItemPath and drive the check box through setChecked, which decides its visibility from
 * selectMode and checkBoxHidden. Changes to the box then play a short scale animation.
 */
package com.lanmeto.anyshare.global;

import android.animation.Animator;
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

/**
 * 文件列表选项
 *
 */
public class UploadListItem extends RelativeLayout {

    public CheckBox checkBox;
    public RelativeLayout contentLayout;
    public ImageView fileImage;
    public TextView titleView;
    public TextView infoView;
    public String itemPath;
    public ImageView downloadedImage;
    public String extraInfo;

    /**
     * Forwards to the three-argument constructor, which does all the inflation and view lookup.
     */
    public UploadListItem(Context context) {
        this(context, null, 0);
    }
    /**
     * Read only by setChecked, and only in select mode; outside select mode setChecked shows the
     * box regardless of this flag.
     */
    public boolean checkBoxHidden = false;//是否隐藏checkbox;
    public boolean selectMode = false;

    public UploadListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listener is attached after setChecked, so on the first call the change plays no
     * animation. On later calls, the listener left by the earlier call animates any real change of
     * state.
     */
    public void setChecked(final boolean checked) {
        if (selectMode) {
            if (checkBoxHidden) {
                // INVISIBLE rather than GONE keeps the box's space in the row.
                checkBox.setVisibility(INVISIBLE);
            } else {
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(checked);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton checkBox, boolean state) {
                        playScaleAnimation(UploadListItem.this.checkBox);
                    }
                });
            }
        } else {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton checkBox, boolean state) {
                     playScaleAnimation(UploadListItem.this.checkBox);
                }
            });
        }
    }

    public void setItemPath(String path) {
        this.itemPath = path;
    }

    public void setTitleAndInfo(String title, String info) {
        titleView.setText(title);
        infoView.setText(info);
    }

    /**
     * Reuses the box's current measured width, so the box must already have been measured. The
     * height is then measured again under a 1000-pixel AT_MOST limit, so content that wants 1200
     * pixels reports no more than 1000.
     */
    public int measureHeight(LinearLayout itembox) {
        int w = itembox.getMeasuredWidth();
        itembox.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itembox.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        return itembox.getMeasuredHeight();
    }

    public UploadListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.upload_list_item, this);

        this.checkBox = (CheckBox) findViewById(R.id.checkbox);
        // Not clickable, so a touch won't toggle the box; its state is set from code.
        this.checkBox.setClickable(false);
        this.checkBox.setChecked(false);

        this.contentLayout = (RelativeLayout) findViewById(R.id.file_content);
        this.fileImage = (ImageView) findViewById(R.id.file_img);
        this.downloadedImage = (ImageView) findViewById(R.id.img_is_downloaded);
        this.titleView = (TextView) findViewById(R.id.file_title);
        this.infoView = (TextView) findViewById(R.id.file_info);
    }

    /**
     * Plays a short scale-up and settle animation on the given view.
     */
    private void playScaleAnimation(View view) {
        // Fourteen keyframes over 150 ms take the scale from 0.5 up to 1.3 and back to 1.0, so the
        // view ends at its normal size. X and Y share one array, so the shape is kept.
        float[] values = new float[]{0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F, 1.25F, 1.2F, 1.15F, 1.1F, 1.0F};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", values),
                ObjectAnimator.ofFloat(view, "scaleY", values)});
        set.setDuration(150L);
        set.start();
    }
}
