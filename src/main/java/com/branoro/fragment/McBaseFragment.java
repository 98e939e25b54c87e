package com.branoro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.branoro.commonui.util.DialogUtil;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's fragments: keeps the host as mContext / mActivity, registers the fragment on
 * EventBus while its view exists (subclasses only declare @Subscribe handlers, which may touch the
 * view; sticky events arrive once it is there), and shows a loading
 * dialog on request; work handed to addDisposable is disposed with it. Lifecycle binding (bindUntilEvent) comes from RxFragment.
 */
public class McBaseFragment extends RxFragment {
    protected Context mContext;
    protected FragmentActivity mActivity;
    private Dialog loadingDialog;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // the fragment declares no @Subscribe handler: nothing to register
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        hideLoading();
        super.onDestroy();
    }

    /** Keeps the work until the fragment is destroyed (then disposed). */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showLoading() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.showDialog(mActivity);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
