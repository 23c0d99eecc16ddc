package com.valvotro.ncaa.common.net

import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.file.Files

class HttpClientHelperTest {
    @Test
    fun getReturnsTheBodyAndTheServersStatus() {
        val root = Files.createTempDirectory("content").toFile()
        root.resolve("story.json").writeText("{\"id\":\"7\",\n\"title\":\"Tip-off\"}")
        val server = ContentServer.start(0, root)
        try {
            val found = HttpClientHelper().doGet("${server.url()}/story")
            assertEquals(200, found.responseCode)
            assertEquals("{\"id\":\"7\",\"title\":\"Tip-off\"}", found.responseData)
            val missing = HttpClientHelper().doGet("${server.url()}/nothing")
            assertEquals(404, missing.responseCode)
            assertEquals("{\"error\":\"not found\"}", missing.responseData)
        } finally {
            server.stop()
        }
    }
}
