/*
 * Drives DepartmentPickerDialog inside an activity built by Robolectric, counting the show and
 * dismiss callbacks and recording what the selection callback receives. After each step the main
 * looper is idled, so fragment transactions and list layout have run before anything is asserted.
 */
package app.livechat.department

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DepartmentPickerDialogTest {
  // J31: the sheet lists departments online first, then by name; a tap reports the department and
  // the sheet goes when the callback's completion runs; a second show or an unset list shows nothing.
  @Test
  fun showsDepartmentsInOrderAndReportsTheTappedOne() {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    val manager = activity.supportFragmentManager
    val selected = mutableListOf<String?>()
    var completion: (() -> Unit)? = null
    // Keeps the completion instead of calling it, so the test decides when the sheet is dismissed.
    val picker = DepartmentPickerDialog { department, onSelected ->
      selected += department.name
      completion = onSelected
    }
    var shown = 0
    var dismissed = 0
    val show = { picker.showDepartments(manager, "departments", { shown++ }, { dismissed++ }) }
    val idle = { shadowOf(Looper.getMainLooper()).idle() }

    show(); idle()
    // With no departments set, showing adds nothing.
    assertFalse(picker.isAdded)

    picker.setDepartments(listOf(
      Channel.Department("1", "Sales", false),
      Channel.Department("2", "Support", true),
      Channel.Department("3", "Billing", null),
      Channel.Department("4", "Accounts", true)))
    show(); idle()
    show(); idle()
    // The second show, made while the sheet is already added, neither adds it again nor counts.
    assertEquals(1, shown)
    assertEquals(listOf(picker), manager.fragments)

    val recycler = picker.requireView().findViewById<RecyclerView>(R.id.recycler)
    val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) }
    // The online departments (Accounts, Support) come first by name, then Billing and Sales. The
    // null and false statuses sort together by name.
    assertEquals(listOf("Accounts", "Support", "Billing", "Sales"),
      rows.map { it.findViewById<TextView>(R.id.department_name).text.toString() })
    // isActivated is set only on the rows of online departments.
    assertEquals(listOf(true, true, false, false), rows.map { it.findViewById<View>(R.id.department_status).isActivated })

    rows[1].performClick(); idle()
    assertEquals(listOf("Support"), selected)
    // The tap alone does not dismiss; the sheet stays until the completion runs.
    assertTrue(picker.isAdded)
    completion!!(); idle()
    assertFalse(picker.isAdded)
    assertEquals(1, dismissed)
  }
}
