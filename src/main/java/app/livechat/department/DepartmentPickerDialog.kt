/*
 * Shows a bottom sheet that lists departments and passes a tapped one to the constructor callback,
 * along with a completion lambda that dismisses the sheet. Callers set the list with
 * setDepartments before calling showDepartments. showDepartments stores the show and dismiss
 * callbacks, loads the list into the adapter and shows the sheet only when it is not already
 * added. The view binding exists only between onCreateView and onDestroyView. onViewCreated styles
 * the dialog window's animation and navigation bar for the current theme.
 */
package app.livechat.department

import adapters.DepartmentAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.utils.LiveChatUtil
import databinding.DepartmentPickerBinding
import font.ChatPrefs
import ui.insets.ViewUtils
import utils.ThemeUtils

class DepartmentPickerDialog (private val onSelectItem: (Channel.Department, onSelected: () -> Unit) -> Unit) : BottomSheetDialogFragment() {

    private var binding: DepartmentPickerBinding? = null
    /**
     * Throws IllegalStateException when called while no view exists, for example after
     * onDestroyView.
     */
    private fun getBinding() = checkNotNull(binding)

    private var departments: List<Channel.Department>? = null
    private var onShowCallback:(()->Unit)? = null
    private var onDismissCallback:(()->Unit)? = null

    /**
     * Built once per fragment and reattached in every onCreateView, so items set before the view
     * exists are kept.
     */
    private val adapter by lazy {
        DepartmentAdapter().apply {
            setOnItemClickListener { item ->
                onSelectItem(item!!) {
                    // The completion can run later, after the sheet is already gone, so dismissing
                    // only happens while the fragment is still attached.
                    if (isAdded)
                        dismiss()
                }
            }
        }
    }

    override fun getTheme(): Int {
        return R.style.d
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The callback is read when the dialog appears, so the one most recently stored by
            // showDepartments is used.
            setOnShowListener { onDialogShown(it) }
        }
    }

    private fun onDialogShown(di: DialogInterface) {
        onShowCallback?.invoke()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL , R.style.d)
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        binding = DepartmentPickerBinding.bind(inflater.inflate(R.layout.l, container, false))

        getBinding().run {
            recycler.adapter = adapter
            recycler.layoutManager = LinearLayoutManager(root.context)

            ViewUtils.setRoundedBackground(
                dragger,
                ChatPrefs.dpToPx(4f),
                util.ViewUtils.getAttrColor(root.context, R.attr.H2)
            )

            val cornerRadius = ChatPrefs.dpToPx(28f).toFloat()
            // Only the top corners are rounded
            ViewUtils.setCornerRadiiBackground(
                root,
                floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f),
                null,
                util.ViewUtils.getAttrColor(root.context, R.attr.i)
            )
        }

        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navigationBarColor = util.ViewUtils.getAttrColor(getBinding().root.context, R.attr.i)

        // The name is compared ignoring case, so any name other than DARK is treated as a light
        // theme.
        val isDarkTheme = ThemeUtils.getThemeName(getBinding().root.context).equals("DARK", true)

        dialog?.window?.let {
            it.setWindowAnimations(R.style.b)
            it.navigationBarColor = navigationBarColor
            WindowCompat.getInsetsController(it, it.decorView).apply {
                // Light navigation bars get dark icons, which suit the light theme background.
                isAppearanceLightNavigationBars = !isDarkTheme
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy, and later getBinding calls fail until a new view
        // is created.
        binding = null
    }

    fun setDepartments(list: List<Channel.Department>?) {
        this.departments = list
    }

    fun showDepartments( manager: FragmentManager, tag: String?, onShow: (() -> Unit)?, onDismiss: (() -> Unit)? ) {
        // Both callbacks are replaced on every call, even when the sheet ends up not being shown.
        this.onShowCallback   = onShow
        this.onDismissCallback = onDismiss
        val list = departments
        // Already-added sheets are not shown again, and with a null list nothing is shown.
        if (!isAdded) {
            if (list!=null) {
                adapter.setItems(list)
                try {
                    super.show(manager, tag)
                } catch (th: Throwable) {
                    // show commits a fragment transaction, which throws if the manager's state is
                    // already saved; the error is logged and not rethrown.
                    LiveChatUtil.log(th)
                }
            }
        }
    }
}
