/*
 * Shows a guide screen that is started through a small builder and closed by its one button. While
 * it is open it listens for login events, which it receives because McBaseActivity registers it on
 * EventBus in onCreate. A successful login replaces the guide with MainActivity, marked as coming
 * from the guide.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.type.MainFromType;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 引导页: shows what the new version brings; the button closes it. A MAM login that completes while it shows
 * goes on to MainActivity (from = GUIDE).
 */
public class GuidePageActivity extends McBaseActivity {

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        private final Context context;

        private IntentBuilder(Context context) {
            this.context = context;
        }

        /**
         * Unlike McBaseActivity.start, this adds no FLAG_ACTIVITY_NEW_TASK, so the context is used
         * as given.
         */
        public void start() {
            context.startActivity(new Intent(context, GuidePageActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the flag is already in place when the base class's
        // onCreate runs.
        super.noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the button's only action; nothing is started here.
                finish();
            }
        });
    }

    /**
     * Runs on the main thread because the handler starts activities. Any state other than Success
     * is ignored and the guide stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.getState() == MdEvent.Status.Success) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", MainFromType.GUIDE);
            startActivity(intent);
            // Finishing the guide takes it off the back stack, so going back from MainActivity
            // does not return here.
            finish();
        }
    }
}
