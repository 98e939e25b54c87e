package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.event.MessageCreateGroupEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.widget.sessionshortcut.SessionShortCutView;
import com.drarezo.aop.AspectTips;
import com.drarezo.aop.IShowTipsAop;
import com.yonghui.zsyh.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The message tab: title bar with the "+" button (btn_add) and the chat list area, empty until
 * the session list joins it.
 */
public class MessageFragment extends McBaseFragment implements IShowTipsAop {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ((TextView) view.findViewById(R.id.mc_common_title)).setText(R.string.home_tab_message);
        // "+": the shortcut menu (group chat, scan, my computer ...) drops down below the button
        view.findViewById(R.id.btn_add).setOnClickListener(v -> SessionShortCutView.showPopupWindow(this, v, null));
        return view;
    }

    /** Group creation needs the contact chooser, which is not built yet: nothing to open. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageCreateGroupEvent event) {
    }

    /** The session list is not part of this tab yet (it comes with the IM client): nothing to reload. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
    }

    // Body is supplied by the tips aspect
    @Override
    @AspectTips
    public void showTips(boolean rightNow) {

    }
}
