/*
 * Runs DownloadManager against a local HTTP server that serves a fixed 40000-byte body at one
 * path. Each test enqueues FileModel instances and waits either on the model's latch or on the
 * task's state. FileModel sends every request to the relative path "files/a.mp3" at its URL, and
 * it records the final path only when the download succeeds. TestContext builds managers on demand
 * and caches them by class. It answers a DownloadManagerConfig request with a DownloadAdapter. The
 * server is started in setUp before the manager exists, and it is stopped after each test.
 */
package com.tencent.blackkey.backend.frameworks.download

import android.app.Application
import android.net.Uri
import android.os.Bundle
import com.sun.net.httpserver.HttpServer
import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.apn.restrict.NoNetworkRestrict
import com.tencent.blackkey.backend.adapters.download.DownloadAdapter
import com.tencent.blackkey.backend.frameworks.download.exception.DownloadException
import com.tencent.blackkey.backend.frameworks.downloadservice.DownloadService
import com.tencent.blackkey.common.frameworks.moduler.IConfig
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.AppEnv
import com.tencent.blackkey.common.frameworks.runtime.ProcessInfo
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.blackkey.data.storage.TrackerDatabase
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The download queue: a task runs to its file over HTTP, and a failed transfer ends it with its error. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadManagerTest {
    /**
     * Bytes cycle through 0..250 (it % 251). Index 251 holds 0 again and index 300 holds 49, so
     * bytes written at the wrong offset would differ from this array.
     */
    private val body = ByteArray(40000) { (it % 251).toByte() }
    private lateinit var server: HttpServer
    private lateinit var context: TestContext
    private lateinit var manager: DownloadManager

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which url() reads back from server.address. A
        // backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/song.mp3") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            // Closing the response stream through use ends the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        context = TestContext(RuntimeEnvironment.getApplication())
        // getManager creates the DownloadManager, caches it and runs its onCreate with this
        // context.
        manager = context.getManager(DownloadManager::class.java)
    }

    @After
    fun tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0)
    }

    /**
     * For example, if the server got port 54321, url("/song.mp3") ends in ":54321/song.mp3".
     */
    private fun url(path: String) = "http://${server.address.hostString}:${server.address.port}$path"

    @Test
    fun taskDownloadsItsFile() {
        val model = FileModel("bk://file/1", url("/song.mp3"))
        manager.enqueue(listOf(model))
        // Waits up to 10 seconds for onDownloadedSucceed to count the latch down. A false result
        // fails the test instead of hanging it.
        assertTrue(model.ended.await(10, TimeUnit.SECONDS))
        // onDownloadedSucceed sets path before it counts down, so path is set once await returns
        // true.
        assertArrayEquals(body, File(model.path!!).readBytes())
        // The saved file's path ends with the relative path that resolveRequest gave.
        assertTrue(model.path!!.endsWith("files/a.mp3"))
    }

    @Test
    fun failedTransferEndsWithItsError() {
        // No server context matches "/missing.mp3", so the server answers 404 instead of the body.
        val model = FileModel("bk://file/2", url("/missing.mp3"))
        val task = manager.enqueue(listOf(model)).first()
        // onDownloadFailed leaves the latch alone, so the test polls the task's state instead.
        assertTrue(waitFor { task.state == TaskState.Ended })
        // a transfer failure (200) of an HTTP answer that is no file (2)
        assertEquals(200, task.error!!.errorInfo)
        assertEquals(2L, task.error!!.errorCode)
        // Only onDownloadedSucceed writes path, so it stays null on failure.
        assertEquals(null, model.path)
    }

    @Test
    fun aSongListedTwiceIsDownloadedByItsOneTask() {
        val first = FileModel("bk://file/3", url("/song.mp3"))
        // Uses the same key as first, but it is a separate model object.
        val again = FileModel("bk://file/3", url("/song.mp3"))
        val tasks = manager.enqueue(listOf(first, again))
        // Identity check: both list entries get back one and the same task object.
        assertTrue(tasks[0] === tasks[1])
        // Only first's latch is awaited.
        assertTrue(first.ended.await(10, TimeUnit.SECONDS))
    }

    /**
     * Polls every 20 ms for up to 10 seconds. The condition is then evaluated once more, so it
     * still passes if it turns true right at the deadline.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        return condition()
    }

    /**
     * checkAndStart and verifyDownloadedFile complete at once, so any response body is accepted as
     * the file.
     */
    class FileModel(key: String, private val url: String) : DownloadModel(key, "") {
        val ended = CountDownLatch(1)
        var path: String? = null

        override fun checkAndStart(context: RuntimeContext): Completable = Completable.complete()

        override fun resolveRequest(context: RuntimeContext): Single<DownloadRequest> =
            Single.just(DownloadRequest("files/a.mp3", Uri.parse(url)))

        override fun verifyDownloadedFile(context: RuntimeContext, path: String, request: DownloadRequest, args: Bundle) =
            Completable.complete()

        /**
         * The path is stored before countDown, and the latch makes that write visible to the
         * thread released from await.
         */
        override fun onDownloadedSucceed(unsafeGlobalContext: RuntimeContext, path: String, args: Bundle) =
            Completable.fromAction { this.path = path; ended.countDown() }

        override fun onDownloadCancelled(context: RuntimeContext, requestStarted: Boolean): Completable = Completable.complete()

        /**
         * Failure completes without touching path or ended. The failing test watches the task
         * itself.
         */
        override fun onDownloadFailed(context: RuntimeContext, exception: DownloadException, request: DownloadRequest?) =
            Completable.complete()

        override fun reportDownloadStats(task: DownloadTask) {
        }
    }

    /** The runtime a manager sees: its app, storage, configs and the other managers it asks for. */
    class TestContext(override val rootContext: Application) : RuntimeContext {
        /**
         * Filled by getManager, keyed by the class that was asked for.
         */
        private val managers = HashMap<Class<*>, IManager>()
        override val processInfo = ProcessInfo("test", "test", "test:play")
        override val env = AppEnv(true, "1.0", 1L, "", "", "", AppEnv.Channel("0", "test"), 0, "", "test-agent", "test", "")
        override val storage = TrackerDatabase(rootContext, "test")
        /**
         * These members throw when read, so a manager that reaches for any of them fails the test
         * with UnsupportedOperationException.
         */
        override val managerLoadInterceptors get() = throw UnsupportedOperationException()
        override val lifecycleDispatcher get() = throw UnsupportedOperationException()
        override val topActivityOwner get() = throw UnsupportedOperationException()
        override val debugger get() = throw UnsupportedOperationException()
        override val tracker get() = throw UnsupportedOperationException()
        override val appInstallInfo get() = throw UnsupportedOperationException()

        @Suppress("UNCHECKED_CAST")
        override fun <T : IManager> getManager(c: Class<T>): T = synchronized(managers) {
            // INetworkRestrict is answered with NoNetworkRestrict. Any other class is built with
            // newInstance, so it needs a public no-argument constructor. The instance is cached
            // before onCreate runs. A nested getManager call for the same class from onCreate gets
            // that instance, and the reentrant lock lets such nested calls on the same thread go
            // through.
            managers[c] as T? ?: (if (c == INetworkRestrict::class.java) NoNetworkRestrict() else c.newInstance()).also {
                managers[c] = it
                it.onCreate(this)
            } as T
        }

        /**
         * No second process exists here, so the local manager is wrapped in Single.just.
         */
        override fun <T : IManager> getRemoteManager(c: Class<T>): Single<T> = Single.just(getManager(c))

        @Suppress("UNCHECKED_CAST")
        override fun <T : IManager> peekManager(c: Class<T>): T? = managers[c] as T?

        override fun <T : IManager> destroyManager(c: Class<T>) {
            managers.remove(c)
        }

        /**
         * Each call builds a new instance. DownloadManagerConfig gets a DownloadAdapter, and any
         * other class needs a non-null function, or `!!` throws. A result that is an IConfig gets
         * onCreated(this) each time.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T> getConfig(clazz: Class<T>, function: (() -> T)?): T =
            ((if (clazz == DownloadManagerConfig::class.java) DownloadAdapter() else function!!.invoke()) as T)
                .also { (it as? IConfig)?.onCreated(this) }
    }
}
