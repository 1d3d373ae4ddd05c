package com.zoho.livechat.android.modules.core.domain.entities

import java.util.Comparator

class DepartmentNameTiebreakComparator(
    private val comparator: Comparator<Channel.Department>
) : Comparator<Channel.Department> {
    override fun compare(first: Channel.Department, second: Channel.Department): Int {
        // Tiebreak by department name using compareValues when primary comparison is equal.
        val primary = comparator.compare(first, second)
        // A nonzero primary result wins, so names only break ties.
        if (primary != 0) return primary
        // compareValues places a null name before any non-null name.
        return compareValues(first.name, second.name)
    }
}
