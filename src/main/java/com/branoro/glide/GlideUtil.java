package com.branoro.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.model.UserHeadInfo;

/**
 * Head picture loading. Loads go through the application's request manager, so pause() and
 * resume() (used while a list flings) act on them.
 */
public class GlideUtil {

    private static RequestManager requests(Context context) {
        return Glide.with(context.getApplicationContext());
    }

    /** Loads a round head picture from url into imageView; an empty url leaves the view as it is. */
    public static void loadHeadFromUrl(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        requests(imageView.getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    public static void pause() {
        requests(CommonApplication.getAppContext()).pauseRequests();
    }

    public static void resume() {
        requests(CommonApplication.getAppContext()).resumeRequests();
    }

    /**
     * Loads the round head picture of the person uid into imageView through the avatar loader (UserHeadUrlLoader):
     * from what is stored of the person, else the default head while the contacts server is asked.
     */
    public static void createContactHead(ImageView imageView, String uid) {
        UserHeadInfo info = new UserHeadDao().query(uid);
        requests(imageView.getContext()).asBitmap().load(info != null ? info : new UserHeadInfo(uid))
                .apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
