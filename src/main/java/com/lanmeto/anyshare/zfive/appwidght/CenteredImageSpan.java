/*
 * Draws an image span centred vertically in its line of text. getSize changes the line's font
 * metrics around the drawable's height and returns the drawable's right bound as the span width.
 * draw moves the canvas so the drawable sits midway between the line's top and bottom.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translate from moving anything drawn later on this canvas.
        canvas.save();

        //计算y方向的位移
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

        //居中绘制drawable
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        //改变行高则绘制时会重新计算绘制位置 同时实现Drawable垂直居中
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // 获取行的高度
            int fontHeight = pfm.bottom - pfm.top;
            // 获取图片高度
            int drHeight = rect.bottom - rect.top;

            // 计算图片居中所需高度
            int top = drHeight / 2 + fontHeight / 4;
            // Example: a drawable height of 40 and a font height of 20 give top = 20 + 5 = 25 and
            // bottom = 20 - 5 = 15. The line is then 40 tall, shifted up by a quarter of the font
            // height.
            int bottom = drHeight / 2 - fontHeight / 4;

            //指定行上下边界
            fm.ascent = -top;
            fm.top = fm.ascent;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        // The advance width is rect.right, so any left offset in the drawable's bounds is added to
        // the width.
        return rect.right;
    }
}
