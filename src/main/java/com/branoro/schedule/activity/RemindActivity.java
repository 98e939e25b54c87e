/*
 * Lets the user pick a reminder offset and returns it to the caller. The current value arrives in
 * the int extra "fdid" and checks the matching box. Tapping any of the ten rows sends the paired
 * value back under "remind" with RESULT_OK and closes the screen. The values are -1 for tv_no and
 * otherwise follow the row labels in minutes, such as tv_1h → 60, tv_12h → 720 and tv_2d → 2880.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.yonghui.zsyh.R;

public class RemindActivity extends MdBaseActivity implements View.OnClickListener {
    CommonApplication application;
    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.checkbox0)
    CheckBox checkBox0;
    @BindView(R.id.checkbox5)
    CheckBox checkBox5;
    @BindView(R.id.checkbox15)
    CheckBox checkBox15;
    @BindView(R.id.checkbox30)
    CheckBox checkBox30;
    @BindView(R.id.checkbox1h)
    CheckBox checkBox1h;
    @BindView(R.id.checkbox2h)
    CheckBox checkBox2h;
    @BindView(R.id.checkbox12h)
    CheckBox checkBox12h;
    @BindView(R.id.checkbox1d)
    CheckBox checkBox1d;
    @BindView(R.id.checkbox2d)
    CheckBox checkBox2d;
    /**
     * Holds only the incoming value used to preselect a box; onClick builds its result in a local
     * of the same name instead.
     */
    int remind;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_remind);
        ButterKnife.bind(this);
        // The default 0 means a missing extra preselects checkBox0, the same as an explicit 0.
        remind = getIntent().getIntExtra("fdid",0);
        // The click listeners go on the tv_ rows, not on the checkboxes, so ticking a box directly
        // returns nothing.
        findViewById(com.branoro.schedule.R.id.tv_no).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_0).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_5).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_15).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_30).setOnClickListener(this);

        findViewById(com.branoro.schedule.R.id.tv_1h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_2h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_12h).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_1d).setOnClickListener(this);
        findViewById(com.branoro.schedule.R.id.tv_2d).setOnClickListener(this);
        afterViews();
    }

    void afterViews(){
        application = (CommonApplication)getApplication();
        getCustomActionBar().setTitle("添加提醒");
        // A value outside the ten cases, for example 10, leaves every box unchecked.
        switch (remind){
            case -1:
                checkBox.setChecked(true);
                break;
            case 0:
                checkBox0.setChecked(true);
                break;
            case 5:
                checkBox5.setChecked(true);
                break;
            case 15:
                checkBox15.setChecked(true);
                break;
            case 30:
                checkBox30.setChecked(true);
                break;

            case 60:
                checkBox1h.setChecked(true);
                break;
            case 120:
                checkBox2h.setChecked(true);
                break;
            case 720:
                checkBox12h.setChecked(true);
                break;
            case 1440:
                checkBox1d.setChecked(true);
                break;
            case 2880:
                checkBox2d.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Starts at 0; every registered row matches one branch below, so 0 is returned only for
        // tv_0.
        int remind = 0;
        if(v.getId()==com.branoro.schedule.R.id.tv_no){
            remind = -1;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_0){
            remind = 0;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_5){
            remind = 5;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_15){
            remind = 15;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_30){
            remind = 30;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_1h){
            remind = 60;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_2h){
            remind = 120;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_12h){
            remind = 720;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_1d){
            remind = 1440;
        }
        else if(v.getId()==com.branoro.schedule.R.id.tv_2d){
            remind = 2880;
        }
        // Example: tapping tv_2h puts 120 under "remind". The caller reads it in onActivityResult
        // once finish has closed this screen.
        intent.putExtra("remind",remind);
        setResult(RESULT_OK,intent);
        finish();

    }
}
