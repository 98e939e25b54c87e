/*
 * Builds a dialog fragment that shows the composer's current crypto mode by name. The mode travels
 * in the fragment arguments: newInstance fills them and onCreateDialog reads them.
 */
package com.melletix.k9.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.melletix.k9.R;

/**
 * Shows the composer's crypto mode (RecipientMvpView.showCryptoDialog); with no OpenPGP provider
 * set up there is no other mode to choose.
 */
public class CryptoSettingsDialog extends DialogFragment {
    private static final String ARG_CURRENT_MODE = "current_override";

    public static CryptoSettingsDialog newInstance(RecipientPresenter.CryptoMode initialOverride) {
        CryptoSettingsDialog dialog = new CryptoSettingsDialog();
        Bundle args = new Bundle();
        // Stored as the enum's name, such as DISABLE, so the arguments Bundle holds only a String
        // and survives fragment re-creation.
        args.putString(ARG_CURRENT_MODE, initialOverride.toString());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only button is OK with no listener, so it just dismisses the dialog and no mode can
        // be picked here.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.crypto_settings_title)
                .setMessage(getArguments().getString(ARG_CURRENT_MODE))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
