/*
 * Shows a two-item share dialog for a picture URI and reports the tapped index and the URI to the
 * parent fragment, which must implement OnShareOptionSelectionListener. Only newInstance sets the
 * arguments that onCreateDialog reads.
 */
package com.selrodor.live.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.selrodor.live.R

class ShareOptionsDialogFragment : DialogFragment() {

    interface OnShareOptionSelectionListener {
        fun onShareOptionSelected(which: Int, path: Uri)
    }

    companion object Factory {
        @JvmStatic
        fun newInstance(picture: Uri, shareText: String?): ShareOptionsDialogFragment {
            val shareOptionsDialogFragment = ShareOptionsDialogFragment()
            val args = Bundle(2)
            args.putString("arg:uri", picture.toString())
            args.putString("arg:share_text", shareText)
            shareOptionsDialogFragment.arguments = args
            return shareOptionsDialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Creating the dialog without newInstance arguments fails at once.
        val args = arguments ?: throw IllegalStateException("Mandatory arguments were missed")
        val uri = Uri.parse(args.getString("arg:uri"))
        val context = requireContext()
        val adapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_item)
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null shareText from newInstance gets the default label.
        val shareText = args.getString("arg:share_text",
                context.getString(R.string.selfie_cam_share_dialog_videoboard))
        // The order of adds sets `which`: 0 is the share-text item and 1 is the generic share
        // item.
        adapter.add(shareText)
        adapter.add(context.getString(R.string.selfie_cam_share_dialog_share))
        return AlertDialog.Builder(context)
                .setTitle(R.string.selfie_cam_share_dialog_title)
                .setAdapter(adapter) { dialog, which -> onShareOptionClicked(uri, dialog, which) }
                .create()
    }

    private fun onShareOptionClicked(uri: Uri, dialog: DialogInterface, which: Int) {
        // A null parent ends in the IllegalStateException, and a parent that does not implement
        // the listener fails the cast.
        val parent = parentFragment as OnShareOptionSelectionListener?
                ?: throw IllegalStateException("Parent fragment should implement OnShareOptionSelectionListener")
        parent.onShareOptionSelected(which, uri)
    }
}
