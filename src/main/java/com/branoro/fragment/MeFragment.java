/*
 * Builds the signed-in user's profile tab: name, head photo, signature, gender icon, unread mail
 * count, and entries that open the vcard, mail, settings, QR code, feedback, wallet and favorites
 * screens. Once the view exists and the tab becomes visible, refreshView fills the header from the
 * per-user SharedPreferences file. On the first visible pass, renderUserHead(false) also fetches
 * fresh data, and the path it takes depends on the login type. Fetched signature and photo are
 * written back to that preferences file, or for MAM logins into ConfigBean under a "sys_avatar"
 * key, so later cache-only renders can reuse them. EventBus events and the wallet callback update
 * parts of the header or hide the loading indicator.
 */
package com.branoro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.aop.AfterView;
import com.drarezo.aop.AspectTips;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.FeedbackActivity;
import com.branoro.activity.MyFavoritesActivity;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshHeadInfoEvent;
import com.branoro.events.WalletEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.LoginType;
import com.branoro.utils.MailUtil;
import com.branoro.utils.OrgUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class MeFragment extends McBaseAccessFragment implements View.OnClickListener, IShowTipsAop {

    /**
     * Name of the per-user preferences file; %s is filled with MapSDK.getUid(), so uid "u1" gives
     * "u1_personal_pref".
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    /**
     * Keys inside that per-user file; the signature and photo are written after a successful ext
     * info fetch and read back in refreshView.
     */
    private final String PREF_SIGNATURE = "signature";
    private final String PREF_HEAD_PHOTO = "photo";
    private final String PREF_CN_NAME = "cn_name";

    @BindView(R.id.nav_head_img)
    ImageView navHeadImg;
    @BindView(R.id.nav_name)
    TextView navName;
    @BindView(R.id.nav_signature)
    TextView navSignature;
    @BindView(R.id.mc_email_count)
    TextView mcEmailCount;
    @BindView(R.id.nav_my_email)
    public View navMyEmail;

    @BindView(R.id.me_netdisk_layout)
    public View netDiskContainer;

    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.nav_sex)
    public ImageView navSex;

    @BindView(R.id.nav_qr_code)
    public View qrCode;

    @BindView(R.id.nav_feedback)
    public View navFeedBack;
    @BindView(R.id.fav_layout)
    public View favLayout;
    @BindView(R.id.wallet_layout)
    public View walletLayout;

    private String baseAppkey; //集团appKey
    /**
     * Set in onViewCreated, so renderUserHead's database lookup and ext info request only see a
     * real uid after the view has been created.
     */
    private String uid;//集团uid

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before any view exists, so baseAppkey is ready before renderUserHead
        // first uses it.
        baseAppkey = "YOUR_BASE_APP_KEY";//初始化集团appKey
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mc_me, container, false);
        // ButterKnife must bind before the view is returned, because onViewCreated and later
        // callbacks use the bound fields directly.
        ButterKnife.bind(this, v);

        // Every clickable entry shares this fragment as its listener, and onClick dispatches on
        // the view id.
        v.findViewById(R.id.fav_layout).setOnClickListener(this);
        v.findViewById(R.id.nav_my_email).setOnClickListener(this);
        v.findViewById(R.id.nav_head_img).setOnClickListener(this);
        v.findViewById(R.id.view_personal_info).setOnClickListener(this);
        v.findViewById(R.id.nav_setting).setOnClickListener(this);
        v.findViewById(R.id.nav_qr_code).setOnClickListener(this);
        v.findViewById(R.id.nav_feedback).setOnClickListener(this);
        v.findViewById(R.id.wallet_layout).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navSignature.setHint(R.string.edit_signature);
        uid = MapSDK.getUid();
        // Hidden until onResume lets MailUtil decide whether to show a count.
        mcEmailCount.setVisibility(View.GONE);
        // If the visibility hint arrived before the view existed, setUserVisibleHint skipped
        // rendering because getView() was null; replaying it here renders the visible tab now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the cast of getActivity(), which has no host when the fragment is not added.
        if (isAdded()) {
            MailUtil.showMailUnreadCount((RxAppCompatActivity) getActivity(), mcEmailCount);
        }
    }

    @Override
    public void refreshAccess() {
        // Each entry's visibility is recomputed from the singleton flags every time this runs, so
        // revoked access hides the entry again.
        if (UserAppAccessBean.getInstance().hasWalletAccess()) {
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }

        if (UserAppAccessBean.getInstance().hasEmailAccess()) {
            navMyEmail.setVisibility(View.VISIBLE);
        } else {
            navMyEmail.setVisibility(View.GONE);
        }

        if (DifferentBean.getInstance().showFeedback()) {
            navFeedBack.setVisibility(View.VISIBLE);
        } else {
            navFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getView() != null) {
            // An empty name marks the header as not yet filled, so refreshView reruns on each
            // visible pass until a name is set. If MapSDK has no user, the name stays empty and
            // the next pass tries again.
            if (TextUtils.isEmpty(navName.getText().toString())) {
                refreshView();
            }
            // One-shot flag: only the first visible pass hits the network; event-driven refreshes
            // call renderUserHead(true) instead.
            if (queryExtraInfo) {
                queryExtraInfo = false;
                renderUserHead(false);
            }
        }
    }

    private boolean queryExtraInfo = true;

    /**
     * With onlyUseCache true, the MAM branch reads only ConfigBean, and the other branch still
     * reads the local database but skips the ext info request.
     */
    private void renderUserHead(boolean onlyUseCache) {

        if (LoginBean.loginType == LoginType.MAM) {

            if (onlyUseCache) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                // Key is "sys_avatar" plus the uid, e.g. uid 42 gives "sys_avatar42". It falls
                // back to MapSDK.getUid() when there is no current user, and the default "" is
                // passed to Glide when nothing is cached.
                String url = ConfigBean.getInstance().get("sys_avatar" + (currentUser != null ? currentUser.getUid()
                        : MapSDK.getUid()), "");
                GlideUtil.loadHeadFromUrl(navHeadImg, url);
            } else {
                // The dummy item only triggers the chain so the avatar request is built and sent
                // on the io scheduler.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .concatMap(new Function<String, Observable<Result<AvatarInfo>>>() {
                            @Override
                            public Observable<Result<AvatarInfo>> apply(String file) throws Exception {
                                return MapSDK.provideMapRestClient(getActivity()).getUserAvatar();
                            }
                        })
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new McObserver<Result<AvatarInfo>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<AvatarInfo> avatarInfoResult) throws Exception {
                                if (avatarInfoResult.isSuccess()
                                        && avatarInfoResult.getData() != null
                                        && !TextUtils.isEmpty(avatarInfoResult.getData().getUrl())) {
                                    // Cached under the uid the server returns, and the cache-only
                                    // call then reads under the current user's uid, so the new
                                    // avatar appears only when the two match.
                                    ConfigBean.getInstance().config("sys_avatar" + avatarInfoResult.getData().getUid(), avatarInfoResult.getData().getUrl());
                                    renderUserHead(true);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void report(Context context, Throwable e) {

                            }
                        });
            }

        } else {
            // Falls back to an empty OrganizationUser because RxJava 2 rejects a null from
            // fromCallable; the empty user's fields are all skipped by the isEmpty checks below.
            Observable.fromCallable(new Callable<OrganizationUser>() {
                @Override
                public OrganizationUser call() throws Exception {
                    OrganizationUser user = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(uid, baseAppkey);
                    if (user != null) {
                        return user;
                    }
                    return new OrganizationUser();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<OrganizationUser>() {
                        @Override
                        public void accept(OrganizationUser user) throws Exception {
                            // The name is replaced only when the user has one and the
                            // access_show_en_name resource flag is true, and in that case the
                            // Chinese name is also stored.
                            if (!TextUtils.isEmpty(user.getName()) && getResources().getBoolean(R.bool.access_show_en_name)) {
                                String nickName = OrgUtils.getShowName(getContext(), user.getCn(), user.getEn());
                                navName.setText(nickName);
                                SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                pref.edit().putString(PREF_CN_NAME, user.getCn()).apply();
                            }

                            if (!TextUtils.isEmpty(user.getPhoto())) {
                                GlideUtil.loadHeadFromUrl(navHeadImg, user.getPhoto());
                            }
                            if (!TextUtils.isEmpty(user.getSignature())) {
                                navSignature.setText(user.getSignature());
                            }
                        }
                    }).observeOn(Schedulers.io())
                    .map(new Function<OrganizationUser, Result<EmpExtInfo>>() {
                        @Override
                        public Result<EmpExtInfo> apply(OrganizationUser organizationUser) throws Exception {

                            // Cache-only renders return an empty result, which skips the request;
                            // onSuccess acts only when data is non-null.
                            if (onlyUseCache) {
                                return Result.empty();
                            }

                            // A blocking execute() is used here because this map step already runs
                            // on the io scheduler.
                            Response<Result<EmpExtInfo>> resultResponse = Organization.getInstance(mContext).getRestClient().getPersonalExtInfo(baseAppkey, uid).execute();
                            // Non-2xx responses become an HttpException so they reach the
                            // observer's error path instead of being parsed as a body.
                            if (!resultResponse.isSuccessful()) {
                                throw new HttpException(resultResponse);
                            }

                            return resultResponse.body();
                        }
                    })
                    .compose(this.<Result<EmpExtInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<Result<EmpExtInfo>>(getContext()) {
                        @Override
                        public void onSuccess(Result<EmpExtInfo> result) throws Exception {
                            if (result.getData() != null) {
                                navSignature.setText(result.getData().getSign());
                                GlideUtil.loadHeadFromUrl(navHeadImg, result.getData().getHeadPhoto());
                                //保存用户信息
                                SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                pref.edit().putString(PREF_SIGNATURE, result.getData().getSign())
                                        .putString(PREF_HEAD_PHOTO, result.getData().getHeadPhoto()).apply();
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {

                        }
                    });
        }

    }


    @AfterView
    private void refreshView() {

        // There is no subscribeOn, so the callable and consumer run synchronously on the caller's
        // thread, which is the main thread when this is called from setUserVisibleHint.
        Observable.fromCallable(new Callable<MapUserInfo>() {
            @Override
            public MapUserInfo call() throws Exception {
                MapUserInfo userInfo = MapSDK.getCurrentUser();
                // Without a current user, only the uid is set, so the name shown is null and the
                // empty-name check retries on the next visible pass.
                if (userInfo == null) {
                    userInfo = new MapUserInfo();
                    userInfo.setUid(MapSDK.getUid());
                }
                return userInfo;
            }
        }).subscribe(new Consumer<MapUserInfo>() {
            @Override
            public void accept(MapUserInfo mapUserInfo) throws Exception {
                SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                String url = pref.getString(PREF_HEAD_PHOTO, null);
                if (!TextUtils.isEmpty(url)) {
                    GlideUtil.loadHeadFromUrl(navHeadImg, url);
                }
                // Falls back to the edit-signature prompt when no signature has been saved for
                // this uid.
                navSignature.setText(pref.getString(PREF_SIGNATURE, getString(R.string.edit_signature)));
                navName.setText(mapUserInfo.getName());
                String sex = mapUserInfo.getSex();
                setGender(sex);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });

    }

    private void setGender(String sex) {
        // Exact string match against the two gender values; null or any other value hides the
        // icon, and nothing in this file makes it visible again.
        if (TextUtils.equals("男", sex)) {
            navSex.setImageResource(R.drawable.mc_vcard_sex_male);
        } else if (TextUtils.equals("女", sex)) {
            navSex.setImageResource(R.drawable.mc_vcard_sex_female);
        } else {
            navSex.setVisibility(View.GONE);
        }
    }

    private void openMailClient() {
        // Mail opens only when MapSDK has a current user; otherwise an error toast is shown.
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.openMail(getContext());
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    private void clickHeadImg() {
        Intent mIntent = new Intent(getActivity(), VCardActivity.class);
        // The vcard is opened with the application's last uid and the IM app key, not with this
        // fragment's uid and baseAppkey.
        mIntent.putExtra("uid", ConnectApplication.getInstance().getLastUid());
        mIntent.putExtra("appkey", MIMClient.getAppKey());
        startActivity(mIntent);
    }

    private void clickSetting() {
        startActivity(new Intent(mContext, SettingActivity.class));
    }

    private void clickQrCode() {
        String uid = ConnectApplication.getInstance().getLastUid();
        Intent intent = new Intent(mContext, MyQrCodeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    private void clickFeedback() {
        startActivity(new Intent(mContext, FeedbackActivity.class));
    }

    private void clickWallet() {
        // The loading indicator shown here is hidden by the open callback, and the WalletEvent
        // handler also hides it.
        showLoading();
        WalletNewBean.getInstance(mContext).openWallet(new WalletNewBean.OpenCallback() {
            @Override
            public void onResult() {
                hideLoading();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent event) {
        // Re-renders from cache only; in the non-MAM branch this still re-reads the local
        // database, but it makes no ext info request.
        renderUserHead(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.SignatureEvent event) {
        navSignature.setText(event.getSignature());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshHeadInfoEvent event) {
        if (!TextUtils.isEmpty(event.getUrl())) {
            GlideUtil.loadHeadFromUrl(navHeadImg, event.getUrl());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletEvent event) {
        hideLoading();
        // A non-empty error shows a toast; otherwise the wallet web page opens with the info
        // carried by the event.
        if (!TextUtils.isEmpty(event.error)) {
            ToastBean.getInstance().showToast(event.error);
        } else {
            WebHelper.intent(mActivity)
                    .h5WalletInfo(event.h5WalletInfo)
                    .from(From.WEB_WALLET)
                    .start();
        }
    }

    @Override
    public void onClick(View v) {
        // view_personal_info and nav_head_img fall through to the same vcard action; unknown ids
        // are ignored.
        switch (v.getId()) {
            case R.id.view_personal_info:
            case R.id.nav_head_img:
                clickHeadImg();
                break;

            case R.id.nav_my_email:
                openMailClient();
                break;

            case R.id.nav_setting:
                clickSetting();
                break;

            case R.id.nav_qr_code:
                clickQrCode();
                break;

            case R.id.nav_feedback:
                clickFeedback();
                break;
            case R.id.wallet_layout:
                clickWallet();
                break;
            case R.id.fav_layout:
                clickMyFavorites();
                break;
            default:
                break;
        }
    }

    private void clickMyFavorites() {
        MyFavoritesActivity.start(getContext());
    }

    // Body is supplied by the tips aspect
    @Override
    @AspectTips
    public void showTips(boolean rightNow) {

    }
}
