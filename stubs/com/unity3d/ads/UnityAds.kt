// Stand-in for the ad service (com.unity3d.ads), which no registry here serves and which is not
// rebuilt: no network and no game id. An ad "loads" on the main thread after initialize and
// after each show; show plays it through at once, so the viewer always finishes COMPLETED.
package com.unity3d.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object UnityAds {
    enum class FinishState { COMPLETED, SKIPPED, ERROR }
    enum class UnityAdsError { INTERNAL_ERROR }

    private val listeners = mutableListOf<IUnityAdsListener>()
    private var ready = false
    private var placement: String? = null

    fun addListener(listener: IUnityAdsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IUnityAdsListener) {
        listeners.remove(listener)
    }

    fun initialize(activity: Activity, gameId: String, testMode: Boolean) {
        load()
    }

    /**
     * Ignores placementId and reports one shared flag, whereas the real UnityAds tracks readiness
     * per placement.
     */
    fun isReady(placementId: String): Boolean = ready

    fun show(activity: Activity, placementId: String) {
        ready = false
        placement = placementId
        listeners.toList().forEach { it.onUnityAdsStart(placementId) }
        listeners.toList().forEach { it.onUnityAdsFinish(placementId, FinishState.COMPLETED) }
        load()
    }

    private fun load() {
        Handler(Looper.getMainLooper()).post {
            ready = true
            listeners.toList().forEach { it.onUnityAdsReady(placement) }
        }
    }
}
