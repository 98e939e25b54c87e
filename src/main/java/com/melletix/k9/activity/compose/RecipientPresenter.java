package com.melletix.k9.activity.compose;

import android.app.Activity;
import android.content.Intent;

import com.melletix.k9.mail.Address;
import com.melletix.k9.midea.ContactActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Presenter half of the composer's recipient fields (RecipientMvpView): the labels focus their
 * field, the add-contact buttons open the contact picker (request codes 101 To, 102 Cc, 103 Bcc)
 * and its selection joins that field; the fields are checked before sending. No OpenPGP provider
 * is set up, so the crypto indicator stays hidden and the mode stays DISABLE.
 */
public class RecipientPresenter {
    private static final int CONTACT_PICKER_TO = 101;
    private static final int CONTACT_PICKER_CC = 102;
    private static final int CONTACT_PICKER_BCC = 103;

    public enum CryptoMode {
        DISABLE,
        SIGN_ONLY,
        OPPORTUNISTIC,
        PRIVATE
    }

    private final RecipientMvpView mView;
    private CryptoMode mCryptoMode = CryptoMode.DISABLE;

    public RecipientPresenter(RecipientMvpView view) {
        mView = view;
        view.setPresenter(this);
        view.showCryptoStatus(RecipientMvpView.CryptoStatusDisplayType.UNCONFIGURED);
    }

    // A field's focus decides nothing without a crypto provider (no key lookups to start).
    public void onToFocused() {
    }

    public void onCcFocused() {
    }

    public void onBccFocused() {
    }

    public void onClickToLabel() {
        mView.requestFocusOnToField();
    }

    public void onClickCcLabel() {
        mView.requestFocusOnCcField();
    }

    public void onClickBccLabel() {
        mView.requestFocusOnBccField();
    }

    public void onClickCryptoStatus() {
        mView.showCryptoDialog(mCryptoMode);
    }

    public void onClickPgpInlineIndicator() {
        mView.showOpenPgpInlineDialog(false);
    }

    public void onChooseContact(int requestCode) {
        mView.showContactPicker(requestCode);
    }

    /** The contact picker's answer: its addresses join the field it was opened for. False for other requests. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < CONTACT_PICKER_TO || requestCode > CONTACT_PICKER_BCC) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return true;
        }
        List<Address> addresses = Arrays.asList(Address.parse(data.getStringExtra(ContactActivity.EXTRA_ADDRESSES)));
        if (requestCode == CONTACT_PICKER_TO) {
            mView.addToAddress(addresses);
        } else if (requestCode == CONTACT_PICKER_CC) {
            mView.addCcAddress(addresses);
        } else {
            mView.addBccAddress(addresses);
        }
        return true;
    }

    /** Chips came into the fields from outside (mailto:): each field's one-line summary shows its addresses. */
    public void onChipsAdded() {
        mView.setToText(mView.mToEz, mView.toView);
        mView.setToText(mView.mCcEz, mView.ccView);
        mView.setToText(mView.mBccEz, mView.bccView);
    }

    /** To holds at least one address and every field's addresses are valid (else the view says which). */
    public boolean checkRecipientsOkForSending() {
        return mView.checkToAddress() && mView.checkCcAddress() && mView.checkBccAddress();
    }
}
