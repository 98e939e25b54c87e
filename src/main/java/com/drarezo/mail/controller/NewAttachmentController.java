/*
 * Opens, downloads and hands off mail attachments, using RxJava to move the work between IO and
 * main threads. For viewing, an attachment whose content is not yet local is first loaded through
 * MessagingController, and the loading result then leads into building a view Intent. That Intent
 * is built by copying the attachment to a temporary URI and probing the PackageManager for viewers
 * across several MIME types and URI schemes. The shared observer then either posts archives on the
 * EventBus, opens the file in an in-app viewer activity, or starts the Intent. All helpers read
 * the application Context held by the single shared instance, so getInstance must run before
 * anything else.
 */
package com.drarezo.mail.controller;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.widget.Toast;

import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MimeUtility;
import com.drarezo.mail.Account;
import com.drarezo.mail.MailSDK;
import com.drarezo.mail.Preferences;
import com.drarezo.mail.R;
import com.drarezo.mail.activity.MailBaseActivity;
import com.drarezo.mail.cache.TemporaryAttachmentStore;
import com.drarezo.mail.event.AttachmentProgressEvent;
import com.drarezo.mail.helper.FileHelper;
import com.drarezo.mail.mailstore.AttachmentViewInfo;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.mailstore.LocalMessage;
import com.drarezo.mail.mailstore.LocalPart;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.ArchiveEvent;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

public class NewAttachmentController {

    /**
     * Holds only the application context, so keeping it in a static field does not keep any
     * activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static NewAttachmentController INSTANCE;
    private Context mContext;

    private NewAttachmentController() {
    }

    /**
     * Double-checked locking creates the instance once. Only the first caller's context is kept;
     * contexts passed to later calls are ignored.
     */
    public static NewAttachmentController getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (NewAttachmentController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NewAttachmentController();
                    INSTANCE.mContext = context.getApplicationContext();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Shows a loading indicator, prepares a view Intent for the attachment and hands it to the
     * shared observer, which is bound to the activity's DESTROY event.
     */
    public void viewAttachment(final MailBaseActivity activity, final IAttachment attachment) {
        // Content that is not local yet is downloaded first. The attachment must then be an
        // AttachmentViewInfo, or the cast throws.
        if (!attachment.isContentAvailable()) {
            getLoadAttachmentObservable(activity, (AttachmentViewInfo) attachment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        // Runs after the download reports, whether the Boolean is true or false.
                        // The flatMap below does not check the flag either.
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            activity.showLoading();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<Boolean, ObservableSource<Intent>>() {
                        @Override
                        public ObservableSource<Intent> apply(Boolean aBoolean) throws Exception {
                            return getViewLocalAttachment(activity, attachment);
                        }
                    })
                    .compose(activity.<Intent>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getIntentObserver(activity, attachment));
        } else {
            // Content is already local, so the loading indicator is shown as soon as the
            // subscription starts.
            getViewLocalAttachment(activity, attachment).subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            activity.showLoading();
                        }
                    })
                    .compose(activity.<Intent>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getIntentObserver(activity, attachment));

        }
    }

    /**
     * Chooses a viewer activity in this app by the lower-cased extension, for example
     * "Report.DOCX" gives ".docx" and goes to the word viewer. Plain text also goes to the word
     * viewer, and images go to the picture viewer.
     */
    private void open(MailBaseActivity context, String path) {
        String targetClz = null;
        String sufix = getSuffix(path);
        if (sufix.endsWith(".doc") || sufix.endsWith(".docx") || sufix.endsWith(".txt")) {
            targetClz = "com.olivephone.WordActivity";
        } else if (sufix.endsWith(".xls") || sufix.endsWith(".xlsx")) {
            targetClz = "com.olivephone.SpreadsheetActivity";
        } else if (sufix.endsWith(".ppt") || sufix.endsWith(".pptx")) {
            targetClz = "com.olivephone.PresentationIMGActivity";
        } else if (sufix.endsWith(".pdf")) {
            targetClz = "com.olivephone.PDFActivity";
        } else {

            // Images are sent as a one-element "urls" array with "url_pos" 0, so the picture
            // viewer opens on this single file.
            if (sufix.endsWith(".png") || sufix.endsWith(".jpg") || sufix.endsWith(".jpeg") || sufix.endsWith(".bmp") || sufix.endsWith(".gif")) {
                String[] context_path_list = new String[]{path};
                targetClz = "com.branoro.activity.PicViewerActivity";
                Intent _intent = new Intent();
                _intent.setComponent(new ComponentName(context, targetClz));
                _intent.putExtra("urls", context_path_list);
                _intent.putExtra("url_pos", 0);
                context.startActivity(_intent);
                return;
            } else {
                // Any extension not listed above, or no extension at all, only shows a toast and
                // starts nothing.
                Toast.makeText(mContext, "不支持的文件类型", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The class is resolved inside this app's package, and the viewer reads the path from the
        // "FILE" extra.
        ComponentName componentName = new ComponentName(context, targetClz);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("FILE", path);
        context.startActivity(intent);
    }

    /**
     * Builds the observer that takes the finished view Intent on the main thread.
     */
    private Observer<Intent> getIntentObserver(final MailBaseActivity activity, final IAttachment attachment) {
        return new Observer<Intent>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Intent intent) {
                try {
                    activity.hideLoading();
                    // Archives go to the EventBus instead of a viewer, and true skips every open
                    // path below.
                    boolean res = archiveFile(attachment);
                    if (!res) {
                        // When the app's package name contains this literal, the temp file opens
                        // in an in-app viewer by its path. Otherwise the resolved system Intent is
                        // started.
                        if (mContext.getApplicationContext().getPackageName().contains("boe")) {
                            String sufix = getSuffix(attachment.getFileName());
                            String path = AttachmentTempFileProvider.getTempFilePath(mContext, attachment.getUri(), sufix);
                            open(activity, path);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // No activity accepted the Intent, so the failure is logged with the content
                    // type and the user sees a toast.
                    Log.e("MailSDK", "Could not display attachment of type " + attachment.getContentType(), e);

                    String message = activity.getString(R.string.message_view_no_viewer, attachment.getContentType());
                    displayMessageToUser(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged, the loading indicator is hidden and the user is told. This
                // includes a null intent, which RxJava 2 turns into an error inside map.
                MLog.e(e);
                activity.hideLoading();
                displayMessageToUser(activity.getString(R.string.message_view_no_viewer, attachment.getContentType()));
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Wraps the blocking intent building so that it runs on the IO scheduler.
     */
    private Observable<Intent> getViewLocalAttachment(final MailBaseActivity activity, final IAttachment attachment) {
        return Observable.just(attachment).subscribeOn(Schedulers.io()).map(new Function<IAttachment, Intent>() {
            @Override
            public Intent apply(IAttachment attachmentViewInfo) throws Exception {
                return getBestViewIntentAndSaveFile(attachmentViewInfo);
            }
        });
    }

    /**
     * Loads every attachment at once and emits one Boolean per attachment, in the order the
     * downloads finish rather than list order.
     */
    public Observable<Boolean> downloadAttachment(List<AttachmentViewInfo> attachments) {
        // The load observables only emit and never complete, so the merged stream never ends by
        // itself. Zipping with a range of n indices ends the result after n values, for example
        // three results for three attachments.
        Observable<Integer> delay = Observable.range(0, attachments.size());
        Observable<Boolean> loadAttachment = Observable.fromIterable(attachments)
                .flatMap(new Function<AttachmentViewInfo, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(AttachmentViewInfo attachment) throws Exception {
                        return getLoadAttachmentObservable(mContext, attachment);
                    }
                });

        return Observable.zip(delay, loadAttachment, new BiFunction<Integer, Boolean, Boolean>() {
            @Override
            public Boolean apply(Integer integer, Boolean aBoolean) throws Exception {
                return aBoolean;
            }
        });
    }

    /**
     * Adapts the listener callbacks of MessagingController.loadAttachment to an Observable that
     * emits true on success or false on failure. It never calls onComplete.
     */
    private Observable<Boolean> getLoadAttachmentObservable(final Context content, final AttachmentViewInfo attachment) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                // The part must be a LocalPart, because it supplies the account UUID and the
                // owning message. Any other type throws inside create, and that reaches
                // subscribers as an error.
                LocalPart localPart = (LocalPart) attachment.part;
                String accountUuid = localPart.getAccountUuid();
                Account account = Preferences.getPreferences(content).getAccount(accountUuid);
                LocalMessage message = localPart.getMessage();

                MessagingListener listener = new MessagingListener() {
                    @Override
                    public void loadAttachmentFinished(com.drarezo.mail.Account account,
                                                       Message message, Part part) {
                        e.onNext(true);
                    }

                    @Override
                    public void loadAttachmentFailed(com.drarezo.mail.Account account, Message message, Part part, String reason) {
                        e.onNext(false);
                        if (AttachmentViewInfo.isAttachment(part)) {
                            // Progress value that marks the download as failed
                            EventBus.getDefault().post(new AttachmentProgressEvent(part.getDisposition(), -2147483648L));
                        }
                    }

                };

                MessagingController.getInstance(content).loadAttachment(account, message, attachment.part, listener);
            }
        });
    }

    /**
     * Sanitizes the display name and lets FileHelper pick a file name not already used in the
     * directory. It then copies the content there and returns the new file.
     */
    private File saveAttachmentWithUniqueFileName(AttachmentViewInfo attachment, File directory) throws IOException {
        String filename = FileHelper.sanitizeFilename(attachment.displayName);
        File file = FileHelper.createUniqueFile(directory, filename);

        writeAttachmentToStorage(attachment, file);
        addSavedAttachmentToDownloadsDatabase(attachment, file);

        return file;
    }

    /**
     * The nested finally blocks close the output before the input. The input is still closed when
     * opening or writing the output throws.
     */
    private void writeAttachmentToStorage(IAttachment attachment, File file) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(attachment.getUri());
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(in, out);
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void addSavedAttachmentToDownloadsDatabase(AttachmentViewInfo attachmentInfo, File file) {
        String name = file.getName();
        String path = file.getAbsolutePath();
        long length = file.length();
        String mimeType = attachmentInfo.mimeType;
    }

    /**
     * Blocking work: it copies files and queries the PackageManager, so it must stay off the main
     * thread.
     */
    @WorkerThread
    private Intent getBestViewIntentAndSaveFile(IAttachment attachment) {

        Uri contentUri;

        // The temp URI keeps the file's extension so that viewers which go by the name can still
        // tell the type.
        try {
            //防止拿到的文件格式没有后缀名
            String sufix = getSuffix(attachment.getFileName());
            contentUri = AttachmentTempFileProvider.createTempUriForContentUri(mContext,
                    attachment.getUri(), sufix);
        } catch (IOException e) {
            Log.e("MailSDK", "Error creating temp file for attachment!", e);
            // A null result reaches RxJava's map as an error, so the observer's onError handles
            // it.
            return null;
        }

        String displayName = attachment.getFileName();
        String inferredMimeType = MimeUtility.getMimeTypeByExtension(displayName);
        String mimeType = attachment.getContentType();

        IntentAndResolvedActivitiesCount resolvedIntentInfo;
        // A declared type counted as a default type tells little, so only the type inferred from
        // the extension is tried.
        if (MimeUtility.isDefaultMimeType(mimeType)) {
            resolvedIntentInfo = getBestViewIntentForMimeType(contentUri, displayName, inferredMimeType);
        } else {
            resolvedIntentInfo = getBestViewIntentForMimeType(contentUri, displayName, mimeType);

            // Fall back to the mime type inferred from the file extension
            if (!resolvedIntentInfo.hasResolvedActivities() && !inferredMimeType.equals(mimeType)) {
                resolvedIntentInfo = getBestViewIntentForMimeType(contentUri, displayName, inferredMimeType);
            }
        }
        // As a last resort, any viewer that accepts generic binary content is tried.
        if (!resolvedIntentInfo.hasResolvedActivities()) {
            resolvedIntentInfo = getBestViewIntentForMimeType(contentUri, displayName, "application/octet-stream");
        }

        if (resolvedIntentInfo.hasResolvedActivities() && resolvedIntentInfo.containsFileUri()) {
            try {
                File file = TemporaryAttachmentStore.getFileForWriting(mContext, FileHelper.sanitizeFilename(displayName));
                writeAttachmentToStorage(attachment, file);
                return createViewIntentForFileUri(resolvedIntentInfo.getMimeType(), Uri.fromFile(file));
            } catch (IOException e) {
                if (MailSDK.DEBUG) {
                    Log.e("MailSDK", "Error while saving attachment to use file:// URI with ACTION_VIEW Intent", e);
                }
            }

            // If writing fails, a content URI with the generic type is returned instead, even
            // though no viewer was found for it.
            return createViewIntentForAttachmentProviderUri(contentUri, "application/octet-stream");
        } else {
            return resolvedIntentInfo.getIntent();
        }
    }

    /**
     * Prefers a content URI and falls back to a file URI in the temporary store. When neither
     * resolves, it returns the content Intent with a count of 0, so callers see that nothing
     * matched.
     */
    private IntentAndResolvedActivitiesCount getBestViewIntentForMimeType(Uri attachmentUri, String displayName,
                                                                          String mimeType) {

        Intent intent = createViewIntentForAttachmentProviderUri(attachmentUri, mimeType);
        int activitiesCount = getResolvedIntentActivitiesCount(intent);
        if (activitiesCount > 0) {
            return new IntentAndResolvedActivitiesCount(intent, activitiesCount);
        }

        // Only the path is used here to ask which viewers would accept it. The file is written
        // later by the caller.
        File file = TemporaryAttachmentStore.getFile(mContext, FileHelper.sanitizeFilename(displayName));
        Uri fileUri = Uri.fromFile(file);
        Intent fileUriIntent = createViewIntentForFileUri(mimeType, fileUri);
        int fileUriActivitiesCount = getResolvedIntentActivitiesCount(fileUriIntent);
        if (fileUriActivitiesCount > 0) {
            return new IntentAndResolvedActivitiesCount(fileUriIntent, fileUriActivitiesCount);
        }

        return new IntentAndResolvedActivitiesCount(intent, activitiesCount);
    }

    /**
     * The MIME type goes into the provider URI as well as the Intent type. Read permission is
     * granted because the receiving app cannot otherwise open a content URI from this app.
     */
    private Intent createViewIntentForAttachmentProviderUri(Uri attachmentUri, String mimeType) {
        Uri contentUri = AttachmentTempFileProvider.getMimeTypeUri(attachmentUri, mimeType);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        addUiIntentFlags(intent);
        return intent;
    }

    /**
     * No URI grant is added, because grants apply only to content URIs.
     */
    private Intent createViewIntentForFileUri(String mimeType, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        addUiIntentFlags(intent);
        return intent;
    }

    private void addUiIntentFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
     * startActivity requires for an implicit Intent. A count of 0 therefore means the Intent would
     * fail to start.
     */
    private int getResolvedIntentActivitiesCount(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size();
    }

    private void displayAttachmentNotSavedMessage() {
        String message = mContext.getString(R.string.message_view_status_attachment_not_saved);
        displayMessageToUser(message);
    }

    private void displayMessageToUser(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Pairs a candidate Intent with the number of activities that can handle it, so callers can
     * compare candidates and see which URI scheme won.
     */
    private static class IntentAndResolvedActivitiesCount {
        private Intent intent;
        private int activitiesCount;

        IntentAndResolvedActivitiesCount(Intent intent, int activitiesCount) {
            this.intent = intent;
            this.activitiesCount = activitiesCount;
        }

        public Intent getIntent() {
            return intent;
        }

        public boolean hasResolvedActivities() {
            return activitiesCount > 0;
        }

        public String getMimeType() {
            return intent.getType();
        }

        /**
         * Assumes the Intent has data, which holds for every Intent built in this class.
         */
        public boolean containsFileUri() {
            return "file".equals(intent.getData().getScheme());
        }
    }


    /**
     * Returns the last extension with its dot, lower-cased. "a.tar.GZ" gives ".gz" and "README"
     * gives "". Locale.US keeps the lower-casing the same under every device locale.
     */
    private static String getSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.US);
    }

    /**
     * Archives are not opened here. A ".zip", ".rar" or ".7z" file is posted as an ArchiveEvent
     * with its temp path and display name for another component to handle, which needs an
     * AttachmentViewInfo for the cast.
     */
    private boolean archiveFile(IAttachment attachment) {
        String sufix = getSuffix(attachment.getFileName());
        if (sufix.endsWith(".rar") || sufix.endsWith(".zip") || sufix.endsWith(".7z")) {
            String path = AttachmentTempFileProvider.getTempFilePath(mContext, attachment.getUri(), sufix);
            EventBus.getDefault().post(new ArchiveEvent(path, ((AttachmentViewInfo) attachment).displayName));
            return true;
        } else {
            return false;
        }
    }
}
