/*
 * Runs MdvrApiService against a local HttpServer that records the last request URI. Every path
 * gets {} as its answer, except paths starting /mdvr/3/5, which get a fixed byte body.
 */
package com.pelvora.arrowdev

import callalia.MdvrApiService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** Endpoints of the app's API that the tracking-server stand-in does not serve, against a bare server. */
@RunWith(RobolectricTestRunner::class)
class MdvrApiServiceTest {
    private val video = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112, -1, -40)
    private var asked = ""
    /**
     * Port 0 lets the system pick a free port, and the client below is built from the port
     * actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            asked = exchange.requestURI.toString()
            val body = if (asked.startsWith("/mdvr/3/5")) video else "{}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val api = MdvrApiService.create(false, AppHost.app, "http://127.0.0.1:${server.address.port}/mdvr/")

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun deviceIdIsAskedOfTheBaseUrlItself() {
        api.getDeviceId("NF-1001").blockingFirst()
        // The vehicle number is sent as a query on the base URL itself, with no path added.
        assertEquals("/mdvr/?VehicleNo=NF-1001", asked)
    }

    @Test
    fun downloadVideoHandsOverTheFileBytes() {
        // This passes only if the path downloadVideo requests starts /mdvr/3/5 and the body is
        // handed over byte for byte.
        val body = api.downloadVideo("1", "s1", "U1", "10", "0", "1", "/v/a.mp4", "a.mp4").blockingFirst()
        assertArrayEquals(video, body.bytes())
    }
}
