/*
 * Holds app-wide ad settings and helpers in a companion object: the AdMob app and unit IDs read by
 * the ad code, an ads switch, and a toast helper.
 */
package com.cyrevio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class AppConfig {

    companion object {

        fun toast(ctx: Context) {
            // Posting to the main looper lets toast be called from any thread.
            Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, "Incoming calls", Toast.LENGTH_SHORT).show() }
        }

        const val ENABLE_ADS = true

        var ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000"
        var ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000001"
        var ADMOB_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000002"
        var ADMOB_VIDEO_UNIT_ID = "ca-app-pub-0000000000000000/0000000003"

        fun log(message: String) {
        }
    }
}
