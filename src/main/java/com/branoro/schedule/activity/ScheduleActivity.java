/*
 * Hosts a NewCalendarFragment for the uid taken from the intent, shows the intent's userName as
 * the bar title when one is given, and offers a menu only when no uid came in. The menu items open
 * the created-schedule list or the share user list in one of its two modes. The uid read in
 * onCreate is also what decides the menu, so both must come from the same intent.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.NewCalendarFragment;
import com.branoro.utils.FragmentUtil;

/**
 * The schedule module (opened by the action APP_PACKAGE_NAME + ".ScheduleActivity"): the month
 * calendar of the user "uid" (the signed-in user when none is given). On one's own calendar the
 * menu leads to the schedules one created and to sharing.
 */
public class ScheduleActivity extends MdBaseActivity {
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        uid = getIntent().getStringExtra("uid");
        String userName = getIntent().getStringExtra("userName");
        // With no userName extra, the action bar keeps whatever title the base activity set.
        if (!TextUtils.isEmpty(userName)) {
            getCustomActionBar().setTitle(userName);
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so no second calendar is put into the container.
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(), NewCalendarFragment.newInstance(uid), R.id.container_schedule);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null or "" uid counts as one's own calendar; other users' calendars get no menu, so
        // the three items handled below can only be chosen there.
        if (TextUtils.isEmpty(uid)) {
            getMenuInflater().inflate(R.menu.schedule, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_schedule) {
            startActivity(new Intent(this, ScheduleListActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_share_my) {
            // Both share entries open the same screen and differ only in the EXTRA_TYPE value that
            // screen reads.
            startActivity(new Intent(this, ShareUserListActivity.class)
                    .putExtra(ShareUserListActivity.EXTRA_TYPE, ShareUserListActivity.TYPE_MY_SHARE));
            return true;
        } else if (item.getItemId() == R.id.action_share_me) {
            startActivity(new Intent(this, ShareUserListActivity.class)
                    .putExtra(ShareUserListActivity.EXTRA_TYPE, ShareUserListActivity.TYPE_SHARE_TO_ME));
            return true;
        }
        // Items not matched above, such as the home button, are left to the base activity.
        return super.onOptionsItemSelected(item);
    }
}
