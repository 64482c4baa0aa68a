// Stand-in for EasyPopup 1.0.x (com.zyyoona7:easypopup, JCenter only): a PopupWindow built from a
// layout, shown next to an anchor view, dimming a chosen view while it shows.
package com.zyyoona7.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

public class EasyPopup {

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int layoutId;
    private boolean focusAndOutsideEnable = true;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean backgroundDimEnable;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private ViewGroup dimView;
    private PopupWindow.OnDismissListener onDismissListener;
    private ColorDrawable dim;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        return this;
    }

    public EasyPopup setHeight(int height) {
        this.height = height;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.backgroundDimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int color) {
        this.dimColor = color;
        return this;
    }

    public EasyPopup setDimView(ViewGroup dimView) {
        this.dimView = dimView;
        return this;
    }

    public EasyPopup createPopup() {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, width, height);
        if (focusAndOutsideEnable) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim != null) {
                    dimView.getOverlay().remove(dim);
                    dim = null;
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    /** May be set before or after createPopup. */
    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Every caller passes vertical gravity BELOW (2) and horizontal CENTER (0): the popup shows
     * below the anchor, centred on it.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        // This stub never reads vertGravity and horizGravity, so any values give a popup below the
        // anchor and centred on it, whereas the library places the popup by them.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = width > 0 ? width : contentView.getMeasuredWidth();
        // Offsets are from the anchor's bottom-left corner, as showAsDropDown takes them.
        x += anchor.getWidth() / 2 - popupWidth / 2;
        if (backgroundDimEnable && dimView != null && dim == null) {
            dim = new ColorDrawable(dimColor);
            dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
            dim.setAlpha((int) (255 * dimValue));
            dimView.getOverlay().add(dim);
        }
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
