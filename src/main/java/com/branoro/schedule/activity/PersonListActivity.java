/*
 * Lists a meeting's participants from the uid list passed in the intent extra "jids". Each uid is
 * resolved through the application's getUserByUid into a PersonResult carrying the uid, the cn and
 * the position name, and the collected list goes to PersonAdapter. If the extra is absent, the
 * empty view replaces the list.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.result.PersonResult;
import com.yonghui.zsyh.R;

import java.util.ArrayList;

public class PersonListActivity extends MdBaseActivity{
    CommonApplication application;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.listView)
    ListView listView;
    PersonAdapter adapter;
    ArrayList<String> iconList;
    ArrayList<String> nameList;
    ArrayList<String> jids;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.person_list);
        ButterKnife.bind(this);
        // This is null when the caller passed no "jids" extra, and that case selects the
        // empty-state branch in initData.
        jids = getIntent().getStringArrayListExtra("jids");
        afterViews();
    }

    void afterViews(){
        application = (CommonApplication)getApplication();
        // The adapter starts without data; showUi fills it once initData has built the rows.
        adapter = new PersonAdapter(context);
        getCustomActionBar().setTitle("参与人");
        listView.setAdapter(adapter);
        initData();
    }

    void initData(){
        // The loading indicator is hidden on both branches below, so it never stays visible.
        showLoading();
        ArrayList<PersonResult> resultList = new ArrayList<>();
        if(jids!=null){
            for(String uid : jids){
                UserInfo userInfo = application.getUserByUid(uid);
                // A uid that resolves to no user is skipped, so the list can be shorter than jids.
                // An empty jids list still takes this branch and shows an empty adapter rather
                // than empty_tv.
                if(userInfo!=null){
                    PersonResult personResult = new PersonResult();
                    // The icon field is given the user's uid.
                    personResult.setIcon(userInfo.getUid());
                    personResult.setName(userInfo.getCn());
                    personResult.setPositionName(userInfo.getPositionName());
                    resultList.add(personResult);
                }
            }
            showUi(resultList);
        }
        else{
            hideLoading();
            empty_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    void showUi(ArrayList<PersonResult> resultList){
        hideLoading();
        adapter.setData(resultList);
        // Without this notify, the ListView would keep showing its earlier, empty contents.
        adapter.notifyDataSetChanged();
    }
}
