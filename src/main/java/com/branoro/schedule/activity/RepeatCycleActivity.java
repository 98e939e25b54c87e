/*
 * Lets the user choose a repeat cycle and returns it as the int extra "repeat" with RESULT_OK.
 * Tapping tv_time returns 0, tv_day 1, tv_week 2 and tv_month 3, and each tap then finishes the
 * activity. tv_custom is bound but gets no listener, so tapping it does nothing. Leaving by back
 * sets no result, which the caller receives as RESULT_CANCELED.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R2;

public class RepeatCycleActivity extends MdBaseActivity {
    CommonApplication application;
    /**
     * The view ids for binding come from R2, while the layout comes from com.branoro.schedule.R.
     */
    @BindView(R2.id.tv_month)
    TextView tv_month;
    @BindView(R2.id.tv_time)
    TextView tv_time;
    @BindView(R2.id.tv_week)
    TextView tv_week;
    @BindView(R2.id.tv_day)
    TextView tv_day;
    @BindView(R2.id.tv_custom)
    TextView tv_custom;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_repeat_cycle);
        ButterKnife.bind(this);
        // Each listener is attached only when its field was bound to a view; a null field simply
        // leaves that row inert.
        if(tv_time!=null){
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTime();
                }
            });
        }
        if(tv_day!=null){
            tv_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDay();
                }
            });
        }
        if(tv_week!=null){
            tv_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickWeek();
                }
            });
        }

        if(tv_month!=null){
            tv_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMonth();
                }
            });
        }
        afterViews();
    }

    void afterViews(){
        application = (CommonApplication)getApplication();
        // The application field is assigned here but not read anywhere in this class.
        getCustomActionBar().setTitle("重复周期");
    }

    /**
     * The four click methods differ only in the code they return; each sets the result before
     * finish so that the caller's onActivityResult receives it.
     */
    void clickTime(){
        Intent intent = new Intent();
        intent.putExtra("repeat",0);
        setResult(RESULT_OK,intent);
        finish();
    }
    void clickDay(){
        Intent intent = new Intent();
        intent.putExtra("repeat",1);
        setResult(RESULT_OK,intent);
        finish();
    }
    void clickWeek(){
        Intent intent = new Intent();
        intent.putExtra("repeat",2);
        setResult(RESULT_OK,intent);
        finish();
    }
    void clickMonth(){
        Intent intent = new Intent();
        intent.putExtra("repeat",3);
        setResult(RESULT_OK,intent);
        finish();
    }
}
