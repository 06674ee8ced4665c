/*
 * Scales a bitmap into a new ARGB_8888 bitmap by drawing a source rectangle into a destination
 * rectangle with bitmap filtering. In CROP mode it uses a centred part of the source that matches
 * the target aspect and fills the whole target. In FIT mode it uses the whole source and shrinks
 * the target to the source aspect. Any other mode stretches the whole source over the whole
 * target.
 */
package com.ralrolin.ppinngapps.ppinngHDR.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapCropper {

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, ScaleMode mode) {
        // Define our source and destination areas
        Rect source = cropRect(src.getWidth(), src.getHeight(), width, height, mode);
        Rect destination = fitRect(src.getWidth(), src.getHeight(), width, height, mode);

        // Create our destination bitmap
        Bitmap result = Bitmap.createBitmap(destination.width(), destination.height(), Bitmap.Config.ARGB_8888);

        // Scale/crop the source into the destination rect
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, source, destination, new Paint(Paint.FILTER_BITMAP_FLAG));

        return result;
    }

    public static Rect cropRect(int srcWidth, int srcHeight, int destWidth, int destHeight, ScaleMode mode) {
        if (mode == ScaleMode.CROP) {
            float srcAspect = ((float) srcWidth / (float) srcHeight);
            float destAspect = ((float) destWidth / (float) destHeight);

            // A 4000x3000 source (aspect 1.33) into a square target gives a clipped width of 3000
            // and an offset of 500, so the rectangle is (500, 0, 3500, 3000).
            if (srcAspect > destAspect) {
                int destWidthClipped = (int) (srcHeight * destAspect);
                int halfClippedDiff = (srcWidth - destWidthClipped) / 2;
                return new Rect(halfClippedDiff, 0, halfClippedDiff + destWidthClipped, srcHeight);
            } else {
                int bottomClippedHeight = (int) (srcWidth / destAspect);
                int halfClippedDiff = (srcHeight - bottomClippedHeight) / 2;
                return new Rect(0, halfClippedDiff, srcWidth, halfClippedDiff + bottomClippedHeight);
            }
        }

        // FIT, and any mode but CROP, draws from the entire source.
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    public static Rect fitRect(int srcWidth, int srcHeight, int destWidth, int destHeight, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float destAspect = (float) destWidth / (float) destHeight;
            int addHeight, addWidth;

            // A 4000x3000 source fitted into 1000x1000 gives a height of 1000 / 1.33 = 750, so the
            // result is 1000x750, anchored at the top left.
            if (srcAspect > destAspect) {
                addHeight = (int) (destWidth / srcAspect);
                return new Rect(0, 0, destWidth, addHeight);

            } else {
                addWidth = (int) (srcAspect * destHeight);
                return new Rect(0, 0, addWidth, destHeight);
            }
        }

        return new Rect(0, 0, destWidth, destHeight);
    }

}
