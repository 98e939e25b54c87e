/*
 * Runs a Retrofit call synchronously and turns its failures into feedback for the user. A missing
 * body or a failed result shows a toast on the main thread. Two specific result codes instead
 * trigger a blocking auto login and one repeat of the call. After a successful auto login, the new
 * user, roles, access token and time are stored in MapSDK and in the local user table before the
 * cloned call is checked again with retry off. If the auto login fails, a RequestLoginEvent is
 * posted.
 */
package com.branoro.map.sdk.rest.error;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.RequestLoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.util.PropertiesUtil;
import com.branoro.map.sdk.util.http.HttpMessage;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class MapRestErrorHandler {
    private Context mContext;
    private Handler handler;

    private MapRestErrorHandler(Context context) {
        mContext = context;
        // Bound to the main looper so that toasts can be posted from the worker thread that runs
        // execute.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds a new instance on each call, so no state is shared between callers.
     */
    public static MapRestErrorHandler getInstance(Context context) {
        return new MapRestErrorHandler(context);
    }

    /**
     * Blocks the calling thread on execute, so it must not run on the main thread. An IOException
     * from the network is passed up unchanged.
     */
    public <T extends Result> T checkResult(Call<T> call, boolean retry) throws IOException {
        Response<T> response = call.execute();
        T result = response.body();
        // A null body, for example from a non-2xx response with code 500, shows "HTTP 500 ERROR"
        // and returns null.
        if (result == null) {
            showToast(String.format(Locale.getDefault(), "HTTP %d ERROR", response.code()));
            return result;
        }
        if (result.isSuccess()) {
            return result;
        }
        int code = result.getCode();
        // For these codes, try an auto login and repeat the call once
        if ((code == 60004 || code == 70008) && retry) {
            // With no secret key, this branch only logs and posts a login request, and the auto
            // login below is still attempted.
            if (TextUtils.isEmpty(MapSDK.getSecretKey())) {
                PropertiesUtil p = HttpMessage.getInstance(mContext).getHttpProperties();
                String msg = p.getString(String.valueOf(result.getCode()), "");
                MLog.e(msg + " AutoLogin secretKey can not be empty!");
                EventBus.getDefault().post(new RequestLoginEvent());
            }

            // The auto login with the last login's secret key; a failed request counts as a failed login.
            Result<PwdLogin> autoLoginResult;
            try {
                // blockingFirst waits for the first emission. Any RuntimeException, including the
                // one from a stream that completes empty, is treated as a failed login.
                autoLoginResult = ModuleBean.getInstance(mContext).getAutoLoginObservable().blockingFirst();
            } catch (RuntimeException e) {
                autoLoginResult = null;
            }
            if (autoLoginResult != null && autoLoginResult.isSuccess()) {
                try {
                    MapUserInfo userInfo = autoLoginResult.getData().getUserInfo();
                    MapSDK.setCurrentUser(userInfo);
                    MapSDK.setRolesTag(autoLoginResult.getData().getPrivileges().toString());
                    MapSDK.setAccessToken(autoLoginResult.getData().getAccessToken());
                    MapSDK.setLastUpdateTime(System.currentTimeMillis());
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    UserDao.getInstance(mContext).createOrUpdate(userInfo);
                    // A Retrofit call can be executed only once, so a clone is sent. Passing retry
                    // false stops a second auto login if the repeat fails again.
                    return checkResult(call.clone(), false);
                } catch (SQLException e) {
                    MLog.e(e);
                    // A database failure keeps the original failed result, and the call is not
                    // repeated.
                    return result;
                }
            } else {
                EventBus.getDefault().post(new RequestLoginEvent());
            }
            return result;
        }
        // A server message wins. Otherwise the code is looked up in the locale's message table,
        // and an unknown code yields an empty string that showToast skips.
        if (TextUtils.isEmpty(result.getMsg())) {
            PropertiesUtil p = HttpMessage.getInstance(mContext).getHttpProperties();
            String msg = p.getString(String.valueOf(result.getCode()), "");
            showToast(msg);
        } else {
            showToast(result.getMsg());
        }
        return result;
    }

    public <T extends Result> T checkResult(Call<T> call) throws IOException {
        return checkResult(call, true);
    }

    private void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
