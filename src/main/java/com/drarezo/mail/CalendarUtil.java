/*
 * Reads an iCalendar invitation from a content Uri into a CalendarInfoEntity for display, then
 * builds and sends a reply that carries the chosen participation status. initCalendar must run
 * first: it stores the Activity, the parsed calendar and a cache path. exportFile later writes the
 * reply to that path, and the next initCalendar reads it instead of the original. exportFile
 * passes the written file to an AttachmentPresenter with this class as its view. When the
 * presenter dismisses its waiting dialog, the first attachment goes into a MessageBuilder built
 * asynchronously for MessageViewActivity. sentMsg then sends a message and notifies the
 * RefreshUIListener.
 */
package com.drarezo.mail;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import biweekly.Biweekly;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.chain.ChainingTextWriter;
import biweekly.parameter.ICalParameters;
import biweekly.property.Attendee;
import biweekly.property.CalendarScale;
import biweekly.property.Classification;
import biweekly.property.Method;
import biweekly.property.Organizer;
import biweekly.property.ProductId;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.internet.MimeHeader;
import com.melletix.k9.mail.internet.MimeMessage;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.activity.compose.AttachmentPresenter;
import com.drarezo.mail.activity.misc.Attachment;
import com.drarezo.mail.controller.SendMessageTask;
import com.drarezo.mail.helper.Contacts;
import com.drarezo.mail.mailstore.IAttachment;
import com.drarezo.mail.message.MessageBuilder;
import com.drarezo.mail.message.QuotedTextMode;
import com.drarezo.mail.message.SimpleMessageBuilder;
import com.drarezo.mail.message.SimpleMessageFormat;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.branoro.commonui.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtil implements AttachmentPresenter.AttachmentMvpView {

    /**
     * Set by initCalendar; getCalendar copies its events into the reply, so it must be non-null by
     * then.
     */
    private ICalendar exCalendar;
    private RefreshUIListener refreshUIListener;

    /**
     * Derived from the invitation Uri and shared by initCalendar and exportFile, so both read and
     * write the same reply file.
     */
    private String calendarPath;

    private Activity context;
    private AttachmentPresenter attachmentPresenter;

    private String contentType;
    /**
     * Replaced by the cached reply file's Uri when that file exists, and handed to the listener in
     * that form by sentMsg.
     */
    private Uri calendarUri;

    /**
     * exportFile keeps fromMail, toMail, subject and content for the later attachment callback,
     * which receives none of them.
     */
    private String fromMail;
    private String toMail;

    private String subject;
    private String content;

    public CalendarUtil(RefreshUIListener refreshUIListener) {
        this.refreshUIListener = refreshUIListener;
    }


    public CalendarInfoEntity initCalendar(Activity context, String contentType, Uri calendarUri){
        this.calendarUri = calendarUri;
        this.contentType = contentType;
        this.context = context;
        InputStream fis = null;

        CalendarInfoEntity infoEntity = new CalendarInfoEntity();

        // The file name is the Uri path with all slashes removed: a path "/messages/12/part" gives
        // cacheDir + "/temp/messages12part.ics".
        calendarPath = context.getCacheDir() + "/temp/"  + this.calendarUri.getPath().replace("/","") + ".ics";
        try {
            File file = new File(calendarPath);
            // exportFile writes to this same path, so once a reply exists it is read instead of
            // the original attachment.
            if(file.exists()){
                this.calendarUri = AttachmentTempFileProvider.getUriForFile(context, context.getPackageName() + ".tempfileprovider", file);
            }
            fis = context.getContentResolver().openInputStream(this.calendarUri);
            // Only the first calendar in the stream is used; if there is none, null is returned
            // and finally still closes the stream.
            exCalendar = Biweekly.parse(fis).first();
            if(exCalendar != null){
                if (exCalendar.getMethod() != null) {
                    infoEntity.setReply(exCalendar.getMethod().getValue());
                }
                // Every event writes the same entity fields, so with several events the last one's
                // values remain, except for any field the last event leaves unset.
                for (VEvent event : exCalendar.getComponents(VEvent.class)) {
                    long startTime = event.getDateStart().getValue().getTime();
                    // The end is DTEND if present, else the start plus DURATION, else the start
                    // itself: a 10:00 start with a one-hour duration gives 11:00.
                    long endTime = event.getDateEnd() != null ? event.getDateEnd().getValue().getTime()
                            : (event.getDuration() != null ? startTime + event.getDuration().getValue().toMillis() : startTime);
                    String startDateStr =  getDate(startTime);
                    String endDateStr =  getDate(endTime);
                    String startTimeStr =  getTime(startTime);
                    String endTimeStr =  getTime(endTime);
                    // Compares the full formatted date strings, weekday included.
                    boolean oneDay =  TextUtils.equals(startDateStr, endDateStr);
                    infoEntity.setOneDay(oneDay);
                    if(oneDay){
                        infoEntity.setCalendarDate(startDateStr);
                        // On the same day the date appears once and the time as a range, such as
                        // "10:00 - 11:00".
                        infoEntity.setCalendarTime(startTimeStr + " - " + endTimeStr);
                    }else{
                        infoEntity.setCalendarDate(startDateStr +" "+ startTimeStr);
                        infoEntity.setCalendarTime(endDateStr +" "+ endTimeStr);
                    }
                    infoEntity.setTimeOut(isTimeOut(endTime));

                    // Only the first ATTENDEE property is read, and its PARTSTAT value becomes the
                    // calendar type.
                    Attendee attendee = event.getProperty(Attendee.class);
                    if (attendee != null && attendee.getParticipationStatus() != null) {
                        String status = attendee.getParticipationStatus().getValue();
                        infoEntity.setCalendarType(status);
                    }
                    if (event.getProperty(Organizer.class) != null) {
                        // Only the upper-case "MAILTO:" literal is removed from the organizer
                        // email.
                        String mailTo = event.getProperty(Organizer.class).getEmail().replace("MAILTO:", "");
                        infoEntity.setMailTo(mailTo);
                    }
                    if (event.getSummary() != null) {
                        infoEntity.setCalendarTitle(event.getSummary().getValue());
                    }
                    if(event.getLocation() != null){
                        infoEntity.setCalendarAddress(event.getLocation().getValue());
                    }
                }
            }else{
                return null;
            }
        } catch (IOException e) {
            // After an IOException the entity is still returned, holding whatever fields were set
            // before the failure.
            e.printStackTrace();
        } finally{
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return infoEntity;
    }

    /**
     * Joins the year, the localized year unit, the month and month unit, the day and day unit, a
     * space and the localized weekday name. The weekday comes from re-parsing the same year, month
     * and day.
     */
    private String getDate(long dateStr) {
        String year = TimeUtil.formatMessageTime(dateStr, "yyyy");
        String month = TimeUtil.formatMessageTime(dateStr, "MM");
        String day = TimeUtil.formatMessageTime(dateStr, "dd");
        String yearStr =context.getString(R.string.calendar_year);
        String mothStr =context.getString(R.string.calendar_month);
        String dayStr =context.getString(R.string.calendar_day);
        String weekStr = getWeek(year+"-"+month+"-"+day);
        return year+yearStr+month+mothStr+day+dayStr+" "+weekStr;
    }

    private String getTime(long dateStr) {
        return TimeUtil.formatMessageTime(dateStr, "HH:mm");
    }

    private String getWeek(String pTime) {

        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, c keeps the current time, so today's weekday is used.
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                Week = context.getString(R.string.calendar_monday);
                break;
            case Calendar.TUESDAY:
                Week = context.getString(R.string.calendar_tuesday);
                break;
            case Calendar.WEDNESDAY:
                Week = context.getString(R.string.calendar_wednesday);
                break;
            case Calendar.THURSDAY:
                Week = context.getString(R.string.calendar_thursday);
                break;
            case Calendar.FRIDAY:
                Week = context.getString(R.string.calendar_friday);
                break;
            case Calendar.SATURDAY:
                Week = context.getString(R.string.calendar_saturday);
                break;
            case Calendar.SUNDAY:
                Week = context.getString(R.string.calendar_sunday);
                break;
        }
        return Week;
    }

    /**
     * The comparison is strict: an end equal to the current millisecond does not count as timed
     * out.
     */
    private boolean isTimeOut(long endTimeStr) {
        long nowTime = System.currentTimeMillis();
        return (nowTime - endTimeStr) > 0;
    }

    /**
     * Builds a plain-text reply to one recipient with empty Cc and Bcc, no quoted text and the
     * single given attachment. The sender identity is created here from the given address and
     * name, with the calendar signature and no reply-to.
     */
    public MessageBuilder createMessageBuilder(String toAddress, String toName, String formMail, String fromName, String subject,
                                               String content, Attachment attachment) {
        MessageBuilder builder = SimpleMessageBuilder.newInstance();
        Address address = new Address(toAddress, toName);
        List<Address> list = new ArrayList<>();
        list.add(address);

        Identity identity = new Identity();
        identity.setDescription(context.getString(R.string.default_identity_description));
        identity.setEmail(formMail);
        identity.setName(fromName);
        identity.setReplyTo(null);
        String signature = context.getString(R.string.calendar_signature);
        identity.setSignature(signature);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        builder.setSubject(subject).setSentDate(new Date()).setHideTimeZone(MailSDK.hideTimeZone()).setTo(list)
                .setCc(new ArrayList<Address>()).setBcc(new ArrayList<Address>()).setInReplyTo(null)
                .setReferences(null).setRequestReadReceipt(false).setIdentity(identity)
                .setMessageFormat(SimpleMessageFormat.TEXT).setText(content).setAttachments(attachments)
                .setSignature(signature).setSignatureBeforeQuotedText(false).setIdentityChanged(false)
                .setSignatureChanged(false).setCursorPosition(3)
                .setMessageReference(null).setDraft(false).setIsPgpInlineEnabled(false);

        builder.setReplyType(MimeHeader.ReplyType.REPLY);
        builder.setQuoteStyle(Account.QuoteStyle.PREFIX).setQuotedText("").setQuotedTextMode(QuotedTextMode.NONE)
                .setQuotedHtmlContent(null).setReplyAfterQuote(false);
        return builder;
    }

    /**
     * Writes the reply calendar over calendarPath, then passes the file's provider Uri to a new
     * presenter. Exceptions are printed and not rethrown, so the caller gets no sign of failure.
     */
    public void exportFile(String action, String fromMail, String toMail, String subject, String content) {
        this.fromMail = fromMail;
        this.toMail = toMail;
        this.subject = subject;
        this.content = content;
        ICalendar newCalendar = getCalendar(action);

        attachmentPresenter = new AttachmentPresenter(context, this, context.getLoaderManager());
        try {
            // The temp directory may not exist on the first export, and the file cannot be written
            // into it until it does.
            File dir = new File(context.getCacheDir() + "/temp/");
            if(!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(calendarPath);
            ChainingTextWriter writer = Biweekly.write(newCalendar);
            writer.go(file);
            // Uses the same provider authority as initCalendar: the package name plus
            // ".tempfileprovider".
            Uri calendarUri = AttachmentTempFileProvider.getUriForFile(context, context.getPackageName() + ".tempfileprovider", file);
            attachmentPresenter.addAttachment(calendarUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPickAttachmentDialog(int action) {

    }

    @Override
    public void addAttachmentView(IAttachment attachment) {

    }

    @Override
    public void removeAttachmentView(IAttachment viewId) {

    }

    @Override
    public void updateAttachmentView(Attachment attachment) {

    }

    @Override
    public void showWaitingForAttachmentDialog(AttachmentPresenter.WaitingAction waitingAction) {
    }

    @Override
    public void dismissWaitingForAttachmentDialog() {
        // Acts only when this class was given a MessageViewActivity and the presenter holds at
        // least one attachment; the first one is used as the reply file.
        if ((context instanceof MessageViewActivity) && attachmentPresenter.createAttachmentList() != null && attachmentPresenter.createAttachmentList().size() > 0) {
            Attachment attachment = attachmentPresenter.createAttachmentList().get(0);
            if (!TextUtils.isEmpty(attachment.name)) {
                MessageViewActivity messageViewActivity = (MessageViewActivity) context;
                Account account = messageViewActivity.getAccount();
                if (account != null) {
                    // toMail serves as both the address and the display name. The sender name
                    // falls back to the account email when the account has no name.
                    MessageBuilder builder = createMessageBuilder(toMail, toMail, account.getEmail(),
                            TextUtils.isEmpty(account.getName()) ? account.getEmail() : account.getName(),
                            subject, content, attachment);
                    // The activity is passed as the callback for the asynchronous build.
                    builder.buildAsync(messageViewActivity);
                }
            }
        }
    }

    @Override
    public void showMissingAttachmentsPartialMessageWarning() {

    }


    @Override
    public void performSendAfterChecks() {

    }


    @Override
    public void performSaveAfterChecks() {

    }

    /**
     * 发送回复邮件
     */
    public void sentMsg(Account mAccount, Contacts mContacts, MimeMessage message) {

        SendMessageTask task = new SendMessageTask(context, mAccount, mContacts, message, -1L, null);
        task.execute();
        // The listener is called right after task.execute() returns, with the invitation's content
        // type, toMail and calendarUri, which may point to the cached reply file.
        if(refreshUIListener != null){
            refreshUIListener.refreshUIListener(contentType, toMail, calendarUri);
        }
    }


    /**
     * 获取回复文件的文本内容
     * @param action TENTATIVE/ACCEPTED/DECLINED
     */
    private ICalendar getCalendar(String action) {
        // Builds a METHOD:REPLY calendar with the original product id, version 2.0 and the
        // Gregorian scale.
        ICalendar calendar = new ICalendar();
        calendar.setMethod(Method.reply());
        calendar.setProductId(new ProductId(exCalendar.getProductId()));
        calendar.setVersion(ICalVersion.V2_0);
        calendar.setCalendarScale(CalendarScale.gregorian());
        // Creates one reply event per original event, copying start, end, summary, UID, location,
        // description and last-modified. The copied UID ties each reply to its invited event.
        for (VEvent exEvent : exCalendar.getComponents(VEvent.class)) {
            VEvent event = new VEvent();
            event.setDateEnd(exEvent.getDateEnd());
            event.setDateStart(exEvent.getDateStart());
            event.setSummary(exEvent.getSummary());
            event.setUid(exEvent.getUid());
            event.setClassification(Classification.public_());
            event.setCreated(new Date());

            // The replying address becomes the only attendee, with RSVP set and PARTSTAT taken
            // from action, such as ACCEPTED.
            Attendee attendee = new Attendee(fromMail, fromMail);
            attendee.setRsvp(true);
            ICalParameters parameter = new ICalParameters();
            parameter.setCommonName(fromMail);
            attendee.setParameters(parameter);
            // PARTSTAT is added after setParameters, which swaps in a new parameter set and would
            // drop anything set before it.
            attendee.setParameter("PARTSTAT", action);
            event.addAttendee(attendee);

            event.setLocation(exEvent.getLocation());
            // toMail becomes the organizer, with a MAILTO URI.
            Organizer o = new Organizer(toMail,toMail);
            o.setUri(URI.create("MAILTO:"+toMail).toASCIIString());
            event.setOrganizer(o);
            event.setDescription(exEvent.getDescription());
            event.setLastModified(exEvent.getLastModified());
            calendar.addEvent(event);
        }
        calendar.validate(ICalVersion.V2_0);
        return calendar;
    }

    /**
     * Receives the invitation content type, the recipient address and the invitation Uri after
     * sentMsg starts sending.
     */
    public interface  RefreshUIListener {
        void refreshUIListener(String contentType, String toMail, Uri calendarUri);
    }
}
