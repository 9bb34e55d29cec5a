// Stand-in for the kaluga library (com.dranoren.kaluga): holds the Android application and tracks the
// activity in front, for the stand-ins that need a Context (images, alerts, permissions).
package com.dranoren.kaluga.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AndroidHost {

    private var host: Application? = null

    /**
     * The application given to [init]; reading it earlier throws IllegalStateException.
     */
    val application: Application
        get() = checkNotNull(host) { "AndroidHost.init(application) was not called" }

    /**
     * The activity most recently created or resumed, null once it is destroyed.
     */
    var currentActivity: Activity? = null
        private set

    private val resumes = MutableStateFlow(0)

    /**
     * Counts activity resumes. The system permission dialog pauses and resumes the activity, so
     * permission state is read again on each count.
     */
    internal val activityResumes: StateFlow<Int> = resumes.asStateFlow()

    /**
     * Called by the Application in onCreate, before anything else uses the kaluga stand-ins.
     */
    fun init(application: Application) {
        host?.unregisterActivityLifecycleCallbacks(callbacks)
        host = application
        currentActivity = null
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
            resumes.value += 1
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    }
}
