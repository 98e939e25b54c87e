/*
 * Shows one meeting's details through a MeetingInfoFragment and offers an overflow bubble menu to
 * edit or cancel that meeting. onCreate sets the layout, binds views, runs getExtras and then
 * afterViews, which places the fragment into its container. onResume asks the fragment to reload
 * data for the inherited item's ucalendarid each time the screen returns. Both menu actions
 * compare the current user's uid with the item's userid: only a match opens the edit screen or
 * triggers the fragment's delete, and any other user gets a refusal toast.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.utils.FragmentUtil;
import com.branoro.wrap.R;

public class MeetingEditInfoActivity extends BaseEditInfoActivity {
    @BindView(R.id.container_meeting_info)
    View container_meeting_info;
    @BindView(R.id.container_meeting_edit)
    View container_meeting_edit;

    /**
     * Created in afterViews; onResume and the cancel action both use it, so they depend on
     * onCreate having completed first.
     */
    private MeetingInfoFragment meetingInfoFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before ButterKnife.bind, or the bound ids would not be found in
        // the view hierarchy.
        setContentView(com.branoro.schedule.R.layout.activity_meeting_edit_info);
        ButterKnife.bind(this);
        // getExtras runs before afterViews and before onResume, which reads item's ucalendarid.
        getExtras();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the action_more item, which onOptionsItemSelected turns into the bubble popup.
        getMenuInflater().inflate(com.branoro.schedule.R.menu.more,menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews(){
        getCustomActionBar().setTitle(getString(com.branoro.schedule.R.string.meeting_info));
        meetingInfoFragment = new MeetingInfoFragment();
        // The fragment fills container_meeting_info; its data is loaded later, in onResume.
        FragmentUtil.replaceFragment(getSupportFragmentManager(),meetingInfoFragment,com.branoro.schedule.R.id.container_meeting_info);
    }

    /**
     * Returns the inherited item, or null when item is null, which amounts to returning item
     * itself.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID(){
        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean meetingFdID = null;
        if (item != null) {
            meetingFdID = item;
        }
        return meetingFdID;
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first, so the details refresh after returning from
        // the edit screen. item must be non-null here or this call throws a NullPointerException.
        meetingInfoFragment.getData(item.getUcalendarid());
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == com.branoro.schedule.R.id.action_more) {
            // A fresh bubble layout is inflated, with no parent, on every press of the more
            // button, and BubblePopupHelper wraps it in a new PopupWindow.
            final BubbleLayout bubbleLayout = (BubbleLayout)
                    LayoutInflater.from(this).inflate(com.branoro.schedule.R.layout.view_more_menu, null);
            final PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleLayout);
            bubbleLayout.findViewById(com.branoro.schedule.R.id.edit_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the creator may edit: the current user's uid must equal the item's
                    // userid, and anyone else gets a refusal toast.
                    if(application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())){
                        Intent intent = new Intent(context, MeetingEditActivity.class);
                        // The whole item is passed to MeetingEditActivity under the key "fdid".
                        intent.putExtra("fdid",MeetingEditInfoActivity.this.item);
                        startActivity(intent);
                        // The bubble is hidden and its popup dismissed only once the edit screen has
                        // been started; the toast path leaves it showing.
                        bubbleLayout.setVisibility(View.GONE);
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(context,"您不是该日程的创建者,无法修改!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.cancle_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling uses the same creator check; the deletion itself is delegated to
                    // the fragment's clickDelete before the popup closes.
                    if(application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())){
                        meetingInfoFragment.clickDelete();
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(context,"您不是该日程的创建者,无法修改!",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The popup is anchored below the action_more view, which is found through the decor
            // view because menu items are not part of the content layout.
            popupWindow.showAsDropDown(getWindow().getDecorView().findViewById(com.branoro.schedule.R.id.action_more));
            return true;
        }else {
            // Every item other than action_more falls through to the base class.
            return super.onOptionsItemSelected(item);
        }
    }
}
