/*
 * Reads and writes single values through ContentProvider calls to the app's own authority, built
 * from the package name and McLifecycleProvider's simple name. Each put wraps one key and value in
 * a new Bundle and sends it with the "save" method. Each get asks the provider for a Bundle with
 * "restore" and looks the key up in it, falling back to the default when no Bundle comes back.
 */
package com.drarezo.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.drarezo.lifecycle.McLifecycleProvider

class ProcessMemoryCache {

    fun getBoolean(context: Context, key: String?, defValue: Boolean): Boolean {
        val bundle = getCache(context)
        // There are two fallbacks: Bundle.getBoolean returns defValue when the key is missing, and
        // the elvis returns it when the provider returned null.
        return bundle?.getBoolean(key, defValue) ?: defValue
    }

    fun getInt(context: Context, key: String?, defValue: Int): Int {
        val bundle = getCache(context)
        return bundle?.getInt(key, defValue) ?: defValue
    }

    fun getLong(context: Context, key: String?, defValue: Long): Long {
        val bundle = getCache(context)
        return bundle?.getLong(key, defValue) ?: defValue
    }

    fun getFloat(context: Context, key: String?, defValue: Float): Float {
        val bundle = getCache(context)
        return bundle?.getFloat(key, defValue) ?: defValue
    }

    fun getString(context: Context, key: String?, defValue: String?): String? {
        val bundle = getCache(context)
        // getString is called without a default, so a key stored with a null value also yields
        // defValue.
        return bundle?.getString(key) ?: defValue
    }

    fun <T : Parcelable?> getParcelable(context: Context, key: String?, defValue: T): T? {
        val bundle = getCache(context)
        // A missing key, a null stored value or a null Bundle all give defValue.
        return bundle?.getParcelable(key) ?: defValue
    }


    fun putLong(context: Context, key: String?, value: Long) {
        // Only this one key is sent per call, so several puts mean several separate provider
        // calls.
        call(context, Bundle().apply {
            putLong(key, value)
        })
    }

    fun putInt(context: Context, key: String?, value: Int) {
        call(context, Bundle().apply {
            putInt(key, value)
        })
    }

    fun putBoolean(context: Context, key: String?, value: Boolean) {
        call(context, Bundle().apply {
            putBoolean(key, value)
        })
    }

    fun putFloat(context: Context, key: String?, value: Float) {
        call(context, Bundle().apply {
            putFloat(key, value)
        })
    }

    fun putString(context: Context, key: String?, value: String?) {
        call(context, Bundle().apply {
            putString(key, value)
        })
    }

    fun putParcelable(context: Context, key: String?, value: Parcelable?) {
        call(context, Bundle().apply {
            putParcelable(key, value)
        })
    }

    private fun call(context: Context, extras: Bundle) {
        val uri = Uri.parse("content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}")
        context.contentResolver.call(uri, "save", null, extras)
    }

    private fun getCache(context: Context): Bundle? {
        val uri = Uri.parse("content://${context.packageName}.${McLifecycleProvider::class.java.simpleName}")
        // No extras are passed; the Bundle the provider returns is used as the whole cache and may
        // be null.
        return context.contentResolver.call(uri, "restore", null, null)
    }
}
