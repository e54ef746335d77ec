/*
 * Stores the Application in a static field as soon as it is constructed, so applicationContext()
 * can supply a Context anywhere. It throws if called before construction.
 */
package com.pelvora.arrowdev

import android.app.Application
import android.content.Context

class MainApplication : Application() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        MainApplication.applicationContext()

    }

    companion object {
        private var instance: MainApplication? = null
        fun applicationContext(): Context {
            return instance!!.applicationContext
        }
    }
}
