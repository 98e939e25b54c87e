package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * The message tab: title bar with the "+" button (btn_add) and a loading spinner while the IM
 * connection is coming up, above the chat list (SessionMessageFragment, a child fragment).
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.session_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.session_container, new SessionMessageFragment()).commit();
        }
    }

    /** The spinner in the title bar, shown while the IM connection is coming up. */
    public View getSessionLoading() {
        return getView().findViewById(R.id.session_loading);
    }

    /** Group creation needs the contact chooser, which is not built yet: nothing to open. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageCreateGroupEvent event) {
    }

    /** The chat list (SessionFragment) reloads itself on this event: nothing to do here. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
    }

    // Body is supplied by the tips aspect
    @Override
    @AspectTips
    public void showTips(boolean rightNow) {

    }
}
