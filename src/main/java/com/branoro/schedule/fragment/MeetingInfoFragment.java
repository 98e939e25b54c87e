/*
 * Loads one schedule from the server and fills the detail labels, sorting attendees by role into
 * host, participant and copy-to lists. It can also cancel the schedule after a confirmation.
 * getData stores the id that delete() later uses, so it must have been called before clickDelete.
 * After a successful cancel, an update event carrying the shown start time is posted before the
 * activity closes.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * The details of one schedule (subject, time, place, host, participants, copy-to, details), and
 * its cancelling.
 */
public class MeetingInfoFragment extends BaseFragment {
    /**
     * Set by getData and read by delete(); it stays 0 if getData was never called.
     */
    private int ucalendarid;
    /**
     * The schedule last shown, null until a load succeeds; delete() takes the start time of the
     * refresh event from it.
     */
    private UserCalendarResult.DataBean data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_info, container, false);
    }

    /** Loads and shows the schedule ucalendarid. */
    public void getData(int ucalendarid) {
        this.ucalendarid = ucalendarid;
        // Bound to DESTROY rather than DESTROY_VIEW, so a result may arrive while the fragment has
        // no view; the success handler checks for that.
        ScheduleBeanNew.getInstance().getRestClient().getUserCalendar(ucalendarid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserCalendarResult>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        // Results with no data or no view are dropped silently, leaving the labels
                        // as they were.
                        if (result.getData() != null && getView() != null) {
                            show(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void show(UserCalendarResult.DataBean bean) {
        data = bean;
        View view = getView();
        setText(view, R.id.tv_subject, StringUtil.decodeUtf8(bean.getSubject()));
        // Both ends are cut to minutes by minutes(), so a time "…10:00:00" shows as "…10:00".
        setText(view, R.id.tv_time, minutes(bean.getStarttime()) + " - " + minutes(bean.getEndtime()));
        setText(view, R.id.tv_place, StringUtil.decodeUtf8(bean.getLocation()));
        StringBuilder hosts = new StringBuilder();
        StringBuilder players = new StringBuilder();
        StringBuilder copyTo = new StringBuilder();
        if (bean.getAttendees() != null) {
            for (UserCalendarResult.DataBean.AttendeesBean attendee : bean.getAttendees()) {
                // Role 0 goes to hosts, 1 to participants, and every other role, including
                // unexpected ones, to copy-to.
                StringBuilder to = attendee.getRole() == 0 ? hosts : attendee.getRole() == 1 ? players : copyTo;
                // The separator is added only between names, so two hosts A and B give "A, B".
                if (to.length() > 0) to.append(", ");
                // When the attendee has no user info, its attendee id is shown in place of a name.
                to.append(attendee.getUserInfo() != null ? attendee.getUserInfo().getCn() : attendee.getAttendeeid());
            }
        }
        setText(view, R.id.tv_compere, hosts.toString());
        setText(view, R.id.tv_players, players.toString());
        setText(view, R.id.tv_copyTo, copyTo.toString());
        // The decoded description is either plain text or a JSON object whose "detailsStr" member
        // holds the text, itself decoded once more.
        String details = StringUtil.decodeUtf8(bean.getDescription());
        try {
            // Text that is not JSON, JSON that is not an object, or an object without "detailsStr"
            // each end in a RuntimeException, so the decoded description is shown as it is.
            JsonObject json = new JsonParser().parse(details).getAsJsonObject();
            details = StringUtil.decodeUtf8(json.get("detailsStr").getAsString());
        } catch (RuntimeException e) {
            // plain text details
        }
        setText(view, R.id.tv_details, details);
    }

    private static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** "yyyy-MM-dd HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
    private static String minutes(String time) {
        // For "yyyy-MM-dd HH:mm:ss" the last colon is at index 16, so the seconds are cut off; a
        // "yyyy-MM-dd HH:mm" value has its last colon at 13, below 14, and is returned whole, as
        // are null and colon-free strings.
        return time == null || time.lastIndexOf(':') < 14 ? time : time.substring(0, time.lastIndexOf(':'));
    }

    /** Asks, then cancels the schedule; the calendar refreshes its day and the screen closes. */
    public void clickDelete() {
        // The cancel button has no listener and just closes the dialog; only OK goes on to
        // delete().
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.schedule_cancel_meeting_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .show();
    }

    private void delete() {
        showLoading();
        // Deletes the id stored by the last getData call, not whatever data holds.
        ScheduleBeanNew.getInstance().getRestClient().deleteUserCalendar(ucalendarid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseResult>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Exception {
                        hideLoading();
                        if (result.isSuccess()) {
                            // The event carries the start time to the minute, or null if no
                            // schedule was ever shown. It is posted before finish so the calendar
                            // can refresh the affected day.
                            EventBus.getDefault().post(new MdEvent.RequestUpdateScheduleEvent(MdEvent.Status.Success,
                                    data != null ? minutes(data.getStarttime()) : null));
                            getActivity().finish();
                        } else {
                            // A failure answer from the server shows its message and keeps the
                            // screen open.
                            Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // Network or parse errors are only logged; the screen stays open with the
                        // loading indicator hidden.
                        MLog.e(throwable);
                    }
                });
    }
}
