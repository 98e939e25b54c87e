package com.drarezo.lifecycle

/**
 * What the Application hears from McLifecycleProvider: the first activity of the process, and the
 * app coming to the front or going to the background (with the milliseconds spent in the other state).
 */
interface McAppCallbacks {
    fun onAppStartup()
    fun onAppForeground(msInBackground: Long)
    fun onAppBackground(msInForeground: Long)
}
