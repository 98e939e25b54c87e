/*
 * Forwards activity create, start and stop events to McLifecycleProvider as content-resolver
 * calls, so the started count and startup flag live in the provider and not here. Resume, pause,
 * save-state and destroy events are ignored.
 */
package com.drarezo.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.drarezo.lifecycle.McLifecycleProvider.Companion.METHOD_ACTIVITY_CREATE
import com.drarezo.lifecycle.McLifecycleProvider.Companion.METHOD_ACTIVITY_START
import com.drarezo.lifecycle.McLifecycleProvider.Companion.METHOD_ACTIVITY_STOP

class McLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Every created activity sends create, but the provider acts only on the first one.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        call(activity, METHOD_ACTIVITY_CREATE)
    }

    override fun onActivityStarted(activity: Activity) {
        call(activity, METHOD_ACTIVITY_START)
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        call(activity, METHOD_ACTIVITY_STOP)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Builds the authority from the package name plus the provider's simple class name; the
     * provider's reply is discarded.
     */
    private fun call(ctx: Context, method: String) {
        val uri = Uri.parse("content://" + ctx.packageName + "." + McLifecycleProvider::class.java.simpleName)
        ctx.contentResolver.call(uri, method, null, null)
    }
}
