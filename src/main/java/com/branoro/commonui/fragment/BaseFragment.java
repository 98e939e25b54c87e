package com.branoro.commonui.fragment;

import com.branoro.fragment.McBaseFragment;

/**
 * The base fragment of the modules (schedule): the app's McBaseFragment under the name the
 * modules import (mContext, showLoading/hideLoading, bindUntilEvent, EventBus registration).
 */
public class BaseFragment extends McBaseFragment {
}
