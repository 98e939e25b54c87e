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
import android.widget.TextView;

import com.branoro.activity.MainActivity;
import com.branoro.event.CheckUpgradeEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.event.WelcomeWeexCardEvent;
import com.drarezo.module.ModuleDownloadTask;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.model.VersionInfo;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.api.HomePage;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home shell hosted by MainActivity: five tabs (messages, contacts, apps, found, me) chosen
 * from a bottom radio group. Each tab fragment is created the first time its tab is picked, then
 * hidden and shown; the visible one gets setUserVisibleHint(true), which is where the tabs load.
 * It also passes the end of the IM login (kicked, login refused) to MainActivity's dialogs, and
 * keeps the badges over the tab buttons: unread messages, pending app tasks, new found items, the
 * "new version" dot on the me tab, and badges set by web modules.
 */
public class HomeFragment extends McBaseFragment implements HomePage {
    private static final int[] TAB_IDS = {R.id.message_rbtn, R.id.contact_rbtn, R.id.app_rbtn, R.id.found_rbtn, R.id.me_rbtn};
    private static final int[] BADGE_IDS = {R.id.message_unread, R.id.contact_unread, R.id.app_unread, R.id.found_unread, R.id.me_unread};
    private static final String TAG_PREFIX = "home_tab_";
    private static final int MESSAGE_TAB = 0;
    private static final int APP_TAB = 2;
    private static final int FOUND_TAB = 3;
    private static final int ME_TAB = 4;

    private RadioGroup tabGroup;
    private View tabBar;
    private final TextView[] badges = new TextView[BADGE_IDS.length];
    private Fragment curFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tabGroup = view.findViewById(R.id.home_tab_group);
        tabBar = view.findViewById(R.id.home_tab_bar);
        for (int i = 0; i < BADGE_IDS.length; i++) {
            badges[i] = view.findViewById(BADGE_IDS[i]);
        }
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

    /** The total of unread messages: the message tab's badge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHomeUnreadEvent event) {
        setBadge(MESSAGE_TAB, count(event.getCount()));
    }

    /** The sum of the apps' pending tasks (AppFragment): the app tab's badge. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void onEvent(RefreshAppBadgeEvent event) {
        setBadge(APP_TAB, count(event.getCount()));
    }

    /** The number of new found items: the found tab's badge. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    public void onEvent(FoundCountEvent event) {
        setBadge(FOUND_TAB, count(event.getCount()));
    }

    /** The found items changed: the badge follows the last count posted, none if there is none. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshFoundCountEvent event) {
        FoundCountEvent last = EventBus.getDefault().getStickyEvent(FoundCountEvent.class);
        setBadge(FOUND_TAB, last == null ? null : count(last.getCount()));
    }

    /** The welcome card, a Weex module page (the build's welcome_weexcard_identifier): fetched, then rendered. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WelcomeWeexCardEvent event) {
        ModuleDownloadTask.Companion.startWelcomeWeexCard(getActivity());
    }

    /** The update check is over: a newer version (kept by PluginBean) puts a dot on the me tab. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 0, sticky = true)
    public void onEvent(CheckUpgradeEvent event) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        VersionInfo info = PluginBean.getInstance(activity).getNewVersionInfo();
        final boolean newVersion = info != null && info.hasNewVersion();
        activity.runOnUiThread(() -> setBadge(ME_TAB, newVersion ? "" : null));
    }

    /** A web module hides or shows the tab bar. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomBarEvent event) {
        if (tabBar != null) {
            tabBar.setVisibility(event.isShow() ? View.VISIBLE : View.GONE);
        }
    }

    /** A web module sets a tab's badge text (empty removes it). */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final UpdateTabUnreadEvent event) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String content = event.getContent();
            activity.runOnUiThread(() -> setBadge(event.getPosition(), content == null || content.isEmpty() ? null : content));
        }
    }

    /** A count as badge text: none for 0, "99+" above 99. */
    private static String count(int count) {
        return count <= 0 ? null : count > 99 ? "99+" : String.valueOf(count);
    }

    /** Shows text over a tab button: null hides the badge, "" shows a plain dot. */
    private void setBadge(int index, String text) {
        if (index < 0 || index >= badges.length || badges[index] == null || !isAdded()) {
            return;
        }
        TextView badge = badges[index];
        badge.setText(text == null ? "" : text);
        ViewGroup.LayoutParams params = badge.getLayoutParams();
        int size = (int) (badge.getResources().getDisplayMetrics().density * (text == null || text.isEmpty() ? 8 : 16));
        params.height = size;
        badge.setMinWidth(size);
        badge.setMinimumWidth(size);
        badge.setLayoutParams(params);
        badge.setVisibility(text == null ? View.GONE : View.VISIBLE);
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
