package com.branoro.common.sdk.util.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.branoro.commonui.AppManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissionsUtils {
    private static final String TAG = "RxPermissionsUtils";
    private static final int REQUEST_CODE = 0x52;

    /**
     * Emits once: true when every permission is granted. Permissions already granted give true
     * at once; the missing ones are requested from the user and the answer decides. On an
     * activity that cannot host the request fragment, the request is made and false emitted.
     * Given another context (the web side asks with the application's), the screen in front asks.
     */
    public static Observable<Boolean> request(final Context context, final String... permissions) {
        Observable<Boolean> observable = Observable.defer(() -> {
            final Activity activity = context instanceof Activity ? (Activity) context : AppManager.getCurrentActivity();
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            String[] asked = missing.toArray(new String[0]);
            if (activity == null) {
                return Observable.just(false);
            }
            if (!(activity instanceof FragmentActivity)) {
                ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
                return Observable.just(false);
            }
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            }
            return fragment.request(asked);
        });
        // The check and the request run on the main thread: at once when called there.
        return Looper.myLooper() == Looper.getMainLooper() ? observable : observable.subscribeOn(AndroidSchedulers.mainThread());
    }

    /** A view-less fragment that asks for permissions and receives the user's answer. */
    public static class RequestFragment extends Fragment {
        private ReplaySubject<Boolean> pending;

        Observable<Boolean> request(String[] permissions) {
            ReplaySubject<Boolean> answer = ReplaySubject.create();
            pending = answer;
            requestPermissions(permissions, REQUEST_CODE);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (pending != null) {
                pending.onNext(granted);
                pending.onComplete();
                pending = null;
            }
        }
    }
}
