/*
 * Provides a spacer view that takes up layout room but never draws anything.
 */
package com.velrefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {
  public Space(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // INVISIBLE keeps the view's space in layout; a view set to GONE in XML is left as it is.
    if (getVisibility() == View.VISIBLE) {
      setVisibility(View.INVISIBLE);
    }
  }

  public Space(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Space(Context context) {
    this(context, null);
  }

  /**
   * Example with size 0: AT_MOST 100 gives 0, EXACTLY 100 gives 100, and UNSPECIFIED gives the
   * suggested minimum.
   */
  private static int getDefaultSize2(int size, int measureSpec) {
    int result = size;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    switch (specMode) {
      case MeasureSpec.UNSPECIFIED:
        result = size;
        break;

      case MeasureSpec.AT_MOST:
        result = Math.min(size, specSize);
        break;

      case MeasureSpec.EXACTLY:
        result = specSize;
        break;
    }

    return result;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The suggested minimum comes from minWidth/minHeight or the background's size.
    setMeasuredDimension(getDefaultSize2(getSuggestedMinimumWidth(), widthMeasureSpec),
                         getDefaultSize2(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  @Override
  public void draw(Canvas canvas) {

  }
}
