/*
 * Lists departments for the visitor to pick from. setItems sorts a copy of the given list and
 * redraws every row. Each bind fills one row's name and status dot and routes a tap on the row to
 * the listener set with setOnItemClickListener.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.core.domain.entities.DepartmentNameTiebreakComparator
import com.zoho.livechat.android.modules.core.domain.entities.OnlineFirstComparator

/** One row per department (online first, then by name): its name, and a status dot activated while it is online. */
class DepartmentAdapter : RecyclerView.Adapter<DepartmentAdapter.ViewHolder>() {

    private var items: List<Channel.Department> = emptyList()
    private var onItemClick: ((Channel.Department?) -> Unit)? = null

    fun setItems(items: List<Channel.Department>) {
        // sortedWith returns a new list, so the caller's list keeps its order, and
        // notifyDataSetChanged rebinds every row.
        this.items = items.sortedWith(DepartmentNameTiebreakComparator(OnlineFirstComparator()))
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Channel.Department?) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.department_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val department = items[position]
        holder.name.text = department.name
        // A null isOnline counts as offline and leaves the dot inactive.
        holder.status.isActivated = department.isOnline == true
        // The listener is read at tap time, so one set after binding still applies; with none set,
        // a tap does nothing.
        holder.itemView.setOnClickListener { onItemClick?.invoke(department) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.department_name)
        val status: View = view.findViewById(R.id.department_status)
    }
}
