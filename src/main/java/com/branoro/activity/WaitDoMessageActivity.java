/*
 * Shows the to-do message screen: three tab buttons over a locked view pager holding one
 * WaitDoMessageFragment per category. onCreate binds the views, builds the three fragments and
 * selects the first tab, then wires click handling; each onResume re-queries counts for types 1
 * and 2 and writes them into the first two tab labels. Tab clicks go through makeSelected, whose
 * indexes must stay aligned with the order fragments are added in initView. Leaving through the
 * action bar or the back key posts a WaitDoTopMessageChangeEvent on the default EventBus.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.events.WaitDoTopMessageChangeEvent;
import com.branoro.fragment.WaitDoMessageFragment;
import com.branoro.im.sdk.model.IMSessionManager;
import com.branoro.waitdo.CallBack;
import com.branoro.waitdo.ToDoCountVo;
import com.branoro.waitdo.WaitDoMessageBean;
import com.branoro.widget.TabViewButton;
import com.yonghui.zsyh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 待办消息首页
 */
public class WaitDoMessageActivity extends McBaseActivity implements View.OnClickListener
{
	@BindView(R.id.wait_do_btn)
	TabViewButton waitDoBtn;
	@BindView(R.id.wait_read_btn)
	TabViewButton waitReadBtn;
	@BindView(R.id.had_done_btn)
	TabViewButton hadDoneBtn;
	@BindView(R.id.wait_do_vp)
	HackyViewPager mViewPage;
	
	/**
	 * Filled once in initView; its order defines the pager pages, so indexes 0, 1 and 2 are to-do,
	 * to-read and done.
	 */
	List<Fragment> fragmentList = new ArrayList<>();
	int toDoCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_do_message);
		ButterKnife.bind(this);
		initView();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Counts are fetched on every resume, so returning from another screen refreshes the tab
		// labels.
		initData();
	}
	
	public void initData()
	{
		// One single-entry map per count type, types 1 then 2; the response is matched by each
		// item's type field, not by position.
		Map<String, String> params2 = new HashMap<>(1);
		params2.put("type", "1");
		Map<String, String> params3 = new HashMap<>(1);
		params3.put("type", "2");
		List<Map<String, String>> param2List = new ArrayList<>();
		param2List.add(params2);
		param2List.add(params3);
		WaitDoMessageBean.getInstance().gainWaitDoMessageCount(param2List, new CallBack<String>(){
			@Override
			public void callBack(String s)
			{
				// An empty response or a null parse result leaves the labels unchanged, e.g. the
				// initial "(0)" text from initView.
				if (!TextUtils.isEmpty(s)) {
					List<ToDoCountVo> data = JSON.parseObject(s, new TypeReference<List<ToDoCountVo>>() {});
					if (data != null) {
						for (ToDoCountVo toDoCount:data) {
							if (toDoCount.type == 1) {  // type:1 => todo
								waitDoBtn.setText("待办(" + String.valueOf(toDoCount.count) + ")");
								// The to-do count is also written as the IM session's unread
								// value, so it matches the tab label.
								IMSessionManager.getInstance().getImSession().setUnread(toDoCount.count);
							} else if (toDoCount.type == 2) { // type:2 => toread
								// Types other than 1 and 2 are ignored; the done tab never shows a
								// count.
								waitReadBtn.setText("待阅(" + String.valueOf(toDoCount.count) + ")");
							}
						}
					}
				}
			}
		});
	}
	
	private void initEvent()
	{
		waitDoBtn.setOnClickListener(this);
		waitReadBtn.setOnClickListener(this);
		hadDoneBtn.setOnClickListener(this);
		// The action-bar back posts the change event first, then finishes unless the activity is
		// already finishing.
		getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener(){
			@Override
			public void leftClick()
			{
				doBack();
				
				if (!activity.isFinishing())
				{
					activity.finish();
				}
			}
		});
	}
	
	private void doBack()
	{
		EventBus.getDefault().post(new WaitDoTopMessageChangeEvent());
	}
	
	@Override
	public void onBackPressed()
	{
		// The system back path lets super finish first, then posts the same event as the
		// action-bar path.
		super.onBackPressed();
		doBack();
	}
	
	private void initView()
	{
		waitDoBtn.setText("待办(0)");
		waitReadBtn.setText("待阅(0)");
		hadDoneBtn.setText("已办");
		
		getCustomActionBar().setTitle("待办消息");
		fragmentList.add(WaitDoMessageFragment.newInstance(1));  // 待办
		fragmentList.add(WaitDoMessageFragment.newInstance(2)); // 待阅
		// The done tab's fragment uses type 99, while counts are requested only for types 1 and 2.
		fragmentList.add(WaitDoMessageFragment.newInstance(99)); // 已办
		mViewPage.setAdapter(new WaitDoPageAdapter(getSupportFragmentManager()));
		mViewPage.setLocked(true);
		// A limit of 3 exceeds the two neighbours any page can have, so all three fragments stay
		// created while the screen is open.
		mViewPage.setOffscreenPageLimit(3);
		makeSelected(0);
	}
	
	
	/**
	 * Clears all three selections, then selects the button and page for index; an index outside 0
	 * to 2 leaves no button selected and the page unchanged.
	 */
	void makeSelected(int index)
	{
		waitDoBtn.setSelected(false);
		waitReadBtn.setSelected(false);
		hadDoneBtn.setSelected(false);
		switch (index)
		{
			case 0:
				waitDoBtn.setSelected(true);
				mViewPage.setCurrentItem(0);
				break;
			
			case 1:
				waitReadBtn.setSelected(true);
				mViewPage.setCurrentItem(1);
				break;
			
			case 2:
				hadDoneBtn.setSelected(true);
				mViewPage.setCurrentItem(2);
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.wait_do_btn:
				makeSelected(0);
				break;
			
			case R.id.wait_read_btn:
				makeSelected(1);
				break;
			
			case R.id.had_done_btn:
				makeSelected(2);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Serves pages straight from fragmentList, so the page count is its size, three after
	 * initView.
	 */
	private class WaitDoPageAdapter extends FragmentPagerAdapter
	{
		public WaitDoPageAdapter(FragmentManager fm){
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			return fragmentList.get(position);
		}
		
		@Override
		public int getCount()
		{
			return fragmentList.size();
		}
	}
}
