/*
 * Shows the splash layout, and its launchMainScreen runs the inherited step and then starts the
 * Home activity.
 */
package com.valvotro.ncaa

import android.content.Intent
import android.os.Bundle

import com.valvotro.ncaa.ads.appopenads.SplashActivity

class Splash : SplashActivity() {
    override fun launchMainScreen() {
        super.launchMainScreen()
        startActivity(Intent(this, Home::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override val screenName: String
        get() = "Splash Screen"
}
