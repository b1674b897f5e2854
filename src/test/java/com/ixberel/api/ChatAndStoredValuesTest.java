/*
 * Tests Chat's line protocol against a local socket server, and how stored values and session
 * cookies travel, with the natives shadowed so each call to the game is recorded as text. The chat
 * test covers errors before init, the AUTH, JOIN and SEND lines, how each server line becomes JSON
 * for the current callback, and what a hang-up or a failed connect leaves behind. The second test
 * checks that staged preferences appear only after save and that HttpRequest sends the session
 * cookie only when asked.
 */
package com.ixberel.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.ixberel.ilovepasta4gsp.GameTest;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadow replaces NativeSupport's natives, so no native library is needed and every call is
 * captured.
 */
@Config(shadows = ChatAndStoredValuesTest.ShadowNativeSupport.class)
public class ChatAndStoredValuesTest extends GameTest {
    /** The natives that hand chat lines to the game. */
    @Implements(NativeSupport.class)
    public static class ShadowNativeSupport {
        /**
         * A Vector, because Chat delivers from its own threads while the test reads.
         */
        static final List<String> got = new Vector<>();

        @Implementation
        protected static void CallNativeTS(int callback, String json) {
            // Recorded as "callback json", the form expect compares against.
            got.add(callback + " " + json);
        }

        @Implementation
        protected static void UnregisterNativeCallback(int callback) {
            got.add(callback + " unregistered");
        }
    }

    /**
     * The shadow's list under a shorter name; expect clears it after each check.
     */
    private static final List<String> got = ShadowNativeSupport.got;

    // Chat keeps one static instance, so all its cases run here in order.
    @Test
    public void chatSendsToItsServerAndHandsOnEachLine() throws Exception {
        Chat.setMsgCallback(5);
        Chat.joinChannel(1);
        Chat.sendMsg(false, 1, "too early");
        // Before init each message call fails on the current callback, which is then unregistered.
        expect("5 {\"command\":\"ERR\",\"errorMsg\":\"Initialize Required\"}", "5 unregistered");

        // Backlog 1 on the loopback interface; accept and reads time out after 5 s, so a silent
        // client fails the test.
        try (ServerSocket server = new ServerSocket(9999, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            Chat.setTestMode("https://127.0.0.1:9999");
            // Each CR and LF in the session comes out as a space, keeping AUTH on one line.
            Chat.init(7, "u1", "s\r\n1", 11);
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                var in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
                OutputStream out = s.getOutputStream();
                assertEquals("AUTH 7 u1 s  1", in.readLine()); // nothing sent before init
                Chat.joinChannel(3);
                assertEquals("JOIN 3", in.readLine());
                Chat.sendMsg(true, 3, "hi\r\nall");
                // The true flag is sent as 1, and the message's line break is flattened the same
                // way.
                assertEquals("SEND 1 3 hi  all", in.readLine());

                // Six lines, one per case: a bare OK, an ERR with text, a full NOTI, a NOTI with
                // only two fields, a PING with no body and an unknown command.
                out.write("OK\r\nERR no room\r\nNOTI room 2 hi all\r\nNOTI room 2\r\nPING\r\nWHO me\r\n".getBytes(UTF_8));
                // NOTI splits into topic, type and the rest as message; the short NOTI keeps its
                // body as orgBody.
                expect("11 {\"command\":\"OK\"}",
                        "11 {\"command\":\"ERR\",\"errorMsg\":\"no room\"}",
                        "11 {\"command\":\"NOTI\",\"topic\":\"room\",\"msgType\":\"2\",\"message\":\"hi all\"}",
                        "11 {\"command\":\"NOTI\",\"errorMsg\":\"Message Body Insufficient\",\"orgBody\":\"room 2\"}",
                        "11 {\"command\":\"PING\",\"errorMsg\":\"Message Have No Body\"}",
                        "11 {\"command\":\"WHO\",\"errorMsg\":\"Unkown Command in Client\"}");

                // Switching the callback sends later lines to 12 without unregistering 11.
                Chat.setMsgCallback(12);
                out.write("OK\r\n".getBytes(UTF_8));
                expect("12 {\"command\":\"OK\"}");

                Chat.init(7, "u1", "s1", 13);
                // A second init while connected fails on its own callback 13 and leaves the
                // connection and callback 12 in place.
                expect("13 {\"command\":\"ERR\",\"errorMsg\":\"Already Initialized\"}", "13 unregistered");
            }
            // the server hung up: the game hears of it and may connect again
            expect("12 { \"command\":\"ERR\", \"errorMsg\":\"Disconnected\" }", "12 unregistered");
            // Reconnecting after the hang-up works and authenticates with the new session.
            Chat.init(7, "u1", "s2", 14);
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                assertEquals("AUTH 7 u1 s2", new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8)).readLine());
            }
            // Closing this socket again ends in Disconnected on the new callback.
            expect("14 { \"command\":\"ERR\", \"errorMsg\":\"Disconnected\" }", "14 unregistered");
        }
        // no server: the failed connection is not kept
        Chat.init(7, "u1", "s3", 15);
        // With the server socket closed the connect fails as io exception with -742, the same pair
        // HttpRequest uses.
        expect("15 { \"errorCode\":-742, \"errorMsg\":\"io exception\" }", "15 unregistered");
        Chat.setMsgCallback(16);
        // The failed connect left Chat uninitialized, so callback 16 gets the same error as the
        // first call.
        expect("16 {\"command\":\"ERR\",\"errorMsg\":\"Initialize Required\"}", "16 unregistered");
    }

    @Test
    public void storedValuesGoWhereTheyAreRead() throws Exception {
        NativeSupport.NativeSharedPreferences.set("KakaoAccessToken", "at1");
        NativeSupport.NativeSharedPreferences.set("KakaoRefreshToken", "rt1");
        // set only staged the value, so the getter still sees nothing stored.
        assertEquals("", Pati.getInstance().getKakaoAccessToken());
        NativeSupport.NativeSharedPreferences.save();
        assertEquals("at1", Pati.getInstance().getKakaoAccessToken());
        assertEquals("rt1", Pati.getInstance().getKakaoRefreshToken());

        // The cookie saved here is what HttpRequest attaches to session requests.
        Pati.getInstance().saveSessionCookie("PATISESSION=abc");
        List<String> seen = new Vector<>();
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.add(path + " " + ex.getRequestHeaders().getFirst("Cookie") + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            // Every other path answers HTTP 200 with errorCode 42, so that failure comes from the
            // JSON code, not the status.
            byte[] body = (path.equals("/profile/update") ? "{\"errorCode\":0}"
                    : "{\"errorCode\":42,\"errorMsg\":\"no\",\"otherInfos\":{\"a\":1}}").getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = HttpRequest.getRequestBaseUrl();
        // Restored in finally because the base URL is static and would otherwise carry into other
        // tests.
        HttpRequest.setRequestBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            JSONObject profile = new JSONObject().put("phone", "010").put("email", "a@b.c");
            List<String> answers = new ArrayList<>();
            // run is called on the test thread, so both answers are in before the asserts.
            request("/profile/update", true, profile, answers).run();
            request("/other", false, profile, answers).run();
            // Without a session the Cookie header is absent, which getFirst reports as null.
            assertEquals(List.of("/profile/update PATISESSION=abc " + profile, "/other null " + profile), seen);
            assertEquals(List.of("success {\"errorCode\":0}", "failure 42 no {\"a\":1}"), answers);
        } finally {
            HttpRequest.setRequestBaseUrl(base);
            server.stop(0);
        }
    }

    /** As Pati.updateProfile makes it. */
    private static HttpRequest request(String path, boolean withSession, JSONObject body, List<String> answers) {
        return new HttpRequest(path, withSession, body) {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add("success " + result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
                answers.add("failure " + errorCode + " " + errorMsg + " " + otherInfos);
            }
        };
    }

    /** Waits (5 s at most) for these native calls, then forgets them. */
    private static void expect(String... calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Stops waiting once enough calls have arrived or 5 s have passed; calls that come later
        // stay for the next expect.
        while (got.size() < calls.length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Order matters: the calls must come in the listed sequence.
        assertEquals(List.of(calls), got);
        got.clear();
    }
}
