/*
 * Fills the card from two separate loads started together: the user record fills the header and
 * detail fields, and the contact-group list sets isContact, the add/remove label and the remark
 * row. Both run on the app thread pool, deliver on the main thread, are tied to the activity's
 * lifecycle, and only log their failures. The uid from the extras is shown as name and account
 * until the record arrives, and userName holds the best known name for starting a chat. Each of
 * the three subscribed events repeats both loads, and a successful add or remove posts one of
 * them.
 */
package com.branoro.activity;

import com.branoro.events.ContactChangeEvent;
import com.branoro.events.VcardContactEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ContactBean;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.core.impl.Organization;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.AppUtil;
import com.branoro.widget.watermark.WaterMarkDrawable;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.http.result.Result;
import com.yonghui.zsyh.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A person's card (extras "uid", optional "appkey"), read through Organization.getUser (the local
 * organisation table, else the server): head, name, account, signature, department, position,
 * numbers and mail, with start-chat, call and mail actions. Whether the person is one of the
 * user's contacts, and the remark given to them, come from the user's contact groups; the card
 * adds or removes the contact and opens the remark editor.
 */
public class VCardActivity extends McBaseActivity {
    @BindView(R.id.nav_head_img)
    ImageView navHeadImg;
    @BindView(R.id.nav_name)
    TextView navName;
    @BindView(R.id.employee)
    TextView employee;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.nav_sex)
    ImageView navSex;
    @BindView(R.id.nav_signature)
    TextView navSignature;
    @BindView(R.id.nav_qr_code)
    ImageView navQrCode;
    @BindView(com.branoro.wrap.R.id.action_more)
    ImageView actionMore;
    @BindView(com.branoro.wrap.R.id.img_right_arrow)
    ImageView imgRightArrow;
    @BindView(R.id.view_back)
    View viewBack;
    @BindView(R.id.department)
    TextView department;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.container_employee)
    View containerEmployee;
    @BindView(R.id.tv_add_or_del)
    TextView tvAddOrDel;
    @BindView(R.id.container_job_position)
    View containerJobPosition;
    @BindView(R.id.tv_start_chat)
    TextView tvStartChat;
    @BindView(R.id.start_chat)
    View startChat;
    @BindView(R.id.add_or_del)
    View addOrDel;
    @BindView(R.id.mobile_call)
    ImageView mobileCall;
    @BindView(R.id.email_iv)
    ImageView emailIv;
    @BindView(R.id.phone_call)
    ImageView phoneCall;
    @BindView(R.id.midea_cornet_call)
    ImageView mideaCornetCall;
    @BindView(R.id.phone_no_call)
    ImageView phoneNoCall;
    @BindView(R.id.work_no_call)
    ImageView workNoCall;
    @BindView(R.id.phone_no)
    TextView phoneNo;
    @BindView(R.id.work_no)
    TextView workNo;
    @BindView(R.id.work_address)
    TextView workAddress;
    @BindView(R.id.job_position)
    TextView jobPosition;
    @BindView(R.id.img_modify_my_head)
    View imgModifyMyHead;
    @BindView(R.id.view_mobile)
    View viewMobile;
    @BindView(R.id.view_email)
    View viewEmail;
    @BindView(R.id.view_telephone)
    View viewTelephone;
    @BindView(R.id.view_phone_no)
    View viewPhoneNo;
    @BindView(R.id.view_work_no)
    View viewWorkNo;
    @BindView(R.id.view_work_address)
    View viewWorkAddress;
    @BindView(R.id.vitae_ll)
    View vitaeLayout;
    @BindView(R.id.account_ll)
    View accountLayout;
    @BindView(R.id.ll_vcard_ext)
    View vcardExtLayout;
    @BindView(R.id.major_layout)
    View majorLayout;
    @BindView(com.branoro.wrap.R.id.main_layout)
    NestedScrollView mainLayout;
    @BindView(R.id.vcard_remarks_container)
    View remarksContainer;
    @BindView(R.id.text_vcard_remarks)
    TextView remarksText;
    @BindView(R.id.img_vcard_remarks)
    ImageView remarksEditIcon;
    @BindView(R.id.vcard_water_mark)
    FrameLayout vcardWaterMark;

    /**
     * Person shown, from extra uid; when it is empty, loadUser does nothing and the card keeps its
     * initial texts.
     */
    private String uid;
    /**
     * Optional, may be null; passed to getUser and to the local contact removal.
     */
    private String appkey;
    /**
     * Name used when starting a chat: the uid until the record brings a non-empty cn.
     */
    private String userName;
    /**
     * Set only by renderContact; false until the group list arrives, so clickAddFriend before then
     * sends an add, not a removal.
     */
    private boolean isContact;

    @Override
    public boolean hasActionbar() {
        // The base activity's action bar is not used; the layout holds its own back view and more
        // action.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard);
        // Must come after setContentView, since the bound views are looked up in the content that
        // was just set.
        ButterKnife.bind(this);
        uid = getIntent().getStringExtra("uid");
        appkey = getIntent().getStringExtra("appkey");
        // The uid serves as name and account until renderUser runs; account is never changed
        // afterwards.
        userName = uid;
        navName.setText(uid);
        account.setText(uid);
        // The editor gets the remark currently shown; renderContact hides this row for
        // non-contacts, so it is normally only reachable for a contact.
        remarksContainer.setOnClickListener(v -> RemarksEditActivity.start(this, remarksText.getText().toString(), uid));
        // The watermark needs both the configuration switch and a non-empty organisation text; as
        // a foreground it is drawn over the card's content.
        if (DifferentBean.getInstance().showOrgWaterMark() && !TextUtils.isEmpty(WaterMarkHelperKt.getWaterMarkOrg())) {
            vcardWaterMark.setForeground(new WaterMarkDrawable(WaterMarkHelperKt.getWaterMarkOrg()));
        }
        loadUser();
    }

    private void loadUser() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The two loads are independent, so either render may run first; bindToLifecycle drops
        // results once the activity's lifecycle ends.
        Organization.getInstance(this).getUser(OrgRequestHeaderBuilder.min(), uid, appkey)
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderUser, MLog::e);
        Organization.getInstance(this).getListContactsGroup()
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::renderContact, MLog::e);
    }

    /** Shows whether uid is one of the user's contacts, and its remark. */
    private void renderContact(Result<List<ContactGroup>> groups) {
        // Scans every group; if the uid appears in several groups, the last match wins, and that
        // match's remark is shown.
        ContactUserMap contact = null;
        for (ContactGroup group : groups.getData()) {
            for (ContactUserMap map : group.getContactUserMaps()) {
                if (uid.equals(map.getUid())) {
                    contact = map;
                }
            }
        }
        isContact = contact != null;
        tvAddOrDel.setText(isContact ? R.string.vcard_remove_contact : R.string.vcard_add_contact);
        remarksContainer.setVisibility(isContact ? View.VISIBLE : View.GONE);
        // Non-contacts get null text, which clears a remark shown by an earlier load.
        remarksText.setText(isContact ? contact.getRemarks() : null);
    }

    private void renderUser(OrganizationUser user) {
        // Name, signature, photo and sex only overwrite when non-empty, so earlier values or the
        // uid remain; department, position and numbers are always set, even to empty.
        if (!TextUtils.isEmpty(user.getCn())) {
            userName = user.getCn();
            navName.setText(userName);
        }
        if (!TextUtils.isEmpty(user.getSignature())) {
            navSignature.setText(user.getSignature());
        }
        if (!TextUtils.isEmpty(user.getPhoto())) {
            GlideUtil.loadHeadFromUrl(navHeadImg, user.getPhoto());
        }
        department.setText(user.getDepartmentname());
        jobPosition.setText(user.getPositionname());
        mobile.setText(user.getMobile());
        phone.setText(user.getTelephone());
        email.setText(user.getEmail());
        if (!TextUtils.isEmpty(user.getSex())) {
            // "F" picks the female icon; any other non-empty value picks the male one.
            navSex.setImageResource("F".equals(user.getSex()) ? R.drawable.mc_vcard_sex_female : R.drawable.mc_vcard_sex_male);
        }
    }

    void clickActionMore() {
        // Same as tapping the QR code.
        clickQrCode();
    }

    void clickQrCode() {
        startActivity(new Intent(this, MyQrCodeActivity.class).putExtra("uid", uid));
    }

    void clickBack() {
        finish();
    }

    void clickSendMessage() {
        // Uses userName, so a chat started before the record arrives is titled with the uid.
        ChatActivity.intent(this).name(userName).uid(uid).start();
    }

    /**
     * Adds the person to the user's contacts, or removes a contact; the contacts tab reloads on the
     * event, and the card reads its state again.
     */
    void clickAddFriend() {
        ContactBean.ContactRestClient client = ContactBean.getInstance(this).getRxRestClient();
        // Fixed at tap time, so the result handler acts on the request actually sent even if a
        // reload changes isContact meanwhile.
        boolean remove = isContact;
        (remove ? client.removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid)
                : client.addContact(MapSDK.getBaseAppKey(), MapSDK.getUid(), uid))
                .subscribeOn(AppUtil.appPool())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A refusal from the server only shows its message; no local state or event
                    // changes.
                    if (!result.isSuccess()) {
                        ToastBean.getInstance().showToast(result.getMsg());
                        return;
                    }
                    if (remove) {
                        // Only a removal also drops the local contact copy; an add changes nothing
                        // locally here.
                        ContactBean.getInstance(this).removeContact(uid, appkey);
                        EventBus.getDefault().post(new ContactChangeEvent.RemoveContactEvent());
                    } else {
                        EventBus.getDefault().post(new ContactChangeEvent.AddContactEvent());
                    }
                    // onEvent(VcardContactEvent) reruns both loads, which recomputes isContact and
                    // the label.
                    EventBus.getDefault().post(new VcardContactEvent());
                }, MLog::e);
    }

    void clickMobileCall() {
        dial(mobile.getText());
    }

    void sendEmail() {
        CharSequence address = email.getText();
        if (!TextUtils.isEmpty(address)) {
            // An empty address opens nothing; ACTION_SENDTO with a mailto uri offers only apps
            // that handle mail.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        }
    }

    void clickPhoneCall() {
        dial(phone.getText());
    }

    void clickCall(View view) {
        // Any view other than work_no_call dials phoneNo.
        dial(view.getId() == R.id.work_no_call ? workNo.getText() : phoneNo.getText());
    }

    private void dial(CharSequence number) {
        if (!TextUtils.isEmpty(number)) {
            // ACTION_DIAL only fills in the dialer and places no call; empty numbers are ignored
            // above.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        }
    }

    /** The contact changed: the card is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.ChangeEvent event) {
        // Reruns the group list too, not just the user record.
        loadUser();
    }

    /** The remarks were edited: the card is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.EditRemarksEvent event) {
        loadUser();
    }

    /** The contact was added or removed: the card is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VcardContactEvent event) {
        loadUser();
    }
}
