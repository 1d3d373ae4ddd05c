/*
 * Casts the inflated root to LinearLayout and finds its dragger and recycler children by id. bind
 * must get the layout's root view, or the cast throws.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R

/** The views of the department picker layout (R.layout.l), bound by hand. */
class DepartmentPickerBinding private constructor(
    val root: LinearLayout,
    val dragger: View,
    val recycler: RecyclerView
) {

    companion object {
        @JvmStatic
        fun bind(view: View): DepartmentPickerBinding {
            // A missing id gives null into a non-null parameter, which throws here.
            return DepartmentPickerBinding(
                view as LinearLayout,
                view.findViewById(R.id.dragger),
                view.findViewById(R.id.recycler)
            )
        }
    }
}
