/*
 * Edits the remark for one friend. start passes the old remark and the friend's uid, and the
 * screen prefills the input with a countdown out of 20 and opens the keyboard. The send action
 * submits non-empty text through Organization.updateRemarks. On success it shows a toast, posts
 * EditRemarksEvent with the new text on the default EventBus and closes; on failure it shows a
 * toast and stays open.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.core.impl.Organization;
import com.branoro.events.ContactChangeEvent;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class RemarksEditActivity extends McBaseActivity {
    /**
     * Extra keys shared by start and onCreate, so the two must stay in step.
     */
    private static final String OLD_REMARKS = "oldRemarks";
    private static final String F_UID = "fUid";
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.word_number)
    TextView wordNumber;
    /**
     * 上一次设置的备注
     **/
    private String oldRemarks;
    /**
     * 好友uid
     **/
    private String fUid;

    /**
     * @param remarks 旧的备注
     * @param fUid    好友的uid
     **/
    public static void start(Context context, String remarks, String fUid) {
        Intent intent = new Intent(context, RemarksEditActivity.class);
        intent.putExtra(OLD_REMARKS, remarks);
        intent.putExtra(F_UID, fUid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks_edit);
        ButterKnife.bind(this);

        this.oldRemarks = getIntent().getStringExtra(OLD_REMARKS);
        this.fUid = getIntent().getStringExtra(F_UID);
        // afterView uses the bound views, so it must run after ButterKnife.bind and after the
        // extras are read.
        afterView();
    }


    private void afterView() {
        this.getCustomActionBar().setTitle(R.string.mc_order_detail_remark);
        getCustomActionBar().showBottomLine(true);
        input.setText(this.oldRemarks);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 20 minus the current length, e.g. 7 characters give "13/20"; nothing here
                // caps the text, so 23 characters would show "-3/20".
                wordNumber.setText(String.valueOf(20 - s.length()));
                wordNumber.append("/20");
            }
        });
        // The watcher was added after setText, so it did not fire for the prefilled text; the
        // counter is set here by hand and the cursor moves to the end.
        int length = input.getText().length();
        wordNumber.setText(String.valueOf(20 - length));
        wordNumber.append("/20");
        input.setSelection(length);
        // The Handler is created on the main thread, so the keyboard request runs there 200 ms
        // after the view setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtil.showSoftInput(RemarksEditActivity.this, input);
            }
        }, 200);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_remarks_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send action is handled, and empty text is ignored without feedback, so this
        // screen cannot clear an existing remark.
        if (item.getItemId() == com.branoro.wrap.R.id.action_send) {
            final String remarks = input.getEditableText().toString();
            if (!TextUtils.isEmpty(remarks)) {
                updateRemarks(remarks);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateRemarks(final String remarks) {
        showLoading();
        // The request carries the app's last uid and base app key along with the friend's uid and
        // the new text.
        Organization.getInstance(this)
                .updateRemarks(ConnectApplication.getInstance().getLastUid(), ConnectApplication.getInstance().getBaseAppKey(), fUid, remarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        throwable.printStackTrace();
                        ToastBean.getInstance().showToast(R.string.vcard_remarks_edit_failed);
                    }
                })
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        hideLoading();
                        if (result.isSuccess()) {
                            ToastBean.getInstance().showToast(R.string.vcard_remarks_edit_success);
                            EventBus.getDefault().post(new ContactChangeEvent.EditRemarksEvent(remarks));
                            finish();
                        } else {
                            // The server message is appended directly to the fixed failure text.
                            ToastBean.getInstance().showToast(getString(R.string.vcard_remarks_edit_failed) + result.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shown to the user in doOnError above.
                    }
                });
    }
}
