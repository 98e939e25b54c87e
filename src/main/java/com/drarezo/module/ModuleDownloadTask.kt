/*
 * Ensures a module's files exist locally, requesting an update when they are missing or the record
 * is updatable, then reports the module to a callback. start() checks its inputs and runs
 * loadModule() on the app thread pool. A module that already exists and is not updatable succeeds
 * at once; otherwise the outcome arrives later as EventBus events filtered by identifier. The task
 * registers with EventBus on construction, and both success() and failed() unregister it before
 * posting the callback to the main thread. The companion uses a task to prefetch and render the
 * welcome card with Weex.
 */
package com.drarezo.module

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.FrameLayout

import com.branoro.common.sdk.log.MLog
import com.branoro.common.sdk.util.URL
import com.branoro.map.sdk.bean.ModuleBean
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.map.sdk.event.RefreshModuleFailEvent
import com.branoro.map.sdk.event.RefreshModuleProgressEvent
import com.branoro.map.sdk.model.ModuleInfo
import com.branoro.utils.AppUtil
import com.branoro.utils.BuildConfigHelper
import com.taobao.weex.IWXRenderListener
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.common.WXRenderStrategy
import com.yonghui.zsyh.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 加载module
 */
class ModuleDownloadTask(var context: Context?, var identifier: String?, var callback: Companion.Callback?) {

    /**
     * Registering before start() means events posted after update() is requested can be received.
     */
    init {
        EventBus.getDefault().register(this)
    }

    @SuppressLint("CheckResult")
    fun start() {
        // A null or empty identifier or a null context starts nothing and reports failure.
        if (identifier != null && identifier!!.isNotEmpty() && context != null) {
            // loadModule() and its database query run on the app thread pool, not on the caller's
            // thread.
            AppUtil.getAppThreadPool().execute { loadModule() }
        } else {
            failed()
        }
    }


    fun loadModule() {
        val moduleInfo = ModuleDao.getInstance(context!!).queryForIdentifier(identifier)
        // A missing or deprecated module reports failure.
        if (moduleInfo != null && !moduleInfo.isDeprecated) {
            val isExits: Boolean = ModuleBean.getInstance(context).isExits(moduleInfo)
            // An updatable module is refreshed even when its files exist; no callback is made
            // here, because the result comes from onEvent.
            if (moduleInfo.isUpdatable || !isExits) {
                ModuleBean.getInstance(context).update(moduleInfo)
            } else {
                success(moduleInfo)
            }
        } else {
            failed()
        }
    }

    /**
     * Observable.just(...).observeOn(main thread) delivers onSuccess on the main thread, whichever
     * thread called this: the pool thread or the EventBus background thread.
     */
    private fun success(moduleInfo: ModuleInfo?) {

        EventBus.getDefault().unregister(this)

        Observable.just(moduleInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    callback?.onSuccess(moduleInfo)
                }
                .subscribe()
    }

    fun failed() {

        // Unregistering first stops later events for this identifier from reporting a second
        // result.
        EventBus.getDefault().unregister(this)

        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    callback?.onFailed(identifier)
                }
                .subscribe()
    }

    /**
     * 进度监听事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RefreshModuleProgressEvent) {
        // Events for other modules are ignored, and only state 3 leads anywhere: it re-reads the
        // module record and reports success.
        if (event.moduleId == identifier) {
            when (event.state) {
                3 -> {
                    val moduleInfo = ModuleDao.getInstance(context!!).queryForIdentifier(identifier)
                    success(moduleInfo)
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshModuleFailEvent) {
        // Runs on the main thread; a failed refresh of this module reports failure.
        if (event.module != null && event.module.identifier == identifier) {
            failed()
        }
    }

    companion object {

        /**
         * 开机欢迎卡片，微应用，需要提前下载
         */
        fun startWelcomeWeexCard(activity: FragmentActivity?) {
            // Without a configured identifier or an activity, nothing is started.
            val identifier = BuildConfigHelper.string("welcome_weexcard_identifier")
            if (activity != null && identifier != null) {
                val task = ModuleDownloadTask(activity, identifier, callback = object : Callback {
                    override fun onSuccess(module: ModuleInfo?) {
                        // Runs on the main thread, as success() delivers it there; the Weex
                        // instance renders the downloaded card into the activity.
                        val weexSDKInstance = WXSDKInstance(activity)
                        val renderListener = object : IWXRenderListener {
                            override fun onRefreshSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                                MLog.d("startWelcomeWeexCard onRefreshSuccess: $identifier")
                            }

                            override fun onException(instance: WXSDKInstance?, errCode: String?, msg: String?) {
                                MLog.e("startWelcomeWeexCard onException: $identifier")
                            }

                            override fun onViewCreated(instance: WXSDKInstance?, view: View?) {
                                MLog.d("startWelcomeWeexCard onViewCreated: $identifier")
                                // The rendered view fills the activity's weex_layout container; if
                                // the activity has no such view, it is not added.
                                activity.findViewById<FrameLayout>(R.id.weex_layout)?.apply {
                                    addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                                }
                            }

                            override fun onRenderSuccess(instance: WXSDKInstance?, width: Int, height: Int) {
                                MLog.d("startWelcomeWeexCard onRenderSuccess: $identifier")
                            }
                        }
                        with(weexSDKInstance) {
                            registerRenderListener(renderListener)
                            var html = URL.getModulePath(identifier) + "/card/index.html"
                            val js = URL.getModulePath(identifier) + "/card/index.js"

                            // card/index.html is preferred and loaded from a file URL;
                            // card/index.js is the fallback, and if neither exists nothing is
                            // rendered.
                            if (File(html).exists()) {
                                html = "file://$html"
                                renderByUrl(identifier, html, null, null, WXRenderStrategy.APPEND_ASYNC)
                            } else {
                                if (File(js).exists()) {
                                    val svg = "file://$js"
                                    renderByUrl(identifier, svg, null, null, WXRenderStrategy.APPEND_ASYNC)
                                }
                            }
                        }
                    }

                    // A failed download leaves the welcome card unrendered, with nothing logged.
                    override fun onFailed(identifier: String?) {

                    }
                })
                task.start()
            }
        }

        /**
         * Results are delivered on the main thread; onFailed receives the task's identifier.
         */
        interface Callback {
            fun onSuccess(module: ModuleInfo?)
            fun onFailed(identifier: String?)
        }
    }
}
