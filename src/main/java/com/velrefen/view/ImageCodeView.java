/*
 * Draws a captcha-style image. Each character of the code string is painted left to right with a
 * small random horizontal shift, and then six random lines are drawn over the text. The colors,
 * text size and padding are read once from the ImageCodeView styleable attributes in every
 * constructor, and rangePadding is derived from the text size. setCode stores the string and
 * invalidates the view; onDraw adds nothing of its own while the code is empty.
 */
package com.velrefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velrefen.R;

import java.util.Random;

/**
 * 图片验证码
 */

@SuppressLint("DrawAllocation")
public class ImageCodeView extends View {
  private float rangePadding; //Padding区域.如果Padding区域过大,验证码会紧贴控价边缘,区域过小,会紧贴验证码
  private float textPadding; //验证码每个字符Padding

  private float textSize;//验证码字符大小
  private int textColor;//验证码字符颜色
  private int lineColor;//验证码直线颜色
  private int background;//背景颜色

  private String code = "";// 验证码的内容

  private static final int DEFAULT_LINE_COUNT = 6;

  private static final int DEFAULT_TEXT_SIZE = 14;

  private static final int DEFAULT_LINE_COLOR = Color.parseColor("#385D72");
  private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#385D72");

  private static final int DEFAULT_BACKGROUND = Color.parseColor("#F8FEED");

  private Random random;

  public ImageCodeView(Context context) {
    super(context);
    getAttribute(context, null);
  }

  public ImageCodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getAttribute(context, attrs);
  }

  public ImageCodeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getAttribute(context, attrs);
  }

  public ImageCodeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    getAttribute(context, attrs);
  }

  private void getAttribute(Context context, AttributeSet attrs) {
    // Attributes are read by position in the ImageCodeView styleable array, so the declared order
    // must stay background, text color, text size, line color, text padding.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageCodeView);
    textColor = array.getColor(1, DEFAULT_TEXT_COLOR);
    // getDimension returns this default unchanged, so a missing size means 14 pixels, not 14 sp.
    textSize = array.getDimension(2, DEFAULT_TEXT_SIZE);
    lineColor = array.getColor(3,
        DEFAULT_LINE_COLOR);
    background = array.getColor(0, DEFAULT_BACKGROUND);
    textPadding = array.getDimension(4, 0);
    array.recycle();
    random = new Random();
    // Sets the random shift range for each character: with textSize 42 it is 14, so each character
    // moves right by 0 to 13 pixels. textSize must be at least 3 pixels, otherwise nextInt
    // receives 0 and throws.
    rangePadding = textSize / 3;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!TextUtils.isEmpty(code)) {
      // 设置背景
      canvas.drawColor(background);
      Paint paint = new Paint();
      paint.setTextSize(textSize);
      paint.setColor(textColor);
      // 绘制验证码
      for (int i = 0; i < code.length(); i++) {
        // fontMetrics.top is negative, so subtracting it moves the baseline down far enough that
        // the glyph tops line up with textPadding.
        int start = textPaddingTop() - (int) paint.getFontMetrics().top;
        int offset = randomPaddingLeft(i);
        canvas.drawText(code.charAt(i) + "", offset, start, paint);
      }
      // 绘制干扰线
      for (int i = 0; i < DEFAULT_LINE_COUNT; i++) {
        // The lines are drawn after the text so they cover it; drawLine also changes the paint's
        // color and stroke, which is why it must follow the text loop.
        drawLine(canvas, paint);
      }
    }
  }

  /**
   * 设置图片验证码的文字并刷新界面
   */
  public void setCode(String code) {
    this.code = code;
    invalidate();
  }

  /**
   * 绘制干扰线
   */
  private void drawLine(Canvas canvas, Paint paint) {
    int width = getWidth();
    int height = getHeight();
    Random random = new Random();
    // The view must have a nonzero width and height when it draws, because nextInt rejects 0.
    int startX = random.nextInt(width);
    int startY = random.nextInt(height);
    int endX = random.nextInt(width);
    int endY = random.nextInt(height);
    // The stroke scales with the text size: textSize 42 gives a 1.4 px line.
    paint.setStrokeWidth(textSize / 30);
    paint.setColor(lineColor);
    canvas.drawLine(startX, startY, endX, endY, paint);
  }

  /**
   * 文字上方预留控价
   */
  private int textPaddingTop() {
    return (int) textPadding;
  }

  /**
   * 文字左边预留控价
   */
  private int randomPaddingLeft(int index) {
    // Places each character one textSize apart plus a jitter: with textPadding 10, textSize 42 and
    // index 2, x is 94 plus 0 to 13.
    return (int) (textPadding + index * textSize + random.nextInt((int) rangePadding));
  }
}
