/*
 * Turns one incoming intent into a single UriRouter call and finishes in onCreate, so this
 * activity never stays on screen.
 */
package club.daltelio.main

import android.app.Activity
import android.os.Bundle
import club.daltelio.system.UriRouter

/**
 * Entry point for links from outside the app (VIEW intents) and for push notification taps: the
 * link (intent data, else the notification's "jumpto" extra) goes to [UriRouter], then this screen
 * closes.
 */
class DeepLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent data wins over the extra; when both are missing, openUrl receives null.
        val url = intent?.dataString ?: intent?.getStringExtra("jumpto")
        UriRouter.openUrl(this, url)
        finish()
    }
}
