package com.branoro.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.OrganizationUser;
import com.branoro.activity.MainActivity;
import com.branoro.schedule.activity.MeetingEditActivity;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.activity.RemindActivity;
import com.branoro.schedule.activity.RepeatCycleActivity;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.widget.calendarexaple.CalendarBean;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.branoro.im.ImTestSupport;
import com.branoro.stub.ImServer;
import com.branoro.stub.MamServer;
import com.branoro.commonui.util.StringUtil;
import com.google.gson.Gson;
import com.yonghui.zsyh.AppStart;
import com.yonghui.zsyh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule module against the schedule stand-in (stubs/server/schedule.json), reached as alice
 * from the apps tab's Schedule module.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private MamServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startMam();
        LoginActivity login = (LoginActivity) AppStart.launch();
        login.login_username_et.setText("alice");
        login.login_password_et.setText("alice1234");
        login.login.performClick();
        waitFor(login::isFinishing);
        main = (MainActivity) AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        AppStart.reset();
        server.stop();
    }

    /** Runs the main looper until the condition holds (up to 10 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the first clickable view at or above the shown text. */
    private static void tap(final Activity activity, final String text) throws Exception {
        waitFor(() -> withText(activity.getWindow().getDecorView(), text) != null);
        View view = withText(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item from the list behind the action bar's menu button. */
    private static void menu(Activity activity, int id) {
        activity.findViewById(com.branoro.schedule.R.id.action_overflow).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the text in the popup window shown last. */
    private static void popup(String text) {
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    private static Activity next() {
        return AppStart.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The Schedule module of the apps tab opens the month calendar of alice. */
    private ScheduleActivity openSchedule() throws Exception {
        main.findViewById(R.id.app_rbtn).performClick();
        tap(main, "Schedule");
        return (ScheduleActivity) next();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static UnitsBean unit(int id, String creator, int type) {
        return new Gson().fromJson("{ucalendarid:" + id + ",userid:'" + creator + "',instancetype:" + type + "}", UnitsBean.class);
    }

    /** The people of the organisation directory that the app names attendees from (as the contacts sync stores them). */
    private static void directory() throws Exception {
        for (String[] person : new String[][]{{"bob", "Bob Example"}, {"carol", "Carol Example"}}) {
            OrganizationUserDao.getInstance().getDao().create(new Gson().fromJson(
                    "{uid:'" + person[0] + "',cn:'" + person[1] + "',appkey:''}", OrganizationUser.class));
        }
    }

    /** Opens alice's meeting "Weekly review" (today 09:00-10:00) in the editor, loaded. */
    private MeetingEditActivity editor() throws Exception {
        directory();
        final MeetingEditActivity edit = start(MeetingEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingEditActivity.class).putExtra("fdid", unit(1, "alice", 1)));
        waitFor(() -> "Weekly review".equals(text(edit, R.id.docSubject)));
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view, takes the screen it starts for a result, answers it with the result. */
    private static Intent answer(Activity activity, int id, Intent result) {
        activity.findViewById(id).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return request;
    }

    /** Saves the editor and waits until it closes; returns the saved schedule as the server has it. */
    private static UserCalendarResult.DataBean save(final MeetingEditActivity edit) throws Exception {
        edit.findViewById(com.branoro.schedule.R.id.action_submit).performClick();
        waitFor(edit::isFinishing);
        return ScheduleBeanNew.getInstance().getRestClient().getUserCalendar(1).blockingFirst().getData();
    }

    /** The result a picker screen sets when the view of its screen is tapped. */
    private static Intent pick(Class<? extends Activity> type, Intent request, int id) {
        Activity picker = start(type, request);
        picker.findViewById(id).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** Today's schedules of alice (created or attended) in the day list; another day's on tapping its cell. */
    @Test
    public void calendarShowsTheDaysSchedules() throws Exception {
        final ScheduleActivity schedule = openSchedule();
        final RecyclerView list = schedule.findViewById(R.id.list);
        waitFor(() -> texts(schedule).contains("Weekly review") && list.getAdapter().getItemCount() == 2);
        // the cell of the day after tomorrow: cells run 6 weeks from the Sunday on or before the 1st
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        int index = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 2 - first.get(Calendar.DAY_OF_YEAR);
        if (index < 0) index += first.getActualMaximum(Calendar.DAY_OF_YEAR);
        ViewGroup pager = schedule.findViewById(R.id.calendarDateView);
        ViewGroup page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = (ViewGroup) pager.getChildAt(i);
        }
        View cell = page.getChildAt(index);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.status).getVisibility());
        cell.performClick();
        waitFor(() -> texts(schedule).contains("Dentist") && list.getAdapter().getItemCount() == 1);
        assertTrue(!texts(schedule).contains("Weekly review"));
    }

    /** The creator's meeting opens in detail; its more menu edits it and cancels it (after asking). */
    @Test
    public void meetingDetailEditAndCancelForTheCreator() throws Exception {
        final ScheduleActivity schedule = openSchedule();
        tap(schedule, "Weekly review");
        final MeetingEditInfoActivity info = (MeetingEditInfoActivity) next();
        waitFor(() -> texts(info).contains("Room 3") && texts(info).contains("Status of the release"));
        info.findViewById(com.branoro.schedule.R.id.action_more).performClick();
        popup("Edit");
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, ((UnitsBean) edit.getSerializableExtra("fdid")).getUcalendarid());

        info.findViewById(com.branoro.schedule.R.id.action_more).performClick();
        popup("Cancel meeting");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
        // the calendar behind reloads the day without it
        waitFor(() -> ((RecyclerView) schedule.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        assertEquals(1, ScheduleBeanNew.getInstance().getRestClient().getUserCalendar(1).blockingFirst().getCode());
    }

    /** Someone else's meeting can be neither edited nor cancelled. */
    @Test
    public void meetingOfAnotherCreatorIsNotChanged() throws Exception {
        MeetingEditInfoActivity info = start(MeetingEditInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingEditInfoActivity.class).putExtra("fdid", unit(2, "bob", 1)));
        info.findViewById(com.branoro.schedule.R.id.action_more).performClick();
        popup("Cancel meeting");
        assertEquals("您不是该日程的创建者,无法修改!", ShadowToast.getTextOfLatestToast());
        assertNotNull(ScheduleBeanNew.getInstance().getRestClient().getUserCalendar(2).blockingFirst().getData());
    }

    /** Host, participants and copy-to come from the contact chooser; saving sends them with the edited subject. */
    @Test
    public void editMeetingWithChosenPeople() throws Exception {
        MeetingEditActivity edit = editor();
        assertEquals("Alice Example", text(edit, R.id.tv_compere));
        assertEquals("2人", text(edit, R.id.tv_players));
        Intent chooser = answer(edit, R.id.tv_compere, new Intent().putExtra("jids", new String[]{"carol"}));
        assertEquals("com.branoro.activity.ContactChooserActivity", chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("isSingle", false));
        answer(edit, R.id.iv_add, new Intent().putExtra("jids", new String[]{"bob"}));
        answer(edit, R.id.tv_copyTo, new Intent().putExtra("jids", new String[]{"bob", "carol"}));
        assertEquals("Carol Example", text(edit, R.id.tv_compere));
        assertEquals("1人", text(edit, R.id.tv_players));
        assertEquals("Bob Example,Carol Example,", text(edit, R.id.tv_copyTo));
        ((TextView) edit.findViewById(R.id.docSubject)).setText("Weekly review & plan");

        UserCalendarResult.DataBean saved = save(edit);
        assertEquals("Weekly review & plan", StringUtil.decodeUtf8(saved.getSubject()));
        StringBuilder roles = new StringBuilder();
        for (UserCalendarResult.DataBean.AttendeesBean attendee : saved.getAttendees()) {
            roles.append(attendee.getRole()).append(attendee.getAttendeeid()).append(' ');
        }
        assertEquals("0carol 1bob 2bob 2carol ", roles.toString());
    }

    /**
     * S3: the place row books a meeting room in the web host: the room module (as its install leaves it) opens in
     * ModuleWebActivity, the schedule's extras handed to the application for the page, and counts in the usage history.
     */
    @Test
    public void placeBookingOpensRoomModule() throws Exception {
        MeetingEditActivity edit = editor();
        String rooms = "com.branoro.msd.resApplyOut";
        com.branoro.map.sdk.database.dao.ModuleDao.getInstance(edit).insertOrUpdate(new Gson().fromJson(
                "{identifier:'" + rooms + "',name:'Meeting rooms',version:'1.0',buildNo:'1',modType:0}", com.branoro.map.sdk.model.ModuleInfo.class));
        java.io.File dir = new java.io.File(com.branoro.common.sdk.util.URL.getModulePath(rooms));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        java.nio.file.Files.write(new java.io.File(dir, "index.html").toPath(), "<html><body>Rooms</body></html>".getBytes());

        edit.findViewById(R.id.choicePlace).performClick();
        com.branoro.activity.ModuleWebActivity host = (com.branoro.activity.ModuleWebActivity) next();
        assertEquals("file://" + com.branoro.common.sdk.util.URL.getModulePath(rooms) + "/index.html", host.getCordovaWebView().getUrl());
        assertTrue(texts(host).contains("Meeting rooms"));
        // the opening counts in the module usage history (ModuleWebActivity, IModule.increaseCount)
        assertEquals(1, com.branoro.map.sdk.database.dao.ModuleHistoryDao.getInstance(host).queryForLastTime(1).get(0).getCount());
    }

    /** The weekly repeat picked on the repeat screen is saved as a rule on the start's weekday. */
    @Test
    public void repeatWeekly() throws Exception {
        MeetingEditActivity edit = editor();
        edit.findViewById(R.id.rePeatTv).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, pick(RepeatCycleActivity.class, request, R.id.tv_week));
        assertEquals("每周", text(edit, R.id.rePeatTv));
        String weekday = new java.text.SimpleDateFormat("EE", java.util.Locale.US).format(new java.util.Date())
                .substring(0, 2).toUpperCase(java.util.Locale.US);
        assertEquals("{\"freq\":\"WEEKLY\",\"byday\":\"" + weekday + "\"}", save(edit).getRecurringrule());
    }

    /** The reminder screen shows the current one checked; the picked one is saved in minutes. */
    @Test
    public void reminderOneHourBefore() throws Exception {
        MeetingEditActivity edit = editor();
        assertEquals("提前15分钟", text(edit, R.id.tv_remind));
        edit.findViewById(R.id.tv_remind).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        RemindActivity remind = start(RemindActivity.class, request);
        assertTrue(((android.widget.CheckBox) remind.findViewById(R.id.checkbox15)).isChecked());
        remind.findViewById(R.id.tv_1h).performClick();
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        assertEquals("提前1小时", text(edit, R.id.tv_remind));
        assertEquals(60, save(edit).getReminder());
    }

    /** The participants of the meeting with their names from the directory. */
    @Test
    public void participants() throws Exception {
        MeetingEditActivity edit = editor();
        edit.findViewById(R.id.tv_players).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PersonListActivity people = start(PersonListActivity.class, request);
        assertTrue(texts(people).containsAll(java.util.Arrays.asList("Bob Example", "Carol Example")));
    }

    /** The schedule menu's "My schedules" lists the schedules alice created, not those she only attends. */
    @Test
    public void mySchedules() throws Exception {
        ScheduleActivity schedule = openSchedule();
        menu(schedule, com.branoro.schedule.R.id.action_my_schedule);
        final Activity mine = next();
        waitFor(() -> texts(mine).contains("Dentist"));
        assertTrue(texts(mine).contains("Weekly review"));
        assertTrue(!texts(mine).contains("Design sync"));
    }

    /**
     * S8: alice shares her schedule with the people chosen in the contact chooser (her recent chats: the MAM login opens
     * no IM session, so she is logged in to the IM stand-in, whose offline messages make them), stops sharing it by
     * the row's delete.
     */
    @Test
    public void shareMySchedule() throws Exception {
        ScheduleActivity schedule = openSchedule();
        menu(schedule, com.branoro.schedule.R.id.action_share_my);
        final Activity share = next();
        waitFor(() -> texts(share).contains("Carol Example"));
        ImServer im = ImTestSupport.loginAlice();
        try {
            share.findViewById(com.branoro.schedule.R.id.action_add).performClick();
            Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
            assertEquals("com.yonghui.zsyh.ContactChooserActivity", request.getAction());
            Activity chooser = start(com.branoro.activity.ContactChooserActivity.class, new Intent(request));
            waitFor(() -> withText(chooser.getWindow().getDecorView(), "Bob Example") != null);
            android.widget.ListView chats = chooser.findViewById(R.id.listView);
            chats.performItemClick(chats.getChildAt(0), 0, 0);
            chooser.findViewById(R.id.chooser_ok).performClick();
            shadowOf(share).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            waitFor(() -> texts(share).contains("Bob Example"));

            View carol = withText(share.getWindow().getDecorView(), "Carol Example");
            while (carol.getId() != com.branoro.schedule.R.id.view_container) carol = (View) carol.getParent();
            ((View) carol.getParent()).findViewById(com.branoro.schedule.R.id.delete).performClick();
            waitFor(() -> !texts(share).contains("Carol Example"));
            assertEquals(1, ScheduleBeanNew.getInstance().getRestClient().getMyShareUserList("alice").blockingFirst()
                    .getData().getUsers().size());
        } finally {
            ImTestSupport.stop(im);
        }
    }

    /** The schedules others share with alice; one of them opens that person's calendar. */
    @Test
    public void viewOthersSchedule() throws Exception {
        ScheduleActivity schedule = openSchedule();
        menu(schedule, com.branoro.schedule.R.id.action_share_me);
        Activity shared = next();
        tap(shared, "Bob Example");
        final ScheduleActivity bobs = (ScheduleActivity) next();
        waitFor(() -> texts(bobs).contains("Weekly review"));
        assertEquals(2, ((RecyclerView) bobs.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(bobs.findViewById(com.branoro.schedule.R.id.action_overflow) == null);
    }

    /** Another person's calendar stays theirs when its screen is rebuilt (a rotation): bob's holiday tomorrow is marked. */
    @Test
    public void othersCalendarKeptOnRecreate() throws Exception {
        final ScheduleActivity bobs = Robolectric.buildActivity(ScheduleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScheduleActivity.class).putExtra("uid", "bob")).setup().recreate().get();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK));
        int index = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1 - first.get(Calendar.DAY_OF_YEAR);
        if (index < 0) index += first.getActualMaximum(Calendar.DAY_OF_YEAR);
        final int tomorrow = index;
        waitFor(() -> {
            ViewGroup pager = bobs.findViewById(R.id.calendarDateView);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX() && ((ViewGroup) page).getChildAt(tomorrow).findViewById(R.id.status).getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
    }

    /** A copy-to person missing from the directory: the others picked with them are still named. */
    @Test
    public void copyToPersonOutsideDirectory() throws Exception {
        MeetingEditActivity edit = editor();
        answer(edit, R.id.tv_copyTo, new Intent().putExtra("jids", new String[]{"dave", "bob"}));
        assertEquals("Bob Example,", text(edit, R.id.tv_copyTo));
    }

    /** Rules of the editor: a picked start moves the end to two hours later; a monthly repeat is saved on the start's day. */
    @Test
    public void startTimeAndMonthlyRepeatRules() throws Exception {
        MeetingEditActivity edit = editor();
        String today = text(edit, R.id.startTimeTv).substring(0, 10);
        assertEquals(today + " 10:00", text(edit, R.id.endTimeTv));
        edit.findViewById(R.id.startTimeTv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(today + " 11:00", text(edit, R.id.endTimeTv));
        edit.findViewById(R.id.rePeatTv).performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, pick(RepeatCycleActivity.class, request, R.id.tv_month));
        String day = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals("{\"freq\":\"MONTHLY\",\"bymonthday\":\"" + day + "\"}", save(edit).getRecurringrule());
        assertEquals("每月", text(editor(), R.id.rePeatTv));
    }

    /** Rules of the reminder screen: each row answers its minutes before the event (-1 none). */
    @Test
    public void reminderMinutes() {
        int[][] rows = {{R.id.tv_no, -1}, {R.id.tv_0, 0}, {R.id.tv_5, 5}, {R.id.tv_15, 15}, {R.id.tv_30, 30},
                {R.id.tv_1h, 60}, {R.id.tv_2h, 120}, {R.id.tv_12h, 720}, {R.id.tv_1d, 1440}, {R.id.tv_2d, 2880}};
        for (int[] row : rows) {
            Intent result = pick(RemindActivity.class, new Intent(RuntimeEnvironment.getApplication(), RemindActivity.class), row[0]);
            assertEquals(row[1], result.getIntExtra("remind", 99));
        }
    }

    /** Rules of the calendar: 6 weeks from the Sunday on or before the 1st, days of other months flagged, keyed "yyyy-MM-dd". */
    @Test
    public void calendarDates() {
        CalendarBean[] cells = CalendarBean.monthCells(2026, 1);
        assertEquals(42, cells.length);
        assertEquals("2025-12-28", cells[0].toString());
        assertEquals(-1, cells[0].mothFlag);
        assertEquals("2026-01-01", cells[4].toString());
        assertEquals(0, cells[4].mothFlag);
        assertEquals("2026-02-07", cells[41].toString());
        assertEquals(1, cells[41].mothFlag);
    }
}
