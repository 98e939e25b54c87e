/*
 * Sets up Bugly crash reporting and hotfix patching from values collected through a chained
 * builder. init first puts the hotfix flags and the upgrade and patch listeners on Beta, then
 * fills a UserStrategy and hands it to Bugly.init. When a crash is handled, the strategy's
 * callback adds extra key-value data to the report. That data includes a readable crash type, the
 * last user id, permission and language info, and the build metadata held by the builder. The user
 * id comes straight from the application object in the main process and over a remote interface in
 * any other process.
 */
package com.branoro.bean;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.util.SystemUtil;
import com.branoro.utils.AppUtil;
import com.branoro.web.WebAidlManger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Exposes only static entry points, and the private constructor stops anyone from creating an
 * instance.
 */
public class BuglyBean {
    private BuglyBean() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores one value and returns the same builder so that calls can chain. Nothing
     * is checked until init, which reads every field at that moment, so any field never set is
     * still null or false.
     */
    public static class Builder {
        private String buglyKey;
        private Context context;
        private String processName;
        private String packageName;
        private boolean isDebug;
        private String buildApkTime;
        private String buildApkUser;
        private String buildApkBranch;

        private Builder() {

        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder key(String val) {
            buglyKey = val;
            return this;
        }

        public Builder processName(String val) {
            processName = val;
            return this;
        }

        public Builder packageName(String val) {
            packageName = val;
            return this;
        }

        public Builder debug(boolean val) {
            isDebug = val;
            return this;
        }


        public Builder buildApkTime(String buildApkTime) {
            this.buildApkTime = buildApkTime;
            return this;
        }

        public Builder buildApkUser(String buildApkUser) {
            this.buildApkUser = buildApkUser;
            return this;
        }

        public Builder buildApkBranch(String buildApkBranch) {
            this.buildApkBranch = buildApkBranch;
            return this;
        }

        /**
         * The Beta hotfix settings are assigned first and Bugly.init is called last, so every
         * flag, listener and strategy option is already in place when init runs.
         */
        public void init() {
            // Prints the collected settings only in debug mode. toString includes the key, so the
            // key shows up in the debug log.
            if (isDebug) {
                MLog.d(toString());
            }

            initTinker();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

            // The package name is used as the channel as well as the package name.
            strategy.setAppChannel(packageName);
            strategy.setAppVersion(SystemUtil.getVersionName(context));
            strategy.setAppPackageName(packageName);
            // Uploads are enabled only from the main process. The flag is true when no process
            // name was given, or when the process name equals the package name. For example,
            // process "app:web" with package "app" gives false.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            // Bugly calls this while it handles a crash, and the map it returns becomes extra
            // key-value data on that report.
            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                    String crashTypeName = "UNKNOWN";
                    // Turns the numeric type into a label, and the raw number is appended anyway.
                    // For example, 4 gives "CRASHTYPE_ANR:4", and any value outside 0 to 7 keeps
                    // "UNKNOWN", so 9 gives "UNKNOWN:9".
                    switch (crashType) {
                        case 0: {
                            crashTypeName = "CRASHTYPE_JAVA_CRASH";
                            break;
                        }
                        case 1: {
                            crashTypeName = "CRASHTYPE_JAVA_CATCH";
                            break;
                        }
                        case 2: {
                            crashTypeName = "CRASHTYPE_NATIVE";
                            break;
                        }
                        case 3: {
                            crashTypeName = "CRASHTYPE_U3D";
                            break;
                        }
                        case 4: {
                            crashTypeName = "CRASHTYPE_ANR";
                            break;
                        }
                        case 5: {
                            crashTypeName = "CRASHTYPE_COCOS2DX_JS";
                            break;
                        }
                        case 6: {
                            crashTypeName = "CRASHTYPE_COCOS2DX_LUA";
                            break;
                        }
                        case 7: {
                            crashTypeName = "CRASHTYPE_BLOCK";
                            break;
                        }
                    }
                    String uid = null;
                    // The main process reads the last uid from the application object. Other
                    // processes ask through WebAidlManger's remote interface, and a
                    // RemoteException leaves uid null.
                    if (AppUtil.getProcess(processName, packageName) == ProcessType.MAIN) {
                        uid = CommonApplication.getApp().getLastUid();
                    } else {
                        try {
                            uid = WebAidlManger.getInterface().getIApplication().getLastUid();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // A user id is set only when none is set yet and uid is non-empty. An existing
                    // id is kept, and an empty uid never clears it.
                    if (TextUtils.isEmpty(CrashReport.getUserId()) && !TextUtils.isEmpty(uid)) {
                        CrashReport.setUserId(uid);
                    }
                    linkedHashMap.put("CrashType", crashTypeName + ":" + crashType);
                    // uid can still be null at this point, so the Username entry may hold null.
                    linkedHashMap.put("Username", uid);
                    linkedHashMap.put("Permissions", AppUtil.getPermissionsAskMsg());
                    linkedHashMap.put("Language", SystemUtil.getCurrentLocale(context).getLanguage());

                    // These values come straight from the builder, and any that were never set are
                    // put in as null.
                    linkedHashMap.put("BuildApkTime", buildApkTime);
                    linkedHashMap.put("BuildApkUser", buildApkUser);
                    linkedHashMap.put("BuildApkBranch", buildApkBranch);

                    return linkedHashMap;
                }

                @Override
                public byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
                    try {
                        return "".getBytes("UTF-8");
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
            // 初始化Bugly
            Bugly.init(context, buglyKey, isDebug, strategy);
        }

        /**
         * Lists the key, the process and package names, the debug flag and the build time and
         * user. The context and build branch are left out.
         */
        @Override
        public String toString() {
            return "BuglyBean Builder{" +
                    ", buglyKey='" + buglyKey + '\'' +
                    ", processName='" + processName + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", isDebug=" + isDebug +
                    ", buildApkTime='" + buildApkTime + '\'' +
                    ", buildApkUser='" + buildApkUser + '\'' +
                    '}';
        }

        // 定义初始化方法
        private void initTinker() {
            // 开启热更新能力
            Beta.enableHotfix = true;
            // 设置是否自动下载补丁
            Beta.canAutoDownloadPatch = true;
            // 设置是否提示用户重启
            Beta.canNotifyUserRestart = true;
            // 设置是否自动合成补丁
            Beta.canAutoPatch = true;
            /**
             * 全量升级状态回调
             */
            Beta.upgradeStateListener = new UpgradeStateListener() {
                // Success, failure and download-complete have empty bodies. A full upgrade
                // therefore logs only when no newer version exists or while it is downloading.
                @Override
                public void onUpgradeSuccess(boolean isManual) {
                }

                @Override
                public void onUpgradeFailed(boolean isManual) {
                    // 更新失败
                }

                @Override
                public void onUpgradeNoVersion(boolean isManual) {
                    // 无更新版本
                    MLog.d("Bugly app upgrade : 最新版本");
                }

                @Override
                public void onUpgrading(boolean isManual) {
                    // 下载中
                    MLog.d("onUpgrading");
                }

                @Override
                public void onDownloadCompleted(boolean isManual) {
                    // 下载完成
                }
            };

            /**
             * 补丁回调接口
             */
            Beta.betaPatchListener = new BetaPatchListener() {
                // Each patch event writes one log line carrying the message the SDK gives.
                @Override
                public void onApplySuccess(String msg) {
                    // 补丁应用成功
                    MLog.d("Tinker onApplySuccess: " + msg);
                }

                @Override
                public void onApplyFailure(String msg) {
                    // 补丁应用失败
                    MLog.d("Tinker onApplyFailure: " + msg);
                }

                // The percentage is integer math on bytes saved over total, and a zero total gives
                // 0 so nothing is divided by zero. For example, 512 of 2048 gives 51200 / 2048 =
                // 25, logged as the notification text followed by "25%".
                @Override
                public void onDownloadReceived(long savedLength, long totalLength) {
                    // 下载进度
                    MLog.d("Tinker onDownloadReceived: " + String.format(Locale.getDefault(),
                            "%s %d%%",
                            Beta.strNotificationDownloading,
                            (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
                }

                @Override
                public void onDownloadSuccess(String msg) {
                    // 补丁下载成功
                    MLog.d("Tinker patchFilePath: " + msg);
                }

                @Override
                public void onDownloadFailure(String msg) {
                    // 补丁下载失败
                    MLog.d("Tinker onDownloadFailure: " + msg);
                }

                @Override
                public void onPatchRollback() {
                    // 后台返回当前补丁不可用，开始回滚
                    MLog.d("Tinker onPatchRollback");
                }

                @Override
                public void onPatchReceived(String msg) {
                    // 后台返回可用补丁信息
                    MLog.d("Tinker patchFileUrl: " + msg);
                }
            };
        }
    }

    /**
     * Forwards straight to Beta.installTinker. init never calls it, so a caller has to invoke it
     * separately.
     */
    public static void installTinker() {
        Beta.installTinker();
    }
}
