package com.branoro.map.sdk.plugin;

import java.util.HashMap;

/**
 * What a web module's host (ModuleWebActivity) does for the Cordova plugins: close the module,
 * show or hide its title bar, menu and floating button, go back, log out, report an analytics
 * event and hand an H5 login result to the page that waits for it.
 */
public interface MideaCommonListener {
    void exit();

    void showMenu();

    void showTitle();

    void hideTitle();

    /** true: the module was opened from another module's page (back returns there). */
    void setFrom(boolean fromWeb);

    void goBack();

    void logout(boolean isDelPwd);

    void showFloat();

    void hideFloat();

    void umengEvent(HashMap<String, String> map, int duration);

    void h5LoginCallBack(String result);
}
