package app

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: an AppCompat activity whose layouts bring their own toolbar.
 */
abstract class ToolbarHostActivity : AppCompatActivity()
