package com.branoro.brcode.result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.branoro.brcode.BRCode;
import com.branoro.brcode.R;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.PluginUtil;
import com.branoro.commonui.util.WebHelper;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MideaScanCallback implements AnalyzeCallback
{

    /**
     * The capture screen this callback starts activities from, sets results on and finishes; its
     * mFromType is read for several result types.
     */
    private CaptureActivity activity;

    public MideaScanCallback(@NonNull CaptureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnalyzeSuccess(Bitmap mBitmap, Result rawResult)
    {
        ParsedResult result = parseResult(rawResult);
        ResultHandler handler;
        // handleDecode later reads the parsed result back through handler.getResult() and
        // handler.getType(), and uses getDisplayContents() for the kit, URL and unmatched paths.
        switch(result.getType())
        {
            case MIDEA_ADDRESS_BOOK:
                handler = new MideaAddressBookResultHandler(activity, result);
                break;
            case MIDEA:
            case MIDEA_WALLET:
            case MXP:
            case MIDEA_CLOUD:
            case MIDEA_JSON:
                handler = new MideaDefaultResultHandler(activity, result);
                break;
            case SIGE_JSON:
            case SIGE_URL:
                handler = new SiGeCodeResultHandler(activity, result);
                break;
            default:
                handler = new ResultHandler(activity, result);
        }
        handleDecode(handler, rawResult);
    }

    @Override
    public void onAnalyzeFailed()
    {
        // Only a long toast is shown; the activity is not finished here.
        Toast.makeText(activity.getApplicationContext(), R.string.scan_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Thin wrapper that delegates to this package's ResultParser, not ZXing's.
     */
    private static ParsedResult parseResult(Result rawResult)
    {
        ParsedResult result = ResultParser.parseResult(rawResult);
        return result;
    }

    private void handleDecode(ResultHandler handler, Result rawResult)
    {
        // Without a handler nothing happens, not even finishing the activity.
        if(handler == null)
        {
            return;
        }
        try
        {
            switch(handler.getType())
            {
                case MIDEA_ADDRESS_BOOK:
                    MideaAddressBookParsedResult vcard = (MideaAddressBookParsedResult)handler.getResult();
                    if(vcard != null)
                    {
                        // xIdentify 格式：包名#类型#uid或sid
                        String xIdentify = vcard.getXIdentify();
                        // A null identifier counts as having no parts; "pkg#chat#42" splits into
                        // pkg, chat and 42, and anything with fewer than three parts is saved as
                        // an ordinary contact.
                        String[] identifyParts = xIdentify == null ? new String[0] : xIdentify.split("#");
                        if(identifyParts.length < 3)
                        {
                            handleDefaultVcard(handler);
                            // This break leaves the outer switch, skipping the in-app routing
                            // below.
                            break;
                        }
                        String tianheIdentify = identifyParts[0];
                        String type = identifyParts[1];             //chat、groupchat 两情况
                        String uid_sid = identifyParts[2];          //uid 或 sid
                        // Cards are routed inside the app only when the first part equals the
                        // server package name; the cast assumes the application context is a
                        // CommonApplication, and a failed cast reaches the outer catch.
                        boolean myVCard =
                            ((CommonApplication)activity.getApplicationContext()).getServerPackageName().equals(tianheIdentify);
                        if(!myVCard)
                        {
                            handleDefaultVcard(handler);
                        }
                        else if(!TextUtils.isEmpty(type))
                        {
                            Intent targetIntent;
                            // "chat" opens a contact card by uid, "groupchat" a group-join screen
                            // by sid, and any other non-empty type falls back to saving a contact;
                            // an empty type does nothing and leaves the activity open.
                            switch(type)
                            {
                                case "chat":
                                    targetIntent = new Intent();
                                    targetIntent.putExtra("uid", uid_sid);
                                    targetIntent.setClassName(activity, "com.branoro.activity.VCardActivity");
                                    activity.startActivity(targetIntent);
                                    activity.finish();
                                    break;
                                case "groupchat":
                                    targetIntent = new Intent();
                                    targetIntent.putExtra("sid", uid_sid);
                                    targetIntent.setClassName(activity, "com.branoro.activity.GroupJoinActivity");
                                    activity.startActivity(targetIntent);
                                    activity.finish();
                                    break;
                                default:
                                    handleDefaultVcard(handler);
                                    break;
                            }
                        }
                    }
                    break;
                /**
                 * mc://op?w_id=XXX&title=XXX&url=XXX
                 */
                case MIDEA:
                    MideaParsedResult mideaResult = (MideaParsedResult)handler.getResult();
                    if(mideaResult != null)
                    {
                        String option = mideaResult.getOption();
                        // Only the "ow" op is acted on; any other op, or a null result, falls
                        // through with no action and the activity stays open.
                        if(option.equals("ow"))
                        {
                            Intent targetIntent;
                            switch(activity.mFromType)
                            {
                                case APP:
                                    String w_id = mideaResult.getValue().get("w_id");
                                    if(!TextUtils.isEmpty(w_id))
                                    {
                                        PluginUtil hybridManager = PluginUtil.getInstance(activity);
                                        if(hybridManager != null)
                                        {
                                            // The whole key-value map goes to PluginUtil before
                                            // WebHelper starts; when getInstance returns null the
                                            // page opens without it.
                                            hybridManager.createExtra(mideaResult.getValue());
                                        }
                                        WebHelper.intent(activity).from(From.MAIN).identifier(w_id).title("").url("").defTitle("").shareFlag(false).start();
                                        activity.finish();
                                        return;
                                    }
                                    break;
                                default:
                                    targetIntent = new Intent();
                                    targetIntent.putExtra("SCAN_RESULT", mideaResult.getText());
                                    targetIntent.putExtra("SCAN_RESULT_TYPE", "");
                                    activity.setResult(Activity.RESULT_OK, targetIntent);
                                    activity.finish();
                                    return;
                            }
                        }
                    }
                    break;
                /**
                 * 钱包的二维码格式为：
                 * <br>
                 * mc_wallet_prefix://mc_wallet?action=XXX&money=XXX&jid=XXX
                 * <br>
                 * 通过扫一扫进入转账页面
                 */
                case MIDEA_WALLET:
                    MideaWalletParsedResult walletParsedResult = (MideaWalletParsedResult)handler.getResult();
                    if(walletParsedResult != null)
                    {
                        // Only RECEIPT codes open the transfer screen; MideaWalletResultParser
                        // always produces RECEIPT.
                        if(walletParsedResult.getMideaWalletQRCodeType() == MideaWalletParsedResult.MideaWalletQRCodeType.RECEIPT)
                        {
                            Intent targetIntent = new Intent();
                            HashMap<String, String> value = walletParsedResult.getValue();
                            // Only keys present in the code are copied, so a missing action or jid
                            // is simply absent from the intent.
                            Set<String> keySet = value.keySet();
                            if(keySet.contains("action"))
                            {
                                targetIntent.putExtra("action", value.get("action"));
                            }
                            if(keySet.contains("money"))
                            {
                                // "money=12.50" is sent as the double 12.5; a non-numeric value
                                // throws NumberFormatException, which the outer catch turns into
                                // the format-error toast.
                                targetIntent.putExtra("money", Double.parseDouble(value.get("money")));
                            }
                            if(keySet.contains("jid"))
                            {
                                targetIntent.putExtra("jid", value.get("jid"));
                            }
                            targetIntent.setClassName(activity, "com.branoro.wallet.activity.TransferActivity_");
                            activity.startActivity(targetIntent);
                            activity.finish();
                        }
                    }
                    break;
                /**
                 * 含 ServiceNumber 的json，action 为 open_detail 时按 param 中的 service_id 打开服务号详情
                 */
                case MXP:
                    String resultStr = rawResult.getText();
                    // The MXP parser only produces this type for text containing "ServiceNumber",
                    // so this test repeats that condition.
                    if(resultStr.contains("ServiceNumber"))
                    {
                        try
                        {
                            JSONObject resutlObject = new JSONObject(resultStr);
                            String action = resutlObject.optString("action");
                            if(!TextUtils.isEmpty(action))
                            {
                                // Actions other than open_detail do nothing and leave the activity
                                // open.
                                if(TextUtils.equals(action, "open_detail"))
                                {
                                    String param = resutlObject.optString("param");
                                    // optString returns a nested object as its JSON text, so
                                    // {"param":{"service_id":"7"}} parses here and gives sid 7; a
                                    // missing param yields "", whose parse throws JSONException
                                    // and is caught below.
                                    JSONObject paramObject = new JSONObject(param);
                                    String s_id = paramObject.optString("service_id");
                                    if(!TextUtils.isEmpty(s_id))
                                    {
                                        Intent intent = new Intent();
                                        // A non-numeric service_id throws NumberFormatException,
                                        // which is not a JSONException, so it reaches the outer
                                        // catch with the same toast.
                                        intent.putExtra("sid", Integer.parseInt(s_id));
                                        intent.setClassName(activity, "com.branoro.serviceno.ServiceDetailActivity");
                                        activity.startActivity(intent);
                                        activity.finish();
                                    }
                                }
                            }
                        }
                        catch(JSONException e)
                        {
                            Toast.makeText(activity.getApplicationContext(),
                                           R.string.mc_err_format,
                                           Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                case MIDEA_CLOUD:
                    // Cloud-disk results take no action here.
                    break;
                case MIDEA_JSON:
                    String json = rawResult.getText();
                    try
                    {
                        PluginUtil hybridManager = PluginUtil.getInstance(activity);
                        JSONObject jsonObject = new JSONObject(json);
                        String target = jsonObject.optString("target");
                        String action = jsonObject.optString("action");
                        JSONObject param = jsonObject.optJSONObject("param");
                        // A scan_login with this exact target opens the native login screen with
                        // the uuid; any other scan_login with a param opens the URL returned by
                        // getScanLoginUrl in a web page; open_h5 and scan_open_h5 depend on
                        // mFromType, using target as the web app identifier.
                        if(param != null && TextUtils.equals(action, "scan_login") && TextUtils.equals(target, "com.branoro.msd.taskScanLogin"))
                        {
                            String uuid = param.optString("uuid");
                            Intent intent = new Intent();
                            intent.putExtra("uuid", uuid);
                            intent.setClassName(activity, "com.branoro.activity.ScanLoginActivity");
                            activity.startActivity(intent);
                            activity.finish();
                        }
                        else if(param != null && TextUtils.equals(action, "scan_login"))
                        {
                            String url = param.optString("url");
                            url = hybridManager.getScanLoginUrl(url);
                            WebHelper.intent(activity).from(From.WEB).url(url).shareFlag(false).start();
                        }
                        else if(TextUtils.equals(action, "open_h5") || TextUtils.equals(action, "scan_open_h5"))
                        {
                            switch(activity.mFromType)
                            {
                                case APP:
                                    hybridManager.setScanExtras(json);
                                    WebHelper.intent(activity).from(From.MAIN).identifier(target).shareFlag(false).start();
                                    activity.finish();
                                    return;
                                default:
                                    Intent targetIntent = new Intent();
                                    targetIntent.putExtra("SCAN_RESULT", json);
                                    activity.setResult(Activity.RESULT_OK, targetIntent);
                                    activity.finish();
                                    return;
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(activity.getApplicationContext(),
                                       R.string.mc_err_format,
                                       Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The finally block runs on every path through this case, including the
                        // returns above and after an exception, so a JSON code with an
                        // unrecognised action also closes the screen.
                        activity.finish();
                    }
                    break;
                /**
                 * 直接返回扫描结果，然后去处理
                 */
                case MIDEA_KIT_QRCODE:
                    // The handler's display text, not the raw text, goes back with the barcode
                    // format name; this case finishes regardless of mFromType.
                    CharSequence displayResult = handler.getDisplayContents();
                    Intent targetIntent = new Intent();
                    targetIntent.putExtra("SCAN_RESULT", displayResult);
                    targetIntent.putExtra("SCAN_RESULT_TYPE", rawResult.getBarcodeFormat().toString());
                    activity.setResult(Activity.RESULT_OK, targetIntent);
                    activity.finish();
                    break;
                /**
                 *　url格式
                 */
                case URI:
                    String uriThePath = rawResult.getText();
                    //如果不含以下协议头，要手动补全 http://
                    if(!(uriThePath.startsWith("http://") || uriThePath.startsWith("https://") || uriThePath.startsWith("ftp://")))
                    {
                        uriThePath = "http://" + uriThePath;
                    }
                    // H5 callers receive the original unprefixed text, and the prefixed form is
                    // only used to open the page for other sources; both paths finish.
                    if(activity.mFromType == CaptureActivity.FromType.H5)
                    {
                        targetIntent = new Intent();
                        targetIntent.putExtra("SCAN_RESULT", rawResult.getText());
                        targetIntent.putExtra("SCAN_RESULT_TYPE", "");
                        activity.setResult(Activity.RESULT_OK, targetIntent);
                    }
                    else
                    {
                        WebHelper.intent(activity).url(uriThePath).from(From.WEB).start();
                    }
                    activity.finish();
                    break;
                default:
                    if(activity.mFromType == CaptureActivity.FromType.H5)
                    {
                        targetIntent = new Intent();
                        targetIntent.putExtra("SCAN_RESULT", handler.getDisplayContents());
                        targetIntent.putExtra("SCAN_RESULT_TYPE", rawResult.getBarcodeFormat().toString());
                        activity.setResult(Activity.RESULT_OK, targetIntent);
                        activity.finish();
                    }
                    else
                    {
                        // For non-H5 sources a handler registered with BRCode receives the raw
                        // text; neither this path nor the ResultActivity path finishes the capture
                        // activity.
                        if(BRCode.getDefaultHandler() != null)
                        {
                            BRCode.getDefaultHandler().handler(rawResult.getText());
                        }
                        else
                        {
                            // No mode extra is set, so ResultActivity takes its display branch and
                            // shows this "result" text.
                            Intent intent = new Intent(activity, ResultActivity.class);
                            intent.putExtra("result", handler.getDisplayContents());
                            activity.startActivity(intent);
                        }
                    }
                    break;
            }
        }
        catch(Exception e)
        {
            // Any exception thrown while routing, such as a failed cast or number parse, lands
            // here; this catch does not finish the activity.
            Toast.makeText(activity.getApplicationContext(),
                           R.string.mc_err_format,
                           Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Saves the scanned card as a contact through the handler; the card must be an address-book
     * result, since it is cast without a check, and only the first address and the first address
     * type are forwarded, so any further ones are dropped.
     */
    private void handleDefaultVcard(ResultHandler handler)
    {
        MideaAddressBookParsedResult vcard = (MideaAddressBookParsedResult)handler.getResult();
        //这里有时候对方扫码的联系人信息没有地址，下面handler.addContact时候需要address、addressTypes的string
        String address = null;
        String addressTypes = null;
        String[] addresses = vcard.getAddresses();
        if(addresses != null && addresses.length >= 1)
        {
            address = addresses[0];
        }
        String[] addresseTypes = vcard.getAddressTypes();
        if(addresseTypes != null && addresseTypes.length >= 1)
        {
            addressTypes = addresseTypes[0];
        }
        handler.addContact(vcard.getNames(),
                           vcard.getNicknames(),
                           vcard.getPronunciation(),
                           vcard.getPhoneNumbers(),
                           vcard.getPhoneTypes(),
                           vcard.getEmails(),
                           vcard.getEmailTypes(),
                           vcard.getNote(),
                           vcard.getInstantMessenger(),
                           address,
                           addressTypes,
                           vcard.getOrg(),
                           vcard.getTitle(),
                           vcard.getURLs(),
                           vcard.getBirthday(),
                           vcard.getGeo());
    }
}
