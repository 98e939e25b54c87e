/*
 * Caches encrypted McPreferences wrappers in one shared map, keyed by the mode number followed by
 * the storage ID (or by the mode alone for the default store). Repeated lookups return the same
 * instance. A cached multi-process entry is preferred over a single-process one, and asking for
 * any mode other than 1 drops that ID's single-process entry.
 */
package com.drarezo.util

class MMKVExtension {
    companion object {
        private val map = HashMap<String, McPreferences>()

        private const val MMKV_CRYPT_KEY = "drarezo"
        fun mmkvWithIDcrypt(mmapID: String): McPreferences {
            // Example: ID "user" checks key "2user", then "1user", and only creates and caches a
            // mode-1 instance under "1user" when both are missing.
            return map[2.toString() + mmapID] ?: map[1.toString() + mmapID]
                ?: McPreferencesImpl(mmapID, mode = McPreferences.SINGLE_PROCESS_MODE, cryptKey = MMKV_CRYPT_KEY).also { map[1.toString() + mmapID] = it }
        }

        fun mmkvWithIDcrypt(mmapID: String, mode: Int): McPreferences {
            if (mode != 1) {
                map.remove(1.toString() + mmapID)
            }
            return map[mode.toString() + mmapID] ?: McPreferencesImpl(mmapID, mode = mode, cryptKey = MMKV_CRYPT_KEY).also { map[mode.toString() + mmapID] = it }
        }

        fun defaultMMKV(): McPreferences {
            return map[2.toString()] ?: map[1.toString()] ?: McPreferencesImpl(null, mode = McPreferences.SINGLE_PROCESS_MODE, cryptKey = MMKV_CRYPT_KEY).also { map[1.toString()] = it }
        }

        fun defaultMMKV(mode: Int): McPreferences {
            if (mode != 1) {
                map.remove(1.toString())
            }
            return map[mode.toString()] ?: McPreferencesImpl(null, mode = mode, cryptKey = MMKV_CRYPT_KEY).also { map[mode.toString()] = it }
        }

        /**
         * Returns a new ProcessMemoryCache on every call; nothing is cached here.
         */
        fun memoryKV(): ProcessMemoryCache = ProcessMemoryCache()
    }



}
