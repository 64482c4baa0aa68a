/*
 * Coordinates the soft keyboard and an emotion panel so only one is visible at a time. Callers
 * chain with(), setEmotionView, bindToEditText and bindToEmotionButton, then build(). The panel
 * view must be set before any touch, click or back press, since those read it unchecked, and the
 * edit text must be bound before build() for the keyboard to be hidden. The panel's visibility is
 * the only state the listeners check.
 */
package com.velrefen.view.input;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches between the soft keyboard and the emotion panel for one edit text: the emotion button
 * toggles the panel, touching the text brings the keyboard back, and back closes the panel.
 */
public class EmotionKeyboard {

    private Activity activity;
    private InputMethodManager inputManager;
    private View emotionLayout;
    private EditText editText;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.activity = activity;
        keyboard.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return keyboard;
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        this.emotionLayout = emotionView;
        return this;
    }

    /**
     * The window resizes the content itself (adjustResize, set in build), so the view is not kept.
     */
    public EmotionKeyboard bindToContent(View contentView) {
        return this;
    }

    public EmotionKeyboard bindToEditText(EditText editText) {
        this.editText = editText;
        // Focus lets a later showSoftInput target this field.
        editText.requestFocus();
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && emotionLayout.isShown()) {
                    hideEmotionLayout(true);
                }
                // false lets the edit text still handle the touch for cursor placement and focus.
                return false;
            }
        });
        return this;
    }

    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionLayout.isShown()) {
                    hideEmotionLayout(true);
                } else {
                    showEmotionLayout();
                }
            }
        });
        return this;
    }

    public EmotionKeyboard build() {
        // Keeps the keyboard hidden when the window gains focus, and shrinks the window to make
        // room whenever the keyboard shows.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        return this;
    }

    /**
     * Closes an open emotion panel and returns true, so the back press goes no further.
     */
    public boolean interceptBackPress() {
        // isShown is false if the panel or any ancestor is hidden, or if the panel is detached.
        if (emotionLayout.isShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private void showEmotionLayout() {
        // The keyboard goes away first so the two never show together.
        hideSoftInput();
        emotionLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        emotionLayout.setVisibility(View.GONE);
        if (showSoftInput) {
            // showSoftInput acts on a focused view, so focus is requested first.
            editText.requestFocus();
            inputManager.showSoftInput(editText, 0);
        }
    }

    private void hideSoftInput() {
        // Does nothing until bindToEditText has run, since the window token comes from the edit
        // text.
        if (editText != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
