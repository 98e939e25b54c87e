/*
 * Shows phone-number action sheets and carries out the chosen action: dialing, SMS, copying,
 * saving a contact or a network call; it also fetches an image from a URL and clears WebView
 * cookies. The showCall overloads all funnel into the five-argument form. That form drops options
 * the user may not use, according to UserAppAccessBean, builds parallel lists of resource ids and
 * titles, and on a tap maps the index back to an id. The id then picks sendSms, copy, CallBean, an
 * ACTION_DIAL intent or an EventBus post. Every helper uses the one context stored when the
 * singleton is created.
 */
package com.branoro.bean;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.branoro.ConnectApplication;
import com.branoro.events.VcardContactEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ArrayUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.yonghui.zsyh.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemBean {
    /**
     * Set once from ConnectApplication.getAppContext() in getInstance; used for toasts, resource
     * lookups and startActivity throughout.
     */
    private Context context;
    private static SystemBean instance;
    /**
     * String ids of actions that showCall keeps only when hasMeixinPhoneAccess() is true; as that
     * method returns a constant false, these three are dropped from every sheet.
     */
    private static final Integer[] NEED_MEIXIN_PHONE_ACCESS_NUMBER_ACTIONS = new Integer[]{
            R.string.number_action_meixin_call,
            R.string.number_action_special_call,
            R.string.number_action_network_call
    };

    private SystemBean(Context context) {
        this.context = context;
    }

    /**
     * Created lazily on the first call; every later call returns the same object and context.
     */
    public static SystemBean getInstance() {
        if (instance == null) {
            instance = new SystemBean(ConnectApplication.getAppContext());
        }
        return instance;
    }


    /**
     * 根据地址获取流对象并添加到drawable中
     *
     * @param fileUrl
     * @return
     */
    public Drawable downloadUrl(String fileUrl) {
        // Stays null when opening or decoding fails: the catch only logs, and the finally returns
        // whatever d holds, so the caller gets null rather than an exception. The network read
        // happens on the calling thread.
        Drawable d = null;
        try {
            // Try-with-resources closes the stream after decoding; "image.jpg" is only the source
            // name given to createFromStream.
            try (InputStream is = new URL(fileUrl).openStream()) {
                d = Drawable.createFromStream(is, "image.jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            return d;
        }
    }


    /**
     * Lists the non-empty numbers, mobile first, in a sheet, and dials the tapped one through
     * AppUtil.doCallAction. A null activity returns silently, and two empty numbers show a toast
     * instead of a sheet.
     */
    public void goToCall(final FragmentActivity activity, String mobilePhone, String telePhone) {
        if (activity == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(mobilePhone)) {
            list.add(mobilePhone);
        }
        if (!TextUtils.isEmpty(telePhone)) {
            list.add(telePhone);
        }
        if (list.size() == 0) {
            Toast.makeText(context, R.string.tips_phone_null, Toast.LENGTH_SHORT).show();

            return;
        }
        // Copied into an array so the listener can index it; with an empty mobile and a tele of
        // "021", tels is ["021"] and index 0 dials "021".
        final String[] tels = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            tels[i] = list.get(i);
        }

        // Icons are added under the same emptiness tests as the numbers, so oids[i] is the icon
        // for tels[i].
        ArrayList<Integer> oids = new ArrayList<>();
        if (!TextUtils.isEmpty(mobilePhone)) {
            oids.add(R.drawable.cell_phone);
        }
        if (!TextUtils.isEmpty(telePhone)) {
            oids.add(R.drawable.home_call);
        }

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                AppUtil.doCallAction(tels[index], context);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };

        // The sheet is built with the stored context but hosted by the activity's fragment
        // manager.
        ActionSheet sheet = ActionSheet.createBuilder(context, activity.getSupportFragmentManager())
                .setCancelButtonTitle(com.branoro.im.sdk.R.string.cancel)
                .setOtherButtonTitles(tels)
                .setOtherButtonDrawables(oids)
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build();
        sheet.show();
    }

    /**
     * Unboxes the list of string ids into an int array and delegates; a null element throws on
     * intValue().
     */
    public void showCall(final FragmentActivity activity, final String mobile, final String uid, @NonNull List<Integer> strOptRes) {
        int[] ids = new int[strOptRes.size()];
        for (int i = 0; i < strOptRes.size(); ++i) {
            ids[i] = strOptRes.get(i).intValue();
        }
        showCall(activity, mobile, uid, ids);
    }

    /**
     * Delegates with an empty message, so the message-forward option then opens the SMS app with
     * an empty body.
     */
    public void showCall(final FragmentActivity activity, final String mobile, final String uid, @NonNull final int[] strOptRes) {
        showCall(activity, mobile, "", uid, strOptRes);

    }

    /**
     * An empty mobile returns at once; a null activity still builds the option lists but shows
     * nothing.
     */
    public void showCall(final FragmentActivity activity, final String mobile, final String message, final String uid, @NonNull final int[] strOptRes) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        boolean needMeixinAccess = UserAppAccessBean.getInstance().hasMeixinPhoneAccess();
        // ress and strs grow in step, so the sheet index maps straight to the tapped id. Example:
        // {local_call, network_call, sms} becomes ress {local_call, sms}, and index 1 sends an
        // SMS.
        final List<Integer> ress = new ArrayList<>(strOptRes.length);
        final List<String> strs = new ArrayList<>(strOptRes.length);
        for (int i = 0; i < strOptRes.length; ++i) {
            if (!needMeixinAccess && ArrayUtil.contain(NEED_MEIXIN_PHONE_ACCESS_NUMBER_ACTIONS, strOptRes[i])) {// 没有行业通访问权限
                continue;
            }
            ress.add(strOptRes[i]);
            strs.add(context.getResources().getString(strOptRes[i]));
        }
        if (activity != null) {
            ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem) {
                    int res = ress.get(index);
                    // Looked up by name on each tap; getIdentifier gives 0 when no string of that
                    // name exists in the package.
                    int netCall = context.getResources().getIdentifier(
                            "tangsdk_call", "string", context.getPackageName());
                    if (res == R.string.number_action_message_forward) {// 短信转发
                        sendSms(message);
                    } else if (res == R.string.number_action_local_call) {// 本地呼叫
                        Uri uri = Uri.parse("tel:" + mobile);
                        Intent it = new Intent(Intent.ACTION_DIAL, uri);
                        // NEW_TASK is needed because the intent starts from the stored context
                        // rather than from the activity.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    } else if (res == R.string.number_action_save_number) {// 保存号码
                        // Only posts the event; whichever subscriber is registered does the
                        // saving.
                        EventBus.getDefault().post(new VcardContactEvent());
                    } else if (res == R.string.number_action_network_call) {// 网络免费通话
                        CallBean.getInstance().call(uid);
                    } else if (res == R.string.number_action_special_call) {// 特惠
                        // Dashes are removed before the number reaches telCall, so "010-1234" is
                        // passed as "0101234".
                        CallBean.getInstance().telCall(mobile.replace("-", ""), "");
                    } else if (res == R.string.number_action_sms) {// 发送短信
                        sendSms(mobile, "");
                    } else if (res == R.string.number_action_copy_number) {// 复制号码
                        copy(actionSheet.getContext(), mobile);
                    } else if (res == netCall) {
                        CallBean.getInstance().call(uid);
                    } else {
                        // Any id that matches no branch falls back to opening an SMS to the
                        // number.
                        sendSms(mobile, "");
                    }
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            };

            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setTitle(activity.getString(R.string.number_action_title, mobile))
                    .setCancelButtonTitle(com.branoro.im.sdk.R.string.cancel)
                    .setOtherButtonTitles(strs.toArray(new String[]{}))
                    .setOtherButtonTextColor(0xff666666)
                    .setCancelableOnTouchOutside(true)
                    .setListener(listener).build()
                    .show();
        }
    }

    public void sendSms(String number, String content) {
        // Numbers that isGlobalPhoneNumber rejects are ignored with no feedback.
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
            it.putExtra("sms_body", content);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }

    }

    public void sendSms(String message) {
        // Opens the messaging app by MIME type with a body but no recipient.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.putExtra("sms_body", message);
        it.setType("vnd.android-dir/mms-sms");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    public void copy(Context context, String txt) {
        // Uses the context passed in, not the stored one; the clip is given a null label.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, txt));
    }


    //清除cookie
    public void clearCookie(Context context) {
        // Does nothing unless DifferentBean reports openIdmToken() as true.
        if (!DifferentBean.getInstance().openIdmToken()) {
            return;
        }
        try {
            // CookieSyncManager.getInstance() throws unless createInstance has run, so this call
            // must precede the pre-Lollipop sync below.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, removal runs with null callbacks and flush() writes the change to
            // storage; older versions use the synchronous calls followed by sync().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            // Failures are logged, and the method returns normally.
            e.printStackTrace();
        }
    }
}
