/*
 * Adapts one MMKV store to McPreferences: every read and write goes straight to the MMKV instance
 * opened in the constructor. Each mutator returns this, so one object serves as both the
 * preferences and the editor. No separate editor state is kept, and commit only forwards to MMKV.
 */
package com.drarezo.util

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

class McPreferencesImpl(mmapID: String?, val mode: Int, cryptKey: String?) : McPreferences {
    /**
     * A null or empty ID selects MMKV's default store; any other ID opens the store with that ID.
     * Both use the given mode and crypt key.
     */
    val mmkv: MMKV = if (mmapID.isNullOrEmpty()) MMKV.defaultMMKV(mode, cryptKey) else MMKV.mmkvWithID(mmapID, mode, cryptKey)

    override fun contains(key: String?): Boolean = mmkv.contains(key)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = mmkv.getBoolean(key, defValue)

    override fun getInt(key: String?, defValue: Int): Int = mmkv.getInt(key, defValue)

    override fun getLong(key: String?, defValue: Long): Long = mmkv.getLong(key, defValue)

    override fun getFloat(key: String?, defValue: Float): Float = mmkv.getFloat(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? = mmkv.getStringSet(key, defValues)

    override fun getString(key: String?, defValue: String?): String? = mmkv.getString(key, defValue)

    override fun clear(): McPreferences {
        mmkv.clear()
        return this
    }

    override fun putLong(key: String?, value: Long): McPreferences {
        mmkv.putLong(key, value)
        return this
    }

    override fun putInt(key: String?, value: Int): McPreferences {
        mmkv.putInt(key, value)
        return this
    }

    override fun remove(key: String?): McPreferences {
        mmkv.remove(key)
        return this
    }

    override fun putBoolean(key: String?, value: Boolean): McPreferences {
        mmkv.putBoolean(key, value)
        return this
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): McPreferences {
        mmkv.putStringSet(key, values)
        return this
    }

    override fun putFloat(key: String?, value: Float): McPreferences {
        mmkv.putFloat(key, value)
        return this
    }

    override fun putString(key: String?, value: String?): McPreferences {
        mmkv.putString(key, value)
        return this
    }

    override fun size(): Long = mmkv.count()

    /**
     * 使用参数[preferences]内容覆盖当前MMKV内容，使用此方法后请不要再直接使用系统SP,否则可能会出现覆盖问题。
     * 注意此方法数据依旧是以MMKV做为数据源。
     */
    override fun importFromSharedPreferences(preferences: SharedPreferences) {
        // The flag lives in the same MMKV store, so the import runs at most once per store; on
        // later calls the source preferences are not read or cleared.
        if (!mmkv.getBoolean(IMPORT_FLAG, false)) {
            mmkv.importFromSharedPreferences(preferences)
            // Clearing the source after copying means its old values can no longer be read back
            // through it.
            preferences.edit().clear().commit()
            // Written last, so the flag is set only after both the copy and the clear have run.
            mmkv.putBoolean(IMPORT_FLAG, true)
        }
    }

    /**
     * Returns this rather than a new editor, so puts made through edit() go straight to the same
     * store.
     */
    override fun edit(): McPreferences = this

    override fun commit(): Boolean = mmkv.commit()

    override fun getAll(): MutableMap<String, *> = mmkv.all

    override fun allKeys(): Array<String> = mmkv.allKeys()

    companion object {
        /**
         * 为了兼容SP在调用[importFromSharedPreferences]时给MMKV赋值的标识
         */
        private const val IMPORT_FLAG = "importFlag"

    }
}
