/*
 * Shows a wheel picker for a date, a month or a time, and returns the picked value to the web
 * page. `execute` ignores the action name and hands every call to `show`. `show` parses the first
 * argument object, stores the initial values in the m* fields, picks the picker layout and posts
 * `setDateDialog` to the UI thread. `setDateDialog` reads those fields, so each `show` call
 * overwrites what the next dialog starts at. The picked date goes back through `success`,
 * formatted "yyyy-MM-dd HH:mm:ss".
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.util.Log;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *     说明：   自定义时间选择
 *     包含年月日  年月
 */

public class DateWheelPlugin extends CordovaPlugin {

    /**
     * 插件标识
     */
    private final String pluginName = "DatePickerPlugin";

    /**
     * JS函数名方法
     */
    private static final String ACTION_DATE = "date";
    private static final String ACTION_TIME = "time";
    private static final String TYPE_YEAR = "year";
    private static final String TYPE_MONTH = "month";
    private static final String TYPE_DAY = "day";
    private static final String TYPE_DATETIME = "datetime";
    //(date)参数对应
    int mDay;
    int mMonth;
    int mYear;
    int mHour;
    int mMinutes;
    /**
     * Kept between calls, so a call without "type" reuses the previous call's type.
     */
    private String mType = "";
    /**
     * Result format; uses the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        Log.d(pluginName, "DatePicker called with options: " + data);

        // Every action is treated alike and always reports as handled.
        show(data, callbackContext);

        return true;
    }

    /**
     * 显示时间滚动选择器
     *
     * @param data            传递的参数
     * @param callbackContext 回调对象
     */
    public synchronized void show(final JSONArray data, final CallbackContext callbackContext) {
        final Context currentCtx = this.cordova.getActivity();
        Calendar c = Calendar.getInstance();
        Date mDateTime = Calendar.getInstance().getTime();

        long minDateLong;
        long maxDateLong;

        int month;
        int day;
        int year;
        int hour;
        int min;

        String action;

        /**
         * parsing parameters
         */
        try {
            // Requires "date", "minDate" and "maxDate". A missing key, fewer than five
            // slash-separated parts, or a non-numeric part sends "DateFormat error", and no picker
            // is shown.
            JSONObject obj = data.getJSONObject(0);

            // date&time
            action = obj.optString("mode");

            String optionDate = obj.getString("date");
            if (obj.has("type")) {
                mType = obj.getString("type");
            }
            minDateLong = obj.getLong("minDate");
            maxDateLong = obj.getLong("maxDate");

            //detailed registered variable
            String[] datePart = optionDate.split("/");
            month = Integer.parseInt(datePart[0]);
            day = Integer.parseInt(datePart[1]);
            year = Integer.parseInt(datePart[2]);
            hour = Integer.parseInt(datePart[3]);
            min = Integer.parseInt(datePart[4]);

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("DateFormat error");
            return;
        }

        //Initialization object
        mYear = (year == -1) ? c.get(Calendar.YEAR) : year;
        // A given month is made zero-based (12 becomes 11); the -1 fallback takes
        // `Calendar.MONTH`, which is already zero-based.
        mMonth = (month == -1) ? c.get(Calendar.MONTH) : month - 1;
        mDay = (day == -1) ? c.get(Calendar.DAY_OF_MONTH) : day;
        mHour = (hour == -1) ? c.get(Calendar.HOUR_OF_DAY) : hour;
        mMinutes = (min == -1) ? c.get(Calendar.MINUTE) : min;

        TimePickerView.Type type;
        // Mode "time" (any case) shows only hours and minutes whatever the type. Otherwise "day"
        // gives year-month-day, "month" and "year" both give year-month, and anything else shows
        // all fields.
        if ("time".equalsIgnoreCase(action)) {
            //只显示时间,不带年月日
            type = TimePickerView.Type.HOURS_MINS;
        } else {
            switch (mType.toLowerCase()) {
                case TYPE_DAY:
                    type = TimePickerView.Type.YEAR_MONTH_DAY;
                    break;
                case TYPE_MONTH:
                    type = TimePickerView.Type.YEAR_MONTH;
                    break;
                case TYPE_YEAR:
                    type = TimePickerView.Type.YEAR_MONTH;
                    break;
                default:
                    type = TimePickerView.Type.ALL;
                    break;
            }
        }

        /**
         * 显示插件
         */
        final long minDate = minDateLong;
        final long maxDate = maxDateLong;
        final TimePickerView.Type type1 = type;
        // The dialog is created and shown on the UI thread through `runOnUiThread`.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setDateDialog(callbackContext, currentCtx, minDate, maxDate, type1);
            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);
    }


    private void setDateDialog(final CallbackContext callbackContext, Context currentCtx, long minDate, long maxDate, TimePickerView.Type type) {

        TimePickerView timePicker = new TimePickerView(currentCtx, type);
        timePicker.setCancelable(true);
        // The range is set only when both bounds are non-zero, and only their years are used, so
        // months and days inside the boundary years are not limited.
        if (minDate != 0 && maxDate != 0) {
            timePicker.setRange(getYear(minDate), getYear(maxDate));
        }

        Calendar calendar = Calendar.getInstance();
        // Seconds are not set, so they keep the current time's value from `getInstance`.
        calendar.set(mYear, mMonth, mDay, mHour, mMinutes);
        timePicker.setTime(calendar.getTime());

        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Each selection formats the picked date with the shared formatter and answers the
                // callback.
                callbackContext.success(dateFormat.format(date));
            }
        });
        timePicker.show();
    }

    //解析出年
    private int getYear(long date) {
        // Year of an epoch-millisecond value in the default time zone.
        int pos = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        pos = calendar.get(Calendar.YEAR);
        return pos;
    }
}
