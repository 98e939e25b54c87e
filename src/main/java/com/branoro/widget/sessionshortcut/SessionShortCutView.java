/*
 * Offers two quick-action menus for the session screen: a drop-down PopupWindow whose rows come
 * from getActionList and are drawn by SessionShortcutAdapter, and a Dialog built from a fixed
 * layout whose entries are shown or hidden by access checks on UserAppAccessBean and
 * DifferentBean. Both entry points take a Fragment and return early when its activity is null or
 * finishing. They report onViewShow before building the menu and onViewDismiss from the menu's
 * dismiss listener. A tap on an entry calls a private click helper and then dismisses the menu.
 */
package com.branoro.widget.sessionshortcut;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.CreateGroupActivity;
import com.branoro.activity.PrivateGroupActivity;
import com.branoro.assistant.activity.GroupMessageAssistantActivity;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.utils.AppUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yonghui.zsyh.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so the class keeps no state between calls and each call builds a fresh
 * menu.
 */
public class SessionShortCutView {

    /**
     * Either show method accepts a null listener; every call on it is guarded.
     */
    public interface ViewListener {
        /**
         * view是显示的时候回调
         */
        void onViewShow();
        /**
         * view是消失的时候回调
         */
        void onViewDismiss();
    }

    /**
     * Builds the popup rows in display order: the group entries first when either group access
     * flag is set, then scan, then the video/audio row that is added unconditionally, then my-PC.
     * For example, a user with group access but neither scan nor my-PC access gets GROUP_CHAT,
     * PRIVATE_GROUP, VIDEO_AUDIO. The adapter relies on this order to give the first and last rows
     * their own backgrounds.
     */
    private static List<SessionShortcutType> getActionList() {
        List<SessionShortcutType> list = new ArrayList<>();
        if (UserAppAccessBean.getInstance().hasGroupWithDepartAccess() || UserAppAccessBean.getInstance().hasGroupAccess()) {
            list.add(SessionShortcutType.GROUP_CHAT);
            list.add(SessionShortcutType.PRIVATE_GROUP);
        }
        if (DifferentBean.getInstance().showScan()) {
            list.add(SessionShortcutType.SCAN);
        }
        list.add(SessionShortcutType.VIDEO_AUDIO);
        //我的电脑
        if (UserAppAccessBean.getInstance().showMyPc()) {
            list.add(SessionShortcutType.FILE_TRAN);
        }
        return list;
    }

    /**
     * Inflates the shortcut list into a wrap-content PopupWindow placed 12 px below the anchor.
     * The popup's dismiss listener reports onViewDismiss, so closing by item tap, outside touch or
     * back key all report back through the same path.
     */
    public static void showPopupWindow(Fragment fragment, View anchor, final ViewListener listener) {
        final Activity activity = fragment.getActivity();
        // With no live activity to host the popup, neither the popup nor any listener callback is
        // produced.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (listener != null) {
            listener.onViewShow();
        }

        List<SessionShortcutType> list = getActionList();

        View parent = LayoutInflater.from(activity).inflate(R.layout.view_session_shortcut_layout,null);
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SessionShortcutDecoration(activity));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        final SessionShortcutAdapter adapter = new SessionShortcutAdapter(list);
        recyclerView.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(parent, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Lets the content view take key focus inside the focusable popup.
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != listener) listener.onViewDismiss();
            }
        });
        // A non-null background, together with the focusable and outside-touchable flags, lets
        // taps outside the popup and the back key dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show
        if (Build.VERSION.SDK_INT >=19){
            popupWindow.showAsDropDown(anchor, 0, 12, Gravity.END);
        }else {
            popupWindow.showAsDropDown(anchor, 0, 12);
        }

        // The listener is attached after the popup is shown, which is enough because taps can only
        // arrive later; it maps the tapped enum value to its helper.
        adapter.setOnItemClickListener(new SessionShortcutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SessionShortcutType type) {

                switch (type) {
                    case GROUP_CHAT:
                        clickGroupChat(fragment);
                        break;
                    case PRIVATE_GROUP:
                        clickPrivateGroup(activity);
                        break;
                    case SCAN:
                        clickScan(activity);
                        break;
                    case VIDEO_AUDIO:
                        clickVideoAudio(activity);
                        break;
                    case FILE_TRAN:
                        clickMyPc(activity);
                        break;
                    default:
                        break;
                }


                // Reached for every type, including VIDEO_AUDIO, whose helper does nothing, so
                // each tap closes the popup and triggers onViewDismiss.
                popupWindow.dismiss();
            }
        });
    }


    //"私有群"
    private static void clickPrivateGroup(Activity activity) {
        activity.startActivity(new Intent(activity, PrivateGroupActivity.class));
    }


    // 暂无操作
    private static void clickVideoAudio(Activity activity) {
    }


    /**
     * Starts the conference screen by class name through ComponentName, using the calling
     * activity's package. If no activity with that name is declared there, startActivity throws
     * ActivityNotFoundException.
     */
    private static void clickVideoConference(final Activity activity) {
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(activity, "com.branoro.videoconference.activity.VideoConferenceActivity");
                intent.setComponent(componentName);
                activity.startActivity(intent);
    }

    /**
     * Called only from the dialog's group-assistant entry; the popup has no matching row.
     */
    private static void clickGroupAssistant(Activity activity){
        activity.startActivity(new Intent(activity, GroupMessageAssistantActivity.class));
    }


    /**
     * 我的电脑
     */
    private static void clickMyPc(Activity activity) {
        //对方uid ：登录用户id
        String sid = ConnectApplication.getInstance().getLastUid() + "|" + ConnectApplication.getInstance().getLastUid();
        // Opens a chat with the logged-in user on both sides: sid joins the last uid with itself,
        // so uid 42 gives "42|42", and that same id is passed as uid.
        ChatActivity.intent(activity).sid(sid).name(activity.getString(R.string.my_pc))
            .uid(ConnectApplication.getInstance().getLastUid()).start();
    }

    /**
     * "创建群聊"
     */
    private static void clickGroupChat(Fragment fragment) {
        // Started from the fragment rather than the activity, so the result for request code 1010
        // is delivered to the fragment's onActivityResult. The extra "from" = "MESSAGE" is passed
        // along for CreateGroupActivity to read.
        Intent intent = new Intent(fragment.getContext(), CreateGroupActivity.class);
        intent.putExtra("from", "MESSAGE");
        fragment.startActivityForResult(intent, 1010);
    }


    /**
     * "扫一扫"
     */
    private static void clickScan(final Activity activity) {

        // The camera request goes through RxPermissions. The grant result decides whether the
        // failure toast is shown or the capture screen is started.
        new RxPermissions(activity)
            .request(Manifest.permission.CAMERA)
            .doOnTerminate(new Action() {
                // Runs once the permission stream completes or errors, after the subscriber has
                // seen the grant result, so the capture screen is started only with camera access.
                @Override
                public void run() throws Exception {
                    // This callback receives no value, so it checks the permission directly
                    // instead of using the emitted grant flag.
                    if (!AppUtil.hasCameraPermission(activity)) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, CaptureActivity.class);
                    activity.startActivity(intent);
                }
            })
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    // A denial only shows a toast, built with the application context, which stays
                    // valid even if the activity finishes while the permission prompt is open.
                    if (!granted) {
                        Toast.makeText(activity.getApplicationContext(),R.string.permission_camera_failed,Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Shows the fixed-layout menu as a cancelable dialog pinned to the top-end corner, 50 dp down,
     * with the screen behind it dimmed. Entry visibility is set from the access flags before the
     * click listeners are attached. The dialog appears only after a 100 ms delay on the main
     * thread.
     */
    public static void showShortcutDialog(final Fragment mContext, final ViewListener listener) {
        final Activity activity = mContext.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (listener != null) {
            listener.onViewShow();
        }

        final Dialog dialog = new Dialog(activity, R.style.session_menu_dialog_style);
        dialog.setContentView(R.layout.view_session_pull_menu);
        final View viewCreateGroupChat = dialog.findViewById(R.id.view_create_group_chat);
        final View viewScanningPrCode = dialog.findViewById(R.id.view_scanning_pr_code);
        final View viewMyComputer = dialog.findViewById(R.id.view_my_computer);
        final View viewGroupAssistant = dialog.findViewById(R.id.view_group_assistant);
        final View viewGroupVideo = dialog.findViewById(R.id.view_group_video);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // When getWindow returns null, the placement and dim settings are skipped and the dialog
        // style's defaults apply.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.END | Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            // Vertical offset from the top edge, converted from 50 dp to pixels for the current
            // screen; x stays 0, so the dialog touches the end edge.
            lp.y = ScreenUtil.dip2px(activity, 50);
            lp.alpha = 1.0f;
            // dimAmount takes effect only because FLAG_DIM_BEHIND was added above; 0.6 darkens
            // what is behind the dialog by 60 percent.
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
        }


        //模块的权限校验和显示隐藏
        if (UserAppAccessBean.getInstance().hasGroupWithDepartAccess() || UserAppAccessBean.getInstance().hasGroupAccess()) {//创建群聊
            // Uses the same group-access rule as getActionList, so both menus offer group creation
            // to the same users.
            viewCreateGroupChat.setVisibility(View.VISIBLE);
        } else {
            viewCreateGroupChat.setVisibility(View.GONE);
        }

        if (DifferentBean.getInstance().showScan()) {
            viewScanningPrCode.setVisibility(View.VISIBLE);
        } else {
            viewScanningPrCode.setVisibility(View.GONE);
        }

        //群助手,
        if (UserAppAccessBean.getInstance().hasGROUP_ASSIST()) {
            viewGroupAssistant.setVisibility(View.VISIBLE);
        } else {
            viewGroupAssistant.setVisibility(View.GONE);
        }


        //我的电脑
        if (UserAppAccessBean.getInstance().setLocalAccessBool(R.bool.access_session_my_pc, viewMyComputer) && UserAppAccessBean.getInstance().showMyPc()) {
            viewMyComputer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMyPc(activity);
                    dialog.dismiss();
                }
            });
        } else {
            // The entry is hidden when either check fails. setLocalAccessBool is evaluated first
            // and receives the view itself, so showMyPc is not consulted when it returns false,
            // and no click listener is attached.
            viewMyComputer.setVisibility(View.GONE);
        }


        //video
        if (UserAppAccessBean.getInstance().hasMX_PHONE_VIDEO() ) {
            viewGroupVideo.setVisibility(View.VISIBLE);
        } else {
            viewGroupVideo.setVisibility(View.GONE);
        }

        // Listeners are attached even to entries hidden above; GONE views receive no taps, so only
        // visible entries can act.
        viewCreateGroupChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGroupChat(mContext);
                dialog.dismiss();
            }
        });
        viewScanningPrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickScan(activity);
                dialog.dismiss();
            }
        });
        viewGroupAssistant.setOnClickListener(new View.OnClickListener() { // 群助手
            @Override
            public void onClick(View v) {
                clickGroupAssistant(activity);
                dialog.dismiss();
            }
        });
        viewGroupVideo.setOnClickListener(new View.OnClickListener() { // video
            @Override
            public void onClick(View v) {
                clickVideoConference(activity);
                dialog.dismiss();
            }
        });

        // Cancel (back key or outside touch) is always followed by dismiss, which reports onViewDismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // onDismiss follows and notifies the listener.
            }
        });

        // Every dismissal, whether from an entry tap, a cancel or a dismiss call, passes through
        // here, so onViewDismiss is reported from this single place.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) listener.onViewDismiss();
            }
        });

        // 设置好参数之后再show
        Flowable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    // Runs 100 ms after the call, on the main thread. If the activity began
                    // finishing during that delay, the dialog is not shown, so no window is
                    // attached to an activity that is going away.
                    if (activity.isFinishing()) {
                        return;
                    }
                    dialog.show();
                }
            });


    }
}
