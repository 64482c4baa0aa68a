// Stand-in for the Kotlin Android Extensions synthetic accessors of res/layout/activity_region_setting.xml
// (the retired compiler plugin generated them); same package, so the import keeps compiling.
package kotlinx.android.synthetic.main.activity_region_setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrefen.R

/**
 * This stub calls findViewById on every access, whereas the plugin's accessors kept the views they
 * had found in a cache for each activity.
 */
val Activity.app_back: View get() = findViewById(R.id.app_back)
val Activity.ship_list: View get() = findViewById(R.id.ship_list)
val Activity.recycleView: RecyclerView get() = findViewById(R.id.recycleView)
val Activity.remind_ship: TextView get() = findViewById(R.id.remind_ship)
