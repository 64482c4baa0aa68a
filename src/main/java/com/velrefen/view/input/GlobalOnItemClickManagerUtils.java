/*
 * Process-wide helper that turns taps on an emotion grid into edits of one attached EditText.
 * Callers take the shared instance, call attachToEditText, and then install the listener from
 * getOnItemClickListener on a grid backed by EmotionGridViewAdapter. On each tap the listener
 * either deletes a character or inserts the tapped emotion name, then renders the text again with
 * image spans.
 */
package com.velrefen.view.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;

public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;
    /**
     * Static and replaced on every getInstance call, so span rendering uses whichever context
     * asked last.
     */
    private static Context mContext;

    public static GlobalOnItemClickManagerUtils getInstance(Context context) {
        mContext = context;

        if (instance == null) {
            synchronized (GlobalOnItemClickManagerUtils.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManagerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any grid item is tapped. The listener reads mEditText at click time,
     * so attaching another EditText redirects every listener already handed out.
     */
    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * 加載表情item點擊事件
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(final int emotion_map_type) {

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    EmotionGridViewAdapter emotionGridViewAdapter = (EmotionGridViewAdapter) adapter;
                    // The last cell of each page acts as a delete key: a KEYCODE_DEL down event
                    // removes the character before the cursor, as a keyboard would.
                    if (position == emotionGridViewAdapter.getCount() - 1) {
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        String emotionName = emotionGridViewAdapter.getItem(position);
                        int curPosition = mEditText.getSelectionStart();
                        // The name, such as "[smile]", is spliced in at the cursor and the whole
                        // text is rendered again through SpanStringUtils. setText resets the
                        // selection, so the cursor is then placed explicitly after the inserted
                        // name.
                        StringBuilder sb = new StringBuilder(mEditText.getText().toString());
                        sb.insert(curPosition, emotionName);
                        mEditText.setText(SpanStringUtils.getEmotionContent(emotion_map_type, mContext, mEditText, sb.toString()));
                        mEditText.setSelection(curPosition + emotionName.length());
                    }
                }
            }

        };
        return onItemClickListener;
    }
}
