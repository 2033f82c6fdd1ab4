/*
 * Updates HomeActivity's download and upload speed views from byte differences while MarsApp
 * reports CONNECTED, and shows zero for both otherwise. If the binding is null, nothing changes.
 */
package com.drasano.marsproxy.app.main

import com.drasano.marsproxy.MarsApp
import unnamed.ByteUtils.byteToMB
import unnamed.ConnectState

/**
 * ダウンロードとアップロードの統計を更新します
 */
suspend fun updateByteCount(diffIn: Long, diffOut: Long, activity: HomeActivity) {
    if (MarsApp.connectionState== ConnectState.CONNECTED) {
        val downloadStats =
            byteToMB(diffIn).split(" ")
        val uploadStats =
            byteToMB(diffOut).split(" ")

        // The byteToMB text is split on spaces into a value and a unit; any other part count
        // leaves that view unchanged.
        if (downloadStats.size == 2) {
            activity.getBinding()?.downView?.setTexts(
                downloadStats[0],
                downloadStats[1] + "/s"
            )
        }

        if (uploadStats.size == 2) {
            activity.getBinding()?.upView?.setTexts(
                uploadStats[0],
                uploadStats[1] + "/s"
            )
        }
    } else {
        activity.getBinding()?.downView?.setTexts("0", "Mb/s")


        activity.getBinding()?.upView?.setTexts("0", "Mb/s")

    }
}
