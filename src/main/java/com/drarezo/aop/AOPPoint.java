/*
 * Holds AspectJ execution pointcut strings and the empty static methods that the first five of
 * them match. Calling code invokes these methods at moments such as login success, logout or
 * showing a screen, and any aspect that advises these strings runs its code there.
 */
package com.drarezo.aop;

import android.app.Activity;

public class AOPPoint {
    /**
     * The strings on this line and on the next three constant lines match methods of this class by
     * name, so renaming one of those methods breaks the match until its string is changed too.
     */
    public static final String ON_SHOW_IN_CHAT = "execution(* com.drarezo.aop.AOPPoint.showInChat(..))";
    public static final String ON_SHOW_MAIN = "execution(* com.drarezo.aop.AOPPoint.showInMain(..))";


    public static final String ON_LOGIN_OUT = "execution(* com.drarezo.aop.AOPPoint.loginOut(..))";
    public static final String ON_LOGIN_SUCCESS = "execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))";

    public static final String GET_USER_INFO_SUCCESS = "execution(* com.drarezo.aop.AOPPoint.getUserInfoSuccess(..))";

    /**
     * These two match methods in other classes, so they depend on those class and method names
     * staying as written here.
     */
    public static final String ON_APP_CREATE = "execution(* com.branoro.ConnectApplication.onCreate(..))";
    public static final String ON_FOUND_VISIBLE = "execution(* com.branoro.fragment.FoundFragment.setUserVisibleHint(..))";


    // Empty join points; behaviour is supplied by the aspects that advise them
    public static void showInChat(Activity mContext) {
    }

    public static void showInMain(Activity mContext) {
    }

    public static void getUserInfoSuccess(AOPUserInfo userInfo) {
    }

    public static void loginOut() {
    }

    public static void loginSuccess() {
    }

}
