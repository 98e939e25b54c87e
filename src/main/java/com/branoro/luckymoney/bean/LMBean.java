package com.branoro.luckymoney.bean;

import android.content.Context;

import com.branoro.bean.UserAppAccessBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.luckymoney.rest.LMRestClient;
import com.branoro.map.sdk.MapSDK;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;


/**
 * Red packets (红包): the red-packet server's client (CommonApplication.getHost() +
 * "/luckymoney-api/"), the parameters of its calls, which payment calls to use and the wallet.
 */
public class LMBean {
    /** The wallet module, where a user opens the wallet that red packets are paid from and into. */
    public static final String WALLET_IDENTIFIER = "com.branoro.wallet";

    private static LMBean instance;

    private final Context context;
    private LMRestClient restClient;
    private String baseUrl;

    private LMBean(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LMBean getInstance(Context context) {
        if (instance == null) {
            instance = new LMBean(context);
        }
        return instance;
    }

    public synchronized LMRestClient getRestClient() {
        String url = CommonApplication.getAppContext().getHost() + "/luckymoney-api/";
        if (restClient == null || !url.equals(baseUrl)) {
            baseUrl = url;
            restClient = MapSDK.createRestClient(url, LMRestClient.class);
        }
        return restClient;
    }

    /** The request's fields that are set, as call parameters sorted by name. */
    public Map<String, String> createTreeMap(Object request) {
        Map<String, String> map = new TreeMap<>();
        JsonObject fields = new Gson().toJsonTree(request).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            map.put(field.getKey(), field.getValue().getAsString());
        }
        return map;
    }

    /** Whether grabs and splits go through the wallet's payment (redpack/rob, redpack/split): with wallet access. */
    public boolean useNewPay() {
        return UserAppAccessBean.getInstance().hasWalletAccess();
    }

    /** Opens the wallet module. */
    public void openWallet() {
        WebHelper.intent(context).identifier(WALLET_IDENTIFIER).from(From.MAIN).start();
    }
}
