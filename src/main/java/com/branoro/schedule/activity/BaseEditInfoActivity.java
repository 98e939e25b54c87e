package com.branoro.schedule.activity;

import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;

/**
 * Base of the screens that show one schedule of the calendar, handed over as "fdid".
 */
public class BaseEditInfoActivity extends MdBaseActivity {
    protected UnitsBean item;

    protected void getExtras() {
        item = (UnitsBean) getIntent().getSerializableExtra("fdid");
    }
}
