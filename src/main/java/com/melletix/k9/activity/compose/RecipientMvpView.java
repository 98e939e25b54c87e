/*
 * Connects the compose screen's To, Cc and Bcc inputs to a RecipientPresenter. Each field has two
 * forms: a ChipsView editor and a one-line TextView summary. Losing focus collapses a field into
 * its summary, and clicking the summary expands it again. The chips are the only store of
 * recipients: the add methods write chips, and the get and check methods read them back as Address
 * or Recipient lists. Clicks and focus changes are forwarded to the presenter, so setPresenter
 * must run before the user can press a label, the crypto status, the inline indicator or an
 * add-contact button.
 */
package com.melletix.k9.activity.compose;

import android.app.PendingIntent;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.doodle.android.chips.ChipsView;
import com.doodle.android.chips.model.Contact;
import com.doodle.android.chips.util.Common;
import com.melletix.k9.FontSizes;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.midea.MailEvent;
import com.melletix.k9.midea.MideaEvent;
import com.melletix.k9.midea.ToastUtil;
import com.melletix.k9.view.RecipientSelectView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecipientMvpView implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Child positions inside cryptoStatusView, selected through CryptoStatusDisplayType.
     * VIEW_INDEX_HIDDEN is not a child position; showCryptoStatus treats it as a request to hide
     * the whole animator.
     */
    private static final int VIEW_INDEX_HIDDEN = -1;
    private static final int VIEW_INDEX_CRYPTO_STATUS_DISABLED = 0;
    private static final int VIEW_INDEX_CRYPTO_STATUS_ERROR = 1;
    private static final int VIEW_INDEX_CRYPTO_STATUS_NO_RECIPIENTS = 2;
    private static final int VIEW_INDEX_CRYPTO_STATUS_ERROR_NO_KEY = 3;
    private static final int VIEW_INDEX_CRYPTO_STATUS_DISABLED_NO_KEY = 4;
    private static final int VIEW_INDEX_CRYPTO_STATUS_UNTRUSTED = 5;
    private static final int VIEW_INDEX_CRYPTO_STATUS_TRUSTED = 6;
    private static final int VIEW_INDEX_CRYPTO_STATUS_SIGN_ONLY = 7;

    /**
     * Chip editors for each field; getToAddresses and the other getters read recipients from these
     * views on every call.
     */
    final ChipsView toView;
    final ChipsView ccView;
    final ChipsView bccView;
    private final View ccWrapper;
    private final View ccDivider;
    private final View bccWrapper;
    private final View bccDivider;

    /**
     * Add-contact buttons for each field, shown only while the matching chip editor has focus and
     * hidden when it loses focus.
     */
    final View mAddContact;
    final View mAddContactCc;
    final View mAddContactBcc;

    /**
     * Collapsed one-line summaries of each field, filled by setToText when the chip editor loses
     * focus and toggled against the editor in onClick.
     */
    final TextView mToEz;
    final TextView mCcEz;
    final TextView mBccEz;
    private final MessageCompose activity;
    private final ViewAnimator cryptoStatusView;
    private final View pgpInlineIndicator;
    /**
     * Stays null until setPresenter is called; onClick and onFocusChange dereference it with no
     * null check.
     */
    private RecipientPresenter presenter;

    /**
     * Focus target used by the check methods to take focus away from the recipient fields before
     * their chips are read.
     */
    private final View mMessageView;

    /**
     * Looks up every view by id, so the activity's layout must already be set; a missing id
     * returns null and fails at the first setOnClickListener or cast use below.
     */
    public RecipientMvpView(MessageCompose activity) {
        this.activity = activity;

        mMessageView = activity.findViewById(R.id.message_content);
        mAddContact = activity.findViewById(R.id.mail_add_contact);
        mAddContactCc = activity.findViewById(R.id.mail_add_contact_cc);
        mAddContactBcc = activity.findViewById(R.id.mail_add_contact_bcc);
        mToEz = (TextView) activity.findViewById(R.id.text_to_ez);
        mCcEz = (TextView) activity.findViewById(R.id.text_cc_ez);
        mBccEz = (TextView) activity.findViewById(R.id.text_bcc_ez);
        toView = (ChipsView) activity.findViewById(R.id.to);
        ccView = (ChipsView) activity.findViewById(R.id.cc);
        bccView = (ChipsView) activity.findViewById(R.id.bcc);
        ccWrapper = activity.findViewById(R.id.cc_wrapper);
        ccDivider = activity.findViewById(R.id.cc_divider);
        bccWrapper = activity.findViewById(R.id.bcc_wrapper);
        bccDivider = activity.findViewById(R.id.bcc_divider);
        cryptoStatusView = (ViewAnimator) activity.findViewById(R.id.crypto_status);
        // This one instance listens for every click, and onClick tells the sources apart by view
        // id.
        cryptoStatusView.setOnClickListener(this);

        pgpInlineIndicator = activity.findViewById(R.id.pgp_inline_indicator);

        mAddContact.setOnClickListener(this);
        mAddContactCc.setOnClickListener(this);
        mAddContactBcc.setOnClickListener(this);
        mToEz.setOnClickListener(this);
        mCcEz.setOnClickListener(this);
        mBccEz.setOnClickListener(this);

        View toLabel = activity.findViewById(R.id.to_label);
        View ccLabel = activity.findViewById(R.id.cc_label);
        View bccLabel = activity.findViewById(R.id.bcc_label);

        toLabel.setOnClickListener(this);
        ccLabel.setOnClickListener(this);
        bccLabel.setOnClickListener(this);
        pgpInlineIndicator.setOnClickListener(this);

        // On losing focus the To editor is replaced by its summary, the summary text is rebuilt
        // from the current chips, and the add button is hidden. Gaining focus only shows the add
        // button; the editor itself is expanded by clicking the summary in onClick.
        toView.setOnFocusChangedListener(new ChipsView.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocused) {
                if (!hasFocused) {
                    mToEz.setVisibility(View.VISIBLE);
                    toView.setVisibility(View.GONE);
                    setToText(mToEz, toView);
                    mAddContact.setVisibility(View.GONE);
                } else {
                    mAddContact.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same collapse-on-blur behaviour for Cc, using the Cc summary and add button.
        ccView.setOnFocusChangedListener(new ChipsView.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocused) {
                if (!hasFocused) {
                    mCcEz.setVisibility(View.VISIBLE);
                    ccView.setVisibility(View.GONE);
                    setToText(mCcEz, ccView);
                    mAddContactCc.setVisibility(View.GONE);
                } else {
                    mAddContactCc.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same collapse-on-blur behaviour for Bcc, using the Bcc summary and add button.
        bccView.setOnFocusChangedListener(new ChipsView.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocused) {
                if (!hasFocused) {
                    mBccEz.setVisibility(View.VISIBLE);
                    bccView.setVisibility(View.GONE);
                    setToText(mBccEz, bccView);
                    mAddContactBcc.setVisibility(View.GONE);
                } else {
                    mAddContactBcc.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    // Shows the chips' addresses as one line, separated by ideographic commas.
    final void setToText(TextView to, ChipsView chipsView) {
        List<ChipsView.Chip> chips = chipsView.getChips();
        String result = "";
        for (ChipsView.Chip chip : chips) {
            result += chip.getContact().getEmailAddress() + "\u3001";
        }
        if (result.endsWith("\u3001")) {
            result = result.substring(0, result.lastIndexOf("\u3001"));
        }
        to.setText(result);
    }

    public void setPresenter(RecipientPresenter presenter) {
        this.presenter = presenter;
    }

    public void addTextChangedListener(TextWatcher watcher) {
    }

    public void setCryptoProvider(String provider) {
    }

    public void requestFocusOnToField() {
        toView.requestFocus();
    }

    public void requestFocusOnCcField() {
        ccView.requestFocus();
    }

    public void requestFocusOnBccField() {
        bccView.requestFocus();
    }

    public void setFontSizes(FontSizes fontSizes, int fontSize) {
    }

    /**
     * Routes recipients to the chip editor for their type; any other type adds nothing and posts
     * no event. Unlike addToAddress, this does not skip addresses already present.
     */
    public void addRecipients(Message.RecipientType type, RecipientSelectView.Recipient... recipients) {
        switch (type) {
            case TO:
                addChip(toView, recipients);
                break;
            case CC:
                addChip(ccView, recipients);
                break;
            case BCC:
                addChip(bccView, recipients);
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as above for raw address strings.
     */
    public void addRecipients(Message.RecipientType type, String[] addresses){
        switch (type) {
            case TO:
                addChip(toView, addresses);
                break;
            case CC:
                addChip(ccView, addresses);
                break;
            case BCC:
                addChip(bccView, addresses);
                break;
            default:
                break;
        }
    }

    private void addChip(ChipsView chipView, String[] addresses){
        for (String address : addresses) {
            Contact contact = new Contact("","", address, address,null);
            chipView.addChip(address, "", contact);
        }

        // Posted once per call after the loop, whatever the number of chips added, including when
        // the array is empty.
        EventBus.getDefault().post(new MailEvent.ChipAddedEvent());
    }

    /**
     * Builds each chip's contact from the recipient's personal name and address, and labels the
     * chip with the bare address.
     */
    private void addChip(ChipsView chipView, RecipientSelectView.Recipient[] recipients){
        for (RecipientSelectView.Recipient recipient : recipients) {
            Contact contact = new Contact("","", recipient.address.getPersonal(), recipient.address.getAddress(),null);
            chipView.addChip(recipient.address.getAddress(), "", contact);
        }

        EventBus.getDefault().post(new MailEvent.ChipAddedEvent());
    }

    /**
     * Skips any address that List.contains, and therefore Address.equals, finds among the To
     * chips. That list is taken once before the loop, so an address repeated inside pa is added
     * more than once. No ChipAddedEvent is posted here.
     */
    public void addToAddress(List<Address> pa) {
        List<Address> to = getToAddresses();
        for (Address address : pa) {
            if (!to.contains(address)) {
                Contact contact = new Contact("","", address.getPersonal(), address.getAddress(),null);
                toView.addChip(address.getAddress(), "", contact);
            }
        }
    }

    /**
     * Same duplicate skipping as addToAddress, checked against the Cc chips.
     */
    public void addCcAddress(List<Address> pa) {
        List<Address> cc = getCcAddresses();
        for (Address address : pa) {
            if (!cc.contains(address)) {
                Contact contact = new Contact("","", address.getPersonal(), address.getAddress(),null);
                ccView.addChip(address.getAddress(), "", contact);
            }
        }
    }

    /**
     * Same duplicate skipping as addToAddress, checked against the Bcc chips.
     */
    public void addBccAddress(List<Address> pa) {
        List<Address> bcc = getBccAddresses();
        for (Address address : pa) {
            if (!bcc.contains(address)) {
                Contact contact = new Contact("","", address.getPersonal(), address.getAddress(),null);
                bccView.addChip(address.getAddress(), "", contact);
            }
        }
    }

    public void setCcVisibility(boolean visible) {
    }

    public void setBccVisibility(boolean visible) {
    }

    public void setRecipientExpanderVisibility(boolean visible) {
    }

    /**
     * Reports the wrapper's own visibility flag only, not whether an ancestor hides it.
     */
    public boolean isCcVisible() {
        return ccWrapper.getVisibility() == View.VISIBLE;
    }

    public boolean isBccVisible() {
        return bccWrapper.getVisibility() == View.VISIBLE;
    }

    public void showNoRecipientsError() {
    }

    /**
     * Builds a new list of new Address objects from the chips on each call, so changing the result
     * leaves the chips unchanged. An empty field gives an empty list.
     */
    public List<Address> getToAddresses() {
        List<ChipsView.Chip> chips = toView.getChips();
        List<Address> addresses = new ArrayList<Address>();
        for (ChipsView.Chip chip : chips) {
            addresses.add(new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName()));
        }
        return addresses;
    }

    public List<Address> getCcAddresses() {
        List<ChipsView.Chip> chips = ccView.getChips();
        List<Address> addresses = new ArrayList<Address>();
        for (ChipsView.Chip chip : chips) {
            addresses.add(new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName()));
        }
        return addresses;
    }

    public List<Address> getBccAddresses() {
        List<ChipsView.Chip> chips = bccView.getChips();
        List<Address> addresses = new ArrayList<Address>();
        for (ChipsView.Chip chip : chips) {
            addresses.add(new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName()));
        }
        return addresses;
    }


    /**
     * Wraps the same chip-derived Address values in Recipient objects, again as a new list on each
     * call.
     */
    public List<RecipientSelectView.Recipient> getToRecipients() {
        List<ChipsView.Chip> chips = toView.getChips();
        List<RecipientSelectView.Recipient> recipients = new ArrayList<RecipientSelectView.Recipient>();
        for (ChipsView.Chip chip : chips) {
            Address address = new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName());
            recipients.add(new RecipientSelectView.Recipient(address));
        }
        return recipients;
    }

    public List<RecipientSelectView.Recipient> getCcRecipients() {
        List<ChipsView.Chip> chips = ccView.getChips();
        List<RecipientSelectView.Recipient> recipients = new ArrayList<RecipientSelectView.Recipient>();
        for (ChipsView.Chip chip : chips) {
            Address address = new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName());
            recipients.add(new RecipientSelectView.Recipient(address));
        }
        return recipients;
    }

    public List<RecipientSelectView.Recipient> getBccRecipients() {
        List<ChipsView.Chip> chips = bccView.getChips();
        List<RecipientSelectView.Recipient> recipients = new ArrayList<RecipientSelectView.Recipient>();
        for (ChipsView.Chip chip : chips) {
            Address address = new Address(chip.getContact().getEmailAddress(), chip.getContact().getDisplayName());
            recipients.add(new RecipientSelectView.Recipient(address));
        }
        return recipients;
    }

    /**
     * Moving focus to the message body first makes the To editor lose focus, which runs its
     * collapse listener and refreshes the summary. The addresses are then read, and the summary
     * click toggles the field: if the summary is shown, the editor is expanded and given edit
     * focus. This happens whether or not validation passes.
     */
    public boolean checkToAddress() {
        mMessageView.requestFocus();
        List<Address> addresses = getToAddresses();
        mToEz.performClick();
        toView.requestEditFocus();
        // An empty To list fails with its own message before any address is checked.
        if (addresses.size() == 0) {
            ToastUtil.show(activity, R.string.mail_send_to_empty, Toast.LENGTH_SHORT);
            return false;
        }

        // Stops at the first address that Common.isValidEmail rejects, shows one toast and returns
        // false.
        for (Address address : addresses) {
            String email = address.getAddress();
            if (!Common.isValidEmail(email)) {
                ToastUtil.show(activity, R.string.mail_send_to_error, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike To, an empty Cc list passes.
     */
    public boolean checkCcAddress() {
        // Same focus, collapse and expand sequence as checkToAddress, applied to Cc.
        mMessageView.requestFocus();
        List<Address> addresses = getCcAddresses();
        mCcEz.performClick();
        ccView.requestEditFocus();
        for (Address address : addresses) {
            String email = address.getAddress();
            if (!Common.isValidEmail(email)) {
                ToastUtil.show(activity, R.string.mail_send_cc_error, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    public boolean checkBccAddress() {
        // Same sequence as checkCcAddress for Bcc: an empty list passes, and the first invalid
        // address stops the loop with the Bcc error toast.
        mMessageView.requestFocus();
        List<Address> addresses = getBccAddresses();
        mBccEz.performClick();
        bccView.requestEditFocus();
        for (Address address : addresses) {
            String email = address.getAddress();
            if (!Common.isValidEmail(email)) {
                ToastUtil.show(activity, R.string.mail_send_bcc_error, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    public boolean recipientToHasUncompletedText() {
        return false;
    }

    public boolean recipientCcHasUncompletedText() {
        return false;
    }

    public boolean recipientBccHasUncompletedText() {
        return false;
    }

    public void showToUncompletedError() {
    }

    public void showCcUncompletedError() {
    }

    public void showBccUncompletedError() {
    }

    /**
     * invalidateOptionsMenu makes the activity rebuild its options menu after the indicator
     * changes.
     */
    public void showPgpInlineModeIndicator(boolean visible) {
        pgpInlineIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        activity.invalidateOptionsMenu();
    }

    /**
     * Maps each crypto state to the animator child it shows. Several states share a child:
     * OPPORTUNISTIC_EMPTY and PRIVATE_EMPTY both show child 2. UNCONFIGURED and UNINITIALIZED both
     * hide the view.
     */
    public enum CryptoStatusDisplayType {
        UNCONFIGURED(VIEW_INDEX_HIDDEN),
        UNINITIALIZED(VIEW_INDEX_HIDDEN),
        DISABLED(VIEW_INDEX_CRYPTO_STATUS_DISABLED),
        SIGN_ONLY(VIEW_INDEX_CRYPTO_STATUS_SIGN_ONLY),
        OPPORTUNISTIC_EMPTY(VIEW_INDEX_CRYPTO_STATUS_NO_RECIPIENTS),
        OPPORTUNISTIC_NOKEY(VIEW_INDEX_CRYPTO_STATUS_DISABLED_NO_KEY),
        OPPORTUNISTIC_UNTRUSTED(VIEW_INDEX_CRYPTO_STATUS_UNTRUSTED),
        OPPORTUNISTIC_TRUSTED(VIEW_INDEX_CRYPTO_STATUS_TRUSTED),
        PRIVATE_EMPTY(VIEW_INDEX_CRYPTO_STATUS_NO_RECIPIENTS),
        PRIVATE_NOKEY(VIEW_INDEX_CRYPTO_STATUS_ERROR_NO_KEY),
        PRIVATE_UNTRUSTED(VIEW_INDEX_CRYPTO_STATUS_UNTRUSTED),
        PRIVATE_TRUSTED(VIEW_INDEX_CRYPTO_STATUS_TRUSTED),
        ERROR(VIEW_INDEX_CRYPTO_STATUS_ERROR);
        final int childToDisplay;

        CryptoStatusDisplayType(int childToDisplay) {
            this.childToDisplay = childToDisplay;
        }
    }

    /**
     * Example: PRIVATE_NOKEY carries 3, so the view is made visible and child 3 is displayed.
     * UNCONFIGURED carries -1, so the view is hidden and its displayed child is left as it was.
     */
    public void showCryptoStatus(CryptoStatusDisplayType displayType) {
        boolean gone = displayType.childToDisplay == VIEW_INDEX_HIDDEN;
        if (gone) {
            cryptoStatusView.setVisibility(View.GONE);
        } else {
            cryptoStatusView.setVisibility(View.VISIBLE);
            int currentView = displayType.childToDisplay;
            cryptoStatusView.setDisplayedChild(currentView);
        }
    }

    public void showContactPicker(int requestCode) {
        activity.showContactPicker(requestCode);
    }

    public void showErrorContactNoAddress() {
        Toast.makeText(activity, R.string.error_contact_address_not_found, Toast.LENGTH_LONG).show();
    }

    public void showErrorOpenPgpConnection() {
        Toast.makeText(activity, R.string.error_crypto_provider_connect, Toast.LENGTH_LONG).show();
    }

    public void showErrorOpenPgpUserInteractionRequired() {
        Toast.makeText(activity, R.string.error_crypto_provider_ui_required, Toast.LENGTH_LONG).show();
    }

    public void showErrorMissingSignKey() {
        Toast.makeText(activity, R.string.compose_error_no_signing_key, Toast.LENGTH_LONG).show();
    }

    public void showErrorPrivateButMissingKeys() {
        Toast.makeText(activity, R.string.compose_error_private_missing_keys, Toast.LENGTH_LONG).show();
    }

    public void showErrorAttachInline() {
        Toast.makeText(activity, R.string.error_crypto_inline_attach, Toast.LENGTH_LONG).show();
    }

    /**
     * Acts only when a view gains focus, and only for the three chip editor ids; losing focus and
     * other ids do nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.to:
                    presenter.onToFocused();
                    break;
                case R.id.cc:
                    presenter.onCcFocused();
                    break;
                case R.id.bcc:
                    presenter.onBccFocused();
                    break;
            }
        }
    }

    /**
     * Every case except the summary toggles calls the presenter, so a null presenter fails here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_label:
                presenter.onClickToLabel();
                break;
            case R.id.cc_label:
                presenter.onClickCcLabel();
                break;
            case R.id.bcc_label:
                presenter.onClickBccLabel();
                break;
            case R.id.crypto_status:
                presenter.onClickCryptoStatus();
                break;
            case R.id.pgp_inline_indicator:
                presenter.onClickPgpInlineIndicator();
                break;
            // Each add-contact button posts the same StartContactView event and then asks the
            // presenter for a contact with a request code per field: 101 for To, 102 for Cc, 103
            // for Bcc.
            case R.id.mail_add_contact:
                EventBus.getDefault().post(new MideaEvent.StartContactView("INBOX"));
                presenter.onChooseContact(101);
                break;
            case R.id.mail_add_contact_cc:
                EventBus.getDefault().post(new MideaEvent.StartContactView("INBOX"));
                presenter.onChooseContact(102);
                break;
            case R.id.mail_add_contact_bcc:
                EventBus.getDefault().post(new MideaEvent.StartContactView("INBOX"));
                presenter.onChooseContact(103);
                break;
            // isShown is true only when the summary and all its ancestors are visible. If the
            // summary is shown, the editor is expanded and given edit focus; otherwise the summary
            // is made visible and the editor hidden.
            case R.id.text_to_ez:
                if (mToEz.isShown()) {
                    mToEz.setVisibility(View.GONE);
                    toView.setVisibility(View.VISIBLE);
                    toView.requestEditFocus();
                } else {
                    mToEz.setVisibility(View.VISIBLE);
                    toView.setVisibility(View.GONE);
                }
                break;
            // Same toggle for the Cc summary and editor.
            case R.id.text_cc_ez:
                if (mCcEz.isShown()) {
                    mCcEz.setVisibility(View.GONE);
                    ccView.setVisibility(View.VISIBLE);
                    ccView.requestEditFocus();
                } else {
                    mCcEz.setVisibility(View.VISIBLE);
                    ccView.setVisibility(View.GONE);
                }
                break;
            // Same toggle for the Bcc summary and editor.
            case R.id.text_bcc_ez:
                if (mBccEz.isShown()) {
                    mBccEz.setVisibility(View.GONE);
                    bccView.setVisibility(View.VISIBLE);
                    bccView.requestEditFocus();
                } else {
                    mBccEz.setVisibility(View.VISIBLE);
                    bccView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Shows the dialog through the activity's fragment manager under the tag "crypto_settings",
     * starting from the given mode.
     */
    public void showCryptoDialog(RecipientPresenter.CryptoMode currentCryptoMode) {
        CryptoSettingsDialog dialog = CryptoSettingsDialog.newInstance(currentCryptoMode);
        dialog.show(activity.getFragmentManager(), "crypto_settings");
    }

    /**
     * Passes the indicator's id to the dialog along with the first-time flag, and shows it under
     * the tag "openpgp_inline".
     */
    public void showOpenPgpInlineDialog(boolean firstTime) {
        PgpInlineDialog dialog = PgpInlineDialog.newInstance(firstTime, R.id.pgp_inline_indicator);
        dialog.show(activity.getFragmentManager(), "openpgp_inline");
    }

    public void launchUserInteractionPendingIntent(PendingIntent pendingIntent,
            int requestCode) {
        activity.launchUserInteractionPendingIntent(pendingIntent, requestCode);
    }

}
