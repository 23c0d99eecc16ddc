/*
 * Opens and closes a full-screen custom view on a FullscreenWebChromeClient built with a null
 * root. The test passes as long as neither call throws.
 */
package com.valvotro.ncaa.common

import android.view.View
import android.webkit.WebChromeClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FullscreenWebChromeClientTest {
    @Test
    fun fullscreenVideoWithoutARootOpensAndCloses() {
        val client = FullscreenWebChromeClient(null)
        client.onShowCustomView(View(RuntimeEnvironment.getApplication()), object : WebChromeClient.CustomViewCallback {
            override fun onCustomViewHidden() {}
        })
        client.onHideCustomView()
    }
}
