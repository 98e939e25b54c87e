package com.branoro.bean;

import android.support.v4.app.FragmentActivity;

import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;

/**
 * The app's view of the organization module.
 */
public class OrganizationBean {
    private static final OrganizationBean instance = new OrganizationBean();

    private OrganizationBean() {
    }

    public static OrganizationBean getInstance() {
        return instance;
    }

    /** Shows the organization sync progress dialog over activity. */
    public void showProgressDialog(FragmentActivity activity, boolean cancelable) {
        Organization.getInstance(activity).showProgressDialog(activity, cancelable);
    }

    /** The contact-access setting the organization data was built with. */
    public String getConfigContactAccess() {
        return Organization.getInstance(CommonApplication.getAppContext()).getConfigContactAccess();
    }
}
