/*
 * Serves a Binder interface by forwarding each call to app-wide singletons and third-party
 * libraries: plugin launch state held in PluginBean and PluginUtil, image picking through Matisse,
 * file download through FileDownloader, speech input through iFlyTek, and WeChat sharing through
 * the UMeng share SDK. Each call gets its Context from CommonApplication.getApp() or
 * AppManager.getCurrentActivity() rather than keeping one in a field. Asynchronous work reports
 * back through the caller-supplied callback interfaces. A RemoteException thrown by a callback is
 * printed and swallowed, so it never reaches the library that raised the event. initScan moves
 * pending extras from PluginUtil into PluginBean, where most getters read them, so values staged
 * in PluginUtil reach those getters only after it runs.
 */
package com.branoro.web.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.IFlyTekListener;
import com.iflytek.IFlyTekUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.event.ArchiveEvent;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.web.IPlugin;
import com.branoro.web.cb.IFlyTekCallBack;
import com.branoro.web.cb.IOpenFileCallBack;
import com.branoro.web.cb.IShakeCallBack;
import com.branoro.web.cb.IWeChatCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class IPluginImpl extends IPlugin.Stub {
    /**
     * Records content as the open identifier, then copies extras and scan extras from PluginUtil
     * into PluginBean. Each is cleared in PluginUtil right after it is copied, so a later initScan
     * cannot apply the same stale value again. Extras are skipped when null and scan extras when
     * null or empty, which leaves PluginBean's previous values in place.
     */
    @Override
    public void initScan(String content) throws RemoteException{

        Context context = CommonApplication.getApp();
        PluginBean.getInstance(context).setOpenIdentifier(content);
        if (PluginUtil.getInstance(context).getExtras() != null) {
            PluginBean.getInstance(context).setExtras(PluginUtil.getInstance(context).getExtras());
            PluginUtil.getInstance(context).setExtras(null);
        }

        if (!TextUtils.isEmpty(PluginUtil.getInstance(context).getScanExtras())) {
            PluginBean.getInstance(context).setScanExtras(PluginUtil.getInstance(context).getScanExtras());
            PluginUtil.getInstance(context).setScanExtras(null);
        }
    }

    /**
     * Returns PluginBean's extras for this appid, turned into a string with toString.
     */
    @Override
    public String getUrlExtras(String appid)throws RemoteException{
        return PluginBean.getInstance(CommonApplication.getApp()).getUrlExtras(appid).toString();
    }

    @Override
    public void shakeStop()throws RemoteException{
        PluginBean.getInstance(CommonApplication.getApp()).shakeStop();
    }

    /**
     * Registers a shake listener on the PluginBean singleton, and shakeStop on the same singleton
     * ends it. Each shake is reported to the remote caller as OnFinish; with a null cb, shakes are
     * ignored.
     */
    @Override
    public void shakeStart(final IShakeCallBack cb)throws RemoteException{
        PluginBean.getInstance(CommonApplication.getApp()).shakeStart(new PluginBean.ShakeCallBack() {
            @Override
            public void OnShake() {
                if (cb != null) {
                    try {
                        cb.OnFinish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getOpenIdentifier()throws RemoteException{
        return PluginBean.getInstance(CommonApplication.getApp()).getOpenIdentifier();
    }

    /**
     * Prefers PluginBean's scan extras and falls back to PluginUtil's extras as a string when
     * those are null or empty. If PluginUtil has no extras, toString throws, the catch swallows
     * it, and the original null or empty value is returned.
     */
    @Override
    public String getScanExtras()throws RemoteException{
        String content = PluginBean.getInstance(CommonApplication.getApp()).getScanExtras();
        try {
            if (TextUtils.isEmpty(content)){
                content = PluginUtil.getInstance(CommonApplication.getApp()).getExtras().toString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public void setScanExtras(String extra)throws RemoteException{
        PluginBean.getInstance(CommonApplication.getApp()).setScanExtras(extra);
    }


    /**
     * Always returns an empty string, so extras written through setExtra are stored in PluginBean
     * but never read back here.
     */
    @Override
    public String getExtra()throws RemoteException{
        return "";
    }

    @Override
    public void setExtra(String extra)throws RemoteException{
        PluginBean.getInstance(CommonApplication.getApp()).setExtrasStr(extra);
    }


    /**
     * Clamps the selection count to 9 for anything above 9 or below 0, so 12 and -1 both become 9,
     * while 0 through 9 pass through unchanged. The returned Intent opens a portrait-only, counted
     * picker over images without GIFs, and the caller is left to start it.
     */
    @Override
    public Intent getMatisseIntent(int number) throws RemoteException{
        int maxNum = number;
        if (number > 9 || number < 0) {
            maxNum = 9;
        }

        return Matisse.from(AppManager.getCurrentActivity())
                .choose(MimeType.ofImageWithoutGif())
                .countable(true)
                .maxSelectable(maxNum)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .getIntent();
    }

    @Override
    public void setExtraNull()throws RemoteException{
        PluginBean.getInstance(CommonApplication.getApp()).setExtras(null);
    }

    /**
     * Parses appids as a JSON array and passes it with exta to PluginBean. Malformed JSON or any
     * other failure is printed and returns null instead of raising a RemoteException.
     */
    @Override
    public String getExtra1(String appids,Map exta)throws RemoteException{
        try {
            return PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(),new JSONArray(appids), exta).toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getExtra1 without the extra map; an appids string that is not a JSON array returns
     * null.
     */
    @Override
    public String getExtra2(String appids)throws RemoteException{
        try {
            return PluginBean.getInstance(CommonApplication.getApp()).getExtra(CommonApplication.getApp(),new JSONArray(appids)).toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads url into the app's private files directory; because the path is flagged as a
     * directory, FileDownloader chooses the file name. setSyncCallback(true) runs the listener
     * methods on the download thread, so the rename and the callbacks in completed happen there
     * rather than on the main thread.
     */
    @Override
    public void openFile(String url,final IOpenFileCallBack icb,final String downLoadFileName,String fileMimeType)throws RemoteException{


        FileDownloader.getImpl().create(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 8.0.0; zh-CN; MI 6 Build/OPR1.170623.027) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.108 UCBrowser/12.1.4.994 Mobile Safari/537.36")
                .setPath(CommonApplication.getApp().getFilesDir().getPath(), true)
                .setSyncCallback(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes,
                                           int totalBytes) {}

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                            int totalBytes) {}

                    // OnFinish fires before the file is inspected, so the caller learns the
                    // transfer ended even if later steps fail. The result itself arrives through
                    // callBack or, for archives, through an ArchiveEvent.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if (icb != null) {
                            try {
                                icb.OnFinish();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        String fileName = task.getFilename();
                        String filePath = "";
                        String netFileType = "";
                        // The extension is the text from the last dot, lowercased with a fixed
                        // locale, e.g. report%20A.PDF decodes to "report A.PDF" and gives ".pdf".
                        // A name without a dot makes substring(-1) throw, and a null name fails
                        // inside decode; either case sends control to the fallback below.
                        try {
                            fileName = URLDecoder.decode(fileName, "utf-8");
                            netFileType = fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.US);
                            filePath = task.getTargetFilePath();
                        } catch (Exception e) {
                            // Fall back to the name in the url and rename the downloaded file accordingly
                            try {
                                // The fallback takes the extension from the decoded url and moves
                                // the file to downLoadFileName when one is given, otherwise to the
                                // url's last path segment. That substring keeps its leading slash,
                                // so .../doc.pdf becomes filesDir/doc.pdf.
                                String decodeServerFile = URLDecoder.decode(url, "utf-8");
                                netFileType = decodeServerFile.substring(decodeServerFile.lastIndexOf('.')).toLowerCase(Locale.US);
                                File file = new File(task.getTargetFilePath());
                                String _filePath = null;
                                if (!TextUtils.isEmpty(downLoadFileName)) {
                                    if (TextUtils.isEmpty(netFileType)) {
                                        netFileType = downLoadFileName;
                                    }
                                    _filePath = CommonApplication.getApp().getFilesDir().getPath() + "/" + downLoadFileName;
                                } else {
                                    _filePath = CommonApplication.getApp().getFilesDir().getPath() +
                                            decodeServerFile.substring(decodeServerFile.lastIndexOf('/'));
                                }
                                File reNameFile = new File(_filePath);
                                // Renames only when the canonical target stays inside the files
                                // directory; a downLoadFileName such as ../x resolves outside it,
                                // so the file keeps its original path.
                                if (isInsideDir(reNameFile, CommonApplication.getApp().getFilesDir())) {
                                    file.renameTo(reNameFile);
                                    filePath = _filePath;
                                } else {
                                    filePath = task.getTargetFilePath();
                                }
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                        }

                        // Archives (.rar, .zip, .7z, matched on the lowercased extension) are
                        // announced through an EventBus ArchiveEvent instead of callBack. The
                        // method then returns, so for archives the caller only ever receives
                        // OnFinish.
                        if (netFileType.endsWith(".rar")
                                || netFileType.endsWith(".zip")
                                || netFileType.endsWith(".7z")) {
                            try {
                                // Re-derives the display name from the raw server file name; if
                                // decoding fails, fileName keeps its current value.
                                fileName = URLDecoder.decode(task.getFilename(), "utf-8");
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                            // A caller-supplied name replaces it only when that name has at least
                            // one character matched by isContainChinese.
                            if (!TextUtils.isEmpty(downLoadFileName) && isContainChinese(downLoadFileName)) {
                                fileName = downLoadFileName;
                            }
                            EventBus.getDefault().post(new ArchiveEvent(filePath, fileName));
                            return;
                        }


                        // Passes the extension, path, decoded name and the original url.
                        // netFileType and filePath keep their empty-string defaults when neither
                        // attempt above filled them.
                        if (icb != null) {
                        try {
                            icb.callBack(netFileType, filePath, fileName,url);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes,
                                          int totalBytes) {}

                    // A failed download reports only OnFinish and passes no error detail to the
                    // caller.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (icb != null) {
                            try {
                                icb.OnFinish();
                            } catch (RemoteException r) {
                                r.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {}
                }).start();
    }

    /**
     * A null or empty type, or any unrecognized value, does nothing. speakStart initializes the
     * iFlyTek wrapper again on every call before starting, passes vadBOS and vadEOS through
     * unchanged, and relays results, errors and completion to icf. speakStop and speakCancel act
     * on the session held by the same singleton.
     */
    @Override
    public void speakAction(String type, String vadBOS, String vadEOS,final IFlyTekCallBack icf)throws RemoteException{

        if (!TextUtils.isEmpty(type))
        switch (type) {
            case "speakStart": //开始录音
                IFlyTekUtil.getInstance().initIflyTek(AppManager.getCurrentActivity(), "YOUR_IFLYTEK_APP_ID");
                IFlyTekUtil.getInstance().startSpeak(AppManager.getCurrentActivity(), vadBOS, vadEOS, new IFlyTekListener() {
                    @Override
                    public void getIFlyTekResult(String str) {
                        try {
                            icf.getResult(str);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void errorResult(String error) {


                        try {
                            icf.onError(error);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void complete() {
                        try {
                            icf.onComplete();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case "speakStop": //停止录音
                IFlyTekUtil.getInstance().stopSpeak();
                break;
            case "speakCancel": //取消录音
                IFlyTekUtil.getInstance().cancelSpeak();
                break;
            default:
                break;
        }
    }


    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, and requires the
     * directory path plus a trailing separator as a prefix. As a result, /data/files2/a is not
     * counted as inside /data/files, and neither is the directory itself. If a path cannot be
     * resolved, the file counts as outside.
     */
    public static boolean isInsideDir(File file, File dir) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isContainChinese(String str) {

        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Builds a web-link share on the current activity, with a title, a description and a thumbnail
     * loaded from icon. A type of 0 selects SHARE_MEDIA.WEIXIN and every other value selects
     * WEIXIN_CIRCLE.
     */
    @Override
    public void weChatAction(String Url, String Title, String content, String icon, int type, final IWeChatCallBack iWeChatCallBack)throws RemoteException{

        UMImage image = new UMImage(AppManager.getCurrentActivity(), icon);
        UMWeb web = new UMWeb(Url);
        web.setTitle(Title);
        web.setThumb(image);  //缩略图
        web.setDescription(content);//描述

        ShareAction shareAction = new ShareAction(AppManager.getCurrentActivity());
        if (type == 0) { //微信
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
        }else { //朋友圈
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        // onResult maps to success, and onError maps to onError with an empty message, so the
        // Throwable is dropped. onCancel sends nothing, so a cancelled share leaves the caller
        // without any callback.
        shareAction.withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                MLog.e("share onStart..........");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                try {
                    iWeChatCallBack.success();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                try {
                    iWeChatCallBack.onError("");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
    }
}
