// Stand-in for CombineBitmap's WechatLayoutManager (com.othershe:combinebitmap): up to nine
// square tiles, one column for one image, two for up to four, three beyond; rows are centred and
// the first row takes the remainder, centred too.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class WechatLayoutManager implements ILayoutManager {

    public static final int MAX_COUNT = 9;

    /** Tile side for count images. */
    public static int subSize(int size, int gap, int count) {
        int columns = columns(count);
        return (size - gap * (columns + 1)) / columns;
    }

    private static int columns(int count) {
        return count < 2 ? 1 : count < 5 ? 2 : 3;
    }

    @Override
    public Bitmap combineBitmap(int size, int gap, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int count = Math.min(bitmaps.length, MAX_COUNT);
        if (count == 0) {
            return result;
        }
        int columns = columns(count);
        int sub = subSize(size, gap, count);
        int rows = (count + columns - 1) / columns;
        int top = (size - rows * sub - (rows - 1) * gap) / 2;
        int firstRow = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int inRow = row == 0 ? firstRow : columns;
            int column = row == 0 ? i : (i - firstRow) % columns;
            int left = (size - inRow * sub - (inRow - 1) * gap) / 2 + column * (sub + gap);
            int y = top + row * (sub + gap);
            Bitmap bitmap = bitmaps[i];
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, centreSquare(bitmap), new Rect(left, y, left + sub, y + sub), paint);
            }
        }
        return result;
    }

    private static Rect centreSquare(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        int x = (w - side) / 2;
        int y = (h - side) / 2;
        return new Rect(x, y, x + side, y + side);
    }
}
