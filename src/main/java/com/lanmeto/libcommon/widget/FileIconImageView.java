package com.lanmeto.libcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a file row: shows the file type icon, or the thumbnail once it is loaded.
 */
@SuppressLint("AppCompatCustomView")
public class FileIconImageView extends ImageView {

    public FileIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFileIcon(Drawable fileIcon) {
        setImageDrawable(fileIcon);
    }
}
