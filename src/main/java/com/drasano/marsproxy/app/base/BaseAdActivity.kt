/*
 * An abstract activity that registers itself with AdEventManager and AdStateController in onCreate
 * and unregisters in onDestroy. Ad events arrive in onAdEvent and are routed to open hooks that
 * subclasses override. Every hook is empty except onAdShowed, which schedules a preload of the
 * same type and position 1.5 s later on a main-looper handler. A FINISH status preloads two ad
 * types at once. onDestroy clears the handler's queue before calling super.
 */
package com.drasano.marsproxy.app.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import unnamed.AdConfig.AdPosition
import unnamed.AdConfig.AdState
import unnamed.AdConfig.AdType
import unnamed.AdEventManager
import unnamed.AdEventManager.Listener
import unnamed.AdStateController
import unnamed.AdStateController.Result
import unnamed.InterstitialAdManager

abstract class BaseAdActivity: BaseActivity(), AdEventManager.Listener, AdStateController.Result {

    open fun onAdLoaded(
        marsCachePst: AdState,
        position: AdPosition,
        type: AdType
    ) {
    }

    /**
     * Bound to the main looper, so delayed preloads run on the UI thread whatever thread delivers
     * the event.
     */
    private val preloadHandler = Handler(Looper.getMainLooper())

    open fun onAdFailed(marsCachePst: AdState, position: AdPosition, type: AdType) {}

    open fun onAdNone(marsCachePst: AdState, position: AdPosition, type: AdType) {}


    /**
     * A subclass that overrides this without calling super loses the follow-up preload.
     */
    open fun onAdShowed(marsCachePst: AdState, position: AdPosition, type: AdType) {
        // For example, a SHOWED event for a given type and position leads to a preload of that
        // same pair 1500 ms later.
        preloadHandler.postDelayed({
            preloadNextAd(this, type, position)
        }, 1500)
    }

    open fun onAdClicked(marsCachePst: AdState, position: AdPosition, type: AdType) {}

    open fun onAdClosed(marsCachePst: AdState, position: AdPosition, type: AdType) {}



    override fun onAdEvent(
        event: Listener.Event,
        position: AdPosition,
        marsCachePst: AdState,
        type: AdType
    ) {
        // Covers all six Listener events, each sent to its matching hook. The state, position and
        // type pass through unchanged, with the state moved to the first argument.
        when (event) {
            Listener.Event.LOADED -> {
                onAdLoaded(marsCachePst, position, type)
            }
            Listener.Event.SHOWED -> {
                onAdShowed(marsCachePst, position, type)
            }
            Listener.Event.FAILED -> {
                onAdFailed(marsCachePst, position, type)
            }
            Listener.Event.CLOSE -> {
                onAdClosed(marsCachePst, position, type)
            }
            Listener.Event.NONE -> {
                onAdNone(marsCachePst, position, type)
            }
            Listener.Event.CLICK -> {
                onAdClicked(marsCachePst, position, type)
            }
        }

    }

    /**
     * Only FINISH acts: the interstitial and the native ad are preloaded with AdPosition.NULL.
     */
    override fun onStatusChanged(state: Result.Status) {
        when (state) {

            Result.Status.FINISH -> {
                InterstitialAdManager.getInstance().preloadAd(this,AdType.AD_CHAYE,AdPosition.NULL)
                InterstitialAdManager.getInstance().preloadAd(this,AdType.AD_YUANSHENG,AdPosition.NULL)
            }
            else -> {}
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //イベントを購読
        AdEventManager.register(this)
        // Paired with the unregister calls in onDestroy, so events stop reaching this activity
        // once it is destroyed.
        AdStateController.register(this)
    }


    override fun onDestroy() {
        AdEventManager.unregister(this)
        AdStateController.unregister(this)
        // A preload still pending would run with this destroyed activity.
        preloadHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    companion object {
        /**
         * Forwards directly to the shared InterstitialAdManager and holds no state.
         */
        fun preloadNextAd(
            activity: BaseAdActivity,
            type: AdType,
            position: AdPosition
        ) {
            InterstitialAdManager.getInstance().preloadAd(activity, type, position)
        }


    }


}
