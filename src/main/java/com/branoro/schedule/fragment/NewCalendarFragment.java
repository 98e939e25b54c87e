/*
 * Shows a month calendar and the schedule units of one selected day, loading them from a REST
 * client into a date-keyed map that both views read. onViewCreated wires the calendar, the list
 * and their click handlers. It then loads a month window through getDataForMonth and today's units
 * through getData. Tapping a day moves mCalendar and calls getData, which uses the map's entry for
 * that day or else runs a single-day request; each page swipe calls getDataForMonth again. Map
 * writes and view updates run on the main thread, each load is bound to the view's lifetime, and a
 * successful update event reloads the affected day.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.MdEvent;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.CalendarAdapter;
import com.branoro.schedule.adapter.ScheduleListAdapter;
import com.branoro.schedule.bean.ScheduleBeanNew;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;
import com.branoro.schedule.tool.NetWorkUtil;
import com.branoro.schedule.util.DateUtil;
import com.branoro.schedule.widget.calendarexaple.CalendarBean;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;
import com.branoro.schedule.widget.calendarexaple.CalendarView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * The host activity must be a BaseActivity and the application a CommonApplication, because both
 * are cast without checks when titles are set and when the uid falls back to the current user.
 */
public class NewCalendarFragment extends BaseFragment {

    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.calendarDateView)
    CalendarDateView calendarDateView;
    @BindView(R.id.emptyView)
    TextView emptyView;
    @BindView(R.id.header)
    TextView header;

    /**
     * The selected day, starting at the moment the fragment is created; it is the reference for
     * month loads and for deciding whether a fetched day belongs in the list.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private String mUid;
    /**
     * Keys written by getData have the form year-MM-dd from "%d-%02d-%02d"; getDataForMonth uses
     * the date string the server returns. A null value marks a day that was fetched and came back
     * empty, so a later getData for it misses the cache and asks the server again.
     */
    private ArrayMap<String, List<UnitsBean>> mScheduleMap = new ArrayMap<>();
    private CalendarAdapter<List<UnitsBean>> mAdapter;
    private ScheduleListAdapter mListAdapter;
    /**
     * Holds only the month request, so a new page swipe can cancel the one still running.
     */
    private Disposable mDisposable;

    public static NewCalendarFragment newInstance(String uid) {
        final NewCalendarFragment fragment = new NewCalendarFragment();
        // The uid is also kept in the arguments, so a fragment the system rebuilds gets it back.
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        // Setting the field directly lets onViewCreated skip the arguments lookup for a fragment
        // made here.
        fragment.mUid = uid;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_calendar, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The uid is resolved in order: the field, then the arguments, then the logged-in user
        // from the application when both are empty.
        if (mUid == null && getArguments() != null)
            mUid = getArguments().getString("uid");
        if (TextUtils.isEmpty(mUid))
            mUid = ((CommonApplication) getActivity().getApplicationContext())
                    .getMcUser().getUid();
        mAdapter = new CalendarAdapter<>();
        calendarDateView.setAdapter(mAdapter);
        calendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void resetView(View view) {
                TextView text = view.findViewById(R.id.text);
                text.setBackgroundResource(R.drawable.background_item);
            }

            @Override
            public void beforeItemChange(View localView, int position, CalendarBean bean) {
                TextView text = localView.findViewById(R.id.text);
                // 今天
                if (bean.isToday()) {
                    text.setBackgroundResource(R.drawable.background_select_item);
                    text.setTextColor(0xffffffff);
                } else {
                    text.setTextColor(bean.mothFlag != 0 ? 0xff929191 : 0xff000000);
                    text.setBackgroundResource(R.drawable.background_item);
                }
            }

            @Override
            public void onItemClick(View itemView, int position, CalendarBean bean) {
                // Titles are set only while attached, since getString and getActivity need a host.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).getCustomActionBar()
                            .setTitle(getString(R.string.date_ym_format, bean.year, bean.moth));
                    header.setText(getString(R.string.date_ymd_format, bean.year, bean.moth, bean.day));
                }
                ((TextView) itemView.findViewById(R.id.text)).setTextColor(0xffffffff);
                // The bean's month is 1-based and Calendar's is 0-based, so month 3 becomes
                // Calendar.MARCH (2); hour and minute are zeroed so the day compares cleanly with
                // fetched days.
                mCalendar.set(bean.year, bean.moth - 1, bean.day, 0, 0);

                // A clone is passed because getData's request shifts the calendar it gets, which
                // must not move mCalendar. Without a resumed fragment only the selection and
                // titles change, and no data is loaded.
                if (isResumed()) {
                    getData(String.format(Locale.getDefault(), "%d-%02d-%02d",
                            bean.year, bean.moth, bean.day), (Calendar) mCalendar.clone());
                }
            }
        });
        calendarDateView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reloads the month window around mCalendar as it stands when the page changes.
                getDataForMonth();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mListAdapter = new ScheduleListAdapter();
        mListAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UnitsBean item) {

                // An instancetype of 1 opens the meeting editor and any other value opens the
                // schedule editor; either way the whole item goes in the "fdid" extra, so
                // UnitsBean must be Parcelable or Serializable.
                if (item.getInstancetype() == 1) {
                    Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent.putExtra("fdid", item);
                    startActivity(intent);
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mListAdapter);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        ((BaseActivity) getActivity()).getCustomActionBar().setTitle(getString(R.string.date_ym_format,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1));
        // Before any tap, the title and header show the day the fragment was created.
        header.setText(getString(R.string.date_ymd_format,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));

        getDataForMonth();

        // A null date skips the cache, so today's units always come from the server on first
        // display, even if the month load fills the map first.
        getData(null, Calendar.getInstance());
    }

    /**
     * date is only the cache key: null forces a request, while a year-MM-dd string lets an
     * existing non-null entry answer without the network. The calendar gives the day to fetch and
     * is changed in place. Every caller shown runs on the main thread, which is also where the
     * cache lookup reads mScheduleMap.
     */
    public void getData(final String date, final Calendar calendar) {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {

            // Emits the cached schedules for the date, if any; otherwise the network request is used
            Flowable<List<UnitsBean>> cache = Flowable.create(new FlowableOnSubscribe<List<UnitsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<UnitsBean>> emitter) throws Exception {
                    if (!TextUtils.isEmpty(date)) {
                        List<UnitsBean> schedules = mScheduleMap.get(date);
                        if (schedules != null) {
                            emitter.onNext(schedules);
                        }
                    }

                    emitter.onComplete();
                }
            }, BackpressureStrategy.LATEST);
            // Any exception from the request or from reading the body goes to onError, and the
            // subscriber only logs it. An unsuccessful HTTP status becomes an HttpException. Only
            // the units of the first returned calendar are used.
            Flowable<List<UnitsBean>> network = Flowable.create(new FlowableOnSubscribe<List<UnitsBean>>() {
                @Override
                public void subscribe(FlowableEmitter<List<UnitsBean>> e) throws Exception {
                    try {
                        // The window is 24 hours from hour 0 of the given day, e.g. midnight to
                        // the next midnight. The day is stepped back afterwards so the subscriber
                        // formats the requested day.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long starTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        long endTime = calendar.getTimeInMillis();

                        Response<CalendarInfoResult> response = ScheduleBeanNew.getInstance().getRestClient().getUserCalendarList2(mUid, starTime, endTime, 1).execute();
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        if (response.isSuccessful()) {
                            CalendarInfoResult body = response.body();
                            if (body != null) {
                                List<DataBean.CalendarsBean> calendars = body.getData().getCalendars();
                                if (calendars == null || calendars.isEmpty())
                                    e.onNext(new ArrayList<UnitsBean>());
                                else
                                    e.onNext(calendars.get(0).getUnits());
                            } else {
                                e.onNext(new ArrayList<UnitsBean>());
                            }
                            e.onComplete();
                        } else {
                            e.onError(new HttpException(response));
                        }
                    } catch (Exception e1) {
                        e.onError(e1);
                    }
                }
            }, BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    });

            // concat subscribes to the network only after the cache completes without a value, and
            // firstElement cancels the rest once anything arrives. The loading indicator therefore
            // appears only on a cache miss, while hideLoading runs after either path.
            Flowable.concat(cache, network)
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<UnitsBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<List<UnitsBean>>() {
                        @Override
                        public void accept(List<UnitsBean> unitsBeen) throws Exception {
                            String date = String.format(Locale.getDefault(), "%d-%02d-%02d",
                                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                            // Only a result for the same day as mCalendar touches the list and the
                            // empty view; results for other days update the map and the calendar
                            // markers only.
                            boolean isThisMonth = DateUtil.isSameDay(calendar, mCalendar);
                            if (unitsBeen.isEmpty()) {
                                if (isThisMonth) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    list.setVisibility(View.GONE);
                                }
                                // The calendar is redrawn only when a day changes between having
                                // entries and having none, which is what its markers show. When
                                // the result is empty, the list is hidden rather than cleared.
                                boolean refresh = mScheduleMap.get(date) != null;
                                mScheduleMap.put(date, null);
                                if (refresh)
                                    calendarDateView.notifyDataSetChanged();
                            } else {
                                boolean refresh = mScheduleMap.get(date) == null;
                                mScheduleMap.put(date, unitsBeen);
                                if (refresh)
                                    calendarDateView.notifyDataSetChanged();
                                if (isThisMonth) {
                                    emptyView.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                    mListAdapter.setData(unitsBeen);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        } else {
            // With no network, the user gets a toast and nothing is requested or shown as loading.
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads a window around mCalendar's month into mScheduleMap and hands the map to the calendar
     * adapter. The window is taken from a copy, so mCalendar is never moved, and it keeps
     * mCalendar's time of day.
     */
    public void getDataForMonth() {
        if (mDisposable != null)
            mDisposable.dispose();
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mCalendar.getTimeInMillis());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Example: for a March mCalendar, the start is seven days before March 1, in February.
            // Adding two months to that February day reaches April, and the 15th is set, so the
            // end is April 15. The window therefore covers the last week of the previous month
            // through the middle of the next.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            long starTime = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 2);    //提取下二个月的数据
            calendar.set(Calendar.DAY_OF_MONTH, 15);
            long endTime = calendar.getTimeInMillis();

            Flowable<CalendarInfoResult> observable = ScheduleBeanNew.getInstance().getRestClient().getUserCalendarList(mUid, starTime, endTime, 1);
            // observeOn comes before map, so entries are written to mScheduleMap on the main
            // thread, the same thread as every other write in this class.
            mDisposable = observable.observeOn(AndroidSchedulers.mainThread()).map(new Function<CalendarInfoResult, Boolean>() {
                @Override
                public Boolean apply(CalendarInfoResult calendarInfoResult) throws Exception {
                    if (calendarInfoResult != null && calendarInfoResult.getData() != null && calendarInfoResult.getData().getCalendars() != null) {
                        List<DataBean.CalendarsBean> calendars = calendarInfoResult.getData().getCalendars();
                        for (DataBean.CalendarsBean calendar : calendars) {
                            // Each returned day's units replace any entry for that date; days the
                            // server leaves out keep what they had.
                            mScheduleMap.put(calendar.getDate(), calendar.getUnits());
                        }

                        return true;
                    } else
                        return false;
                }
            }).subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            showLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(NewCalendarFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // The adapter is given data and redrawn even when map returns false,
                            // so after a response without data it still shows the entries it had.
                            mAdapter.setData(mScheduleMap);
                            // 刷新日历相关视图
                            calendarDateView.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        } else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 日程相关 更新日程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.RequestUpdateScheduleEvent event) {
        // Only a Success state reloads; every other state is ignored.
        switch (event.getState()) {
            case Success:
                if (TextUtils.isEmpty(event.getDate())) {
                    Calendar calendar = Calendar.getInstance();
                    // A copy is taken because getData's request shifts the calendar it gets.
                    calendar.setTimeInMillis(mCalendar.getTimeInMillis());
                    getData(null, calendar);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The event date must match the "yyyy-MM-dd HH:mm" pattern. It is cut to
                    // midnight, and a null date forces a server request for that day; the list
                    // changes only if this is also the selected day.
                    calendar.setTime(DateUtil.getDate(event.getDate(), "yyyy-MM-dd HH:mm"));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    getData(null, calendar);
                }
                break;
            default:
                break;
        }
    }
}
