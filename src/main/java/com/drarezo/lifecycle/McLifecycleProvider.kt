/*
 * Keeps app-wide lifecycle state behind content-resolver calls sent by McLifecycleCallbacks and
 * McAppContext, and turns them into callbacks on an application that implements McAppCallbacks.
 * The first create fires onAppStartup, and start and stop keep a count of started activities. When
 * that count moves to or from zero, onAppForeground or onAppBackground fires with the elapsed
 * milliseconds. The count also answers isAppBackground, and a bundle can be saved and restored;
 * the table operations throw.
 */
package com.drarezo.lifecycle

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class McLifecycleProvider : ContentProvider() {
    /**
     * Number of started but not yet stopped activities; zero means no activity is visible.
     */
    private var numStarted = 0
    /**
     * Set by the first create event so onAppStartup runs once per provider instance.
     */
    private var flag = false
    private var appResumedTimestamp: Long = 0
    private var appBackgroundTimestamp: Long = 0
    private var mUri: Uri? = null
    private var mBundle: Bundle = Bundle()

    /**
     * Reads the authority declared for this provider from the package manager; any failure, such
     * as the provider not being declared, is printed and yields null.
     */
    private fun queryAuthority(context: Context): String? {
        try {
            val cn = ComponentName(context, McLifecycleProvider::class.java.name)
            val mgr = context.packageManager

            if (mgr != null) {
                val providerInfo = mgr.getProviderInfo(cn, 0)
                return providerInfo.authority
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onCreate(): Boolean {
        val context = context
        if (context != null) {
            val auth = queryAuthority(context)
            if (auth != null) {
                if (mUri == null) {
                    mUri = Uri.parse("content://$auth")
                }
                return true
            }
        }
        return false
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val ctx = context
        // If the application does not implement McAppCallbacks, every method, restore included,
        // returns null and no state changes.
        if (ctx?.applicationContext is McAppCallbacks) {
            when (method) {
                METHOD_ACTIVITY_CREATE -> if (!flag) {
                    flag = true
                    (context?.applicationContext as McAppCallbacks).onAppStartup()
                }
                METHOD_ACTIVITY_START -> {
                    // Example: a start at 1000 ms with count 0 calls onAppForeground(0), because
                    // no background time exists yet. A stop bringing the count to 0 at 5000 ms
                    // calls onAppBackground(4000), and a start at 8000 ms then calls
                    // onAppForeground(3000).
                    if (numStarted == 0) {
                        appResumedTimestamp = System.currentTimeMillis()
                        (context?.applicationContext as McAppCallbacks).onAppForeground(if (appBackgroundTimestamp > 0) System.currentTimeMillis() - appBackgroundTimestamp else 0)
                    }
                    numStarted++
                }
                METHOD_ACTIVITY_STOP -> {
                    // Decrementing before the check lets the last stop fire background; Android
                    // starts the next activity before stopping the previous one, so switching
                    // activities keeps the count above zero.
                    numStarted--
                    if (numStarted == 0) {
                        appBackgroundTimestamp = System.currentTimeMillis()
                        (context?.applicationContext as McAppCallbacks).onAppBackground(if (appResumedTimestamp > 0) System.currentTimeMillis() - appResumedTimestamp else 0)
                    }
                }
                METHOD_SAVE -> if (extras != null) {
                    mBundle.putAll(extras)
                }
                METHOD_RESTORE -> return mBundle
                METHOD_IS_APP_BACKGROUND -> {
                    if (numStarted == 0) {
                        return mBundle
                    }
                }
            }
        }

        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("Not implement in McLifecycle")
    }

    companion object {
        const val METHOD_RESTORE = "restore"
        const val METHOD_SAVE = "save"
        const val METHOD_ACTIVITY_CREATE = "create"
        const val METHOD_ACTIVITY_START = "start"
        const val METHOD_ACTIVITY_STOP = "stop"
        const val METHOD_IS_APP_BACKGROUND = "isAppBackground"
    }
}
