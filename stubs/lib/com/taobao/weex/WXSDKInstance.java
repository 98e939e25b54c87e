/*
 * Stand-in for com.taobao.weex.WXSDKInstance of the Weex SDK, which no package registry serves.
 * Written from its callers (drarezo/module/ModuleDownloadTask, the Weex modules, the Weex page
 * screens). It is a renderer without a script engine: renderByUrl reports to the listener that the
 * page cannot be rendered. What a page's script would call, callModuleMethod calls: a registered
 * module's @JSMethod by name, answering the given callback.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXSDKInstance {
    /** Error code passed to onException when a page is asked for. */
    public static final String ERR_NO_RENDERER = "wx_render_unavailable";
    private static final String TAG = "WXSDKInstance";
    /** The thread a page's script runs on: module methods with uiThread = false run here. */
    private static final ExecutorService JS_THREAD = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    /** Answers, on the main thread, with onException: there is no Weex runtime to run the page. */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        final IWXRenderListener listener = renderListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onException(WXSDKInstance.this, ERR_NO_RENDERER, "no Weex renderer to show " + url);
            }
        });
    }

    /**
     * A page's call of module.method(arguments..., callback): the method annotated @JSMethod with
     * that name on the module registered under moduleName gets the arguments in order (converted to
     * its parameter types) and the callback for its JSCallback parameters. It runs on the main thread
     * or, with uiThread = false, on the script thread. Unknown modules and methods are logged.
     */
    public void callModuleMethod(String moduleName, String methodName, final JSONArray arguments,
                                 final JSCallback callback) {
        final WXModule module = getModule(moduleName);
        final Method method = module == null ? null : findMethod(module.getClass(), methodName);
        if (method == null) {
            Log.e(TAG, "no method " + moduleName + "." + methodName);
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(module, arguments(method, arguments, callback));
                } catch (Exception e) {
                    Log.e(TAG, "call of " + method + " failed", e);
                }
            }
        };
        if (method.getAnnotation(JSMethod.class).uiThread()) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            JS_THREAD.execute(call);
        }
    }

    /** Hands an activity result to this instance's modules. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page's screen is gone: its modules are let go and no listener is answered any more. */
    public synchronized void onActivityDestroy() {
        modules.clear();
        renderListener = null;
    }

    private synchronized WXModule getModule(String moduleName) {
        WXModule module = modules.get(moduleName);
        Class<? extends WXModule> type = WXSDKEngine.getModuleClass(moduleName);
        if (module == null && type != null) {
            try {
                module = type.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create module " + moduleName, e);
                return null;
            }
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        return module;
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private static Object[] arguments(Method method, JSONArray arguments, JSCallback callback) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                values[i] = callback;
            } else if (arguments != null && next < arguments.size()) {
                values[i] = arguments.getObject(next++, types[i]);
            }
        }
        return values;
    }
}
