package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.branoro.activity.MainActivity;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.api.HomePage;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home shell hosted by MainActivity: five tabs (messages, contacts, apps, found, me) chosen
 * from a bottom radio group. Each tab fragment is created the first time its tab is picked, then
 * hidden and shown; the visible one gets setUserVisibleHint(true), which is where the tabs load.
 * It also passes the end of the IM login (kicked, login refused) to MainActivity's dialogs.
 */
public class HomeFragment extends McBaseFragment implements HomePage {
    private static final int[] TAB_IDS = {R.id.message_rbtn, R.id.contact_rbtn, R.id.app_rbtn, R.id.found_rbtn, R.id.me_rbtn};
    private static final String TAG_PREFIX = "home_tab_";

    private RadioGroup tabGroup;
    private Fragment curFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tabGroup = view.findViewById(R.id.home_tab_group);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs are switched only once the child fragments can create their views.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> selectTab(checkedId));
        if (tabGroup.getCheckedRadioButtonId() == View.NO_ID) {
            tabGroup.check(R.id.message_rbtn);
        } else {
            selectTab(tabGroup.getCheckedRadioButtonId());
        }
    }

    private void selectTab(int tabId) {
        int index = indexOf(tabId);
        if (index < 0 || !isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment target = fm.findFragmentByTag(TAG_PREFIX + index);
        if (target != null && target == curFragment) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != target && fragment.isAdded() && !fragment.isHidden()) {
                ft.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        if (target == null) {
            target = createTab(index);
            ft.add(R.id.home_container, target, TAG_PREFIX + index);
        } else {
            ft.show(target);
        }
        ft.commitNowAllowingStateLoss();
        curFragment = target;
        target.setUserVisibleHint(true);
        if (target instanceof IShowTipsAop && getActivity() instanceof MainActivity) {
            ((IShowTipsAop) target).showTips(false);
        }
    }

    private static int indexOf(int tabId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabId) {
                return i;
            }
        }
        return -1;
    }

    private static Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new MessageFragment();
            case 1:
                return new ContactGroupFragment();
            case 2:
                return new AppFragment();
            case 3:
                return new FoundFragment();
            default:
                return new MeFragment();
        }
    }

    /**
     * The IM login ended while the home screen is up: a kick or a refused (re)login is shown by
     * MainActivity, which logs out and offers to log in again. Sticky, so an outcome posted while
     * the home screen was being built is still shown; the dialogs are built on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = true)
    public void onEvent(final AuthEvent event) {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof MainActivity)
                || (event.getAuthType() != AuthType.KICKED && event.getAuthType() != AuthType.LOGIN_FAILED)) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            if (event.getAuthType() == AuthType.KICKED) {
                ((MainActivity) activity).showKickedDialog(event);
            } else {
                ((MainActivity) activity).showLoginFailedDialog(event);
            }
        });
    }

    @Override
    public Fragment getCurFragment() {
        return curFragment;
    }

    /**
     * Back on another tab returns to the message tab; on the message tab it is left to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (tabGroup != null && tabGroup.getCheckedRadioButtonId() != R.id.message_rbtn) {
            tabGroup.check(R.id.message_rbtn);
            return true;
        }
        return false;
    }
}
