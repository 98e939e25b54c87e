/*
 * Lets the user edit an existing meeting entry. onCreate reads the serialized unit under extra
 * "fdid" and attaches click handlers. afterViews then loads the full calendar record by its
 * ucalendarid, and showInfo fills the form from it. Host, attendee and copy id lists, plus the
 * remind and repeat choices, live in fields that the picker screens update through
 * onActivityResult. The submit menu item checks that title and place are not empty, builds a
 * SubmitRequest from the form and those fields, and sends it as Gson JSON through submit, which
 * posts an update event on any response and closes the screen when the result code is 0.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.HorizontalListView;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.adapter.PersonImgAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.request.SubmitRequest;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.util.DateUtil;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改会议日程
 */
public class MeetingEditActivity extends MdBaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these views, so they stay null until that call; onCreate
     * null-checks each clickable one before attaching its listener.
     */
    @BindView(R.id.endTimeTv)
    TextView endTimeTv;
    @BindView(R.id.docSubject)
    EditText docSubject;
    @BindView(R.id.startTimeTv)
    TextView startTimeTv;
    @BindView(R.id.fdPlace)
    EditText fdPlace;
    @BindView(R.id.scrollView)
    View scrollView;
    @BindView(R.id.fdDetails)
    EditText fdDetails;
    @BindView(R.id.rePeatTv)
    TextView rePeatTv;
    @BindView(R.id.tv_remind)
    TextView tv_remind;
    /**
     * Shows attendee images from playersAdapter; setPlayerAdapter sets its width so that it holds
     * only whole items.
     */
    @BindView(R.id.listView)
    HorizontalListView listView;
    @BindView(R.id.tv_players)
    TextView tv_players;
    @BindView(R.id.tv_compere)
    TextView tv_compere;
    @BindView(R.id.tv_copyTo)
    TextView tv_copyTo;
    @BindView(R.id.choicePlace)
    TextView choicePlace;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.iv_add)
    ImageView iv_add;

    /**
     * Holds the attendee ids shown in listView, which may be only the first few of
     * attendPersonlist when they do not all fit.
     */
    PersonImgAdapter playersAdapter;

    /**
     * The entry passed in by the caller; this class uses only its ucalendarid, both to load the
     * record and as the target of the update.
     */
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    String item_info;
    String compere;
    String players;
    String copyTo;
    /**
     * Shared instance from ScheduleBeanNew.getInstance, supplying the rest client for loading and
     * updateUserCalendar for saving.
     */
    ScheduleBeanNew scheduleBeanNew;

    /**
     * Attendee ids (role 1). showInfo replaces this list, the multi-select chooser refills it, and
     * submit sends it as a comma-joined string.
     */
    private ArrayList<String> attendPersonlist = new ArrayList<String>();
    /**
     * Host ids (role 0). The chooser is opened in single mode for this list, and only the first
     * element is sent as hosts.
     */
    private ArrayList<String> comperelist = new ArrayList<String>();// 主持人
    /**
     * Copy recipient ids, meaning any role other than 0 or 1; sent as a comma-joined string.
     */
    private ArrayList<String> copyTolist = new ArrayList<String>();// 抄送人
    /**
     * Reused to build the copy names label; it is reset with setLength(0) before each rebuild so
     * names from earlier picks do not pile up.
     */
    StringBuilder copyToBuilder = new StringBuilder();

    /**
     * Request codes that tell onActivityResult which picker returned; they must stay distinct from
     * each other.
     */
    private int MEETING_ADD_COMPERE = 13;
    private int MEETING_ADD_PLAYERS = 14;
    private int MEETING_ADD_COPYTO = 15;
    private int MEETING_REMIND = 16;
    private int MEETING_REPEAT = 17;
    /**
     * Index returned by the repeat picker (0 none, 1 daily, 2 weekly, 3 monthly). The submitted
     * rule is taken from the label text, not from this field.
     */
    private int repeat;// 重复周期
    /**
     * Reminder offset as handled below: -1 none, 0 at event time, otherwise minutes before, e.g.
     * 1440 is one day. It is loaded from the server, replaced by the picker and sent back as
     * reminder.
     */
    private int remind = -1;// 提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the schedule module's R class, while the BindView ids use the
        // imported R.
        setContentView(com.branoro.schedule.R.layout.fragment_meeting_edit);
        // Must run before the listener setup and afterViews, because both use the bound views.
        ButterKnife.bind(this);
        // The caller must supply this extra, because afterViews calls getUcalendarid on it without
        // a null check.
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
        item_info = getString(com.branoro.schedule.R.string.item_info);
        compere = getString(com.branoro.schedule.R.string.compere);
        players = getString(com.branoro.schedule.R.string.players);
        copyTo = getString(com.branoro.schedule.R.string.copy_to);
        if (choicePlace != null) {
            choicePlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickChoicePlace();
                }
            });
        }
        if (rePeatTv != null) {
            rePeatTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRepeat();
                }
            });
        }
        if (tv_remind != null) {//提醒时间
            tv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickRemind();
                }
            });
        }
        if (tv_players != null) {//参加人
            tv_players.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPlayers();
                }
            });
        }

        if (tv_compere != null) {//主持人
            tv_compere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCompere();
                }
            });
        }
        if (tv_copyTo != null) {//抄送
            tv_copyTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCopyTo();
                }
            });
        }

        if (iv_add != null) {
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAddPlayers();
                }
            });
        }
        if (endTimeTv != null) {
            endTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEndTime();
                }
            });
        }
        if (startTimeTv != null) {
            startTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartTime();
                }
            });
        }
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the submit item whose id, action_submit, triggers the save path in
        // onOptionsItemSelected.
        getMenuInflater().inflate(com.branoro.schedule.R.menu.submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    CommonApplication application;

    /**
     * Sets the title, creates the attendee adapter, starts the async load, caches the application
     * for the getUserByUid lookups in onActivityResult, and creates the single time picker that
     * both time fields share.
     */
    void afterViews() {
        getCustomActionBar().setTitle(getString(com.branoro.schedule.R.string.meeting_edit));
        scheduleBeanNew = ScheduleBeanNew.getInstance();
        playersAdapter = new PersonImgAdapter(context);
        listView.setAdapter(playersAdapter);
        // The result is delivered on the main thread, which is busy running this method, so
        // application and pvTime are set before showInfo can run.
        getData(item.getUcalendarid());
        application = (CommonApplication) getApplication();
        pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
    }


    /**
     * Fetches the record on the io scheduler and handles it on the main thread. A null result is
     * ignored and errors are only logged, so on failure the form stays as the layout defines it.
     * The subscription is registered with addDisposable.
     */
    void getData(int fdid) {
        addDisposable(scheduleBeanNew.getRestClient().getUserCalendar(fdid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        if (result != null)
                            showInfo(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                })
        );
    }

    /**
     * Fills the form from the loaded record. Subject and location go through
     * StringUtil.decodeUtf8, and the description is a JSON object whose "detailsStr" member holds
     * the body text, the same shape onOptionsItemSelected writes back.
     */
    void showInfo(UserCalendarResult result) {
        UserCalendarResult.DataBean bean = result.getData();
        docSubject.setText(StringUtil.decodeUtf8(bean.getSubject()));//标题
        String details = StringUtil.decodeUtf8(bean.getDescription());
        JsonObject je = new Gson().fromJson(details, JsonObject.class);//会议详情
        fdDetails.setText(je.get("detailsStr").getAsString());
        fdPlace.setText(StringUtil.decodeUtf8(bean.getLocation()));//地点

        String startTime = bean.getStarttime();
        String endTime = bean.getEndtime();
        // Keeps the text up to the last colon, dropping seconds, so a value ending "09:30:00"
        // shows "09:30". A value with no colon makes lastIndexOf return -1, and substring then
        // throws.
        startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));//开始时间，去掉秒
        endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));//结束时间

        // The rule is matched by substring, which fits the JSON rules built at submit, such as
        // {"freq":"WEEKLY",...}. A rule matching none of the three keeps the layout's label text.
        String repeatStr = bean.getRecurringrule();//重复周期
        if (TextUtils.isEmpty(repeatStr)) {
            rePeatTv.setText("无");
        } else {
            if (repeatStr.contains("DAILY")) {
                rePeatTv.setText("每天");
            } else if (repeatStr.contains("WEEKLY")) {
                rePeatTv.setText("每周");
            } else if (repeatStr.contains("MONTHLY")) {
                rePeatTv.setText("每月");
            }
        }
        // An offset not in this list leaves the label unchanged, but remind still holds it and is
        // sent back as is.
        remind = bean.getReminder();
        if (remind == -1) {
            tv_remind.setText("无");
        } else if (remind == 0) {
            tv_remind.setText("事件发生时");
        } else if (remind == 5) {
            tv_remind.setText("提前5分钟");
        } else if (remind == 15) {
            tv_remind.setText("提前15分钟");
        } else if (remind == 30) {
            tv_remind.setText("提前30分钟");
        } else if (remind == 60) {
            tv_remind.setText("提前1小时");
        } else if (remind == 120) {
            tv_remind.setText("提前2小时");
        } else if (remind == 720) {
            tv_remind.setText("提前12小时");
        } else if (remind == 1440) {
            tv_remind.setText("提前1天");
        } else if (remind == 2880) {
            tv_remind.setText("提前2天");
        }
        // Sorts attendees by role. The host label ends up showing the last role-0 attendee's name.
        // Copy names are joined with a trailing comma, e.g. "A,B,".
        List<UserCalendarResult.DataBean.AttendeesBean> memberlist = bean.getAttendees();
        StringBuilder sb = new StringBuilder();
        // The attendee list is replaced with a fresh list, while the host and copy lists are
        // appended to.
        attendPersonlist = new ArrayList<String>();
        for (UserCalendarResult.DataBean.AttendeesBean m : memberlist) {
            int type = m.getRole();// 0 主持人 1 参与者 其他 抄送
            if (type == 0) {
                comperelist.add(m.getAttendeeid());
                tv_compere.setText(m.getUserInfo().getCn());
            } else if (type == 1) {
                attendPersonlist.add(m.getAttendeeid());
            } else {
                copyTolist.add(m.getAttendeeid());
                sb.append(m.getUserInfo().getCn() + ",");
            }
        }
        tv_copyTo.setText(sb.toString());
        // Shows the attendee count followed by the person suffix, e.g. three attendees give "3人".
        tv_players.setText(attendPersonlist.size() + "人");
        setPlayerAdapter();
    }

    /**
     * Binds the attendee ids and sizes listView in whole 65dp items. If every item fits within the
     * screen width minus one item, the width is count × item. Otherwise the width is cut to whole
     * items (one item fewer when iv_add is visible), and the adapter gets only the first ids that
     * fit. Example with items of 195px on a 1080px screen: 4 items give 780 < 885, so the width is
     * 780. With 6 items and iv_add visible, (int)(5.54 − 1) = 4, so the width is 780 and 4 ids
     * show.
     */
    private void setPlayerAdapter() {
        playersAdapter.setData(attendPersonlist);
        playersAdapter.notifyDataSetChanged();
        float itemWidth = ScreenUtil.dip2px(context, 65) ;
        if (attendPersonlist.size() * itemWidth < ScreenUtil.getDisplayWidth(context) - itemWidth) {
            listView.getLayoutParams().width = (int)(attendPersonlist.size() * itemWidth);
        } else {
            if (iv_add.getVisibility() == View.VISIBLE) {
                listView.getLayoutParams().width = (int)((int) (ScreenUtil.getDisplayWidth(context) / itemWidth - 1) * itemWidth) ;
            } else {
                listView.getLayoutParams().width = ScreenUtil.getDisplayWidth(context);
            }
            // Number of whole items in the chosen width; in the example, 780 / 195 gives 4 ids.
            int size = (int) (listView.getLayoutParams().width / itemWidth);
            ArrayList<String> tempUrlIds = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                tempUrlIds.add(attendPersonlist.get(i));
            }
            playersAdapter.setData(tempUrlIds);
            playersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the serialized request for this ucalendarid. Any response posts a Success
     * RequestUpdateScheduleEvent carrying the start time text before showUi checks the code. An
     * error hides the loading view and only logs.
     */
    void submit(int ucalendarid, String json, String startTime) {
        showLoading();
        addDisposable(scheduleBeanNew.updateUserCalendar(ucalendarid, json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) throws Exception {
                        EventBus.getDefault().post(new MdEvent.RequestUpdateScheduleEvent(MdEvent.Status.Success, startTime));
                        showUi(baseResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);
                    }
                })
        );
    }

    /**
     * Code 0 shows the success toast and finishes. Any other code shows the retry toast and stays
     * open. A null result only hides the loading view.
     */
    void showUi(BaseResult baseResult) {
        hideLoading();
        if (baseResult != null) {
            if (baseResult.getCode() == 0)
            {
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Toast.makeText(this, "修改失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Title and place are passed through StringUtil.utf8, and the save stops with a toast and
     * returns false if either is empty. All other menu items, and the submit item after sending,
     * fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == com.branoro.schedule.R.id.action_submit) {
            String docSubjectStr = StringUtil.utf8(docSubject.getText().toString());
            if (TextUtils.isEmpty(docSubjectStr)) {
                Toast.makeText(this, "标题不可以为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            String fdPlaceStr = StringUtil.utf8(fdPlace.getText().toString());
            if (TextUtils.isEmpty(fdPlaceStr)) {
                Toast.makeText(this, "地点不可以为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            // DateUtil.getDate parses these labels, which either come from showInfo or are written
            // by DateUtil.getTime in the pickers.
            String startTimeStr = startTimeTv.getText().toString();
            String endTimeStr = endTimeTv.getText().toString();

            String detailsStr = StringUtil.utf8(fdDetails.getText().toString());
            JsonObject detailJson = new JsonObject();
            detailJson.addProperty("detailsStr", detailsStr);

            SubmitRequest submitRequest = new SubmitRequest();
            submitRequest.setInstancetype(1);
            submitRequest.setSubject(docSubjectStr);
            submitRequest.setDescription(detailJson.toString());
            submitRequest.setLocation(fdPlaceStr);

            Date startDate = DateUtil.getDate(startTimeStr);
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            // Takes the weekday and day of month from the start time for the weekly and monthly
            // rules, e.g. a start on a Friday the 15th gives byday "FR" and bymonthday "15".
            int dayForWeek = c.get(Calendar.DAY_OF_WEEK);//获取周
            int day = c.get(Calendar.DAY_OF_MONTH);//获取每月的哪一天
            String byday="MO";
            switch (dayForWeek){
                case Calendar.SUNDAY:
                    byday = "SU";
                    break;
                case Calendar.MONDAY:
                    byday = "MO";
                    break;
                case Calendar.TUESDAY:
                    byday = "TU";
                    break;
                case Calendar.WEDNESDAY:
                    byday = "WE";
                    break;
                case Calendar.THURSDAY:
                    byday = "TH";
                    break;
                case Calendar.FRIDAY:
                    byday = "FR";
                    break;
                case Calendar.SATURDAY:
                    byday = "SA";
                    break;
            }
            // Start and end are sent as epoch milliseconds from Date.getTime.
            submitRequest.setStarttime(startDate.getTime());
            submitRequest.setEndtime(DateUtil.getDate(endTimeStr).getTime());
            // Only the first host id is sent; an empty list leaves hosts unset.
            if (!comperelist.isEmpty()) {
                submitRequest.setHosts(comperelist.get(0));
            }
            // Ids are joined with a trailing comma, e.g. ["a","b"] gives "a,b,", and an empty list
            // gives "".
            StringBuilder attendPersonBuilder = new StringBuilder();
            for (String attend : attendPersonlist) {
                attendPersonBuilder.append(attend + ",");
            }
            submitRequest.setAttendees(attendPersonBuilder.toString());//参与人
            StringBuilder copyTosb = new StringBuilder();
            for (String attend : copyTolist) {
                copyTosb.append(attend + ",");
            }
            submitRequest.setCopiers(copyTosb.toString());//抄送人

            submitRequest.setReminder(remind);
            // The rule is chosen from the label text, so "无" or any other text leaves
            // recurringrule unset. A weekly meeting starting on a Friday gives
            // {"freq":"WEEKLY","byday":"FR"}.
            String repetStr = rePeatTv.getText().toString();
            switch (repetStr) {
                case "每天"://每天
                    submitRequest.setRecurringrule("{\"freq\":\"DAILY\"}");
                    break;
                case "每周"://每周
                    submitRequest.setRecurringrule("{\"freq\":\"WEEKLY\",\"byday\":\""+byday+"\"}");
                    break;
                case "每月"://每月
                    submitRequest.setRecurringrule("{\"freq\":\"MONTHLY\",\"bymonthday\":\""+day+"\"}");
                    break;
                default:
                    break;
            }
            // Gson serializes the whole request into the body that submit sends for the entry's
            // ucalendarid.
            String json = new Gson().toJson(submitRequest);
            showLoading();
            submit(item.getUcalendarid(), json, startTimeStr);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Puts source and action extras on the application through createH5Extra, then opens a web
     * page by a fixed identifier. Nothing in this class copies a result from that page into
     * fdPlace.
     */
    void clickChoicePlace() {
        CommonApplication application = (CommonApplication) getApplication();
        Map<String, String> extra = new HashMap<>();
        extra.put("Source", "Schedule");
        extra.put("Action", "ApplyRome");
        extra.put("ApplyIdentify", "");
        application.createH5Extra(extra);
        WebHelper.intent(activity)
                .from(From.MAIN)
                .identifier("com.branoro.msd.resApplyOut")
                .start();
    }

    /**
     * The picker's choice comes back under "repeat" with request code MEETING_REPEAT.
     */
    void clickRepeat() {
        Intent repetIntent = new Intent(context, RepeatCycleActivity.class);
        startActivityForResult(repetIntent, MEETING_REPEAT);
    }

    /**
     * Passes the current offset under the key "fdid" and reads the choice back under "remind".
     */
    void clickRemind() {
        Intent remintIntent = new Intent(context, RemindActivity.class);
        remintIntent.putExtra("fdid", remind);
        startActivityForResult(remintIntent, MEETING_REMIND);
    }

    /**
     * Opens a view-only list of attendees, and only when there is at least one; it is started
     * without a result.
     */
    void clickPlayers() {
        if (attendPersonlist.size() != 0) {
            Intent playerIntent = new Intent(context, PersonListActivity.class);
            playerIntent.putStringArrayListExtra("jids", attendPersonlist);
            startActivity(playerIntent);
        }
    }

    /**
     * Opens the contact chooser by class name in single-select mode, preloaded with the current
     * host ids under "jids". Picks come back as a String[] under the same key.
     */
    void clickCompere() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.branoro.activity.ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", true);//是否是单选
        intent.putExtra("cancelAble", true);
        intent.putExtra("jids", comperelist);
        startActivityForResult(intent, MEETING_ADD_COMPERE);
    }

    /**
     * Same chooser in multi-select mode, preloaded with the copy recipients.
     */
    void clickCopyTo() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.branoro.activity.ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);//是否是单选
        intent.putExtra("cancelAble", true);
        intent.putExtra("jids", copyTolist);
        startActivityForResult(intent, MEETING_ADD_COPYTO);
    }

    /**
     * Same chooser in multi-select mode, preloaded with the attendees.
     */
    void clickAddPlayers() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "com.branoro.activity.ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle", false);//是否是单选
        intent.putExtra("cancelAble", true);
        intent.putExtra("jids", attendPersonlist);
        startActivityForResult(intent, MEETING_ADD_PLAYERS);
    }

    /**
     * Only RESULT_OK results are applied. Any exception, such as a failed cast, an empty array or
     * null data, is caught and printed, so the screen keeps whatever was updated before the throw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == MEETING_ADD_COMPERE) {// 添加主持人
                    if (data != null) {
                        if (data.hasExtra("jids")) {
                            String[] result = (String[]) data.getSerializableExtra("jids");
                            comperelist.clear();
                            // Keeps only the first pick; an empty array throws here and is caught
                            // below.
                            comperelist.add(result[0]);
                            // The name comes from the application's user lookup; if the uid is
                            // unknown, the list changes but the label keeps the old name.
                            UserInfo organizerInfo = application.getUserByUid(result[0]);
                            if (organizerInfo != null)
                                tv_compere.setText(organizerInfo.getCn());
                        }
                    }
                } else if (requestCode == MEETING_ADD_PLAYERS) {// 选完 确定--参会人
                    if (data != null) {
                        if (data.hasExtra("jids")) {
                            String[] result = (String[]) data.getSerializableExtra("jids");
                            attendPersonlist.clear();
                            for (String r : result) {
                                attendPersonlist.add(r);
                            }
                            // Re-sizes the strip for the new list before updating the count label.
                            setPlayerAdapter();
                            tv_players.setText(attendPersonlist.size() + "人");
                        }
                    }
                } else if (requestCode == MEETING_ADD_COPYTO) {//选完 确定--抄送人
                    if (data != null) {
                        if (data.hasExtra("jids")) {
                            String[] result = (String[]) data.getSerializableExtra("jids");
                            copyTolist.clear();
                            // Clears the builder so that the label lists only the new picks. Ids
                            // with no known user stay in the list but are left out of the label.
                            copyToBuilder.setLength(0);
                            for (String r : result) {
                                copyTolist.add(r);
                                UserInfo copyToInfo = application.getUserByUid(r);
                                if (copyToInfo != null)
                                    copyToBuilder.append(copyToInfo.getCn() + ",");
                            }
                            tv_copyTo.setText(copyToBuilder.toString());
                        }
                    }
                } else if (requestCode == MEETING_REPEAT) {//重复周期
                    // data is not null-checked on this path; null data throws and is caught by the
                    // outer catch.
                    repeat = data.getIntExtra("repeat", 0);
                    switch (repeat) {
                        case 0:
                            rePeatTv.setText("无");
                            break;
                        case 1:
                            rePeatTv.setText("每天");
                            break;
                        case 2:
                            rePeatTv.setText("每周");
                            break;
                        case 3:
                            rePeatTv.setText("每月");
                            break;
                    }
                } else if (requestCode == MEETING_REMIND) {
                    // A missing extra falls back to -1, which is shown as no reminder.
                    remind = data.getIntExtra("remind", -1);
                    if (remind == -1) {
                        tv_remind.setText("无");
                    } else if (remind == 0) {
                        tv_remind.setText("事件发生时");
                    } else if (remind == 5) {
                        tv_remind.setText("提前5分钟");
                    } else if (remind == 15) {
                        tv_remind.setText("提前15分钟");
                    } else if (remind == 30) {
                        tv_remind.setText("提前30分钟");
                    } else if (remind == 60) {
                        tv_remind.setText("提前1小时");
                    } else if (remind == 120) {
                        tv_remind.setText("提前2小时");
                    } else if (remind == 720) {
                        tv_remind.setText("提前12小时");
                    } else if (remind == 1440) {
                        tv_remind.setText("提前1天");
                    } else if (remind == 2880) {
                        tv_remind.setText("提前2天");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One picker serves both time fields; each click sets a new listener, so a selection writes
     * only to the field that opened it.
     */
    TimePickerView pvTime;

    void clickEndTime() {
        // Starts the picker at the time currently shown, parsed with DateUtil.getDate.
        pvTime.setTime(DateUtil.getDate(endTimeTv.getText().toString()));
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                endTimeTv.setText(DateUtil.getTime(date));
            }
        });
        pvTime.show();
        pvTime.setTitle("选择结束时间");
    }

    void clickStartTime() {
        pvTime.setTime(DateUtil.getDate(startTimeTv.getText().toString()));
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                startTimeTv.setText(DateUtil.getTime(date));
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(date);
                // Sets the end to two hours after the new start, e.g. 09:30 gives 11:30;
                // Calendar.add carries into the next day, so 23:00 gives 01:00.
                startCal.add(Calendar.HOUR_OF_DAY, 2);
                endTimeTv.setText(DateUtil.getTime(startCal.getTime()));
            }
        });
        pvTime.show();
        pvTime.setTitle("选择开始时间");
    }
}
