/*
 * Shows the signed-in user's profile header (avatar, name, signature, sex icon) above a
 * RecyclerView of option rows, and routes taps to the QR code, business card or avatar viewer
 * screens. The header is filled in two passes: refreshView paints synchronously from MapSDK and
 * from a per-user SharedPreferences file, and renderUserHead then loads fresher data from a local
 * database or the network and writes it back into those preferences. Which source renderUserHead
 * uses depends on LoginBean.loginType. The visibility hint, the first view creation and bus events
 * all lead into these two methods, and the network pass runs at most once per fragment instance.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.aop.IShowTipsAop;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.activity.MyQrCodeActivity;
import com.branoro.activity.PicViewerActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.MeFragmentAdapter;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.WalletEvent;
import com.branoro.fragment.mefragment.MeFragmentDefaultOptions;
import com.branoro.fragment.mefragment.MeFragmentItem;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.result.OrgObserver;
import com.branoro.type.LoginType;
import com.branoro.utils.OrgUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.annotation.Pointcut;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 我的Fragment
 *
 */

public class MeFragment2 extends McBaseAccessFragment implements View.OnClickListener, IShowTipsAop {
    /**
     * Name pattern for the per-user preferences file; for a uid of "u1" String.format gives
     * "u1_personal_pref", so each account keeps its own cached signature, photo and Chinese name.
     */
    private final String PREF_NAME_FORMAT = "%s_personal_pref";
    private final String PREF_SIGNATURE = "signature";
    private final String PREF_HEAD_PHOTO = "photo";
    private final String PREF_CN_NAME = "cn_name";

    /**
     * Holds the list last pushed to the adapter by refreshAccess.
     */
    private List<MeFragmentItem> optionItems;

    @BindView(R.id.nav_head_img)
    public ImageView navHeadImg;
    @BindView(R.id.nav_name)
    public TextView navName;
    @BindView(R.id.nav_signature)
    public TextView navSignature;
    @BindView(R.id.nav_sex)
    public ImageView navSex;
    @BindView(R.id.nav_qr_code)
    public View qrCode;
    @BindView(R.id.me_fragment_list)
    RecyclerView meFragmentList;

    private MeFragmentAdapter adapter;

    private String uid;
    public boolean isRefresh = false;//是否刷新
    /**
     * One-shot guard: setUserVisibleHint clears it before the first full renderUserHead(false), so
     * later visibility changes do not trigger the remote fetch again.
     */
    private boolean queryExtraInfo = true;


    public MeFragment2() {

    }

    /**
     * Each call fetches the list from MeFragmentDefaultOptions rather than returning optionItems.
     */
    public List<MeFragmentItem> getOptionItems() {
        return MeFragmentDefaultOptions.get();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // ButterKnife binding must run before the click listeners below, and before onViewCreated,
        // which uses meFragmentList.
        View root = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, root);
        root.findViewById(R.id.nav_head_img).setOnClickListener(this);
        root.findViewById(R.id.view_personal_info).setOnClickListener(this);
        root.findViewById(R.id.nav_qr_code).setOnClickListener(this);
        return root;
    }

    private int getLayoutId() {
        return R.layout.fragment_mc_me_2;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured once here and used later by the database lookup, the extended-info request and
        // the big-image intent.
        uid = MapSDK.getUid();
        // Starts with no data; rows only appear once refreshAccess calls initView.
        adapter = new MeFragmentAdapter(null, this);
        meFragmentList.setLayoutManager(new LinearLayoutManager(getContext()));
        meFragmentList.setAdapter(adapter);
        // A visibility hint delivered before the views existed was skipped because navName was
        // null, so it is replayed here now that binding is done.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * 初始化view
     */
    public void initView(List<MeFragmentItem> meFragmentOptionGroups) {
        adapter.setNewData(meFragmentOptionGroups);
    }

    @Override
    public void refreshAccess() {
        optionItems = getOptionItems();
        initView(optionItems);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The navName check skips calls made before ButterKnife has bound the views.
        if (isVisibleToUser && navName != null) {
            // Paints the header from local data only while the name is still blank, so returning
            // to the tab does not redraw it each time.
            if (TextUtils.isEmpty(navName.getText().toString())) {
                refreshView();
            }
            if (queryExtraInfo) {
                queryExtraInfo = false;
                renderUserHead(false);
            }
        }
    }


    private void loadHead(ImageView imageView, String url) {
        GlideUtil.loadHeadFromUrl(imageView, url);
    }

    /**
     * With onlyUseCache true, no request is made: the MAM branch reads the avatar URL from
     * ConfigBean, and the other branch stops after the database pass by emitting Result.empty().
     * With false, the MAM branch fetches the avatar URL, caches it and then calls itself with true
     * to draw it. The other branch reads the local user row, then calls the extended-info endpoint
     * and saves its results to preferences.
     */
    @SuppressWarnings("unchecked")
    private void renderUserHead(final boolean onlyUseCache) {
        if (LoginBean.loginType == LoginType.MAM) {
            if (onlyUseCache) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                // Cache key is "sys_avatar" plus the uid, taken from the current user when MapSDK
                // has one and from MapSDK.getUid() otherwise; a missing entry yields "".
                String url = ConfigBean.getInstance().get("sys_avatar" + (currentUser != null ? currentUser.getUid()
                        : MapSDK.getUid()), "");
                loadHead(navHeadImg, url);
            } else {
                // The request is built inside concatMap on the io scheduler so the network call
                // happens off the main thread. doOnTerminate hides the loading indicator on both
                // success and error.
                Observable.just("").subscribeOn(Schedulers.io())
                        .concatMap(new Function<String, Observable<Result<AvatarInfo>>>() {
                            @Override
                            public Observable<Result<AvatarInfo>> apply(String s) throws Exception {
                                return MapSDK.provideMapRestClient(getActivity()).getUserAvatar();
                            }
                        })
                        .compose(this.<Result<AvatarInfo>>bindToLifecycle())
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
                            public void onSuccess(Result<AvatarInfo> avatarInfoResultData) throws Exception {
                                // Only a successful result with a non-empty URL is cached;
                                // otherwise the current avatar is left unchanged.
                                if (avatarInfoResultData.isSuccess() && avatarInfoResultData.getData() != null &&
                                        !TextUtils.isEmpty(avatarInfoResultData.getData().getUrl())) {
                                    // Stores the URL under the uid returned by the server, then
                                    // re-enters the cache-only path to load it into navHeadImg.
                                    ConfigBean.getInstance().config("sys_avatar" +
                                            avatarInfoResultData.getData().getUid(), avatarInfoResultData.getData()
                                            .getUrl());
                                    renderUserHead(true);
                                }

                            }

                            @Override
                            public void onFailed(Throwable e) {
                                // Failures are only printed, and report is overridden with an
                                // empty body, so no error is shown to the user.
                                e.printStackTrace();

                            }

                            @Override
                            public void report(Context context, Throwable throwable) {

                            }
                        });
            }
        } else {
            // fromCallable runs the database lookup on the io thread. The placeholder
            // OrganizationUser keeps the chain emitting when no row exists, and its empty fields
            // make every UI step below skip.
            Observable.fromCallable(new Callable<OrganizationUser>() {
                @Override
                public OrganizationUser call() throws Exception {
                    OrganizationUser user = OrgDaoFactory.getUserDao(getContext()).searchUserByUid(uid, "YOUR_APP_KEY");
                    if (user != null) {
                        return user;
                    }
                    return new OrganizationUser();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<OrganizationUser>() {
                        @Override
                        public void accept(OrganizationUser user) throws Exception {
                            // The name is replaced only when the row has a name and the
                            // access_show_en_name resource is true; the Chinese name is then
                            // cached under PREF_CN_NAME.
                            if (!TextUtils.isEmpty(user.getName()) && getResources().getBoolean(R.bool
                                    .access_show_en_name)) {
                                String nickName = OrgUtils.getShowName(getContext(), user.getCn(), user.getEn());
                                navName.setText(nickName);
                                //本地缓存中文名
                                SharedPreferences pref = getContext().getSharedPreferences(String.format
                                        (PREF_NAME_FORMAT, MapSDK.getUid()), Context.MODE_PRIVATE);
                                pref.edit().putString(PREF_CN_NAME, user.getCn()).apply();
                            }

                            if (!TextUtils.isEmpty(user.getPhoto())) {
                                loadHead(navHeadImg, user.getPhoto());
                            }
                            if (!TextUtils.isEmpty(user.getSignature())) {
                                navSignature.setText(user.getSignature());
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Function<OrganizationUser, Result<EmpExtInfo>>() {
                        @Override
                        public Result<EmpExtInfo> apply(OrganizationUser organizationUser) throws Exception {
                            // Switched back to io so the blocking execute() below runs off the
                            // main thread.
                            if (onlyUseCache) {
                                return Result.empty();
                            }
                            // Synchronous Retrofit call: a 2xx body is passed on, and any other
                            // status becomes an HttpException that reaches the empty onFailed.
                            Response<Result<EmpExtInfo>> empExtInfoResultResponse = Organization
                                    .getInstance(mContext).getRestClient().getPersonalExtInfo("YOUR_APP_KEY",
                                            uid).execute();
                            if (empExtInfoResultResponse.isSuccessful()) {
                                return empExtInfoResultResponse.body();

                            } else {
                                throw new HttpException(empExtInfoResultResponse);
                            }
                        }
                    })
                    .compose(this.<Result<EmpExtInfo>>bindUntilEvent
                            (FragmentEvent.DESTROY_VIEW))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OrgObserver<Result<EmpExtInfo>>(getContext()) {
                        // Runs only until DESTROY_VIEW because of bindUntilEvent, so views are not
                        // touched after they are torn down.
                        @Override
                        public void onSuccess(Result<EmpExtInfo> empExtInfoResultResponse) throws Exception {
                            if (empExtInfoResultResponse.getData() != null) {
                                if (!TextUtils.isEmpty(empExtInfoResultResponse.getData().getSign())) {
                                    navSignature.setText(empExtInfoResultResponse.getData().getSign());
                                }
                                // The photo is loaded even when empty, unlike the signature. Both
                                // values are then saved so the next refreshView can draw them
                                // without a request.
                                loadHead(navHeadImg, empExtInfoResultResponse.getData().getHeadPhoto());
                                SharedPreferences pref = getContext().getSharedPreferences(String.format
                                                (PREF_NAME_FORMAT, MapSDK.getUid()),
                                        Context.MODE_PRIVATE);
                                pref.edit().putString(PREF_SIGNATURE, empExtInfoResultResponse.getData().getSign
                                        ()).putString(PREF_HEAD_PHOTO, empExtInfoResultResponse.getData()
                                        .getHeadPhoto()).apply();
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {

                        }
                    });
        }
    }


    public void refreshView() {
        // No scheduler is applied, so the callable and both consumers run synchronously on the
        // calling thread. Without a current user, a MapUserInfo holding only the uid is used, so
        // the name is set from its name value.
        Observable.fromCallable(new Callable<MapUserInfo>() {
            @Override
            public MapUserInfo call() throws Exception {
                MapUserInfo userInfo = MapSDK.getCurrentUser();
                if (userInfo == null) {
                    userInfo = new MapUserInfo();
                    userInfo.setUid(MapSDK.getUid());
                }
                return userInfo;
            }
        })
                .subscribe(new Consumer<MapUserInfo>() {
                    @Override
                    public void accept(MapUserInfo mapUserInfo) throws Exception {
                        // Reads values that renderUserHead saved earlier; a value that is missing
                        // or empty leaves that view untouched.
                        SharedPreferences pref = getContext().getSharedPreferences(String.format(PREF_NAME_FORMAT,
                                MapSDK.getUid()),
                                Context.MODE_PRIVATE);
                        String url = pref.getString(PREF_HEAD_PHOTO, null);
                        if (!TextUtils.isEmpty(url)) {
                            loadHead(navHeadImg, url);
                        }
                        if (!TextUtils.isEmpty(pref.getString(PREF_SIGNATURE, null))) {
                            navSignature.setText(pref.getString(PREF_SIGNATURE, null));
                        }

                        navName.setText(mapUserInfo.getName());
                        String sex = mapUserInfo.getSex();
                        // Only the two literal sex values choose an icon; any other value,
                        // including null, hides the sex view.
                        if (TextUtils.equals("男", sex)) {
                            navSex.setImageResource(R.drawable.mc_vcard_sex_male);
                        } else if (TextUtils.equals("女", sex)) {
                            navSex.setImageResource(R.drawable.mc_vcard_sex_female);
                        } else {
                            navSex.setVisibility(View.GONE);
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void isShowBigImg(Activity activity, String uid) {
        // The DifferentBean flag decides whether an avatar tap opens the full-size picture viewer
        // or the business card.
        if (DifferentBean.getInstance().showBigImage()) {
            showBigImg();
        } else {
            clickHeadImg();
        }
    }

    /**
     * 查看我自己的头像
     */
    private void showBigImg() {
        Intent intent = new Intent(getActivity(), PicViewerActivity.class);
        // Uses the uid captured in onViewCreated, whereas clickHeadImg and clickQrCode use
        // ConnectApplication's last uid.
        intent.putExtra("nav_uid", uid);
        intent.putExtra("show_vcard_nav", true);
        intent.putExtra("noActionBar", true);
        startActivity(intent);
    }

    /**
     * 个人信息点击
     */
    private void clickHeadImg() {
        Intent vcardIntent = new Intent(getActivity(), VCardActivity.class);
        // VCardActivity receives the uid together with the IM client's app key.
        vcardIntent.putExtra("uid", ConnectApplication.getInstance().getLastUid());
        vcardIntent.putExtra("appkey", MIMClient.getAppKey());
        startActivity(vcardIntent);
    }

    /**
     * 个人二维码点击
     */
    private void clickQrCode() {
        String uid = ConnectApplication.getInstance().getLastUid();
        // Builds the intent from mContext rather than getActivity().
        Intent intent = new Intent(mContext, MyQrCodeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // refreshUI has an empty body, so this call does nothing on its own.
        refreshUI();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshExtInfoEvent refreshExtInfoEvent) {
        // Redraws from cached sources only, with no network request, when extended info is
        // reported as changed.
        renderUserHead(true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WalletEvent walletEvent) {
        // Hides the loading indicator first, for both outcomes.
        hideLoading();
        // A non-empty error string is shown as a toast; otherwise the event's wallet info is
        // opened in a web page marked as coming from the wallet.
        if (!TextUtils.isEmpty(walletEvent.error)) {
            ToastBean.getInstance().showToast(walletEvent.error);
        } else {
            WebHelper.intent(mActivity).h5WalletInfo(walletEvent.h5WalletInfo).from(From.WEB_WALLET).start();
        }
    }

    /**
     * @param view 控件点击事件集合
     */
    @Override
    public void onClick(View view) {
        // Handles the three views whose listeners onCreateView registered; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.nav_qr_code:
                clickQrCode();
                break;
            case R.id.view_personal_info:
                clickHeadImg();
                break;
            case R.id.nav_head_img:
                isShowBigImg(getActivity(), uid);
                break;
            default:
                break;
        }
    }

    @Override
    public void showTips(boolean rightNow) {
        // behaviour is woven in by CustomAspect
    }

    @Pointcut
    public void refreshUI() {

    }

}
