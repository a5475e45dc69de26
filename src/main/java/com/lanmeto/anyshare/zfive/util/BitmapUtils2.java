/*
 * Decodes bitmaps from a resource or file with a power-of-two inSampleSize, and resizes an
 * existing bitmap to fit a box while keeping its aspect ratio. Both decoders follow the same
 * steps. They first read only the bounds, then choose a sample size with calculateInSampleSize,
 * then decode fully and pass the result through scaleBitmap. scaleBitmapToFit sizes a new
 * ARGB_8888 bitmap with calculateFitRect and draws the whole source into it. An out-of-memory
 * error during allocation makes decodeFile and scaleBitmapToFit return null instead of throwing.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils2 {

    /**
     * Starts at 1 and doubles while half the image divided by the sample size still exceeds both
     * requested sides, so the result is always a power of two. Images already within the request
     * keep 1. Example: a 4000x3000 image with a 1000x1000 request gives halves of 2000x1500. At
     * size 1 both sides pass; at size 2, 750 fails on height, so 2 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     *
     * @param width
     * @param height
     * @param dstWidth
     * @param dstHeight
     * @return Return a rectangle from top-left (0,0) with the same aspect ratio
     *         as the specified width and height.
     */
    public static Rect createRect(int width, int height, int dstWidth,
                                  int dstHeight) {
        // Ignores the destination size and returns the full source bounds; scaleBitmapToFit uses
        // this as the source rectangle, so the whole bitmap is drawn.
        return new Rect(0, 0, width, height);
    }

    private static Bitmap scaleBitmap(Bitmap mInBitmap, int reqWidth,
                                      int reqHeight, int inSampleSize) {
        // Any even sample size returns the decoded bitmap unchanged. calculateInSampleSize yields
        // only powers of two, so only a sample size of 1 reaches createScaledBitmap, which
        // stretches the image to exactly reqWidth x reqHeight.
        if (inSampleSize % 2 == 0) {
            return mInBitmap;
        }
        Bitmap dest = null;
        if (mInBitmap != null) {
            dest = Bitmap.createScaledBitmap(mInBitmap, reqWidth, reqHeight,
                    false);
        }
        // The input is recycled only when a distinct scaled copy exists; a null input, or a call
        // that returns the input itself, leaves it untouched.
        if (mInBitmap != dest) {
            mInBitmap.recycle();
        }
        return dest;
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqWidth,
                                        int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Null when the resource cannot be decoded; scaleBitmap then also returns null.
        Bitmap mInBitmap = BitmapFactory.decodeResource(res, resId, options);

        return scaleBitmap(mInBitmap, reqWidth, reqHeight,
                options.inSampleSize);
    }

    public static Bitmap decodeFile(String pathInSdcard, int reqWidth, int reqHeight) {


        Bitmap mInBitmap;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathInSdcard, options);

        // A requested width of 400 or less is used as given. A wider request is replaced by half
        // of the image's own size, halved again until the width is at most 400. Example: a
        // 3000x2000 file with reqWidth 500 goes 1500x1000, 750x500, 375x250; calculateInSampleSize
        // then picks 4, and the decoded bitmap is 750x500.
        int newWidth = reqWidth;
        int newHeight = reqHeight;
        if (newWidth > 400) {
            newWidth = options.outWidth / 2;
            newHeight = options.outHeight / 2;
            while (newWidth > 400) {
                newWidth = newWidth / 2;
                newHeight = newHeight / 2;
            }
        }

        options.inSampleSize = calculateInSampleSize(options, newWidth,
                newHeight);

        options.inJustDecodeBounds = false;

        try{
            mInBitmap = BitmapFactory.decodeFile(pathInSdcard, options);
        }catch(OutOfMemoryError e){
            return null;

        }


        return scaleBitmap(mInBitmap, newWidth, newHeight,
                options.inSampleSize);
    }

    public static Bitmap scaleBitmapToFit(Bitmap bm, int dstWidth, int dstHeight) {
        Rect src = createRect(bm.getWidth(), bm.getHeight(), dstWidth,
                dstHeight);
        // The destination starts at (0,0) with the fitted size, so the new bitmap is exactly as
        // large as the scaled image and has no margins.
        Rect dst = calculateFitRect(bm.getWidth(), bm.getHeight(), dstWidth,
                dstHeight);
        Bitmap dest = null;
        try{
            dest = Bitmap.createBitmap(dst.width(), dst.height(),
                    Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError e){
            return null;
        }

        Canvas canvas = new Canvas(dest);

        // FILTER_BITMAP_FLAG enables filtering when drawBitmap scales src into dst, smoothing the
        // resized pixels.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bm, src, dst, paint);

        return dest;
    }

    /**
     * Fits by the limiting side. If the image is relatively wider than the box, the width becomes
     * w and the height is derived from it; otherwise the height becomes h. Example: 800x400 into
     * 300x300 has aspect 2 > 1, giving Rect(0,0,300,150). The int cast truncates fractions.
     */
    public static Rect calculateFitRect(int width, int height, int w, int h) {
        float aspect = (float) width / (float) height;
        float view_aspect = (float) w / (float) h;

        if (aspect > view_aspect) {
            int k = (int) (w / aspect);
            return new Rect(0, 0, w, k);
        } else {
            int k = (int) (h * aspect);
            return new Rect(0, 0, k, h);
        }

    }



}
