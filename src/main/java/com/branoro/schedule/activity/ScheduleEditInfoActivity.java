/*
 * Puts a MeetingInfoFragment into the info container and, on every resume, has it fetch the
 * schedule identified by item. item is prepared by getExtras() from the base class.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.utils.FragmentUtil;

/**
 * Shows one schedule that is not a meeting (the calendar's items of another instancetype),
 * reloaded each time the screen comes back.
 */
public class ScheduleEditInfoActivity extends BaseEditInfoActivity {
    @BindView(R.id.container_schedule_info)
    View container_schedule_info;
    @BindView(R.id.container_schedule_edit)
    View container_schedule_edit;

    private MeetingInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_edit_info);
        ButterKnife.bind(this);
        // Must run before onResume, which reads item.getUcalendarid(); title and fragment setup do
        // not depend on it.
        getExtras();
        getCustomActionBar().setTitle(getString(R.string.item_info));
        // A new fragment is created on every onCreate, including after recreation, so infoFragment
        // always refers to the instance just placed in the container.
        infoFragment = new MeetingInfoFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), infoFragment, R.id.container_schedule_info);
    }

    @Override
    protected void onResume() {
        // Called on every return to the screen, so changes made to the schedule elsewhere show up;
        // the fragment ignores results that arrive while it has no view.
        infoFragment.getData(item.getUcalendarid());
        super.onResume();
    }
}
