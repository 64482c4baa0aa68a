// Stand-in for CombineBitmap's ILayoutManager (com.othershe:combinebitmap): places the loaded
// images on one square picture.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;

public interface ILayoutManager {
    /** size: side of the result in px; gap: space between images in px. */
    Bitmap combineBitmap(int size, int gap, Bitmap[] bitmaps);
}
