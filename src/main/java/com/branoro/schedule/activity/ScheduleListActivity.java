/*
 * Shows the signed-in user's schedules by placing a ListFragment in the container_list view.
 * onCreate sets the layout and binds the views before afterViews runs; afterViews sets the title
 * and passes the user's uid to the fragment.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.R2;
import com.branoro.schedule.fragment.ListFragment;
import com.branoro.utils.FragmentUtil;

public class ScheduleListActivity extends MdBaseActivity {

  @BindView(R2.id.container_list) View container_list;

  private ListFragment listFragment;

  CommonApplication application;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedule_list);
    // Binding has to follow setContentView, because the views are looked up in the inflated
    // layout.
    butterknife.ButterKnife.bind(this);
    afterViews();
  }

  void afterViews() {
    getCustomActionBar().setTitle("我创建的日程");
    application = (CommonApplication) getApplication();

    listFragment = new ListFragment();
    // 向列表界面传递当前用户的uid
    Bundle bundle = new Bundle();
    bundle.putString("uid", application.getMcUser().getUid());
    // The arguments are attached before the replace call hands the fragment to the fragment
    // manager.
    listFragment.setArguments(bundle);
    FragmentUtil.replaceFragment(getSupportFragmentManager(), listFragment,
        R.id.container_list);
  }
}
