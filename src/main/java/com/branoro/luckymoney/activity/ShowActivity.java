/*
 * Shows one red packet's detail, loaded once from the REST service by its rid. load() sends the
 * user's uid and the rid, and on a successful answer with data refreshView() fills the header and
 * replaces the list of shares. The list cannot be pulled, and when it holds no shares the empty
 * layout shows. Failures are only logged, leaving the screen as laid out.
 */
package com.branoro.luckymoney.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMDetailInfo;
import com.branoro.luckymoney.rest.request.DetailRequest;
import com.branoro.luckymoney.type.LMType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 红包详情: the packet "rid" (sent by "fName"): whose it is, its greeting, the user's share, how
 * many shares are taken and who took how much; a directed packet names the people it is for.
 */
public class ShowActivity extends BaseActivity {
    @BindView(R2.id.empty_layout)
    View empty_layout;
    @BindView(R2.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @BindView(R2.id.lm_show_footerbt)
    TextView lm_show_footerbt;
    @BindView(R2.id.show_layout)
    View show_layout;
    @BindView(R2.id.title_layout)
    RelativeLayout title_layout;
    @BindView(R2.id.title_tv)
    TextView title_tv;
    @BindString(R2.string.lm_luckymoney_detail)
    String lm_luckymoney_detail;
    @BindString(R2.string.lm_whose_luckymoney)
    String lm_whose_luckymoney;
    @BindString(R2.string.lm_whose_directional_luckymoney)
    String lm_whose_directional_luckymoney;
    @BindString(R2.string.lm_already_got)
    String lm_already_got;
    @BindString(R2.string.lm_luckymoney)
    String lm_luckymoney;
    @BindString(R2.string.lm_show_direct_members)
    String lm_show_direct_members;

    /**
     * Share rows, filled only by refreshView.
     */
    private ArrayAdapter<LMDetailInfo.Share> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_show);
        ButterKnife.bind(this);
        // Tints the status bar with the packet red, as the screen shows its own title text instead
        // of an action bar.
        StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
        title_tv.setText(lm_luckymoney_detail);
        adapter = new ArrayAdapter<LMDetailInfo.Share>(this, R.layout.item_lm_received, R.id.lm_item_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and puts the item's toString into
                // lm_item_name; the next lines overwrite it with the share's own fields.
                View view = super.getView(position, convertView, parent);
                LMDetailInfo.Share share = getItem(position);
                ((TextView) view.findViewById(R.id.lm_item_name)).setText(share.getName());
                ((TextView) view.findViewById(R.id.lm_item_time)).setText(share.getTime());
                ((TextView) view.findViewById(R.id.lm_item_amount)).setText(StringUtil.formatDecimal(share.getAmount()));
                // Set both ways because rows are recycled, and a reused best-luck row must lose
                // its marker.
                view.findViewById(R.id.lm_item_best).setVisibility(share.isBestLuck() ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        // Pulling is disabled, since all shares come in one answer.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.getRefreshableView().setEmptyView(empty_layout);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        load();
    }

    private void load() {
        DetailRequest request = new DetailRequest();
        request.setJid(application.getMcUser().getUid());
        // The rid travels as an int extra; without one, 0 is sent.
        request.setRid(String.valueOf(getIntent().getIntExtra("rid", 0)));
        LMBean lmBean = LMBean.getInstance(this);
        lmBean.getRestClient().getRedEnvelopeDetail(lmBean.createTreeMap(request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LMDetailInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(info -> {
                    // An unsuccessful answer or one without data leaves the screen untouched.
                    if (info.isSuccess() && info.getData() != null) {
                        refreshView(info.getData());
                    }
                }, MLog::e);
    }

    private void refreshView(LMDetailInfo.Data data) {
        // The sender falls back to the "fName" extra when the server's name is empty.
        String sender = TextUtils.isEmpty(data.getSendName()) ? getIntent().getStringExtra("fName") : data.getSendName();
        // A type string equal to the LMType name Direct picks the directed wording and allows the
        // members footer.
        boolean direct = LMType.Direct.name().equals(data.getType());
        application.loadHeadImage((ImageView) show_layout.findViewById(R.id.show_who), data.getSendId(), "");
        ((TextView) show_layout.findViewById(R.id.show_name)).setText(
                String.format(direct ? lm_whose_directional_luckymoney : lm_whose_luckymoney, sender));
        ((TextView) show_layout.findViewById(R.id.show_greeting)).setText(data.getGreeting());
        TextView amount = (TextView) show_layout.findViewById(R.id.show_amount);
        // The user's own share shows only when above 0, so an amount of 0 hides it.
        amount.setVisibility(data.getAmount() > 0 ? View.VISIBLE : View.GONE);
        amount.setText(StringUtil.formatDecimal(data.getAmount()));
        ((TextView) show_layout.findViewById(R.id.show_got)).setText(String.format(lm_already_got,
                data.getReceivedQuantity(), data.getQuantity(), StringUtil.formatDecimal(data.getTotalAmount())));
        // The footer shows only for a directed packet with a members list; its text is set
        // whenever members exist, even while hidden.
        lm_show_footerbt.setVisibility(direct && data.getMembers() != null ? View.VISIBLE : View.GONE);
        if (data.getMembers() != null) {
            // Members are joined with a comma and a space, e.g. "a, b".
            lm_show_footerbt.setText(String.format(lm_show_direct_members, TextUtils.join(", ", data.getMembers())));
        }
        // Cleared first so a repeated refresh replaces the rows rather than appending;
        // ArrayAdapter's clear and addAll notify the list themselves.
        adapter.clear();
        if (data.getShares() != null) {
            adapter.addAll(data.getShares());
        }
    }

    /**
     * The back control of the custom title bar closes the screen.
     */
    @OnClick(R2.id.back_tv)
    void clickBack() {
        finish();
    }
}
