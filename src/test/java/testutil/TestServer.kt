package testutil

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stub.StubServer

/** Starts the stub server once on a free loopback port and points both ApiClient settings at it. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("server_url_1", "http://127.0.0.1:${it.port()}/")
            System.setProperty("server_url_3", "http://127.0.0.1:${it.port()}/")
        }
    }
}

/** Runs the main looper until the condition holds (network answers arrive on other threads). */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
