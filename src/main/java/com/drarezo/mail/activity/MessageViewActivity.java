/*
 * Shows a single mail message: a header, the HTML body in a web view, an attachment list with
 * per-item download progress, and, for text/calendar invitations, a meeting card with accept,
 * tentative and decline replies. onCreate parses the MessageReference extra and either loads the
 * message at once or, for a reference flagged ANSWERED, syncs the INBOX first and loads afterward.
 * POP3 accounts fetch the message remotely before the local loader runs. MessageLoaderHelper
 * reports back through messageLoaderCallbacks, which stores the LocalMessage in mMessage and hands
 * the MessageViewInfo to showMessage for header, inline-image download and body rendering. Flag,
 * delete and calendar actions read mMessage and mAccount, so they depend on loading having
 * finished; attachment progress arrives through EventBus and ProgressFileOutputStream listeners
 * that onDestroy unregisters.
 */
package com.drarezo.mail.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biweekly.parameter.ParticipationStatus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.MimeMessage;
import com.drarezo.mail.Account;
import com.drarezo.mail.CalendarInfoEntity;
import com.drarezo.mail.CalendarUtil;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.compose.MessageActions;
import com.drarezo.mail.adapter.AttachmentAdapter;
import com.drarezo.mail.controller.MessagingController;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.controller.NewAttachmentController;
import com.drarezo.mail.event.AttachmentProgressEvent;
import com.drarezo.mail.fragment.ConfirmationDialogFragment;
import com.drarezo.mail.fragment.ProgressDialogFragment;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.helper.HtmlConverter;
import com.drarezo.mail.helper.MessageHelper;
import com.drarezo.mail.helper.Utility;
import com.drarezo.mail.mailstore.AttachmentResolver;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.MessageViewInfo;
import com.drarezo.mail.mailstore.ProgressButtonListener;
import com.drarezo.mail.mailstore.ProgressFileOutputStream;
import com.drarezo.mail.message.MessageBuilder;
import com.drarezo.mail.view.MessageWebView;
import com.drarezo.mail.view.MultiAddressLayout;
import com.drarezo.mail.view.NonLockingScrollView;
import com.drarezo.mail.view.OptionLayout;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageViewActivity extends MailBaseActivity implements ConfirmationDialogFragment.ConfirmationDialogFragmentListener, MessageBuilder.Callback, CalendarUtil.RefreshUIListener {
    /**
     * Intent extra key holding the reference's identity string; intent writes it and onCreate
     * parses it back with MessageReference.parse.
     */
    private static final String ARG_REFERENCE = "reference";
    private static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;
    private static final int ACTIVITY_CHOOSE_FOLDER_COPY = 2;
    private static final int ACTIVITY_CHOOSE_DIRECTORY = 3;
    /**
     * Request codes values: must not overlap to determine the request from the callback itself
     */
    public static final int REQUEST_MASK_LOADER_HELPER = (1 << 8);
    /**
     * Value 512, one bit above the loader-helper mask of 256, so the two bits never overlap as the
     * comment above requires.
     */
    public static final int REQUEST_MASK_CRYPTO_PRESENTER = (1 << 9);

    /**
     * Launches the viewer for one message; see intent for how the reference is packed.
     */
    public static void start(Context context, MessageReference reference) {
        context.startActivity(intent(context, reference));
    }

    /**
     * Packs the reference with toIdentityString under ARG_REFERENCE; onCreate reverses this with
     * MessageReference.parse, so both sides must agree on that format.
     */
    public static Intent intent(Context context, MessageReference messageReference) {
        Intent intent = new Intent(context, MessageViewActivity.class);
        intent.putExtra(ARG_REFERENCE, messageReference.toIdentityString());
        return intent;
    }

    @BindView(R.id.app_bar)
    AppBarLayout appbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.non_locking_scrollview)
    NonLockingScrollView nonLockingScrollView;
    @BindView(R.id.mail_message_attachment)
    TextView attachment;
    @BindView(R.id.coordinatorLayout_mail)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.action_reply)
    OptionLayout actionReply;
    @BindView(R.id.action_reply_all)
    OptionLayout actionReplyAll;
    @BindView(R.id.action_forward)
    OptionLayout actionForward;
    @BindView(R.id.action_flag)
    OptionLayout actionFlag;
    @BindView(R.id.action_more)
    TextView actionMore;
    @BindView(R.id.action_hide)
    TextView actionHide;
    @BindView(R.id.detail_header)
    View detailHeader;
    @BindView(R.id.simple_header)
    View simpleHeader;
    @BindView(R.id.sender)
    TextView sender;
    @BindView(R.id.receiver)
    TextView receiver;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sender_address)
    MultiAddressLayout senderAddress;
    @BindView(R.id.receiver_address)
    MultiAddressLayout receiverAddress;
    @BindView(R.id.cc_address)
    MultiAddressLayout ccAddress;
    @BindView(R.id.label_copy)
    TextView labelCopy;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.state_flagged)
    ImageView stateFlagged;
    /**
     * Guards loadMailImage so inline images are fetched at most once. It is set only after a
     * non-empty set of image attachments has been examined, so a message without images re-checks
     * on each later showMessage.
     */
    private boolean hasLoaded = false;
    @BindView(R.id.calendar_date)
    TextView calendarDateTv;
    @BindView(R.id.calendar_time)
    TextView calendarTimeTv;
    @BindView(R.id.calendar_title)
    TextView calendarTitleTv;
    @BindView(R.id.calendar_address)
    TextView calendarAddressTv;
    @BindView(R.id.calendar_content)
    LinearLayout calendarContent;
    @BindView(R.id.calendar_start_time)
    TextView calendarStartTimeTv;
    @BindView(R.id.calendar_end_time)
    TextView calendarEndTimeTv;
    @BindView(R.id.request_method)
    LinearLayout requestMethod;
    @BindView(R.id.calendar_accept)
    TextView calendarAcceptTv;
    @BindView(R.id.calendar_unsure)
    TextView calendarUnSureTv;
    @BindView(R.id.calendar_reject)
    TextView calendarRejectTv;
    @BindView(R.id.calendar_reply)
    TextView calendarReplyTv;
    // calendar
    private CalendarUtil calendarUtil;
    /**
     * Created in code rather than bound: initWebView inserts it into container and onDestroy
     * destroys and removes it.
     */
    MessageWebView mMessageContentView;
    private MessagingController mController;
    /**
     * Stays null until onMessageDataLoadFinished; the flag sheet, the delete confirmation and the
     * calendar reply buttons all read it.
     */
    private LocalMessage mMessage;
    private Account mAccount;
    private MessageReference mMessageReference;
    private AttachmentAdapter mAttachmentAdapter;
    /**
     * Each ProgressButtonListener registered with ProgressFileOutputStream is also kept here so
     * onDestroy can remove every one of them.
     */
    private final List<ProgressFileOutputStream.ProgressListener> mProgressListeners = new ArrayList<>();
    ImageView backButton;
    TextView badge;
    TextView deleteButton;

    /**
     * Drives the loaders that produce LocalMessage and MessageViewInfo; results come back through
     * messageLoaderCallbacks.
     */
    private MessageLoaderHelper messageLoaderHelper;

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.layout_message_view_bar;
    }

    @Override
    public Toolbar.LayoutParams getCustomActionBarLayoutParams() {
        return new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        // Binding must run before initActionbar and initWebView, because both use bound views such
        // as toolbar, container and the calendar buttons.
        ButterKnife.bind(this);
        initActionbar(toolbar);
        initWebView();
        // Pairs with the unregister in onDestroy; onEvent receives attachment progress only while
        // registered.
        EventBus.getDefault().register(this);
        receiverAddress.setOnItemClickListener(new MultiAddressLayout.OnItemClickListener() {
            @Override
            public void onClick(int viewId, Address address) {
                if (viewId == R.id.action_more) {
                    String title = getString(R.string.message_compose_quote_header_to);
                    // Drops the last character of the header label to use it as the list title,
                    // and opens the full To list when the layout's more item is tapped.
                    AddressListActivity.start(MessageViewActivity.this, title.substring(0, title.length() -1), receiverAddress.getAddresses());
                }
            }
        });
        ccAddress.setOnItemClickListener(new MultiAddressLayout.OnItemClickListener() {
            @Override
            public void onClick(int viewId, Address address) {
                if (viewId == R.id.action_more) {
                    String title = getString(R.string.message_compose_quote_header_cc);
                    // Same as the To list above, for the CC recipients.
                    AddressListActivity.start(MessageViewActivity.this, title.substring(0, title.length() -1), ccAddress.getAddresses());
                }
            }
        });
        mController = MessagingController.getInstance(context);
        // The helper must exist before initMail runs, since both loading paths end in
        // asyncStartOrResumeLoadingMessage.
        messageLoaderHelper = new MessageLoaderHelper(context, getSupportLoaderManager(), getSupportFragmentManager(), messageLoaderCallbacks);
        Intent intent = getIntent();
        String messageReferenceString = intent.getStringExtra(ARG_REFERENCE);
        mMessageReference = MessageReference.parse(messageReferenceString);
        // The uuid lookup may yield null; initMail then treats the store URI as empty and loads
        // locally.
        mAccount = Preferences.getPreferences(getApplicationContext()).getAccount(mMessageReference.getAccountUuid());
        // A reference without a flag loads immediately; one flagged ANSWERED first syncs the INBOX
        // and loads when mActivityCallback reports completion. Any other flag starts no load here.
        if (mMessageReference.getFlag() == null) {
            initMail();
        } else if (mMessageReference.getFlag() == Flag.ANSWERED) {
            showLoading();
            synchronizeMailbox();
        }
    }

    /**
     * Chooses the load path by the account's store URI. An empty URI, or one not starting with
     * pop3, loads straight from the local store; a POP3 URI first downloads the message with
     * loadMessageRemote and starts the local loader only after that succeeds. For example, a URI
     * beginning imap takes the local branch and one beginning pop3 takes the remote branch.
     */
    private void initMail() {
        String storeUri = "";
        if (mAccount != null) {
            storeUri  = mAccount.getStoreUri();
        }
        if (TextUtils.isEmpty(storeUri) || !storeUri.startsWith("pop3")) {
            messageLoaderHelper.asyncStartOrResumeLoadingMessage(mMessageReference, null);
        } else {
            if (mMessageReference.getFlag() == null) {
                // In the ANSWERED path onCreate has already shown the spinner, so it is shown here
                // only for unflagged references.
                showLoading();
            }
            MessagingController.getInstance(context).loadMessageRemote(mAccount, mMessageReference.getFolderName(), mMessageReference.getUid(),
                    new MessagingListener() {
                        @Override
                        public void loadMessageRemoteFinished(Account account, String folder, String uid) {
                            hideLoading();
                            // Only a result whose account uuid, folder and uid match this
                            // reference continues; the loader is then started through
                            // runOnUiThread.
                            if (mMessageReference.equals(account.getUuid(), folder, uid)) {
                                MessageViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageLoaderHelper.asyncStartOrResumeLoadingMessage(mMessageReference, null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void loadMessageRemoteFailed(Account account, String folder, String uid, Throwable t) {
                            hideLoading();
                            // On a matching failure the user gets an alert whose OK button closes
                            // the activity, since there is no message to show.
                            if (mMessageReference.equals(account.getUuid(), folder, uid)) {
                                MessageViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(MessageViewActivity.this)
                                                .setTitle(android.R.string.dialog_alert_title)
                                                .setMessage(R.string.mail_attachment_download_failed)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Detaches every progress listener this activity registered for attachment downloads.
        for (ProgressFileOutputStream.ProgressListener listener : mProgressListeners) {
            ProgressFileOutputStream.removeListener(listener);
        }
        // On a configuration change the helper is told to keep its loaders for the recreated
        // activity; otherwise it is torn down completely.
        if (isChangingConfigurations()) {
            messageLoaderHelper.onDestroyChangingConfigurations();
        } else {
            messageLoaderHelper.onDestroy();
        }
        // The web view was added by hand in initWebView, so it is destroyed and taken out of the
        // container here.
        mMessageContentView.destroy();
        container.removeView(mMessageContentView);
    }

    @Override
    protected void initActionbar(@NonNull Toolbar actionBar) {
        // Looks up the custom bar's children. The back button acts like the system back key, and
        // delete asks for confirmation through showTipsDialog, whose positive answer arrives in
        // doPositiveClick.
        super.initActionbar(actionBar);
        backButton = (ImageView) actionBar.findViewById(R.id.back_button);
        badge = (TextView) actionBar.findViewById(R.id.badge);
        deleteButton = (TextView) actionBar.findViewById(R.id.delete_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog(R.id.dialog_confirm_delete);
            }
        });
    }

    public void initWebView() {
        // Calendar button listeners are attached here because onCreate calls initWebView once,
        // right after binding.
        initCalendarView();
        mMessageContentView = new MessageWebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 1 places the body directly after the container's first child; the wrap-content
        // height leaves scrolling to the surrounding scroll view.
        container.addView(mMessageContentView, 1, params);
        mMessageContentView.configure();
        // When the package name contains .boe, the long-click listener returns true, consuming the
        // long press so the web view's own long-press handling does not run.
        if (getPackageName().contains(".boe")) {
            mMessageContentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    @OnClick(R.id.action_show)
    public void showDetailHeader() {
        showDetailHeader(true);
    }

    @OnClick(R.id.action_hide)
    public void hideDetailHeader() {
        showDetailHeader(false);
    }

    @OnClick(R.id.action_flag)
    public void clickFlagButton() {
        // Nothing to act on until the loader has delivered the message.
        if (mMessage == null) {
            return;
        }
        // Each label offers the opposite of the current state: an unread message offers mark as
        // read, a flagged one offers unflag.
        final String action1 = getString(!mMessage.isSet(Flag.SEEN) ? R.string.mark_as_read_action : R.string.mark_as_unread_action);
        final String action2 = getString(!mMessage.isSet(Flag.FLAGGED) ? R.string.flag_action : R.string.unflag_action);
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // The new value is recovered by comparing labels: if action1 is the mark-as-read
                // text, SEEN is set to true, otherwise it is cleared. Only the FLAGGED change also
                // updates the on-screen badge; the read state has no indicator here.
                if (index == 0) {
                    // mark as read / unread
                    mController.setFlag(mAccount, mMessage.getFolder().getName(),
                            Collections.singletonList(mMessage), Flag.SEEN,
                            TextUtils.equals(action1,getString(R.string.mark_as_read_action)));
                } else {
                    // flagged
                    boolean isFlag = TextUtils.equals(action2,getString(R.string.flag_action));
                    mController.setFlag(mAccount, mMessage.getFolder().getName(),
                            Collections.singletonList(mMessage), Flag.FLAGGED, isFlag);
                    stateFlagged.setVisibility(isFlag ? View.VISIBLE : View.GONE);
                }
            }
        };
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setOtherButtonTitles(action1, action2)
                .setCancelButtonTitle(android.R.string.cancel)
                .setListener(actionSheetListener)
                .setCancelableOnTouchOutside(true)
                .build()
                .show();
    }

    @OnClick(R.id.action_reply)
    public void clickReplyButton() {
        // Reply, reply-all and forward pass only the reference and do not read mMessage, so they
        // can be used before loading finishes.
        MessageActions.actionReply(this, mMessageReference, false, null);
    }

    @OnClick(R.id.action_reply_all)
    public void clickReplyAllButton() {
        MessageActions.actionReply(this, mMessageReference,true, null);
    }

    @OnClick(R.id.action_forward)
    public void clickForward() {
        MessageActions.actionForward(this, mMessageReference, null);
    }

    /**
     * Header first, then the one-time inline-image download, then the body and the attachment
     * list.
     */
    private void showMessage(MessageViewInfo messageViewInfo) {
        populateHeader(messageViewInfo);
        loadMailImage(messageViewInfo);
        displayMessageViewContainer(messageViewInfo);
    }

    private void populateHeader(MessageViewInfo messageViewInfo) {
        Message message = messageViewInfo.message;
        // An empty or missing subject falls back to the no-subject string.
        title.setText(TextUtils.isEmpty(message.getSubject()) ? getString(R.string.general_no_subject) : message.getSubject());
        Contacts contacts = Contacts.getInstance(this);
        // Friendly names from the contacts helper fill the compact header; the raw address arrays
        // feed the expandable MultiAddressLayout views.
        CharSequence from = MessageHelper.toFriendly(message.getFrom(), contacts);
        CharSequence to = MessageHelper.toFriendly(message.getRecipients(Message.RecipientType.TO), contacts);
        Address[] senderAddresses = message.getFrom();
        Address[] toAddresses = message.getRecipients(Message.RecipientType.TO);
        Address[] ccAddresses = message.getRecipients(Message.RecipientType.CC);
        sender.setText(from);
        receiver.setText(to);
        senderAddress.setData(senderAddresses);
        receiverAddress.setData(toAddresses);
        // The CC row and its label are hidden when there are no CC recipients, including a null
        // array.
        if (ccAddresses != null && ccAddresses.length > 0) {
            ccAddress.setVisibility(View.VISIBLE);
            labelCopy.setVisibility(View.VISIBLE);
            ccAddress.setData(ccAddresses);
        } else {
            ccAddress.setVisibility(View.GONE);
            labelCopy.setVisibility(View.GONE);
        }
        stateFlagged.setVisibility(message.isSet(Flag.FLAGGED) ? View.VISIBLE : View.GONE);

        // The combined DateUtils flags show time, date and year in abbreviated form, formatted for
        // the device locale.
        String time = DateUtils.formatDateTime(this, message.getSentDate().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        date.setText(time);
    }

    private void showDetailHeader(boolean isShow) {
        // The simple and detailed headers are mutually exclusive: exactly one is visible after
        // each call.
        simpleHeader.setVisibility(isShow ? View.GONE : View.VISIBLE);
        detailHeader.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives results from MessageLoaderHelper; the progress and download-error callbacks do
     * nothing here.
     */
    private MessageLoaderHelper.MessageLoaderCallbacks messageLoaderCallbacks = new MessageLoaderHelper.MessageLoaderCallbacks() {
        @Override
        public void onMessageDataLoadFinished(LocalMessage message) {
            // Kept for later actions such as flag, delete and calendar replies; the screen itself
            // is drawn from the MessageViewInfo callback.
            mMessage = message;
        }

        @Override
        public void onMessageDataLoadFailed() {
            Toast.makeText(getApplicationContext(), R.string.status_loading_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onMessageViewInfoLoadFinished(MessageViewInfo messageViewInfo) {
            // Only the first attachment is checked for an invitation, and the first From address
            // is taken as the organizer; showCalendar ignores it unless the content type is
            // text/calendar.
            if (messageViewInfo.attachments != null && messageViewInfo.attachments.size() > 0) {
                AttachmentViewInfo attachmentViewInfo = messageViewInfo.attachments.get(0);
                showCalendar(attachmentViewInfo.getContentType(), messageViewInfo.message.getFrom()[0].getAddress(), attachmentViewInfo.getUri());
            }
            showMessage(messageViewInfo);
        }

        @Override
        public void onMessageViewInfoLoadFailed(MessageViewInfo messageViewInfo) {
            // A failed load still carries a MessageViewInfo, which is rendered through the same
            // showMessage path.
            showMessage(messageViewInfo);
        }

        @Override
        public void setLoadingProgress(int current, int max) {

        }

        @Override
        public void onDownloadErrorMessageNotFound() {

        }

        @Override
        public void onDownloadErrorNetworkError() {

        }

        @Override
        public void startIntentSenderForMessageLoaderHelper(IntentSender si, int requestCode, Intent fillIntent,
                                                            int flagsMask, int flagsValues, int extraFlags) {
            // Marks the request as coming from the loader helper by setting bit 8: a helper
            // request code of 3 becomes 256 | 3 = 259.
            requestCode = REQUEST_MASK_LOADER_HELPER | requestCode;
            try {
                startIntentSenderForResult(si, requestCode, fillIntent, flagsMask, flagsValues, extraFlags);
            } catch (IntentSender.SendIntentException e) {
                // A failed send is only logged; the loader helper is not told.
                Log.e("MailSDK", "Irrecoverable error calling PendingIntent!", e);
            }
        }
    };

    /**
     * Downloads inline image attachments whose content is not yet available, then reloads the
     * message so the body is rendered again. That reload calls showMessage again, and hasLoaded
     * stops a second download. doOnTerminate runs on both completion and error, so the reload
     * happens either way, and bindUntilEvent disposes the subscription when the activity is
     * destroyed.
     */
    private void loadMailImage(MessageViewInfo messageViewInfo) {
        if (hasLoaded) return;
        // Fills imageAttachments from the attachment list; it must run before the checks below.
        messageViewInfo.classifyAttachment();
        if (messageViewInfo.imageAttachments == null || messageViewInfo.imageAttachments.isEmpty()) {
            return;
        }
        List<AttachmentViewInfo> imageAttachmentViewInfo = new ArrayList<>();
        for (AttachmentViewInfo viewInfo : messageViewInfo.imageAttachments) {
            if (!viewInfo.isContentAvailable) {
                imageAttachmentViewInfo.add(viewInfo);
            }
        }
        // If every image is already available nothing is downloaded, but hasLoaded is still set.
        if (imageAttachmentViewInfo.size() > 0) {
            NewAttachmentController.getInstance(this).downloadAttachment(imageAttachmentViewInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            messageLoaderHelper.asyncReloadMessage();
                        }
                    })
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe();
        }
        hasLoaded = true;
    }

    private void displayMessageViewContainer(final MessageViewInfo messageViewInfo) {
        String textToDisplay = messageViewInfo.text;
        Message message = messageViewInfo.message;
        // Counts attachments without text/calendar parts: three attachments including one
        // invitation show a count of 2. A lone invitation gives 0, and the label then keeps
        // whatever visibility it already had.
        if (message != null && message.hasAttachments()) {
            List<AttachmentViewInfo> attachments = messageViewInfo.attachments;
            int attachmentCount = attachments.size();
            // calendar invitations are not counted as attachments
            for (AttachmentViewInfo info : attachments) {
                String contentType = info.getContentType();
                if (TextUtils.equals("text/calendar", contentType)) {
                    attachmentCount--;
                }
            }
            if (attachmentCount > 0) {
                attachment.setVisibility(View.VISIBLE);
                attachment.setText(String.format(getString(R.string.mail_attachment_count), attachmentCount));
            }
        } else {
            attachment.setVisibility(View.GONE);
        }
        // A message with no displayable text gets a wrapped status message instead of a blank
        // page.
        if (textToDisplay == null) {
            textToDisplay = HtmlConverter.wrapStatusMessage(getString(R.string.webview_empty_message));
        }
        // The attachment list is built only once the web view reports that the page has finished
        // loading.
        final MessageWebView.OnPageFinishedListener listener = new MessageWebView.OnPageFinishedListener() {
            @Override
            public void onPageFinished() {
                if (messageViewInfo.attachments != null && messageViewInfo.attachments.size() > 0) {
                    mAttachmentAdapter = new AttachmentAdapter(messageViewInfo);
                    mAttachmentAdapter.setOnItemClickListener(new AttachmentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(AttachmentAdapter adapter, AttachmentAdapter.ViewHolder holder, IAttachment attachment) {
                            final AttachmentViewInfo attachmentViewInfo = (AttachmentViewInfo) attachment;
                            // 0: not downloaded, 1: downloading, 3: downloaded
                            if (holder.progressButton.getState() == 0) {
                                // On a first tap the button switches to downloading, a
                                // ProgressButtonListener is registered with
                                // ProgressFileOutputStream and remembered in mProgressListeners
                                // for onDestroy, and viewAttachment starts the work. A tap in
                                // state 1 does nothing; a tap in state 3 opens the attachment
                                // directly.
                                holder.progressButton.setCurrentText(R.string.mail_downloading);
                                holder.progressButton.setState(1);
                                ProgressButtonListener progressListener = new ProgressButtonListener(attachmentViewInfo, holder.progressButton);
                                mProgressListeners.add(progressListener);
                                ProgressFileOutputStream.addListener(progressListener);
                                NewAttachmentController.getInstance(MessageViewActivity.this).viewAttachment(MessageViewActivity.this, attachmentViewInfo);
                            } else if (holder.progressButton.getState() == 3) {
                                NewAttachmentController.getInstance(MessageViewActivity.this).viewAttachment(MessageViewActivity.this, attachmentViewInfo);
                            }
                        }
                    });
                    recyclerView.setAdapter(mAttachmentAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(MessageViewActivity.this));
                    recyclerView.addItemDecoration(new DividerItemDecoration(MessageViewActivity.this, DividerItemDecoration.VERTICAL));
                    // Stops the list from scrolling on its own inside the enclosing scroll view.
                    recyclerView.setNestedScrollingEnabled(false);
                    attachment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the attachment count moves the app bar by its behavior
                            // offset, then scrolls the content to its bottom.
                            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
                            CoordinatorLayout.Behavior behavior = params.getBehavior();
                            if (behavior instanceof AppBarLayout.Behavior) {
                                AppBarLayout.Behavior behavior1 = (AppBarLayout.Behavior) behavior;
                                int offset = behavior1.getTopAndBottomOffset();
                                // The bar height is scaled at 56 units per 640 pixels of display
                                // height: a 1280-pixel display gives 1280 / 640 * 56 = 112, and
                                // unless the offset already equals h it is set to -112.
                                int h = (int) (ScreenUtil.getDisplayHeight(getApplicationContext()) / 640f * 56f);
                                if (h != offset) {
                                    behavior1.setTopAndBottomOffset(-h);
                                }
                            }
                            nonLockingScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        };
        displayHtmlContentWithInlineAttachments(textToDisplay, messageViewInfo.attachmentResolver, listener);
    }

    private void displayHtmlContentWithInlineAttachments(String htmlText, AttachmentResolver attachmentResolver, MessageWebView.OnPageFinishedListener onPageFinishedListener) {
        mMessageContentView.displayHtmlContentWithInlineAttachments(htmlText, attachmentResolver, onPageFinishedListener);
    }

    /**
     * Builds the dialog for one of three ids; any other id throws, so callers must pass a known
     * one. The tag from getDialogTag names the fragment in the fragment manager.
     */
    private void showTipsDialog(int id) {
        DialogFragment fragment;

        if (id == R.id.dialog_confirm_delete) {
            String title = getString(R.string.dialog_confirm_delete_title);
            String message = getString(R.string.dialog_confirm_delete_message);
            String confirmText = getString(R.string.dialog_confirm_delete_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_delete_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(id, title, message, confirmText, cancelText);
        } else if (id == R.id.dialog_confirm_spam) {
            String title = getString(R.string.dialog_confirm_spam_title);
            // Quantity 1 selects the singular wording, since this screen handles one message.
            String message = getResources().getQuantityString(R.plurals.dialog_confirm_spam_message, 1);
            String confirmText = getString(R.string.dialog_confirm_spam_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_spam_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(id, title, message,
                    confirmText, cancelText);
        } else if (id == R.id.dialog_attachment_progress) {
            String message = getString(R.string.dialog_attachment_progress_title);
            fragment = ProgressDialogFragment.newInstance(null, message);
        } else {
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
        }

        fragment.show(getSupportFragmentManager(), getDialogTag(id));
    }

    private String getDialogTag(int dialogId) {
        // Locale.US keeps the digits ASCII whatever the device locale, giving tags such as
        // dialog-42 for id 42.
        return String.format(Locale.US, "dialog-%d", dialogId);
    }

    @Override
    public void doPositiveClick(int dialogId) {
        // Only the delete confirmation has a positive action. It needs the message to be loaded,
        // and the activity closes right after the delete is requested.
        if (dialogId == R.id.dialog_confirm_delete) {
            if (mMessage != null) {
                mController.deleteMessage(mMessageReference, null);
                finish();
            }
        }
    }

    @Override
    public void doNegativeClick(int dialogId) {

    }

    @Override
    public void dialogCancelled(int dialogId) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttachmentProgressEvent event) {
        if (mAttachmentAdapter != null) {
            mAttachmentAdapter.notifyAttachmentDownloadProgress(event.getTag(), event.getCurrent());
        }
    }

    @Override
    public void onMessageBuildSuccess(MimeMessage message, boolean isDraft) {
        Contacts mContacts = Contacts.getInstance(this);
        calendarUtil.sentMsg(mAccount, mContacts, message);
    }

    @Override
    public void onMessageBuildCancel() {

    }

    @Override
    public void onMessageBuildException(MessagingException me) {
    }

    @Override
    public void onMessageBuildReturnPendingIntent(PendingIntent pendingIntent, int requestCode) {

    }

    /**
     * Returns the account resolved in onCreate, which is null if the uuid matched no account.
     */
    public Account getAccount() {
        return mAccount;
    }

    /**
     * The three reply buttons differ only in participation status and texts. Each checks
     * connectivity, then asks calendarUtil to export a reply addressed to the first From address,
     * with a subject made of the action label, a colon and the current title, and a body starting
     * with the account email. Without connectivity a toast is shown and nothing is sent. All three
     * read mMessage and calendarUtil, which are set once the message and an invitation have been
     * loaded.
     */
    private void initCalendarView() {
        calendarAcceptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    String mailTo = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.ACCEPTED.getValue(),
                            mAccount.getEmail(), mailTo, getApplication().getString(R.string.calendar_accept) + ":"
                                    + title.getText().toString(),
                            mAccount.getEmail() + getApplication().getString(R.string.calendar_had_accept));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        calendarUnSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    String mailTo = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.TENTATIVE.getValue(),
                            mAccount.getEmail(), mailTo, getApplication().getString(R.string.calendar_tentative) + ":"
                                    + title.getText().toString(),
                            mAccount.getEmail() + getApplication().getString(R.string.calendar_tentative));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        calendarRejectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.hasConnectivity(MessageViewActivity.this)) {
                    String mailTo = mMessage.getFrom()[0].getAddress();
                    calendarUtil.exportFile(ParticipationStatus.DECLINED.getValue(),
                            mAccount.getEmail(), mailTo, getApplication().getString(R.string.calendar_reject) + ":"
                                    + title.getText().toString(),
                            mAccount.getEmail() + getApplication().getString(R.string.calendar_had_decline));
                } else {
                    Toast.makeText(MessageViewActivity.this, getApplication().getString(R.string.calendar_wifi_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void refreshUIListener(String contentType, String mailTo, Uri uri) {
        Toast.makeText(this, getApplication().getString(R.string.mail_action_send_success), Toast.LENGTH_SHORT).show();
        showCalendar(contentType, mailTo, uri);
    }

    /**
     * Non-calendar content types are ignored. A fresh CalendarUtil parses the invitation at the
     * URI, and a null result leaves the card untouched. If the organizer address equals this
     * account's email, the response controls are hidden. REPLY, in any case, shows the recorded
     * answer. REQUEST and CANCEL, exact case only, show the accept, tentative and decline row, or
     * a timed-out or cancelled note once isTimeOut is true. Any other reply value leaves
     * visibility as it was.
     */
    private void showCalendar(String contentType, String mailTo, Uri uri) {
        if (TextUtils.equals("text/calendar", contentType)) {
            // Replaced on every call, so the reply buttons and onMessageBuildSuccess use the
            // instance from the most recent invitation.
            calendarUtil = new CalendarUtil(this);
            CalendarInfoEntity infoEntity = calendarUtil.initCalendar(this, contentType, uri);
            if (null == infoEntity) {
                return;
            }
            calendarContent.setVisibility(View.VISIBLE);
            // Single-day and multi-day events get different label pairs.
            if (infoEntity.isOneDay()) {
                calendarEndTimeTv.setText(getApplication().getString(R.string.message_compose_quote_header_send_date));
                calendarStartTimeTv.setText(getApplication().getString(R.string.font_size_message_list_date)+":");
            } else {
                calendarEndTimeTv.setText(getApplication().getString(R.string.calendar_start));
                calendarStartTimeTv.setText(getApplication().getString(R.string.calendar_end));
            }
            calendarDateTv.setText(infoEntity.getCalendarDate());
            calendarTimeTv.setText(infoEntity.getCalendarTime());
            calendarTitleTv.setText(infoEntity.getCalendarTitle());
            calendarAddressTv.setText(infoEntity.getCalendarAddress());

            String reply = infoEntity.getReply();
            String mCalendarType =infoEntity.getCalendarType();
            String me = mAccount.getEmail();

            if (TextUtils.equals(mailTo, me)) {
                line.setVisibility(View.GONE);
                requestMethod.setVisibility(View.GONE);
                calendarReplyTv.setVisibility(View.GONE);
            } else if ("REPLY".equalsIgnoreCase(reply)) {
                calendarReplyTv.setVisibility(View.VISIBLE);
                requestMethod.setVisibility(View.GONE);
                // Any earlier click listener is cleared so the reply text is not tappable; with no
                // calendar type the text keeps its previous value.
                calendarReplyTv.setOnClickListener(null);
                if (TextUtils.isEmpty(mCalendarType)) {
                    return;
                }
                // Matching uses the upper-cased type, so accepted and ACCEPTED give the same text;
                // unknown types leave the text unchanged.
                switch (mCalendarType.toUpperCase()) {
                    case "TENTATIVE":
                        calendarReplyTv.setText(getApplication().getString(R.string.calendar_tentative));
                        break;
                    case "ACCEPTED":
                        calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_accept));
                        break;
                    case "DECLINED":
                        calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_decline));
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals("REQUEST", reply)) {
                line.setVisibility(View.VISIBLE);
                if (infoEntity.isTimeOut()) {
                    requestMethod.setVisibility(View.GONE);
                    calendarReplyTv.setVisibility(View.VISIBLE);
                    calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_time_out));
                } else {
                    requestMethod.setVisibility(View.VISIBLE);
                    calendarReplyTv.setVisibility(View.GONE);
                }
            } else if (TextUtils.equals("CANCEL", reply)) {
                line.setVisibility(View.VISIBLE);
                if (infoEntity.isTimeOut()) {
                    requestMethod.setVisibility(View.GONE);
                    calendarReplyTv.setVisibility(View.VISIBLE);
                    calendarReplyTv.setText(getApplication().getString(R.string.calendar_had_canceled));
                } else {
                    requestMethod.setVisibility(View.VISIBLE);
                    calendarReplyTv.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * After the INBOX sync that onCreate starts for ANSWERED references completes, initMail starts
     * the actual load.
     */
    private MessagingListener mActivityCallback = new MessagingListener() {
        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox, int numNewMessages) {
            super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
            initMail();
        }
    };

    private void synchronizeMailbox() {
        // Always syncs the folder named INBOX, whatever folder the reference names.
        mController.synchronizeMailbox(mAccount, "INBOX", mActivityCallback, null);
    }

}
