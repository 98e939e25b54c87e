/*
 * Routes taps on app-store modules to the right destination and builds the dialogs and button
 * states around them. handleModuleClick is the main entry: it rejects busy modules, lets filter
 * handle fixed identifiers and mod type 3 itself, then opens, updates or asks about updating
 * through ModuleBean. openModule picks a web container or an external launcher app by mod type,
 * and callForeignApp attaches encrypted login data for whitelisted packages. checkModule runs the
 * same filter after deprecation and favorite checks. The updateProgressButton methods map a
 * module's numeric state to a ProgressButton's text, progress and state.
 */
package com.branoro.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.utils.MailUtil;
import com.branoro.utils.McEncryptor;
import com.branoro.web.WebAidlManger;
import com.yonghui.zsyh.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 通用UI相关逻辑
 */
public class ModuleUIHelper {

    /**
     * Identifiers matched exactly (TextUtils.equals) in filter; a module with one of these never
     * goes through the download or update flow.
     */
    public static final String MODULE_NEWS = "com.branoro.news";
    public static final String MODULE_MAIL = "com.branoro.mission.mail";
    public static final String MODULE_SCHEDULE = "com.branoro.mission.schedule";

    /**
     * Tap handler for a module tile. Only when filter returns true does the flow continue: open
     * directly, update on Wi-Fi, or decide between opening and showing the update dialog off
     * Wi-Fi.
     */
    public static void handleModuleClick(@NonNull final FragmentActivity context,
                                         @NonNull final ModuleInfo module) {
        // Checked before filter, so even the fixed modules are blocked while busy and only the
        // installing toast is shown.
        if (module.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
            return;
        }

        // 是否先拦截
        if (filter(context, module)) {
            // Both conditions are needed to skip the update path. An updatable module, or one
            // whose files ModuleBean does not find, falls to the Wi-Fi check below.
            if (!module.isUpdatable() && ModuleBean.getInstance(context).isExits(module)) {
                // 如果不需要更新，直接运行
                openModule(context, module);
            } else {
                // 如果在wifi状态，直接更新
                if (SystemUtil.isWifiConnected(context)) {
                    // On Wi-Fi the update starts with no prompt, even for modules whose files are
                    // missing.
                    ModuleBean.getInstance(context).update(module);
                } else {
                    // Off Wi-Fi, mod type 1 opens at once even if updatable or missing; openModule
                    // then shows its own download prompt when the files are absent.
                    if(1 == module.getModType()){
                        openModule(context, module);
                        return;
                    }
                    showRocketUpdateDialog(context, module);
                }
            }
        }
    }

    /**
     * 拦截校验
     *
     * @param context
     * @param module
     * @return false: 拦截, true：通过
     */
    public static boolean filter(@NonNull final FragmentActivity context, @NonNull ModuleInfo module) {
        // Each branch handles the module itself and returns false, telling callers to stop.
        // Identifiers are checked before mod type, so a type 3 module with one of the fixed
        // identifiers goes to its fixed screen instead of openAction.
        if (TextUtils.equals(module.getIdentifier(), MODULE_SCHEDULE)) {
            openSchedule(context); // 日程模块需要跳转到系统的日程应用
            return false;
        } else if (TextUtils.equals(module.getIdentifier(), MODULE_MAIL)) {
            openMail(context);
            return false;
        } else if (TextUtils.equals(module.getIdentifier(), MODULE_NEWS)) {
            openNews(context);
            return false;
        }  else if (module.getModType() == 3) {
            openAction(context, module);
            return false;
        }

        return true;
    }

    /**
     * Reads the module's foreign URL field as JSON. For example,
     * {"type":"ServiceNO","number":"12"} opens ServiceChatActivity with sid 12. Any other type
     * value does nothing. Invalid JSON, or a missing or non-numeric number, throws inside the try
     * and ends in the module-not-exist toast.
     */
    private static void openAction(FragmentActivity activity,ModuleInfo module) {
        try {
            String json = module.getForeignUrl();
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.optString("type");
            switch (type) {
                case "ServiceNO":
                    String number = jsonObject.optString("number");
                    openServiceNo(activity, Integer.parseInt(number));
                     break;
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * The service number travels as the int extra "sid" (number is auto-unboxed by putExtra).
     */
    private static void openServiceNo(FragmentActivity activity,Integer number) {
        Intent intent = new Intent(activity, ServiceChatActivity.class);
        intent.putExtra("sid", number);
        activity.startActivity(intent);
    }

    /**
     * 打开日程界面
     *
     * @param context
     */
    public static void openSchedule(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Implicit intent whose action is the app package name plus ".ScheduleActivity". If no
            // activity declares it, startActivity throws and the catch shows the module-not-exist
            // toast.
            intent.setAction(URL.APP_PACKAGE_NAME + ".ScheduleActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * 打开邮件主界面
     *
     * @param context
     */
    public static void openMail(@NonNull Context context) {
        // Mail needs a logged-in user; without one only an error toast is shown.
        if (MapSDK.getCurrentUser() != null) {
            MailUtil.openMail(context);
        } else {
            ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
        }
    }

    /**
     * 打开资讯界面
     *
     * @param context
     */
    public static void openNews(@NonNull Context context) {
        try {
            Intent intent = new Intent();
            // Explicit component inside the current package, so this works only where that
            // activity is part of this build; otherwise the catch shows a toast.
            ComponentName component = new ComponentName(context.getPackageName(), "com.branoro.news.activity.NewsMainActivity");
            intent.setComponent(component);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.module_not_exist);
        }
    }

    /**
     * 打开聊天模块
     *
     * @param context
     */
    public static void openMideaChat(@NonNull Context context) {
        // Opens the chat module by its identifier in the web container, with the same MAIN origin
        // and AppStore user agent used for regular modules.
        WebHelper.intent(context)
                .identifier("com.branoro.msd.mideaChat")
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();
    }

    /**
     * Confirming removes the module from favorites directly through ModuleBean. The overload below
     * hands that decision to a callback instead.
     */
    @Deprecated
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context,
                                               final ModuleInfo module) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ModuleBean.getInstance(context).removeFavorite(module);
                    }
                })
                .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null).create();
        McDialogFragment.newInstance(dialog).show(context.getSupportFragmentManager());
    }

    /**
     * Confirming calls callback.onResult with the same module. A null callback makes confirm a
     * no-op, and cancel always just closes the dialog.
     */
    public static void showDeleteConfirmDialog(@NonNull final FragmentActivity context,
                                               final ModuleInfo module,
                                               final DeleteCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_app_confirm_tips)
                .setPositiveButton(com.branoro.wrap.R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(module);
                        }
                    }
                })
                .setNegativeButton(com.branoro.im.sdk.R.string.cancel, null).create();
        McDialogFragment.newInstance(dialog).show(context.getSupportFragmentManager());
    }

    /**
     * Builds the update prompt from a custom layout wrapped in McDialogFragment. Every listener
     * closes over that fragment so buttons can dismiss it. The cancel button either opens the
     * existing copy or dismisses, depending on whether the module's files exist.
     */
    public static void showRocketUpdateDialog(final @NonNull FragmentActivity context,
                                              final @NonNull ModuleInfo module) {

        View dailogView = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog, null);

        Button okBtn = (Button) dailogView.findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) dailogView.findViewById(R.id.cancel_btn);
        View closeBtn = dailogView.findViewById(R.id.close_btn);
        TextView sizeView = (TextView) dailogView.findViewById(R.id.app_size);
        TextView titleView = (TextView) dailogView.findViewById(com.branoro.R.id.title);
        TextView content = (TextView) dailogView.findViewById(com.branoro.wrap.R.id.content);
        TextView versionView = (TextView) dailogView.findViewById(R.id.version);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog)
                .setView(dailogView).create();
        final McDialogFragment fragment = McDialogFragment.newInstance(dialog);

        titleView.setText(context.getString(R.string.app_update_title_format, module.getName()));
        versionView.setText(context.getString(R.string.app_new_version_format, module.getVersion()));
        // The module size is multiplied by 1024 before convertFileSize formats it, so a size of
        // 2048 is passed as 2097152.
        sizeView.setText(context.getString(R.string.app_size_format, FileUtil.convertFileSize(module.getSize() * 1024)));
        content.setText(module.getReleaseNote());
        // Lets long release notes scroll inside the fixed dialog area.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleBean.getInstance(context).update(module);
                // Dismisses after starting the update, so the download carries on without the
                // dialog.
                fragment.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        // When the files already exist, the secondary button becomes "enter" and opens the current
        // copy; this listener does not dismiss the dialog.
        if (ModuleBean.getInstance(context).isExits(module)) {
            cancelBtn.setText(R.string.app_update_dialog_enter);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(context, module);
                }
            });
        } else {
            cancelBtn.setText(R.string.app_update_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.dismiss();
                }
            });
        }

        // A forced update hides only the cancel/enter button; the close button above stays visible
        // and still dismisses.
        if (module.isForceUpdate()) {
            // 强制升级
            cancelBtn.setVisibility(View.GONE);
        }

        fragment.show(context.getSupportFragmentManager());
    }



    /**
     * Returns true only when the module is not deprecated, needs no favorite prompt and passes
     * filter. Every dialog here is non-cancelable, so the user must press a button, and finish
     * controls whether that press also closes the calling activity.
     */
    public static boolean checkModule(@NonNull final FragmentActivity context,
                                      @NonNull final ModuleInfo module, final boolean finish) throws RemoteException {
        // 模块被禁用了
        if (module.isDeprecated()) {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_is_ban)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finish) {
                                context.finish();
                            }
                        }
                    })
                    .create();
            McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
            dialogFragment.setCancelable(false);
            dialogFragment.show(context.getSupportFragmentManager());
            return false;
        }

        // The add-to-favorites prompt is shown only for modules that are not hidden and for which
        // needFavoriteTip is true. Otherwise the code falls through to filter.
        if (module.isHidden() || !needFavoriteTip(module)) {
        } else {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.module_add_tips)
                    .setPositiveButton(R.string.module_goto_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the module detail screen so the user can add it, then closes
                            // this dialog.
                            ModuleDetailActivity.start(context, module);
                            dialog.dismiss();
                            if (finish) {
                                context.finish();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finish) {
                                context.finish();
                            }
                        }
                    }).create();
            McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
            dialogFragment.setCancelable(false);
            dialogFragment.show(context.getSupportFragmentManager());
            return false;
        }
        //默认开启Activity拦截
        boolean filter = filter(context, module);
        if (!filter) {
            context.finish();
        }
        
        return filter;
    }

    private static boolean needFavoriteTip(ModuleInfo module) throws RemoteException {
        // A prompt is needed unless the module is both a favorite and present according to the
        // remote module interface. The && evaluates isFavorite first, so the remote call is made
        // only for favorites; that call can throw RemoteException, which callers must handle.
        return !(module.isFavorite() && WebAidlManger.getInterface().getIModule().isExits(module));
    }

    /**
     * 打开已经存在的模块
     *
     * @param context
     * @param module
     */
    public static void openModule(@NonNull FragmentActivity context, @NonNull ModuleInfo module) {
        // Present modules are opened by mod type: 0 or 1 in the web container, 2 as an external
        // app, anything else gives the unknown-module toast. Absent modules are downloaded, after
        // a confirm dialog when off Wi-Fi.
        if (ModuleBean.getInstance(context).isExits(module)) {
            if (module.getModType() == 0
                    || module.getModType() == 1) {
                // Builds whose package name contains this fixed substring open through the web
                // container with shareRange(-100). All others use startUpForeignUrl, which is the
                // same call without shareRange.
                if(context.getPackageName().contains("com.tcl")) {
                    WebHelper.intent(context)
                            .identifier(module.getIdentifier())
                            .from(From.MAIN)
                            .userAgent(UserAgentType.AppStore)
                            .shareRange(-100)
                            .start();
                } else {
                    startUpForeignUrl(context, module);
                }
            } else if (module.getModType() == 2) {
                startUpForeignApp(context, module);
            } else {
                ToastBean.getInstance().showToast(R.string.unknown_module);
            }
        } else {
            // Off Wi-Fi the download waits for the user's confirmation; on Wi-Fi it starts at
            // once.
            if (!SystemUtil.isWifiConnected(context)) {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.module_not_exits_tips)
                        .setPositiveButton(com.branoro.wrap.R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ModuleBean.getInstance(context).update(module);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                dialogFragment.show(context.getSupportFragmentManager());
            } else {
                ModuleBean.getInstance(context).update(module);
            }
        }
    }

    /**
     * 启动第三方app
     *
     * @param context
     * @param module
     */
    public static void startUpForeignApp(@NonNull FragmentActivity context,
                                         @NonNull ModuleInfo module) {
        // Delegates directly to callForeignApp, so the calling activity is finished after a
        // successful launch.
        callForeignApp(context, module);
    }

    /**
     * 通过网页容器打开模块
     * @param context
     * @param module
     */
    private static void startUpForeignUrl(@NonNull FragmentActivity context,
                                          @NonNull ModuleInfo module) {
        // Only the identifier is passed; the web container is left to resolve the module's content
        // from it.
        WebHelper.intent(context)
                .identifier(module.getIdentifier())
                .from(From.MAIN)
                .userAgent(UserAgentType.AppStore)
                .start();


    }

    /**
     * Launches the installed app named by the module's Android package. getPackageInfo throws when
     * that package is absent, and every exception in the try ends in the not-installed toast. On
     * success the calling activity is finished.
     */
    public static void callForeignApp(@NonNull FragmentActivity context,
                                      @NonNull ModuleInfo module) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(module.getAndroidPackage(), 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            // Launcher activities restricted to the target package. An empty list makes next()
            // throw, which the catch turns into the not-installed toast.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                // The launch intent is built by a separate scan of all launcher activities that
                // keeps the first one matching the package, and it carries the new-task flags that
                // getAppOpenIntentByPackageName sets.
                Intent intent2 = getAppOpenIntentByPackageName(context, module.getAndroidPackage());
                // Only whitelisted packages receive credentials: the current uid plus the stored
                // password decrypted from ConfigBean. They are serialized to JSON with Gson,
                // encrypted with McEncryptor and put in the "drarezoData" extra.
                if (isWhiteList(module.getAndroidPackage())) {
                    DrarezoData drarezoData = new DrarezoData();
                    drarezoData.user = MapSDK.getUid();
                    drarezoData.pwd = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
                    if (intent2 != null) {
                        String encryptString = McEncryptor.encrypt(new Gson().toJson(drarezoData));
                        intent2.putExtra("drarezoData", encryptString);
                        // In debug builds only, a log line records that the extra was attached; it
                        // does not include the payload.
                        if (ConnectApplication.getInstance().isDebug()) {
                            MLog.d("Drarezo data attached");
                        }
                    }
                }
                context.startActivity(intent2);
                // Finished right after starting the other app, so returning from it does not come
                // back to this screen.
                context.finish();
            }
        } catch (Exception e) {
            ToastBean.getInstance().showToast(R.string.mc_no_install_associate_app);
        }
    }

    /**
     * Finds the first launcher activity whose package equals packageName and returns an explicit
     * intent for it. Returns null when none matches.
     */
    private static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        //Activity完整名
        String mainAct = null;
        //根据包名寻找
        PackageManager pkgMag = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // NEW_TASK together with RESET_TASK_IF_NEEDED starts the app in its own task, or brings an
        // existing task forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // Activities are queried across all apps and filtered here by package; the first match
        // wins and the loop stops.
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;

    }

    /**
     * Exact matches against three fixed package names. A null package name matches none, since
     * TextUtils.equals treats null as unequal to any of them.
     */
    public static boolean isWhiteList(String packageName) {
        return TextUtils.equals(packageName, "com.tcl.cloud.client") ||
                TextUtils.equals(packageName, "com.branoro.mission.test") ||
                TextUtils.equals(packageName, "com.tsinglink.smartbuild");
    }

    /**
     * Gson serializes the public fields by name (pwd, user, flag), so these names form the JSON
     * keys the receiving app reads; flag is always the constant set here.
     */
    private static class DrarezoData {
        public String pwd;
        public String user;
        public String flag = "MEIYUN";
    }

    /**
     * Maps module state to button display. State 6 shows waiting at 0 progress, state 5 shows
     * downloading with the tag as percent, and state 2 shows install at 100. Other states depend
     * on favorite, updatable and file presence.
     */
    public static void updateProgressButton(ModuleInfo module, ProgressButton progressIndicatorButton) {
        if (module.getState() == 6) {
            progressIndicatorButton.setProgress(0f);
            progressIndicatorButton.setCurrentText(R.string.waiting);
        } else if (module.getState() == 5) {
            progressIndicatorButton.setCurrentText(com.branoro.wrap.R.string.downloading);
            int progress = 0;
            if (module.getTag() != null) {
                // The tag is cast to int, so it must hold an Integer; any other type throws
                // ClassCastException.
                progress = (int) module.getTag();
            }
            progressIndicatorButton.setProgress(progress);
        } else if (module.getState() == 2) {
            // 安装完成了
            // Progress = 0 会导致UI又重新触发播放动画，
            progressIndicatorButton.setProgress(100f);
            progressIndicatorButton.setCurrentText(R.string.install_app);
        } else {// 处理已安装了没收藏的应用 增加状态进行业务区分
            // Non-favorites always get the add text in button state 0, whatever their update or
            // file status.
            if (!module.isFavorite()) {
                //未收藏
                progressIndicatorButton.setState(0);
                progressIndicatorButton.setCurrentText(R.string.add_app);
            } else {
                if (module.isUpdatable()) {
                    //有更新  收藏
                    progressIndicatorButton.setState(0);
                    progressIndicatorButton.setCurrentText(R.string.to_update);
                } else {

                    // A favorite that is not updatable shows open only when its state is 3 and its
                    // files exist. State 3 with missing files shows download, and any other state
                    // shows update.
                    if (module.getState() == 3) {
                        if (ModuleBean.getInstance(progressIndicatorButton.getContext()).isExits(module)) {
                            progressIndicatorButton.setState(3);
                            progressIndicatorButton.setCurrentText(R.string.open_app);
                            progressIndicatorButton.setCurrentText(R.string.open_app);
                        } else {
                            //模块文件不存在，需要下载
                            progressIndicatorButton.setState(0);
                            progressIndicatorButton.setCurrentText(com.branoro.wrap.R.string.download);
                        }
                    } else {
                        progressIndicatorButton.setState(0);
                        progressIndicatorButton.setCurrentText(R.string.to_update);
                    }
                }
            }
        }
    }

    /**
     * Same mapping as updateProgressButton for states 6, 5 and 2 and for non-favorites. Every
     * favorite gets button state 3 with the remove text, whether or not its state is 3.
     */
    public static void updateProgressButton4Category(ModuleInfo module, ProgressButton progressIndicatorButton) {
        if (module.getState() == 6) {
            progressIndicatorButton.setProgress(0f);
            progressIndicatorButton.setCurrentText(R.string.waiting);
        } else if (module.getState() == 5) {
            progressIndicatorButton.setCurrentText(com.branoro.wrap.R.string.downloading);
            int progress = 0;
            if (module.getTag() != null) {
                progress = (int) module.getTag();
            }
            progressIndicatorButton.setProgress(progress);
        } else if (module.getState() == 2) {
            // 安装完成了
            // Progress = 0 会导致UI又重新触发播放动画，
            progressIndicatorButton.setProgress(100f);
            progressIndicatorButton.setCurrentText(R.string.install_app);
        } else {// 处理已安装了没收藏的应用 增加状态进行业务区分
            if (!module.isFavorite()) {
                //未收藏
                progressIndicatorButton.setState(0);
                progressIndicatorButton.setCurrentText(R.string.add_app);
            } else {
                if (module.getState() == 3) {
                    progressIndicatorButton.setState(3);
                    progressIndicatorButton.setCurrentText(R.string.remove_app);
                } else {
                    progressIndicatorButton.setState(3);
                    progressIndicatorButton.setCurrentText(R.string.remove_app);
                }
            }
        }

        // Checked after the whole chain, so display type 1 overrides any text or state set above.
        if (module.getDisplayType() == 1) {
            //禁用状态
            progressIndicatorButton.setState(4);
            progressIndicatorButton.setCurrentText(R.string.default_value);
        }
    }

    /**
     * Shows a tips dialog with a single OK button that only dismisses it.
     */
    public static void showAppstoreTipsDialog(@NonNull final FragmentActivity context) {
        View dailogView = LayoutInflater.from(context).inflate(R.layout.view_app_tips_dialog, null);

        Button okBtn = (Button) dailogView.findViewById(R.id.ok_btn);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppUpdateDialog)
                .setView(dailogView).create();
        final McDialogFragment fragment = McDialogFragment.newInstance(dialog);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        fragment.show(context.getSupportFragmentManager());
    }

    /**
     * Invoked by the three-argument showDeleteConfirmDialog with the module the user confirmed.
     */
    public interface DeleteCallback {
        void onResult(ModuleInfo moduleInfo);
    }

}
