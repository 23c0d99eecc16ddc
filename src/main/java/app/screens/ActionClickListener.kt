/*
 * Turns a click into an Action for the owner's callback: type 0 sends Scan, 1 an "aboutus" Click,
 * any other type a "contactus" Click.
 */
package app.screens

import android.view.View
import androidx.core.os.bundleOf
import com.valvotro.ncaa.common.events.Action

class ActionClickListener(val owner: MoreFragment, val type: Int) : View.OnClickListener {
    /**
     * Nothing is sent while the owner's callback is null.
     */
    override fun onClick(v: View?) {
        when (type) {
            0 -> owner.callback?.onActionEvent(Action.Scan(owner))
            1 -> owner.callback?.onActionEvent(Action.Click(owner, bundleOf("action" to "aboutus")))
            else -> owner.callback?.onActionEvent(Action.Click(owner, bundleOf("action" to "contactus")))
        }
    }
}
