/*
 * Shows one text message in a dialog that has no title bar and a transparent window background,
 * and that closes when the close image is tapped. newInstance stores the text in the fragment
 * arguments, and onCreateView reads it back through the message property. The dialog should
 * therefore be created through newInstance before it is shown.
 */
package com.valvotro.ncaa.common.widgets

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valvotro.ncaa.common.R

class GenericOkayDialog : DialogFragment() {

    /**
     * Read from the arguments each time it is accessed rather than held in a field.
     */
    private val message: String
        get() = requireArguments().getString("message")!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog's content view is set, which is why it is
        // called here and not after the view is inflated.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_generic_ok, container, false)
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        val msg = view.findViewById<TextView>(R.id.txt_message)
        // The message is kept in the arguments, so a dialog the system recreates shows it again; a
        // dialog not built through newInstance throws here.
        msg.text = message
        return view
    }

    companion object {

        /**
         * The "message" key here must match the key the message property reads.
         */
        fun newInstance(message: String): GenericOkayDialog {
            val dialog = GenericOkayDialog()
            dialog.arguments = Bundle().apply { putString("message", message) }
            return dialog
        }
    }
}
