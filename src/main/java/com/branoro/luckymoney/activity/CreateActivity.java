/*
 * Lets the user pick a packet kind, quantity, amount and greeting, validates them live, and asks
 * the red-packet REST service to create the packet. Each edit of quantity or amount and each kind
 * switch runs check(), which shows the sum and the error from checkRules and enables the submit
 * button. Lucky and Common packets are created first and then handed to PackActivity; Direct ones
 * go to PackActivity first, and its chosen jids become the members of the create call. The created
 * rid waits in a field until send() returns it with PackActivity's result.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMCreateResult;
import com.branoro.luckymoney.rest.request.CreateRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 塞钱进红包: packs a red packet of the "type" extra (LMType; "isLeader" keeps it Lucky) for the
 * chat "jid". A Lucky packet takes the total, the others the amount of each share; each share
 * holds 0.01 to 200.00, at most 100 shares. Packing pays from the wallet (the server answers
 * 40102 while it is not paid); then PackActivity sends it, and RESULT_OK carries "rid", "jid", "type" and "greeting".
 * A Direct packet is packed once PackActivity has chosen its people ("jids"), who become its members.
 */
public class CreateActivity extends BaseActivity {
    /**
     * Bounds read by checkRules; MIN_SHARE and MAX_SHARE are in the units of the typed amount and
     * also fill the error messages.
     */
    public static final int MAX_QUANTITY = 100;
    public static final double MIN_SHARE = 0.01;
    public static final double MAX_SHARE = 200;
    /**
     * Request code of SendMessageActivity's custom greeting; PackActivity answers under
     * PackActivity.REQUEST_PACK instead.
     */
    private static final int REQUEST_MESSAGE = 1;

    @BindView(R2.id.quantity_layout)
    View quantity_layout;
    @BindView(R2.id.quantity_tv)
    TextView quantity_tv;
    @BindView(R2.id.quantity_et)
    EditText quantity_et;
    @BindView(R2.id.quantity_tips_tv)
    TextView quantity_tips_tv;
    @BindView(R2.id.total_tv)
    TextView total_tv;
    @BindView(R2.id.total_et)
    EditText total_et;
    @BindView(R2.id.total_iv)
    ImageView total_iv;
    @BindView(R2.id.total_tips_tv)
    TextView total_tips_tv;
    @BindView(R2.id.greeting_et)
    EditText greeting_et;
    @BindView(R2.id.sum_tv)
    TextView sum_tv;
    @BindView(R2.id.summit_btn)
    Button summit_btn;
    @BindView(R2.id.error_tv)
    TextView error_tv;
    @BindView(R2.id.change_layout)
    View change_layout;
    @BindView(R2.id.type1_tv)
    TextView type1_tv;
    @BindView(R2.id.type2_tv)
    TextView type2_tv;
    @BindView(R2.id.type3_tv)
    TextView type3_tv;
    @BindView(R2.id.lm_create_sv)
    ScrollView lm_create_sv;
    @BindView(R2.id.lm_create_ge_tv)
    TextView lm_create_ge_tv;
    @BindView(R2.id.lm_create_yuan_tv)
    TextView lm_create_yuan_tv;
    @BindArray(R2.array.lm_greeting_type_arr)
    String[] lm_greeting_type_arr;
    @BindArray(R2.array.lm_greeting_arr)
    String[] lm_greeting_arr;
    @BindString(R2.string.lm_fightluck_luckymoney)
    String lm_fightluck_luckymoney;
    @BindString(R2.string.lm_directional_luckymoney)
    String lm_directional_luckymoney;
    @BindString(R2.string.lm_common_luckymoney)
    String lm_common_luckymoney;
    @BindString(R2.string.lm_individual_amount)
    String lm_individual_amount;
    @BindString(R2.string.lm_total_money)
    String lm_total_money;
    @BindString(R2.string.lm_luckymoney)
    String lm_luckymoney;

    /**
     * The selected kind; it sets the label of the amount field, how the sum is computed and
     * whether checkRules averages the amount.
     */
    private LMType type;
    /**
     * When set, the kind is fixed to Lucky and the kind switcher is hidden; the flag is also
     * passed on to PackActivity.
     */
    private boolean isLeader;
    /**
     * Id of the created packet, set by a successful create call and read by send(); it stays 0
     * until then.
     */
    private int rid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_create);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(lm_luckymoney);
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        // isLeader wins over the type extra, and a missing type extra falls back to Lucky just
        // below.
        type = isLeader ? LMType.Lucky : (LMType) getIntent().getSerializableExtra("type");
        if (type == null) {
            type = LMType.Lucky;
        }
        change_layout.setVisibility(isLeader ? View.GONE : View.VISIBLE);
        type1_tv.setText(lm_fightluck_luckymoney);
        type2_tv.setText(lm_common_luckymoney);
        type3_tv.setText(lm_directional_luckymoney);
        greeting_et.setHint(lm_greeting_arr[0]);
        // One watcher serves both fields, and only afterTextChanged acts, revalidating the whole
        // form.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                check();
            }
        };
        quantity_et.addTextChangedListener(watcher);
        total_et.addTextChangedListener(watcher);
        // Applies the initial kind, whose check leaves the button disabled while both fields are
        // empty.
        showType();
    }

    private void showType() {
        type1_tv.setSelected(type == LMType.Lucky);
        type2_tv.setSelected(type == LMType.Common);
        type3_tv.setSelected(type == LMType.Direct);
        // Lucky asks for the total to split, the other kinds for the amount of each share; the
        // image beside the total shows only for Lucky.
        total_tv.setText(type == LMType.Lucky ? lm_total_money : lm_individual_amount);
        total_iv.setVisibility(type == LMType.Lucky ? View.VISIBLE : View.GONE);
        quantity_tips_tv.setText(type == LMType.Lucky ? lm_fightluck_luckymoney
                : type == LMType.Common ? lm_common_luckymoney : lm_directional_luckymoney);
        check();
    }

    /** The number entered, 0 when none. */
    private static double number(EditText editText) {
        // Empty or partial text such as "" or "." makes parseDouble throw, which counts as 0, so
        // half-typed input never breaks validation.
        try {
            return Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The error of the quantity and amount entered, or null when they may be packed: at most
     * MAX_QUANTITY shares, each (a Lucky packet's on average) between MIN_SHARE and MAX_SHARE.
     */
    static String checkRules(BaseActivity activity, LMType type, int quantity, double amount) {
        // Tested first, so 150 shares report the quantity error even when the amount is also out
        // of range.
        if (quantity > MAX_QUANTITY) {
            return activity.getString(R.string.lm_error_quantity_max, MAX_QUANTITY);
        }
        // Only a Lucky total is averaged: a total of 1.00 over 10 shares gives 0.10 each; for
        // Common and Direct the typed amount already is one share, and with no quantity the amount
        // itself is tested.
        double share = type == LMType.Lucky && quantity > 0 ? amount / quantity : amount;
        // The minimum applies only once both fields are positive, so an unfinished form shows no
        // error; a Lucky total of 0.50 over 100 shares gives 0.005 and fails.
        if (amount > 0 && quantity > 0 && share < MIN_SHARE) {
            return activity.getString(R.string.lm_error_amount_min, StringUtil.formatDecimal(MIN_SHARE));
        }
        // The maximum applies even without a quantity: a Common share of 250 fails, as does a
        // Lucky total of 300 before any quantity is typed.
        if (share > MAX_SHARE) {
            return activity.getString(R.string.lm_error_amount_max, StringUtil.formatDecimal(MAX_SHARE));
        }
        return null;
    }

    /** Shows the sum and the error of what was entered; the button packs only a valid packet. */
    private void check() {
        // The cast drops any fraction, so "2.7" counts as 2 shares; create() and pack() send the
        // same truncated number.
        int quantity = (int) number(quantity_et);
        double amount = number(total_et);
        // The amount paid: the total for Lucky, otherwise share times quantity, e.g. 5 Common
        // shares of 2.00 give 10.00.
        double sum = type == LMType.Lucky ? amount : amount * quantity;
        sum_tv.setText(StringUtil.formatDecimal(sum));
        String error = checkRules(this, type, quantity, amount);
        error_tv.setText(error);
        error_tv.setVisibility(error == null ? View.GONE : View.VISIBLE);
        // Scrolls the form back to its top whenever an error is shown.
        if (error != null) {
            lm_create_sv.smoothScrollTo(0, 0);
        }
        // A null error is not enough, because empty fields pass checkRules; both values must also
        // be positive.
        summit_btn.setEnabled(error == null && quantity > 0 && amount > 0);
    }

    void clickType1() {
        type = LMType.Lucky;
        showType();
    }

    void clickType2() {
        type = LMType.Common;
        showType();
    }

    void clickType3() {
        type = LMType.Direct;
        showType();
    }

    /** Picks a greeting; the last entry lets the user write one (SendMessageActivity). */
    void clickChoose() {
        // Positions below the length of lm_greeting_arr take a stock greeting; any later item
        // opens SendMessageActivity, whose "message" result onActivityResult writes into the
        // field.
        new AlertDialog.Builder(this).setItems(lm_greeting_type_arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < lm_greeting_arr.length) {
                    greeting_et.setText(lm_greeting_arr[which]);
                } else {
                    startActivityForResult(new Intent(CreateActivity.this, SendMessageActivity.class), REQUEST_MESSAGE);
                }
            }
        }).show();
    }

    void clickSummit() {
        // Direct packets need their people before the create call, so they go to PackActivity
        // first; the other kinds are created now and packed afterwards.
        if (type == LMType.Direct) {
            pack();
        } else {
            create(null, null);
        }
    }

    /** The packed screen, which sends the packet (a Direct one after choosing its people). */
    private void pack() {
        // PackActivity gets the kind, leader flag, chat jid and truncated quantity; its answer
        // comes back to onActivityResult under REQUEST_PACK.
        startActivityForResult(new Intent(this, PackActivity.class).putExtra("type", type)
                .putExtra("isLeader", isLeader).putExtra("jid", getIntent().getStringExtra("jid"))
                .putExtra("quantity", (int) number(quantity_et)), PackActivity.REQUEST_PACK);
    }

    /** Packs the packet for members (comma-separated uids, or null); then packs it, or sends the packed one (sent). */
    private void create(String members, final Intent sent) {
        // The request names the user as jid and the chat as toId; the amount goes as typed text,
        // the quantity as the truncated integer.
        CreateRedEnvelopeRequest request = new CreateRedEnvelopeRequest();
        request.setJid(application.getMcUser().getUid());
        request.setType(type.name());
        request.setQuantity(String.valueOf((int) number(quantity_et)));
        request.setAmount(total_et.getText().toString());
        request.setGreeting(greeting());
        request.setToId(getIntent().getStringExtra("jid"));
        request.setMembers(members);
        showLoading();
        LMBean lmBean = LMBean.getInstance(this);
        // Runs on the io scheduler, answers on the main thread, and is disposed once the activity
        // is destroyed, so no callback runs after onDestroy; both callbacks hide the loading
        // indicator.
        lmBean.getRestClient().createRedEnvelope(lmBean.createTreeMap(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LMCreateResult>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(result -> {
                    hideLoading();
                    if (result.isSuccess()) {
                        // Stored before either branch because send() reads it when building the
                        // result.
                        rid = result.getData().getRid();
                        // sent is null on the first call for Lucky and Common, which then go to
                        // PackActivity; a Direct packet arrives with PackActivity's result and
                        // finishes at once.
                        if (sent == null) {
                            pack();
                        } else {
                            send(sent);
                        }
                    } else if (result.getCode() == 40102) {
                        // Code 40102 offers a dialog showing the code and message with a button
                        // that opens the wallet; any other failure only toasts the server's
                        // message.
                        new AlertDialog.Builder(this).setTitle(R.string.lm_tip)
                                .setMessage("[" + result.getCode() + "] " + result.getMsg())
                                .setPositiveButton(R.string.lm_go_to_wallet, (dialog, which) -> LMBean.getInstance(this).openWallet())
                                .setNegativeButton(R.string.cancel, null).show();
                    } else {
                        Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    hideLoading();
                    MLog.e(e);
                    Toast.makeText(this, R.string.lm_create_fail, Toast.LENGTH_SHORT).show();
                });
    }

    /** The greeting written, else the first of the greetings offered. */
    private String greeting() {
        String greeting = greeting_et.getText().toString().trim();
        // Trimmed, so a greeting of spaces counts as empty and falls back to the first stock
        // greeting.
        return TextUtils.isEmpty(greeting) ? lm_greeting_arr[0] : greeting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MESSAGE) {
            greeting_et.setText(data.getStringExtra("message"));
        } else if (requestCode == PackActivity.REQUEST_PACK && type == LMType.Direct) {
            // For Direct, PackActivity's jids are joined with commas, e.g. a and b become "a,b",
            // and its whole result Intent is passed on so the create success can finish it through
            // send().
            create(TextUtils.join(",", data.getStringArrayExtra("jids")), data);
        } else if (requestCode == PackActivity.REQUEST_PACK) {
            // Lucky and Common packets were created before packing, so the result goes straight to
            // send().
            send(data);
        }
    }

    /** Hands the packed packet to the chat. */
    private void send(Intent data) {
        // The caller receives PackActivity's extras plus rid, kind and the greeting as it stands
        // now.
        setResult(RESULT_OK, data.putExtra("rid", rid).putExtra("type", type).putExtra("greeting", greeting()));
        finish();
    }
}
