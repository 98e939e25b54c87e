/*
 * Builds an AlertDialog from five values that newInstance stores in the fragment's argument
 * Bundle, so the title, texts and id come back when the fragment is recreated. Button clicks and
 * cancellation look up the host activity on each event and forward the stored dialog id. If the
 * activity does not implement the listener interface, the event is dropped. One host can tell
 * several dialogs apart by their ids.
 */
package com.drarezo.mail.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/** A yes / no question; its answer goes to the activity (ConfirmationDialogFragmentListener) with the dialog's id. */
public class ConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM_TEXT = "confirm";
    private static final String ARG_CANCEL_TEXT = "cancel";

    public interface ConfirmationDialogFragmentListener {
        void doPositiveClick(int dialogId);

        void doNegativeClick(int dialogId);

        void dialogCancelled(int dialogId);
    }

    /**
     * Build the fragment only through this method. onCreateDialog, onClick and onCancel all read
     * getArguments() without a null check.
     */
    public static ConfirmationDialogFragment newInstance(int dialogId, String title, String message, String confirmText, String cancelText) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_CONFIRM_TEXT), this)
                .setNegativeButton(args.getString(ARG_CANCEL_TEXT), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is fetched per event rather than cached, so it follows whichever activity
        // currently hosts the fragment.
        ConfirmationDialogFragmentListener listener = getListener();
        if (listener == null) {
            return;
        }
        int dialogId = getArguments().getInt(ARG_DIALOG_ID);
        // Only the two set buttons are forwarded. Any other value of which is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.doPositiveClick(dialogId);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.doNegativeClick(dialogId);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or a touch outside the dialog ends here, not in onClick. It reaches
        // dialogCancelled rather than doNegativeClick.
        super.onCancel(dialog);
        ConfirmationDialogFragmentListener listener = getListener();
        if (listener != null) {
            listener.dialogCancelled(getArguments().getInt(ARG_DIALOG_ID));
        }
    }

    private ConfirmationDialogFragmentListener getListener() {
        return getActivity() instanceof ConfirmationDialogFragmentListener ? (ConfirmationDialogFragmentListener) getActivity() : null;
    }
}
