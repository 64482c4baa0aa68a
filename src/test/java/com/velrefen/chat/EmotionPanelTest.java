/*
 * Hosts the emotion panel fragment in a bare FragmentActivity and drives it with clicks. The test
 * opens the emotion layout and inserts the first emotion into the bound text field at the cursor.
 * It then checks that back closes the panel and that send passes the text to the bound callback.
 * Last, it rebuilds the panel's view and checks that its pages and tabs were not doubled.
 */
package com.velrefen.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrefen.AppTestBase;
import com.velrefen.R;
import com.velrefen.fragment.BaseFragment;
import com.velrefen.view.input.EmotionMainFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The emotion panel (view.input) hosted in a screen: it opens, and a chosen emotion lands in the bound text field. */
@RunWith(RobolectricTestRunner.class)
public class EmotionPanelTest extends AppTestBase {

    @Test
    public void choosingAnEmotionPutsItIntoTheBoundTextFieldAndSendPassesTheText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        // A generated id lets the fragment transaction target this container.
        root.setId(View.generateViewId());
        host.setContentView(root);
        Bundle args = new Bundle();
        // The test relies on BIND_TO_EDIT being true so that chosen emotions go into the field
        // returned by getEditText.
        args.putBoolean(EmotionMainFragment.BIND_TO_EDIT, true);
        EmotionMainFragment panel = BaseFragment.newInstance(EmotionMainFragment.class, args);
        List<String> sent = new ArrayList<>();
        // Every text the send button passes is appended to sent.
        panel.bindSendEvent(sent::add);
        // commitNow adds the panel synchronously, so its views exist right after this call.
        host.getSupportFragmentManager().beginTransaction().add(root.getId(), panel).commitNow();
        waitUntil(() -> true);

        View emotions = root.findViewById(R.id.ll_emotion_layout);
        root.findViewById(R.id.emotion_button).performClick();
        assertEquals(View.VISIBLE, emotions.getVisibility());

        // The grid appears only after a wait, and it is found by walking the view tree.
        waitUntil(() -> findGrid(root) != null);
        GridView grid = findGrid(root);
        EditText input = panel.getEditText();
        input.setText("Hi ");
        // The emotion is inserted at the cursor: with the cursor at 3, after "Hi ", the text
        // becomes "Hi [smile]" with one ImageSpan starting at 3.
        input.setSelection(3);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Hi [smile]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        assertEquals(3, input.getText().getSpanStart(input.getText().getSpans(0, input.length(), ImageSpan.class)[0]));

        // back closes the panel first
        assertTrue(panel.isInterceptBackPress());
        // The first back press was taken, hid the layout and returned true; asked again with the
        // layout hidden, the panel reports false.
        assertEquals(View.GONE, emotions.getVisibility());
        assertFalse(panel.isInterceptBackPress());

        // Send passes the whole text to the callback and then clears the field.
        panel.getButtonSend().performClick();
        assertEquals("Hi [smile]", sent.get(0));
        assertEquals("", input.getText().toString());

        // a view made again (detach, attach) has one page and one tab as before
        host.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(panel).commitNow();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.vp_emotionview_layout)).getAdapter().getCount());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recyclerview_horizontal)).getAdapter().getItemCount());
    }

    private static GridView findGrid(View view) {
        // Searches depth first in child order and returns the first GridView found, or null.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
