/*
 * Declares app-level callback registration and a background check that asks McLifecycleProvider
 * through the content resolver.
 */
package com.drarezo.lifecycle

import android.content.Context
import android.net.Uri

interface McAppContext {
    fun registerMcAppCallbacks(callback: McAppCallbacks)
    fun unregisterMcAppCallbacks(callback: McAppCallbacks)

    fun getApplicationContext(): Context

    fun isAppBackground(): Boolean {
        val uri = Uri.parse("content://" + getApplicationContext().packageName + "." + McLifecycleProvider::class.java.simpleName)
        // The provider returns a non-null bundle only when no activity is started, so a non-null
        // reply means background.
        return getApplicationContext().contentResolver?.call(uri, McLifecycleProvider.METHOD_IS_APP_BACKGROUND, null, null) != null
    }
}
