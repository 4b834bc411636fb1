/*
 * Plain JUnit tests run the Retrofit download service against a local HttpServer and parse a fixed
 * media JSON with Gson. setUp starts the server on a free loopback port. Its one handler records
 * the latest request's method, path, Cookie and User-Agent headers and body into received. It
 * answers with MEDIA for paths under /p/ and a small JSON object otherwise. Tests pass full URLs
 * built by url, and the server receiving each request shows that these URLs are the ones called.
 */
package com.renberen.aiostatussaver.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class DownloaderApiTest {
    /**
     * A post with two sidecar children: a video node with a video URL and an image node without
     * one. The handler serves it, and the parsing test reads it directly.
     */
    private static final String MEDIA = "{\"graphql\":{\"shortcode_media\":{\"is_video\":false,\"display_url\":\"https://cdn/p.jpg\","
            + "\"edge_sidecar_to_children\":{\"edges\":["
            + "{\"node\":{\"is_video\":true,\"display_url\":\"https://cdn/1.jpg\",\"video_url\":\"https://cdn/1.mp4\"}},"
            + "{\"node\":{\"is_video\":false,\"display_url\":\"https://cdn/2.jpg\"}}]}}}}";

    private HttpServer server;
    /**
     * Each request overwrites the same keys, so this holds only the latest request's values.
     */
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick any free port; url reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("path", exchange.getRequestURI().getPath());
            received.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            received.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/p/") ? MEDIA : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Passing the exact length makes this a fixed-length response, so exactly that many
            // bytes must be written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once after each test.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * received keeps only the URI path, so the query ?__a=1 is not part of the expected path
     * /p/abc/. The cookie and agent arguments must arrive as the Cookie and User-Agent headers.
     */
    @Test
    public void callInstagramSendsTheHeadersAndReturnsTheJson() throws Exception {
        Response<JsonObject> response = DownloaderApi.getDownloadService()
                .callInstagram(url("/p/abc/?__a=1"), "sessionid=1", "Agent/1.0").execute();
        assertEquals("GET", received.get("method"));
        assertEquals("/p/abc/", received.get("path"));
        assertEquals("sessionid=1", received.get("cookie"));
        assertEquals("Agent/1.0", received.get("agent"));
        assertTrue(response.body().getAsJsonObject("graphql").has("shortcode_media"));
    }

    @Test
    public void callTwitterPostsTheLinkAsTheIdField() throws Exception {
        Response<TwitterResponse> response = DownloaderApi.getDownloadService()
                .callTwitter(url("/twitter"), "https://twitter.com/a/status/1").execute();
        assertEquals("POST", received.get("method"));
        assertEquals("id=https%3A%2F%2Ftwitter.com%2Fa%2Fstatus%2F1", received.get("body"));
        assertNotNull(response.body());
    }

    @Test
    public void shortcodeMediaParsesDownToTheSidecarNodes() {
        InstaResponseModel model = new Gson().fromJson(MEDIA, InstaResponseModel.class);
        InstaEdgeSidecarToChildren children = model.getGraphql().getShortcodeMedia().getEdgeSidecarToChildren();
        assertEquals(2, children.getEdges().size());
        assertEquals("InstaShortcodeMedia{isVideo=true, displayUrl='https://cdn/1.jpg', videoUrl='https://cdn/1.mp4', edgeSidecarToChildren=null}",
                children.getEdges().get(0).getNode().toString());
        assertTrue(model.toString().contains("displayUrl='https://cdn/2.jpg', videoUrl='null'"));
    }
}
