// Stand-in for CombineBitmap (com.othershe:combinebitmap, JCenter only): combines several images
// into one group picture.
package com.othershe.combinebitmap;

import android.content.Context;

import com.othershe.combinebitmap.helper.Builder;

public class CombineBitmap {

    private CombineBitmap() {
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }
}
