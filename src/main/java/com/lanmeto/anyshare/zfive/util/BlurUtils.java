/*
 * Gives a view a blurred background cut from a larger bitmap: applyBlurOnPreDraw waits for the
 * view's next pre-draw pass, then blurBitmap crops the area under the view, blurs it with
 * RenderScript and sets the result as the background. captureDecorView returns an activity
 * window's drawing cache, one possible source bitmap.
 */
package com.lanmeto.anyshare.zfive.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 模糊效果工具类
 */

public class BlurUtils {

    /**
     * 给 view 设置模糊背景
     */
    public static void applyBlurOnPreDraw(final Context context, final Bitmap bmp, final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the blur runs only once; by pre-draw, layout has fixed the
                // measured size and the left/top offsets that blurBitmap reads.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                blurBitmap(context, bmp, view);
                return true;
            }
        });
    }

    @TargetApi(17)
    private static void blurBitmap(Context context, Bitmap bmp, View view) {
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifts the source so the area under the view lands at the origin: a view at left 100,
        // top 200 gets source pixel (100, 200) as its top-left pixel.
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bmp, 0, 0, null);
        RenderScript rs = RenderScript.create(context);
        try {

            Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());
            blur.setInput(overlayAlloc);
            blur.setRadius(20);
            // Blurs in place, since input and output are the same allocation; copyTo then writes
            // the result back into overlay.
            blur.forEach(overlayAlloc);
            overlayAlloc.copyTo(overlay);
            view.setBackground(new BitmapDrawable(context.getResources(), overlay));

        } catch (Exception e) {
        } finally {
            // Any failure above leaves the background unchanged; the RenderScript context is
            // released either way.
            rs.destroy();
        }
    }

    public static Bitmap captureDecorView(Context context) {
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            // A non-numeric SDK string leaves the result at 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }
}
