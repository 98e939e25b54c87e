/*
 * Runs the login screen. The username and password come from intent extras or the last saved
 * username, are checked locally, and the required runtime permissions are requested; local
 * database and service state are then cleared, and LoginBean starts the login. The result arrives
 * later as an AuthEvent or LoginEvent on EventBus, which either opens MainActivity or shows an
 * error dialog. The login click is routed through CustomAspect, which reaches clickLoginBody via
 * LoginClickClosure. The screen also shows link entries, first from a saved JSON cache and then
 * from the server, in three layouts. It offers a language switch that restarts the activity and a
 * one-time highlight guide.
 */
package com.branoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.drarezo.aop.CustomAspect;
import com.drarezo.decorate.WebLinkHelperKt;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.DiffBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.McDatabaseHelper;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideApp;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.job.DataEraseJob;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.interceptor.MamLanguageInterceptor;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.LoginHref;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.type.LoginType;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.OvalLightShape;

public class LoginActivity extends McBaseActivity {
    /**
     * Request code checked in onActivityResult; any result for it, whatever the resultCode, leads
     * to the main screen.
     */
    public static final int LOGIN_REQUEST_FOR_RECOGNIZE = 101;
    /**
     * Extra keys shared by IntentBuilder, which writes them, and initExtras, which reads them
     * back.
     */
    private final static String USER_EXTRA = "user";
    private final static String PASSWORD_EXTRA = "password";
    private final static String CODE_EXTRA = "code";

    // CustomAspect 织入 onCreate 与 clickLogin 所用的静态连接点
    private static final JoinPoint.StaticPart onCreateStaticPart;
    private static final JoinPoint.StaticPart clickLoginStaticPart;

    static {
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
        // Describes onCreate(Bundle) and the no-argument clickLogin as method executions; the join
        // points built in onCreate and clickLogin carry these descriptions to CustomAspect.
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.LoginActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 180);
        clickLoginStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "clickLogin", "com.branoro.activity.LoginActivity", "", "", "", "void"), 570);
    }

    /**
     * Index of the current UI language, set in afterViews from the saved locale (0 when nothing
     * matches). The language sheet compares the tapped row index against it, so the order of
     * R.array.languages has to follow the case numbers 0 to 6 used in clickChangeLanguage.
     */
    public int mLanguage;
    /**
     * Shared by clickLoginBody, login and clickCodeImg. It starts as the intent extra or the last
     * saved username and is replaced with the trimmed input on each login click.
     */
    public String user;
    /**
     * Filled from the intent extra at start, then from the untrimmed password input on each login
     * click; doLogin passes it to LoginBean.
     */
    private String password;
    private String code;
    public String[] languages;
    @BindView(R.id.login)
    public Button login;
    @BindView(R.id.login_username_et)
    public EditText login_username_et;
    @BindView(R.id.login_password_et)
    public EditText login_password_et;
    @BindView(R.id.login_user_clear)
    public ImageButton login_user_clear;
    @BindView(R.id.login_pwd_clear)
    public ImageButton login_pwd_clear;
    @BindView(R.id.login_pwd_show)
    ImageButton login_pwd_show;
    @BindView(R.id.login_code_et)
    EditText login_code_et;
    @BindView(R.id.login_scrollview)
    ScrollView login_scrollview;
    @BindView(R.id.login_can_not)
    TextView login_can_not;
    @BindView(R.id.code_layout)
    LinearLayout code_layout;
    @BindView(R.id.login_forget_password)
    TextView login_forget_password;
    @BindView(R.id.login_logo)
    ImageView login_logo;
    @BindView(R.id.login_img_code)
    ImageView login_img_code;
    /**
     * togglePassword compares against this exact instance by identity, so the field must hold the
     * same object that afterViews set on the password input.
     */
    public PasswordTransformationMethod passwordTransformationMethod;
    /**
     * Used to measure keyboard height at setup and to hide the keyboard before login starts.
     */
    public ChatUtil chatUtil;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.tv_gesture_tips)
    TextView tv_gesture_tips;

    @BindView(R.id.layout_safe_first_recognize)
    View layout_safe_first_recognize;

    @BindView(R.id.login_href_left)
    LinearLayout login_href_left;
    @BindView(R.id.login_href_center)
    LinearLayout login_href_center;
    @BindView(R.id.login_href_right)
    LinearLayout login_href_right;
    /**
     * Indexed by LoginHref position: slot 0 is the centre layout, 1 the left and 2 the right.
     * getLoginHref fills it before any cached or fetched links are drawn.
     */
    private LinearLayout[] loginHrefLayouts = new LinearLayout[3];


    private HighLight mHighLight;
    /**
     * Set at the end of onCreate from the inverted "show_first_login_guide" flag. showHighLight
     * stores that flag as true before showing, so the guide appears once.
     */
    private boolean showGuide = false;

    /**
     * Built by initFirstChooseRecognizeAnim: the show animation slides up from one own height
     * below, and the hide animation slides down by the same amount.
     */
    private TranslateAnimation showFirstChooseRecognizeAnim;
    private TranslateAnimation hideFirstChooseRecognizeAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The join point is built before the body so that the finally block can hand it to
        // CustomAspect even when the body throws.
        JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        try {
            super.noActionBar = true;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            //5.0 及以上版本修改状态栏颜色
            try {
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    android.view.Window window = activity.getWindow();
                    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(activity.getResources().getColor(R.color.login_status_bar_bg));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ButterKnife.bind(this);
            // Must run before afterViews, because fillLastUserData inside afterViews reads the
            // user and password fields these extras fill.
            initExtras();
            afterViews();
            // A stored value of true turns the guide off; any other value leaves showGuide true
            // until showHighLight runs.
            showGuide = !ConfigBean.getInstance().getBoolean("show_first_login_guide");
        } finally {
            // onCreate 结束后交给切面处理
            CustomAspect.aspectOf().weaveToLoginCreate(joinPoint);
        }
    }

    /**
     * Only keys that are present overwrite the fields. A missing user extra leaves user null, so
     * fillLastUserData falls back to the saved username.
     */
    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(USER_EXTRA)) {
                user = extras.getString(USER_EXTRA);
            }
            if (extras.containsKey(PASSWORD_EXTRA)) {
                password = extras.getString(PASSWORD_EXTRA);
            }
            if (extras.containsKey(CODE_EXTRA)) {
                code = extras.getString(CODE_EXTRA);
            }
        }
    }

    /**
     * Wires every listener, restores the language index and last user, hides the optional
     * sections, and starts the link load and the data-erase check. It runs once, after views are
     * bound.
     */
    private void afterViews() {
        chatUtil = new ChatUtil();
        languages = getResources().getStringArray(R.array.languages);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLogin();
            }
        });
        findViewById(R.id.login_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickChangeLanguage();
            }
        });
        //用户名输入框一键删除
        login_user_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_username_et.setText("");
            }
        });

        login_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_password_et.setText("");
            }
        });

        //密码输入框开关
        login_pwd_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePassword();
            }
        });

        //刷新验证码
        login_img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCodeImg();
            }
        });


        login_username_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        login_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        login_code_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return onEditTextTouch(view, motionEvent);
            }
        });
        // The watchers hide the clear buttons for empty text and show them otherwise.
        login_username_et.addTextChangedListener(new LoginTextWatcher(login_username_et, login_user_clear));
        login_password_et.addTextChangedListener(new LoginTextWatcher(login_password_et, login_pwd_clear));
        // icons[0] is shown when the field loses focus and icons[1] when it gains focus; the hint
        // is blanked while focused and restored on blur.
        login_username_et.setOnFocusChangeListener(new LoginFocusChange(login_username_et, login_user_clear, new int[]{R.drawable.ic_user, R.drawable.ic_user_input}, DiffBean.getInstance().getLoginUsernameHint()));
        login_password_et.setOnFocusChangeListener(new LoginFocusChange(login_password_et, login_pwd_clear, new int[]{R.drawable.ic_pwd_lock, R.drawable.ic_pwd_lock_input}, DiffBean.getInstance().getLoginPasswordHint()));

        chatUtil.setActivity(this);
        chatUtil.calcKeyboardHeight();
        // The clear buttons start hidden. fillLastUserData below sets the text afterwards, which
        // fires LoginTextWatcher and reveals the username clear button when a saved name exists.
        login_user_clear.setVisibility(View.INVISIBLE);
        login_pwd_clear.setVisibility(View.INVISIBLE);
        // Maps the saved language to the same indexes clickChangeLanguage uses: for example "zh"
        // gives 1, "ja" gives 2 and "th_TH" gives 5. Any unmatched value, "en" included, gives 0.
        String language = LocaleHelper.getLanguage(context);
        if (TextUtils.equals(Locale.SIMPLIFIED_CHINESE.getLanguage(), language)) {
            mLanguage = 1;
        } else if (TextUtils.equals(Locale.JAPAN.getLanguage(), language)) {
            mLanguage = 2;
        } else if (TextUtils.equals("id_ID", language)) {
            mLanguage = 3;
        } else if (TextUtils.equals("vi-VN", language)) {
            mLanguage = 4;
        } else if (TextUtils.equals("th_TH", language)) {
            mLanguage = 5;
        } else if (TextUtils.equals("es_MX", language)) {
            mLanguage = 6;
        } else {
            mLanguage = 0;
        }
        fillLastUserData();
        login_forget_password.setVisibility(View.GONE);
        code_layout.setVisibility(View.GONE);
        // A single stored instance lets togglePassword tell masked from plain text by identity.
        passwordTransformationMethod = new PasswordTransformationMethod();
        login_password_et.setTransformationMethod(passwordTransformationMethod);
        initFirstChooseRecognizeAnim();

        version.setText(String.format("V%s", "1.2.5"));
        /* set resource */
        login_logo.setImageResource(DiffBean.getInstance().getLoginLogo());
        // Link loading and the data-erase check come last, after all views are configured.
        getLoginHref();
        checkDataErase();
    }

    /**
     * When DataEraseJob.enable returns true, a loading view with the erase message is shown. After
     * 2000 ms, posted to the Handler of the calling (main) thread, both an immediate job and a
     * regular job are scheduled. The loading view is not hidden here.
     */
    private void checkDataErase() {
        if (DataEraseJob.enable(LoginActivity.this)) {
            showLoading(getString(R.string.mc_erasing_data), false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataEraseJob.scheduleJobImmediately();
                    DataEraseJob.scheduleJob();
                }
            }, 2000);
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call. The logging interceptor is
     * an application interceptor, so it logs full bodies as the app sends them, before the three
     * network interceptors run in the order they were added.
     */
    public Retrofit provideRetrofit(Context context) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addNetworkInterceptor(new MapRestInterceptor()).addNetworkInterceptor(new StethoInterceptor()).addInterceptor(interceptor).addNetworkInterceptor(new MamLanguageInterceptor());


        OkHttpClient client = httpClientBuilder.build();


        // Retrofit rejects a base URL that does not end in '/', so the resolved value must keep
        // its trailing slash.
        String url = URL.resolve("https://portal.example//mam-api/");
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit;
    }


    /**
     * Fills the layout slots, draws cached links at once, then fetches fresh ones. Fetched links
     * are sorted, saved back to the cache and redrawn on the main thread.
     */
    private void getLoginHref() {
        loginHrefLayouts[0] = login_href_center;
        loginHrefLayouts[1] = login_href_left;
        loginHrefLayouts[2] = login_href_right;
        loadLoginHrefCache();

        Retrofit retrofit = provideRetrofit(this);


        // Matches on the ending of the saved language: "ja" gives ja_JP, "zh" gives zh_CN, "vi-VN"
        // gives vi and "id_ID" gives id. "th_TH", "es_MX", "en" and anything else fall back to
        // en_US.
        String language = LocaleHelper.getLanguage(this);
        String lang = "en_US";
        if (language.endsWith("ja")) {
            lang = "ja_JP";
        } else if (language.endsWith("zh")) {
            lang = "zh_CN";

        } else if (language.endsWith("VN")) {
            lang = "vi";
        } else if (language.endsWith("ID")) {
            lang = "id";
        }
        MapRestClient mapRestClient = retrofit.create(MapRestClient.class);
        // Results whose isSuccess is false are dropped here, so onSuccess is not called and the
        // cached links stay on screen.
        mapRestClient.getLoginHref(ConnectApplication.getInstance().getBaseAppKey(), lang).filter(new Predicate<Result<List<LoginHref>>>() {
            @Override
            public boolean test(Result<List<LoginHref>> listResult) throws Exception {
                return listResult.isSuccess();
            }
        }).map(new Function<Result<List<LoginHref>>, List<LoginHref>>() {
            @Override
            public List apply(Result<List<LoginHref>> listResult) throws Exception {
                // Sorts the server list in place by ascending seq. For example, seqs 3, 1, 2
                // become 1, 2, 3, so views are added to each layout in that order.
                Collections.sort(listResult.getData(), new Comparator<LoginHref>() {
                    @Override
                    public int compare(LoginHref o1, LoginHref o2) {

                        return o1.getSeq() - o2.getSeq();
                    }
                });

                return listResult.getData();
            }
        }).map(new Function<List<LoginHref>, List<LoginHref>>() {
            @Override
            public List<LoginHref> apply(List<LoginHref> loginHrefs) throws Exception {
                // Saves the sorted list as JSON on the io thread; loadLoginHrefCache reads this
                // key on the next launch.
                ConfigBean.getInstance().config("sys_login_href_cache", new Gson().toJson(loginHrefs));
                return loginHrefs;
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new McObserver<List<LoginHref>>(this) {
            @Override
            public void onSuccess(List<LoginHref> result) throws Exception {

                refreshLoginHref(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
            }

            // report is left empty; errors are only logged through onFailed.
            @Override
            public void report(Context context, Throwable throwable) {
            }
        });


    }

    /**
     * Clears all three layouts first, so drawing the cached list and then the fetched list does
     * not duplicate entries. A null list leaves the layouts empty.
     */
    private void refreshLoginHref(List<LoginHref> loginHrefs) {

        for (int i = 0; i < loginHrefLayouts.length; i++) {
            LinearLayout linearLayout = loginHrefLayouts[i];
            linearLayout.removeAllViews();

        }

        if (loginHrefs == null) return;

        for (LoginHref href : loginHrefs) {
            addLoginHref(href);

        }


    }

    /**
     * Inflates one link view and adds it to the slot given by getPosition. A position outside 0 to
     * 2 throws ArrayIndexOutOfBoundsException, which stops the rest of that refresh.
     */
    private void addLoginHref(final LoginHref href) {
        View v = View.inflate(this, R.layout.view_login_href, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView icon = v.findViewById(com.branoro.R.id.icon);


        TextView tv_href_name = v.findViewById(R.id.tv_href_name);
        tv_href_name.setText(href.getHrefName());
        // A link with an empty icon URL hides the image, so only its name is shown.
        if (!TextUtils.isEmpty(href.getIcon())) {

            GlideApp.with(this).load(href.getIcon()).into(icon);
            icon.setVisibility(View.VISIBLE);
        } else {

            icon.setVisibility(View.GONE);

        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the link is delegated to toHref, which passes the href content to
                // WebLinkHelperKt.toWeb.
                toHref(href);


            }
        });
        loginHrefLayouts[href.getPosition()].addView(v);

    }

    public void toHref(LoginHref href) {
        WebLinkHelperKt.toWeb(href.getHrefContent(), this);
    }

    /**
     * Reads the cached JSON on io. An empty value is filtered out and draws nothing. A parse error
     * goes to the error consumer and is only logged.
     */
    private void loadLoginHrefCache() {

        Single.just("sys_login_href_cache").map(new Function<String, String>() {
            @Override
            public String apply(String key) throws Exception {
                return ConfigBean.getInstance().get(key, "");
            }
        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws Exception {
                return !TextUtils.isEmpty(s);


            }
        }).map(new Function<String, List<LoginHref>>() {
            @Override
            public List<LoginHref> apply(String s) throws Exception {
                // The TypeToken keeps the generic List<LoginHref> type, which Gson needs to build
                // LoginHref elements.
                Type listType = new TypeToken<List<LoginHref>>() {
                }.getType();

                return new Gson().fromJson(s, listType);
            }
        }).subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<LoginHref>>() {
            @Override
            public void accept(List<LoginHref> loginHrefs) throws Exception {


                refreshLoginHref(loginHrefs);

            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });


    }

    /**
     * Both animations take 250 ms. Y runs from one own height (1.0) to 0 on show and from 0 to 1.0
     * on hide, with X fixed.
     */
    private void initFirstChooseRecognizeAnim() {
        showFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showFirstChooseRecognizeAnim.setDuration(250);

        hideFirstChooseRecognizeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        hideFirstChooseRecognizeAnim.setDuration(250);
    }

    /**
     * An intent-supplied user takes priority over the saved username, and a password is filled
     * only from the intent extra. With a username present, focus goes to the password and the
     * cursor is placed at its end.
     */
    private void fillLastUserData() {
        if (TextUtils.isEmpty(user)) {
            user = ConfigBean.getInstance().get("sys_last_login_page_username");
        }
        if (!TextUtils.isEmpty(user)) {
            login_username_et.setText(user);
            if (!TextUtils.isEmpty(password)) {
                login_password_et.setText(password);
            } else {
                login_password_et.setText("");
            }

            // A username made only of spaces is non-empty but trims to length 0. It is cleared,
            // and the username field takes focus instead.
            if (user.trim().length() > 0) {
                login_password_et.requestFocus();
            } else {
                login_username_et.setText("");
                login_username_et.requestFocus();
            }
            login_password_et.setSelection(login_password_et.length());
        } else {
            login_username_et.requestFocus();
            login_username_et.setText("");
            login_password_et.setText("");
        }
    }

    // 登录按钮的实际处理，由 CustomAspect 的环绕通知通过 LoginClickClosure 调用
    static final void clickLoginBody(final LoginActivity target, JoinPoint joinPoint) {
        // The username is trimmed but the password is kept as typed. For example, " ab " is 4
        // characters and passes the minimum-length check.
        target.user = target.login_username_et.getText().toString().trim();
        target.password = target.login_password_et.getText().toString();
        target.code = target.login_code_et.getText().toString();
        // Invalid input has already shown an error dialog, so the click simply ends.
        if (!target.checkInputLegal(target.user, target.password)) {
            return;
        }
        // Saved after validation but before the permission check, so even a denied request
        // remembers the username for fillLastUserData next time.
        ConfigBean.getInstance().config("sys_last_login_page_username", target.user);
        // The subscription is disposed on DESTROY. When granted is true, the keyboard is hidden
        // and login starts; otherwise the settings dialog is shown.
        target.getObservable()
                .compose(target.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            target.chatUtil.hideKeyboard(target);
                            target.login();
                        } else {
                            target.showPermissions();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * The body does not run here. The activity and join point are wrapped in LoginClickClosure,
     * and clickLoginBody runs only when CustomAspect invokes that closure's run.
     */
    public void clickLogin() {
        JoinPoint joinPoint = Factory.makeJP(clickLoginStaticPart, this, this);
        CustomAspect aspect = CustomAspect.aspectOf();
        Object[] state = {this, joinPoint};
        aspect.weaveToLoginClickLogin(new LoginClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Requests storage, phone-state and both location permissions in one call, and emits a Boolean
     * that clickLoginBody uses as its grant result.
     */
    @Pointcut
    private Observable<Boolean> getObservable() {
        return RxPermissionsUtils.request(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Shows the dialog for the first failing check and returns false. An empty username is caught
     * first, then an empty password, then one under 4 characters: "abc" fails and "abcd" passes.
     */
    private boolean checkInputLegal(String user, String password) {
        if (TextUtils.isEmpty(user)) {
            showErrorDialog(getString(R.string.login_username_cannot_be_empty));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showErrorDialog(getString(R.string.login_password_cannot_be_empty));
            return false;
        }
        if (password.length() < 4) {
            showErrorDialog(getString(R.string.login_password_short));
            return false;
        }
        return true;
    }

    /**
     * closeDb runs at subscription, before the 100 ms timer fires, so the database and service
     * session are cleared before the device-id check and doLogin. The chain is disposed on
     * DESTROY.
     */
    final void login() {
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        closeDb();
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String deviceid = DeviceInfoUtil.getDeviceId(context);
                        // A null, empty or blank device id leads to the permissions dialog instead
                        // of logging in. The loading view is shown only when login proceeds.
                        if (!TextUtils.isEmpty(deviceid) && !TextUtils.isEmpty(deviceid.trim())) {
                            showLoading();
                            doLogin(user);
                        } else {
                            showPermissions();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }


    /**
     * Starts the login without returning a result; the outcome comes back through the AuthEvent
     * and LoginEvent handlers.
     */
    private void doLogin(String user) {
        LoginBean.getInstance().doLogin(user, password);
    }


    /**
     * Each step has its own try, so a failure in McDatabaseHelper.clear still lets
     * ServiceBean.doLogout run. Errors are only printed.
     */
    private void closeDb() {
        try {
            McDatabaseHelper.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ServiceBean.doLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancellable dialog inside McDialogFragment. The positive button opens this app's
     * settings page, and the negative button only closes the dialog.
     */
    public void showPermissions() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(com.branoro.wrap.R.string.mc_permissions_title)
                .setMessage(AppUtil.getPermissionsAskMsg())
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.startInstalledAppDetailsActivity(LoginActivity.this);
                    }
                })
                .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null)
                .setCancelable(false)
                .create();
        if (dialog != null) {
            McDialogFragment fragment = McDialogFragment.newInstance(dialog);
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager());
        }
    }

    /**
     * Tapping the row already in use does nothing. Any other row stores its locale and restarts
     * this screen in a new cleared task. An index with no case leaves the locale as it was but
     * still restarts.
     */
    private void clickChangeLanguage() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                if (mLanguage != index) {
                    mLanguage = index;
                    String language;
                    switch (mLanguage) {
                        case 0:
                            language = "en";
                            LocaleHelper.setLocale(LoginActivity.this, language);
                            break;
                        case 1:
                            language = "zh";
                            LocaleHelper.setLocale(LoginActivity.this, language);

                            break;
                        case 2:
                            language = "ja";
                            LocaleHelper.setLocale(LoginActivity.this, language);

                            break;
                        case 3:
                            language = "id_ID";
                            LocaleHelper.setLocale(LoginActivity.this, language);
                            break;
                        case 4:
                            language = "vi-VN";
                            LocaleHelper.setLocale(LoginActivity.this, language);
                            break;
                        case 5:
                            language = "th_TH";
                            LocaleHelper.setLocale(LoginActivity.this, language);
                            break;
                        case 6:
                            language = "es_MX";
                            LocaleHelper.setLocale(LoginActivity.this, language);
                            break;

                    }
                    // flags() replaces the builder's default CLEAR_TOP with NEW_TASK and CLEAR_TASK.
                    intent(LoginActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    // When face lock is enabled, the overridden finish would also open
                    // LoginSelectActivity, so finish is skipped in that case.
                    if (!SettingBean.getInstance().isLockFaceEnable()) {
                        finish();
                    }
                }
            }
        };

        // The rows come from the languages array, so a row index lines up with mLanguage. Touching
        // outside the sheet cancels it.
        ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(com.branoro.im.sdk.R.string.cancel)
                .setOtherButtonTitles(languages)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        actionSheet.show();
    }

    /**
     * Masked text becomes plain text with the visible icon, and plain text becomes masked with the
     * invisible icon. The cursor is moved to the end after each switch.
     */
    private void togglePassword() {
        if (login_password_et.getTransformationMethod() == passwordTransformationMethod) {
            login_pwd_show.setImageResource(R.drawable.ic_visible);
            login_password_et.setTransformationMethod(null);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        } else {
            login_pwd_show.setImageResource(R.drawable.ic_invisible);
            login_password_et.setTransformationMethod(passwordTransformationMethod);
            login_password_et.setSelection(login_password_et.getEditableText().length());
        }
    }

    /**
     * On a finger lift over any of the three inputs, a delayed scroll is queued. It returns false
     * so the EditText still handles the touch for focus and cursor.
     */
    private boolean onEditTextTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.login_username_et || view.getId() == R.id.login_password_et || view.getId() == R.id.login_code_et) {
                changeScrollView();
            }
        }
        return false;
    }

    /**
     * After 500 ms, scrolls to y equal to the view's height. ScrollView clamps this to its
     * maximum, so the lowest content comes into view. The timer is disposed on DESTROY.
     */
    private void changeScrollView() {

        Observable.timer(500, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                login_scrollview.smoothScrollTo(0, login_scrollview.getHeight());

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * Keeps the clear button visible only while its field holds text; it is hidden again the
     * moment the field becomes empty.
     */
    private class LoginTextWatcher implements TextWatcher {
        private int id;
        private View view;
        private ImageButton clear;

        public LoginTextWatcher(View view, ImageButton clear) {
            this.view = view;
            this.id = view.getId();
            this.clear = clear;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clear.setVisibility(View.INVISIBLE);
            } else {
                clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * On focus, shows the clear button if the field has text, switches to icons[1] and blanks the
     * hint. On blur, hides the clear button even with text present, returns to icons[0] and
     * restores the hint. icons must hold two entries.
     */
    private class LoginFocusChange implements View.OnFocusChangeListener {
        private EditText editText;
        private ImageButton clearBtn;
        private int[] icons;
        private int hint;

        public LoginFocusChange(EditText editText, ImageButton clearBtn, int[] icons, int hint) {
            this.editText = editText;
            this.clearBtn = clearBtn;
            this.icons = icons;
            this.hint = hint;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                String s = editText.getText().toString();
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                editText.setCompoundDrawablesWithIntrinsicBounds(icons[1], 0, 0, 0);
                editText.setHint("");
            } else {
                clearBtn.setVisibility(View.INVISIBLE);
                editText.setCompoundDrawablesWithIntrinsicBounds(icons[0], 0, 0, 0);
                editText.setHint(hint);
            }
        }
    }


    /**
     * Sticky, so the latest AuthEvent already posted is delivered when this subscriber registers.
     * Auth types not listed below only reach the log line, leaving any loading view shown.
     */
    @Subscribe(priority = 6, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AuthEvent authEvent) {
        switch (authEvent.getAuthType()) {
            case LOGIN_SUCCESS: {
                hideLoading();
                // MainActivity is started before finish. With face lock enabled, finish also opens
                // LoginSelectActivity.
                gotoMainActivity();
                finish(); // 登录成功后，关闭当前页面
                break;
            }
            case LOGIN_FAILED:
            case KICKED: {
                hideLoading();
                showErrorDialog(ErrorTipBean.getAuthErrMsg(authEvent));
                // Clears the application's data after a failed or kicked login, once the message
                // is shown.
                application.clearData();
                break;
            }
            case NETWORK_ERROR: {
                hideLoading();
                showErrorDialog(getString(R.string.mc_tip_net_unavailable));
                break;
            }
            case CONNECT_FAILED: {
                hideLoading();
                // The IM client is disconnected before the connection error is shown.
                MIMClient.disconnect();
                showErrorDialog(getString(R.string.mc_tip_net_connect_server_error));
                break;
            }
        }
        MLog.d("Login#onEvent " + authEvent.getAuthType().name());
    }


    /**
     * Resolves the string resource and reuses the String overload.
     */
    public void showErrorDialog(int msgResid) {
        showErrorDialog(getString(msgResid));
    }

    public void showErrorDialog(String msg) {
        MLog.e("error:" + msg);
        //此处需要注意下,若果界面在onPause后状态(比如后台弹出),该弹窗展示时注意状态丢失问题
        if (isResumedState()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(com.branoro.im.sdk.R.string.ok, null)
                    .setCancelable(false).create();
            McDialogFragment errorDialogFragment = McDialogFragment.newInstance(dialog);
            errorDialogFragment.setCancelable(false);
            errorDialogFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * Runs only while showGuide is true and stores the flag before showing, so the guide appears
     * at most once. The "new_staff" id is looked up by name at runtime.
     */
    public void showHighLight() {
        if (!showGuide) {
            return;
        }
        ConfigBean.getInstance().config("show_first_login_guide", true);
        // 关于新员工
        int id = getResources().getIdentifier("new_staff", "id", getPackageName());

        mHighLight = new HighLight(this).autoRemove(false).intercept(true).enableNext();
        mHighLight.addHighLight(id, R.layout.layout_new_staff_tips, new OnBaseCallback() {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF target, HighLight.MarginInfo marginInfo) {
                // 气泡默认300dp大小
                int width = ScreenUtil.dip2px(LoginActivity.this, (float) 300);
                // Centres a 300 dp bubble on the target. For example, a target spanning x 100 to
                // 200 px with a 600 px bubble (300 dp at density 2) gives left = 150 - 300 = -150,
                // and the top sits 300 px above the target's top.
                marginInfo.leftMargin = target.right - target.width() / 2 - width / 2.0f;
                marginInfo.topMargin = target.top - width / 2.0f;
            }
        }, new OvalLightShape(0, 0, 15));

        // 关于忘记密码
        mHighLight.addHighLight(R.id.login_can_not, R.layout.layout_forget_password_tips, new OnBaseCallback() {
            @Override
            public void getPosition(float rightMargin, float bottomMargin, RectF target, HighLight.MarginInfo marginInfo) {
                // The second bubble starts at the target's right edge, and its bottom margin is
                // raised by the target's height.
                marginInfo.leftMargin = target.right;
                marginInfo.bottomMargin = bottomMargin + target.height();
            }
        }, new OvalLightShape(0, 0, 15));
        mHighLight.show();
    }

    /**
     * Steps to the next highlight while one is showing and another follows; otherwise removes the
     * guide. Does nothing if the guide was never built.
     */
    public void clickKnown(View view) {
        if (mHighLight == null) {
            return;
        }
        if (mHighLight.isShowing() && mHighLight.isNext()) {
            mHighLight.next();
        } else {
            mHighLight.remove();
        }
    }

    /**
     * 使用建造者模式创建LoginActivity的Intent
     *
     * @param context Context
     * @return IntentBuilder
     */
    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * 使用建造者模式创建LoginActivity的Intent
     */
    public static class IntentBuilder {
        private Context context;
        private Intent intent;

        /**
         * CLEAR_TOP is the default flag; flags() replaces it rather than adding to it.
         */
        private IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        public IntentBuilder user(String user) {
            intent.putExtra(USER_EXTRA, user);
            return this;
        }

        public IntentBuilder password(String password) {
            intent.putExtra(PASSWORD_EXTRA, password);
            return this;
        }

        public IntentBuilder code(String code) {
            intent.putExtra(CODE_EXTRA, code);
            return this;
        }

        public IntentBuilder flags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        /**
         * Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which the default
         * flags do not include.
         */
        public void start() {
            context.startActivity(intent);
        }

        /**
         * Returns the builder's own Intent, so later builder calls still change it.
         */
        public Intent get() {
            return intent;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code, including a cancel, opens MainActivity from LOGIN and
        // finishes this screen; other codes are ignored.
        if (requestCode == LOGIN_REQUEST_FOR_RECOGNIZE) {//进入主界面
            Intent toMainIntent = new Intent(context, MainActivity.class);
            toMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toMainIntent.putExtra("from", MainFromType.LOGIN);
            startActivity(toMainIntent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
       // Acts only when the current login type is MAM; for any other type the event is ignored and
       // the loading view stays.
       if(LoginBean.loginType == LoginType.MAM){
           hideLoading();
           if (event.getState() == MdEvent.Status.Success) {
               // A failure to initialise MapSDK is only printed, and navigation to the main screen
               // still happens.
               try {
                   MapSDK.init("https://portal.example//mam-api/");
               } catch (Exception e) {
                   e.printStackTrace();
               }

               Intent intent = new Intent(this, MainActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.putExtra("from", MainFromType.LOGIN);
               startActivity(intent);
               finish();
           } else {
               // Prefers the event's own message and falls back to the generic login-failed string
               // when it is empty.
               if (!TextUtils.isEmpty(event.getMsg())) {
                   showErrorDialog(event.getMsg());
               } else {
                   showErrorDialog(com.branoro.wrap.R.string.error_login_failed);
               }
           }
       }

    }


    @Override
    public void finish() {
        super.finish();
        // Every finish path leads to LoginSelectActivity when face lock is enabled, using a slide
        // transition.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            startActivity(new Intent(context, LoginSelectActivity.class));
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Only starts MainActivity, marked as coming from LOGIN; callers finish this screen
     * themselves.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", MainFromType.LOGIN);
        this.startActivity(intent);
    }

    private void clickCodeImg() {
        addDisposable(Flowable.fromCallable(new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                // Uses the user field, not the live input, so before the first login click it
                // holds the extra or saved username. The username is URL-encoded into the captcha
                // request.
                String url = URL.getMamUrl() + "user/captcha?username=" + Uri.encode(user) + "&appKey=YOUR_APP_KEY&imageWidth=500&imageHeight=200";
                return SystemBean.getInstance().downloadUrl(url);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) throws Exception {
                        login_img_code.setImageDrawable(drawable);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any download error shows a toast, and the current captcha image stays.
                        ToastBean.getInstance().showToast("刷新验证码失败");
                    }
                }));


    }

}
