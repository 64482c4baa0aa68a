package com.velrefen.voyage;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.MainActivity;
import com.velrefen.stubserver.StubServer;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the ship, report and voyage tests. */
abstract class VoyageTestBase extends ServerTestBase {

    /** Signs in as the shore user Alice and switches to the Work tab. */
    static MainActivity workTab() {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.navigation_report).performClick();
        return main;
    }

    /** Lays out a list the way a tall screen would, so all its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Scrolls to the last row and stops there, as a fling to the end does. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(rows(list) - 1);
        waitUntil(() -> true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Taps a row of the filter popup that shows now. */
    static void tapPopupRow(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = laidOut(popup.getContentView().findViewById(R.id.pop_recyclerview));
        pause();
        rows.getChildAt(position).performClick();
    }

    /** The texts of the popup's rows. */
    static String popupRows() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? "" : texts(laidOut(popup.getContentView().findViewById(R.id.pop_recyclerview)));
    }

    /** All visible texts under a view, joined with "|". */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Text of the latest toast, plain or with the app's centred view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView custom = view == null ? null : view.findViewById(R.id.toast_custom_tv);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The fields of v of the last request to a code. */
    List<String> last(String code) {
        List<StubServer.Call> calls = server.requests(code);
        return calls.get(calls.size() - 1).fields();
    }
}
