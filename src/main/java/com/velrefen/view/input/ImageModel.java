/*
 * Plain holder for one selectable icon: its drawable, a flag string and a selected state.
 */
package com.velrefen.view.input;

import android.graphics.drawable.Drawable;

public class ImageModel {
    public Drawable icon = null;
    public String flag = null;
    public boolean isSelected = false;
}
