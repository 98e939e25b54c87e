/*
 * Produces a user's avatar bitmap for Glide from a UserHeadInfo. It picks the info by uid in this
 * order: a static in-memory map, then the UserHeadDao database, then the info passed in. With a
 * head URL, it downloads and decodes the image through one OkHttpClient that all instances share.
 * Without one, it returns the default_head bitmap and also asks the REST client for the user's
 * details, saving them and posting NotifyContactRefreshEvent. The cancelled flag is checked
 * between steps so that a cancelled load stops early.
 */
package com.branoro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;

import com.branoro.bean.ContactBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.UserHeadDao;
import com.branoro.events.NotifyContactRefreshEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.model.UserHeadInfo;
import com.branoro.wrap.R;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observer;

/**
 * UserHeadImage Fetcher 请求用户的头像数据 一次性方式
 */

public class UserHeadDataFetcher implements DataFetcher<Bitmap> {

    /**
     * Volatile so that a cancel() from another thread is seen by a loadData that is already
     * running.
     */
    private volatile boolean cancelled = false;
    /**
     * Holds the exception caught in loadData(priority), and the callback form reports it instead
     * of the generic IOException. It is never reset between loads.
     */
    private Exception loadException;
    private UserHeadInfo userHeadInfo;
    private Map<String, String> headers;
    private OkHttpClient httpClient;
    private Context context;

    public UserHeadDataFetcher(Context context, @NonNull UserHeadInfo userHeadInfo, Map<String, String> headers) {
        this.context = context;
        this.headers = headers;
        this.userHeadInfo = userHeadInfo;
        // All fetchers share one client with a 1 GB OkHttp cache in ImageCacheDisk.
        this.httpClient = createHttpClient();
    }

    /** Glide 4's form: the bitmap of loadData(priority), or the failure when there is none. */
    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
        Bitmap bitmap = loadData(priority);
        if (bitmap != null) {
            callback.onDataReady(bitmap);
        } else {
            // A null bitmap comes from cancellation, an empty uid, bytes BitmapFactory cannot
            // decode, or a caught exception. Only the last sets loadException, so the others get
            // the generic IOException naming the uid.
            callback.onLoadFailed(loadException != null ? loadException : new IOException("no head picture of " + userHeadInfo.getUid()));
        }
    }

    /**
     * Blocking: runs the database query and the HTTP call on the calling thread, and returns null
     * instead of throwing. The image is decoded at full size.
     */
    public Bitmap loadData(Priority priority) {
        Response response = null;
        InputStream is = null;
        ResponseBody responseBody = null;
        Bitmap bitmap = null;
        try {

            if (!cancelled && !TextUtils.isEmpty(userHeadInfo.getUid())) {
                final UserHeadDao userHeadDao = new UserHeadDao();
                //在内存中检索
                UserHeadInfo dbUserHeadInfo = userHeadCache.get(userHeadInfo.getUid());
                if (cancelled) {
                    return null;
                }
                if (dbUserHeadInfo == null) {
                    //内存中没有查询数据库
                    dbUserHeadInfo = userHeadDao.query(userHeadInfo.getUid());
                }

                if (dbUserHeadInfo == null) {
                    //数据库中没有查询，将传入的参数作为最终的值
                    dbUserHeadInfo = userHeadInfo;
                }

                if (cancelled) {
                    return null;
                }

                //如果不存在头像url 则需要重新发送请求来获得
                if (TextUtils.isEmpty(dbUserHeadInfo.getHeadUrl())) {
                    final UserHeadInfo queriedUserHeadInfo = dbUserHeadInfo;
                    // Subscribed without waiting for a result. onNext never changes
                    // queriedUserHeadInfo, so this load still goes on with the empty URL and
                    // returns the default head; only later loads can see what onNext stores.
                    ContactBean.getInstance(context).getRxRestClient().getPersonalExtInfo(MIMClient.getAppKey(), dbUserHeadInfo.getUid()).subscribe(new Observer<UserHeadInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e != null) {
                                MLog.e(e);
                            }
                        }

                        @Override
                        public void onNext(UserHeadInfo getedUserHeadInfo) {
                             // A missing name, or the literal text "null", is not stored; only the
                             // refresh event for this uid is posted.
                             if (TextUtils.isEmpty(getedUserHeadInfo.getUserName()) || "null".equals(getedUserHeadInfo.getUserName())) {
                                 EventBus.getDefault().post(new NotifyContactRefreshEvent(context, queriedUserHeadInfo.getUid()));
                             } else {
                                 // A usable name replaces the stored and cached info for its uid.
                                 // An event is posted only when the name differs from the one this
                                 // load started with.
                                 userHeadDao.insert(getedUserHeadInfo);
                                 userHeadCache.put(getedUserHeadInfo.getUid(), getedUserHeadInfo);
                                 //广播通知
                                 if (!getedUserHeadInfo.getUserName().equals(queriedUserHeadInfo.getUserName())) {
                                     EventBus.getDefault().post(new NotifyContactRefreshEvent(context, queriedUserHeadInfo.getUid()));
                                 }
                             }
                        }
                    });
                }

                // Caches whatever info was chosen, including the passed-in fallback, so the next
                // load for this uid skips the database; this may replace an entry that onNext
                // stored.
                userHeadCache.put(dbUserHeadInfo.getUid(), dbUserHeadInfo);

                if (cancelled) {
                    return null;
                }

                if(TextUtils.isEmpty(dbUserHeadInfo.getHeadUrl())) {
                    // An empty URL yields the bundled default_head bitmap rather than a failure.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.default_head);
                    bitmap = bitmapDrawable.getBitmap();
                } else {
                    // Extra headers come only from the constructor map, which UserHeadUrlLoader
                    // passes as null.
                    Request.Builder builder = new Request.Builder().url(URL.resolve(dbUserHeadInfo.getHeadUrl()));
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    Request request = builder.build();

                    response = httpClient.newCall(request).execute();
                    if (null != response) {
                        // A non-2xx status becomes an IOException that the catch below stores in
                        // loadException; for example, a 404 gives "Request failed with code: 404".
                        if (!response.isSuccessful()) {
                            throw new IOException("Request failed with code: " + response.code());
                        }
                        responseBody = response.body();
                        // contentLength is -1 when the server sends none, and
                        // ContentLengthInputStream then passes the bytes through. Otherwise it
                        // raises an IOException if the body ends short.
                        long contentLength = responseBody.contentLength();
                        is = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                }
                MLog.d("userHeadInfo.getHeadUrl() : " + dbUserHeadInfo.getHeadUrl() + " bitmap == null : " + (bitmap == null));
                return bitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception, including the non-2xx IOException above, is kept for the callback
            // form instead of being thrown.
            loadException = e;
            e.printStackTrace();
        } finally {
            // Closes from innermost to outermost; a failure here is only printed and does not
            // change the returned bitmap.
            try {
                if (is != null) {
                    is.close();
                }
                if (responseBody != null) {
                    responseBody.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private InputStream bufferStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n = 0;
        while (-1 != (n = is.read(buf))) {
            baos.write(buf, 0, n);
        }
        baos.flush();
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @Override
    public void cleanup() {
        //no cleanup needed for stream
    }

    /**
     * Returns the same cache key that UserHeadUrlLoader uses for its ObjectKey.
     */
    public String getId() {
        return userHeadInfo.getCacheKey();
    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    /** LOCAL: Glide keeps no source copy of a bitmap (this fetcher's HTTP client has its own cache). */
    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {
        // Only sets the flag. An HTTP call already executing is not aborted, and the cancel takes
        // effect at the next check in loadData.
        cancelled = true;
    }


    /**
     * Lazily builds the process-wide client under the class lock, so concurrent constructors
     * create just one. The cache folder is worked out on every call but only used on the first;
     * with external storage present, it is getExternalCacheDir()/ImageCacheDisk.
     */
    private OkHttpClient createHttpClient() {
        File file;
        if (FileUtil.isExistSDCard()) {
            file = new File(CommonApplication.getAppContext().getExternalCacheDir(), "ImageCacheDisk");
        } else {
            file = new File(CommonApplication.getAppContext().getCacheDir(), "ImageCacheDisk");
        }
        synchronized (UserHeadDataFetcher.class) {
            if (sharedHttpClient == null) {
                sharedHttpClient = new OkHttpClient.Builder().cache(new Cache(file, 1024 * 1024 * 1024)).build();
            }
        }
        OkHttpClient okHttpClient = sharedHttpClient;

        httpClient = okHttpClient;
        return httpClient;
    }


    //用户的头像缓存
    private static final Map<String, UserHeadInfo> userHeadCache = new ConcurrentHashMap<>();

    /**
     * Guarded by the UserHeadDataFetcher.class lock in createHttpClient; it stays null until the
     * first fetcher is constructed.
     */
    private static OkHttpClient sharedHttpClient;
}
