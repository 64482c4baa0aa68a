/*
 * Opens MapActivity from the main screen's ship list and from its map and search buttons. It
 * checks the URL the WebView loads from the server, whose query carries the user, the ship's mmsi,
 * a search flag and the locale. The page talks back through the JavaScript interface registered as
 * Android, which can finish the screen.
 */
package com.velrefen.voyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MapActivity;
import com.velrefen.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C2 a ship's map, C3 the fleet map and search, C4 the page closes the map screen. */
@RunWith(RobolectricTestRunner.class)
public class ShipMapTest extends ServerTestBase {

    @Test
    public void tappingAShipOpensItsMapWhichThePageCanClose() throws Exception {
        MainActivity main = signIn("13800000001", "alice123");
        RecyclerView ships = main.findViewById(R.id.xrecyclerView);
        // Waits for three ships and at least two laid-out child views, since row 1 is clicked
        // next.
        waitUntil(() -> ships.getAdapter() != null && ships.getAdapter().getItemCount() == 3 && ships.getChildCount() > 1);
        ships.getChildAt(1).performClick();
        MapActivity map = next(main, MapActivity.class);
        WebView web = map.findViewById(R.id.web_view);
        // Row 1 is the ship with MMSI 412000002, and its map opens with that mmsi and an empty
        // search.
        assertEquals(server.url() + "/iot-shore/index.html?user=1001&mmsi=412000002&search=&locale=en",
                shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge is called by reflection, the way the page's script calls it by name, and
        // finishMapActivity makes the screen finish.
        bridge.getClass().getMethod("finishMapActivity", String.class).invoke(bridge, "closed");
        assertTrue(map.isFinishing());
    }

    @Test
    public void mapAndSearchButtonsOpenTheFleetMap() {
        MainActivity main = signIn("13800000001", "alice123");
        main.findViewById(R.id.fragment_btn_map).performClick();
        MapActivity map = next(main, MapActivity.class);
        // The map button leaves mmsi and search empty, which gives the fleet map.
        assertEquals(server.url() + "/iot-shore/index.html?user=1001&mmsi=&search=&locale=en",
                shadowOf((WebView) map.findViewById(R.id.web_view)).getLastLoadedUrl());

        main.findViewById(R.id.fragment_btn_search).performClick();
        map = next(main, MapActivity.class);
        // The search button sets search=1 and stores map_search_ship as true.
        assertEquals(server.url() + "/iot-shore/index.html?user=1001&mmsi=&search=1&locale=en",
                shadowOf((WebView) map.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(SharedPreferencesUtils.getBoolean(main, "map_search_ship", false));
    }
}
