package com.valvotro.ncaa

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.valvotro.ncaa.common.events.Action
import com.valvotro.ncaa.common.events.ActionCallback

/** Hosts a screen as the app's tab activity does: an AppCompat activity that is the ActionCallback. */
class HostActivity : AppCompatActivity(), ActionCallback {
    val events = ArrayList<Action>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = FRAME })
    }

    fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(FRAME, fragment).commitNow()
    }

    override fun onActionEvent(event: Action) {
        events.add(event)
        if (event is Action.Click) (event.source as? com.valvotro.ncaa.watch.ItemFragment)?.showDetailActivity(event.args!!)
    }

    companion object {
        const val FRAME = 0x0ca0001
    }
}
