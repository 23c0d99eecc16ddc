/*
 * Shared helpers for the ncaa tests: a single worker thread for database calls, access to the
 * database the app keeps in TemporaryMemory, and one content server reused across tests. The App
 * rule installs providers and starts the server before each test, then drops the database
 * afterwards, so the next test's Application builds a new one. The other helpers open Home, read
 * its top fragment, trigger a pull to refresh, and drive the main looper until a condition holds
 * or a LiveData value changes.
 */
package com.valvotro.ncaa

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvotro.ncaa.common.TemporaryMemory
import com.valvotro.ncaa.database.AppDatabase
import contentserver.ContentServer
import java.net.URI
import org.junit.rules.ExternalResource
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests share: a worker thread (Room refuses the main thread), the app's database, the content server. */
object TestHost {
    /**
     * A single thread, so offMain blocks run one at a time in the order they are submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private var server: ContentServer? = null
    /**
     * Zero the first time, so the first server takes any free port; after that it holds that port,
     * so a restart keeps the same URL.
     */
    private var port = 0

    /**
     * Blocks the caller until the block finishes; an exception inside it comes back wrapped in an
     * ExecutionException.
     */
    fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /**
     * Fails if no database is stored under this key yet.
     */
    fun database() = TemporaryMemory.ram["ncaa-database"] as AppDatabase

    /** The process keeps one database; each test's Application gets a fresh one. */
    fun releaseDatabase() {
        (TemporaryMemory.ram.remove("ncaa-database") as? AppDatabase)?.close()
    }

    /** Starts the content server over stubs/data (again on the same port after stop) and points the app's hosts at it. */
    fun startServer(): ContentServer = (server ?: ContentServer.start(port).also {
        // A running server is reused as it is; a new one records its actual port, and the system
        // property is set on every call.
        server = it
        port = URI(it.url()).port
    }).also { System.setProperty(ContentServer.SETTING, it.url()) }

    fun stopServer() {
        server?.stop()
        // Clearing the field makes the next startServer start a new server on the kept port.
        server = null
    }

    /** Each app test's setup: the manifest's providers and the content server before it, a fresh database after it. */
    class App : ExternalResource() {
        override fun before() {
            installProviders()
            startServer()
        }

        override fun after() = releaseDatabase()
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** A pull to refresh: it ends in the layout's refresh listener (here its spinner is never drawn to reach it). */
    fun pull(swipe: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** Creates the providers that the app's manifest declares, as the system does at start (Robolectric doesn't). */
    fun installProviders() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
    }

    /** Home as the launcher or a link starts it. */
    fun home(link: String? = null): Home {
        val intent = Intent(RuntimeEnvironment.getApplication(), Home::class.java).setData(link?.let(Uri::parse))
        // setup runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(Home::class.java, intent).setup().get()
    }

    /** The screen on top of Home's frame. */
    fun shown(home: Home) = home.supportFragmentManager.executePendingTransactions().let { home.supportFragmentManager.fragments.last() }

    /** Idles the main looper (its clock moving on) until check holds. */
    fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // Each round moves the looper's clock 20 ms on, for up to 60 seconds of real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Runs start, then idles the main looper until live holds a value other than the one it held before. */
    fun <T> awaitNext(live: LiveData<T>, start: () -> Unit): T {
        val before = live.value
        start()
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The comparison is by reference, so a new but equal object counts as a change, and a
            // null value is never returned.
            live.value?.let { if (it !== before) return it }
            Thread.sleep(5)
        }
        throw AssertionError("nothing posted")
    }
}
