/*
 * Builds a dialog fragment with a fixed PGP/INLINE explanation and an OK button. newInstance packs
 * its two values into the fragment arguments so they outlast re-creation.
 */
package com.melletix.k9.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.melletix.k9.R;

/**
 * Explains the PGP/INLINE indicator of the composer (RecipientMvpView.showOpenPgpInlineDialog).
 */
public class PgpInlineDialog extends DialogFragment {
    private static final String ARG_FIRST_TIME = "first_time";
    private static final String ARG_SHOWCASE_VIEW = "showcase_view";

    public static PgpInlineDialog newInstance(boolean firstTime, int showcaseView) {
        PgpInlineDialog dialog = new PgpInlineDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FIRST_TIME, firstTime);
        args.putInt(ARG_SHOWCASE_VIEW, showcaseView);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is a fixed string resource, and the OK button has no listener, so it only
        // dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.pgp_inline_info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
