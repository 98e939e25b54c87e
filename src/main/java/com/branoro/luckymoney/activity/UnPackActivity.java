/*
 * Shows a lucky-money envelope screen. On creation it reads the envelope's ids, type and greeting
 * from the launching intent and sends a rob request at once. It then picks one of three panels, a
 * dialog or the detail screen from the response code. Rob and split each have an old and a new
 * request path, chosen by LMBean.useNewPay, and every callback hides the loading dialog its caller
 * opened before passing the result to refreshView. Tapping the sticker on the unpack panel sends
 * the split request, and every exit goes through finishNoAnim.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.util.Util;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.util.DeviceUtil;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.bean.DialogBean;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.bean.LMRestHandlerBean;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.exception.NewRobSpliteExeception;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;
import com.branoro.luckymoney.rest.request.RobRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SplitRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UnPackActivity extends AppCompatActivity {

    /**
     * Fields annotated here are filled by ButterKnife.bind in onCreate and must not be read before
     * that call.
     */
    @BindView(R2.id.pack_message)
    TextView pack_message;

    @BindView(R2.id.unpack_main_layout)
    View unpack_main_layout;

    @BindView(R2.id.unpack_layout)
    View unpack_layout;

    @BindView(R2.id.overdue_layout)
    View overdue_layout;

    @BindView(R2.id.pack_layout)
    View pack_layout;

    @BindView(R2.id.pack_who)
    ImageView pack_who;

    @BindView(R2.id.overdue_who)
    ImageView overdue_who;

    @BindView(R2.id.pack_name)
    TextView pack_name;

    @BindView(R2.id.overdue_name)
    TextView overdue_name;

    @BindView(R2.id.unpack_name)
    TextView unpack_name;

    @BindString(R2.string.lm_luckymoney)
    String lm_luckymoney;

    @BindView(R2.id.unpack_who)
    ImageView unpack_who;

    @BindView(R2.id.unpack_type)
    ImageView unpack_type;

    @BindView(R2.id.unpack_greeting)
    TextView unpack_greeting;

    /**
     * Envelope id from the intent extra "rid", 0 when absent; it is sent as a string in every
     * request and passed on to ShowActivity.
     */
    private int rid;
    private String sid;
    private String appKey;
    private UserInfo info;
    /**
     * Also 0 when the extra is missing; it goes into both rob requests and the new split request,
     * but not into the old split request.
     */
    private int sendRecordId;
    /**
     * refreshView sends Direct envelopes straight to the details for codes 10, 13, 16 and 40001,
     * and shows the unpack_type image only for Lucky.
     */
    private LMType type;
    private String message;
    /**
     * Sender id, used to load the head image and nickname on all three panels.
     */
    private String sendId;
    private LMRestHandlerBean lmRestHandlerBean;
    /**
     * Optional display name from the intent; when non-empty it replaces the sender's nickname on
     * the unpack panel and is the fallback recipient name in sendChat.
     */
    private String fName;
    /**
     * The current user's id, read once in onCreate; refreshView's uid parameter hides this field
     * inside that method.
     */
    private String uid;

    private CommonApplication application;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_unpack);
        // Binding must come before afterViews, which uses the bound panels and starts the request
        // whose callbacks fill them.
        ButterKnife.bind(this);

        rid = getIntent().getIntExtra("rid", 0);
        sid = getIntent().getStringExtra("sid");
        appKey = getIntent().getStringExtra("appKey");
        sendRecordId = getIntent().getIntExtra("sendRecordId", 0);
        type = (LMType) getIntent().getSerializableExtra("type");
        message = getIntent().getStringExtra("message");
        sendId = getIntent().getStringExtra("sendId");
        fName = getIntent().getStringExtra("fName");
        // The cast throws ClassCastException unless the application object is a CommonApplication,
        // and getMcUser must return a user because getUid is called on it at once.
        application = (CommonApplication) getApplicationContext();
        info = application.getMcUser();
        uid = info.getUid();
        lmRestHandlerBean = LMRestHandlerBean.getInstance(UnPackActivity.this);

        afterViews();

    }

    /**
     * setOnClickListener makes a view clickable even with a null listener, so the three panels
     * absorb taps instead of passing them on. The rob request then starts right away, so the
     * screen opens with a request in flight.
     */
    private void afterViews() {
        unpack_layout.setOnClickListener(null);
        pack_layout.setOnClickListener(null);
        overdue_layout.setOnClickListener(null);
        handleRobRedEnvelope();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * All four close handlers, including a tap on unpack_main_layout itself, end the screen the
     * same way a back press does.
     */
    @OnClick(R2.id.unpack_close)
    void clickClose1() {
        finishNoAnim();
    }

    @OnClick(R2.id.pack_close)
    void clickClose2() {
        finishNoAnim();
    }

    @OnClick(R2.id.overdue_close)
    void clickClose3() {
        finishNoAnim();
    }

    @OnClick(R2.id.unpack_main_layout)
    void clickClose4() {
        finishNoAnim();
    }

    /**
     * Only the sticker sends the split request; the rob request has already run from afterViews.
     */
    @OnClick(R2.id.unpack_sticker)
    void clickSticker() {
        handleSplitRedEnvelope();
    }

    /**
     * Opens ShowActivity for this envelope with rid and fName, then closes this screen;
     * refreshView also calls it for Direct envelopes.
     */
    @OnClick(R2.id.unpack_read)
    void clickUnPackRead() {
        Intent intent = new Intent(UnPackActivity.this, ShowActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("fName", fName);
        UnPackActivity.this.startActivity(intent);
        finishNoAnim();
    }

    /**
     * Same as clickUnPackRead; refreshView uses this one for codes 14 and 15 and for the default
     * case.
     */
    @OnClick(R2.id.pack_read)
    void clickPackRead() {
        Intent intent = new Intent(UnPackActivity.this, ShowActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("fName", fName);
        UnPackActivity.this.startActivity(intent);
        finishNoAnim();
    }

    private void finishNoAnim() {
        this.finish();
        // Passing 0 for both animations right after finish suppresses the exit transition, so the
        // screen disappears at once.
        this.overridePendingTransition(0, 0);
    }

    private void handleRobRedEnvelope() {
        // The loading dialog opened here is hidden by whichever success or error callback of
        // newRob or oldRob runs.
        DialogBean.getInstance().showLoading(UnPackActivity.this);
        final RobRedEnvelopeRequest request = new RobRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        request.setSendRecordId(String.valueOf(sendRecordId));
        // postParam is built on both paths but only oldRob uses it; newRob builds its own map with
        // createRobAndSplitMap.
        final Map<String, String> postParam = LMBean.getInstance(UnPackActivity.this)
                .createTreeMap(request);
        if (LMBean.getInstance(getBaseContext()).useNewPay()) {
            newRob();
        } else {
            oldRob(postParam);
        }

    }

    /**
     * Builds the parameter map shared by newRob and newSplit, with six entries. uid comes from
     * getLastUid rather than from info, and the device ip, IMEI and MAC come from DeviceUtil. A
     * capacity of 6 gives a table of 8 with a resize threshold of 6, so all six entries fit
     * without resizing.
     */
    private Map<String, String> createRobAndSplitMap() {
        Map<String, String> reuest = new HashMap<>(6);
        reuest.put("rid", String.valueOf(rid));
        reuest.put("uid", CommonApplication.getApp().getLastUid());
        reuest.put("ip", DeviceUtil.getLocalIpAddress());
        reuest.put("imei", DeviceUtil.getIMEI());
        reuest.put("mac", DeviceUtil.getMacAddres());
        reuest.put("sendRecordId", String.valueOf(sendRecordId));
        return reuest;
    }

    private void newRob() {

        // Starts a timer under the key "newRob" that the error callback reads back to report how
        // long the request took.
        TimeUtil.startRecording(getClass(), "newRob");
        // Runs the request on a new thread and handles the response on the main thread, where
        // refreshView touches views.
        LMBean.getInstance(UnPackActivity.this).getRestClient().redpackRob(createRobAndSplitMap())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase result) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // Rob results carry no jid, so a code 14 here opens the details without
                        // posting a chat event.
                        refreshView(result, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        throwable.printStackTrace();
                        Toast.makeText(UnPackActivity.this, UnPackActivity.this.getString(R.string
                                .lm_grab_fail), Toast.LENGTH_SHORT).show();

                        // The report's cause message carries the elapsed time, e.g. "Luckymoney:
                        // redpack/rob 350ms" when endRecording returns 350.
                        String message = "Luckymoney: redpack/rob " + TimeUtil
                                .endRecording(UnPackActivity.this.getClass(), "newRob")
                                + "ms";
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception(
                                throwable.getMessage(), new Throwable(message)));
                        finishNoAnim();
                    }
                });
    }

    /**
     * 使用旧接口抢红包
     *
     * @param postParam 参数
     */
    @Deprecated
    private void oldRob(final Map<String, String> postParam) {
        // Uses the io scheduler, unlike the new path; on failure it only shows a toast and closes,
        // without timing or error reporting.
        LMBean.getInstance(UnPackActivity.this).getRestClient().robRedEnvelope(postParam)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMBase>() {
                    @Override
                    public void accept(LMBase value) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        refreshView(value, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        Toast.makeText(UnPackActivity.this, UnPackActivity.this.getString(R.string
                                .lm_grab_fail), Toast.LENGTH_SHORT).show();
                        finishNoAnim();
                    }
                });
    }


    private void handleSplitRedEnvelope() {
        // Opens the loading dialog, then uses the same useNewPay switch as the rob step to choose
        // the split path.
        DialogBean.getInstance().showLoading(UnPackActivity.this);
        if (LMBean.getInstance(getBaseContext()).useNewPay()) {
            newSplit();
        } else {
            oldSplit();
        }
    }

    private void oldSplit() {
        DialogBean.getInstance().showLoading(UnPackActivity.this);
        final SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        // Converts the jid and rid request with createTreeMap and sends it to splitRedEnvelope.
        LMBean.getInstance(UnPackActivity.this).getRestClient().splitRedEnvelope(LMBean
                .getInstance(UnPackActivity.this).createTreeMap(request))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMSplitRedEnvelopeInfo>() {
                    @Override
                    public void accept(LMSplitRedEnvelopeInfo value) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        // Passes the response's data jid, or null when data is absent, so
                        // refreshView can post the chat event for code 14.
                        refreshView(value, value.getData() != null ? value.getData().getJid() :
                                null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        throwable.printStackTrace();
                        Toast.makeText(UnPackActivity.this, UnPackActivity.this.getString(R.string
                                .lm_grab_fail), Toast.LENGTH_SHORT).show();
                        finishNoAnim();
                    }
                });
    }

    private void newSplit() {
        final SplitRedEnvelopeRequest request = new SplitRedEnvelopeRequest();
        request.setJid(info.getUid());
        request.setRid(String.valueOf(rid));
        // Timed under the key "newSplit", which the error callback reads back.
        TimeUtil.startRecording(getClass(), "newSplit");
        // Sends the shared map from createRobAndSplitMap to redpackSplit, on a new thread, with
        // the response handled on the main thread.
        LMBean.getInstance(UnPackActivity.this).getRestClient().redpackSplit(createRobAndSplitMap())
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMSplitResult>() {
                    @Override
                    public void accept(LMSplitResult value) throws Exception {
                        DialogBean.getInstance().hideLoading();
                        refreshView(value, value.getData() != null ? value.getData().getJid() :
                                null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        DialogBean.getInstance().hideLoading();

                        // Builds the report the same way as newRob, e.g. "Luckymoney:
                        // redpack/split 350ms", then closes without a toast.
                        String message = "Luckymoney: redpack/split " + TimeUtil.endRecording
                                (UnPackActivity.this.getClass(), "newSplit") + "ms";
                        CommonApplication.getApp().reportError(new NewRobSpliteExeception
                                (throwable.getMessage(), new Throwable(message)));
                        finishNoAnim();
                    }
                });
    }

    /**
     * Posts an LMSplitEvent describing this open: session id, app keys, envelope id and the
     * recipient toId, with the current user as the opener. The recipient name falls back from the
     * cached user's cn, to fName, to the raw id. For example, toId "u7" with no cached user and an
     * empty fName gives "u7".
     */
    private void sendChat(String toId) {
        UserInfo user = application.getUserByUid(toId);
        LMSplitEvent event = new LMSplitEvent();
        event.setSid(sid);
        event.setUid(uid);
        event.setAppKey(appKey);
        event.setfApp(application.getBaseAppKey());
        event.setRid(String.valueOf(rid));
        event.setSendToId(toId);
        if (user != null) {
            event.setSendToName(user.getCn());
        } else {
            event.setSendToName(TextUtils.isEmpty(fName) ? toId : fName);
        }
        event.setSplitId(application.getMcUser().getUid());
        event.setSplitName(application.getMcUser().getCn());
        EventBus.getDefault().post(event);
    }

    /**
     * Picks the screen from the server's code; the uid parameter is the jid from a split response,
     * or null after a rob.
     */
    private void refreshView(LMBase restPostInfo, String uid) {
        switch (restPostInfo.getCode()) {
            case 10:
            case 13:
            case 16:
            case 40001:
                // direct 红包直接进入详情页
                if (type == LMType.Direct) {
                    clickUnPackRead();
                } else {
                    // Other types show the pack panel with the status text that LMRestHandlerBean
                    // gives for the code.
                    unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                    overdue_layout.setVisibility(View.GONE);
                    unpack_layout.setVisibility(View.GONE);
                    pack_layout.setVisibility(View.VISIBLE);
                    application.loadHeadImage(pack_who, sendId, "");
                    pack_name.setText(application.getNickName(sendId));
                    pack_message.setText(lmRestHandlerBean.getStatusMsg(restPostInfo.getCode()));
                }
                break;
            // Opens the details and, when a jid came back, posts the chat event; after a rob the
            // jid is null, so only split responses post it.
            case 14:
                clickPackRead();
                if (!TextUtils.isEmpty(uid)) {
                    sendChat(uid);
                }
                break;
            // Shows the server message prefixed with its code, e.g. "[40102] text", and offers to
            // open the wallet; both buttons close this screen.
            case 40102:
                new AlertDialog.Builder(UnPackActivity.this).setTitle(R.string.lm_tip).setMessage
                        ("[" + restPostInfo.getCode()
                                + "] " + restPostInfo.getMsg()).setPositiveButton(R.string
                        .lm_go_to_wallet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LMBean.getInstance(getBaseContext()).openWallet();
                        finishNoAnim();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishNoAnim();
                    }
                }).create().show();
                break;
            case 15:
                clickPackRead();
                break;
            // Shows the overdue panel with the sender's nickname formatted into lm_come_from.
            case 17:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                overdue_layout.setVisibility(View.VISIBLE);
                unpack_layout.setVisibility(View.GONE);
                pack_layout.setVisibility(View.GONE);
                application.loadHeadImage(overdue_who, sendId, "");
                overdue_name
                        .setText(String.format(getString(R.string.lm_come_from), application
                                .getNickName
                                        (sendId)));
                break;
            // Shows the unpack panel, whose sticker starts the split; a non-empty fName replaces
            // the sender's nickname in lm_come_from.
            case 11:
            case 12:
                unpack_main_layout.setBackgroundResource(R.color.black_transparent);
                unpack_layout.setVisibility(View.VISIBLE);
                pack_layout.setVisibility(View.GONE);
                overdue_layout.setVisibility(View.GONE);

                application.loadHeadImage(unpack_who, sendId, "");
                unpack_name.setText(String.format(getString(R.string.lm_come_from), TextUtils
                        .isEmpty(fName) ? application.getNickName(sendId) : fName));
                unpack_type.setVisibility(type == LMType.Lucky ? View.VISIBLE : View.GONE);
                unpack_greeting.setText(message);
                break;

            // Any code not listed above opens the details.
            default:
                clickPackRead();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide's Util.isOnMainThread guards the call, so glidePause runs only when onDestroy is
        // on the main thread.
        if (Util.isOnMainThread()) {
            application.glidePause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes without the exit animation, like every other way out of this screen.
        finishNoAnim();
    }
}
