package com.branoro.activity;

import com.yonghui.zsyh.R;
import android.widget.TextView;
import android.content.Intent;
import android.content.Context;
import android.app.Activity;
import android.os.Bundle;

import com.branoro.bean.PatternBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.events.ShowLoadingDialogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's own screens. On top of BaseActivity it is registered on EventBus from
 * onCreate to onDestroy (subclasses only declare @Subscribe methods), knows whether it is
 * resumed and disposes the subscriptions handed to addDisposable when destroyed.
 */
public class McBaseActivity extends BaseActivity {
    protected PatternBean patternBean;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        patternBean = new PatternBean(this);
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Whether the screen may be closed by swiping from the edge. */
    public boolean isSupportSwipeBack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /** True between onResume and onPause, when dialogs can be shown safely. */
    public boolean isResumedState() {
        return resumed;
    }

    /** The subscription is disposed when the screen is destroyed. */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        showLoading();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroy();
    }

    /** Shows the plain screen (layout activity_screen) with the title in the action bar and on the page. */
    protected void showPlainScreen(int titleRes) {
        setContentView(R.layout.activity_screen);
        getCustomActionBar().setTitle(titleRes);
        ((TextView) findViewById(R.id.screen_title)).setText(titleRes);
    }

    /** Starts the intent's screen from any context: from one that is no activity, in a new task. */
    protected static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
