// Stand-in for the Kotlin Android Extensions synthetic accessors of res/layout/activity_message_setting.xml
// (the retired compiler plugin generated them); same package, so the import keeps compiling.
package kotlinx.android.synthetic.main.activity_message_setting

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velrefen.R

/**
 * This stub calls findViewById on every access, whereas the plugin's accessors kept the views they
 * had found in a cache for each activity.
 */
val Activity.app_back: View get() = findViewById(R.id.app_back)
val Activity.recycleView: RecyclerView get() = findViewById(R.id.recycleView)
