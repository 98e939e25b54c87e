/*
 * Defines one object that is both a SharedPreferences reader and its own Editor. Every put, remove
 * and clear returns McPreferences, so calls can be chained. The companion holds the mode constants
 * and factories, and init must run before any instance is built, because MMKV needs initializing
 * before stores are opened.
 */
package com.drarezo.util

import android.content.Context
import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

interface McPreferences : SharedPreferences,  SharedPreferences.Editor {

    fun importFromSharedPreferences(preferences: SharedPreferences)

    override fun putString(key: String?, value: String?): McPreferences

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences

    override fun putInt(key: String?, value: Int): McPreferences

    override fun putLong(key: String?, value: Long): McPreferences

    override fun putFloat(key: String?, value: Float): McPreferences

    override fun putBoolean(key: String?, value: Boolean): McPreferences

    override fun remove(key: String?): McPreferences

    override fun clear(): McPreferences

    /**
     * Here apply is synchronous: it just runs commit, so it returns only after commit does.
     */
    override fun apply() {
        this.commit()
    }

    /**
     * Listeners passed in are neither stored nor called, so change callbacks never fire.
     */
    override fun registerOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        //未实现
    }

    override fun unregisterOnSharedPreferenceChangeListener(
            listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        //未实现
    }

    fun allKeys(): Array<String>

    /**
     * MMKV 用来统计所有保存的键值对。
     */
    fun size(): Long



    companion object {
        /**
         * 多进程模式
         */
        const val MULTI_PROCESS_MODE = 2
        /**
         * 单进程模式
         */
        const val SINGLE_PROCESS_MODE = 1

        fun newInstance(mmapID: String?, mode: Int = 1, cryptKey: String? = null): McPreferences = McPreferencesImpl(mmapID, mode, cryptKey)

        /**
         * Opens the default store in single-process mode with no crypt key and no caching, unlike
         * MMKVExtension.defaultMMKV, which passes a crypt key and reuses instances.
         */
        fun getDefault(): McPreferences = McPreferencesImpl(null, SINGLE_PROCESS_MODE, null)

        fun init(context: Context) {
            MMKV.initialize(context)
        }
    }
}
