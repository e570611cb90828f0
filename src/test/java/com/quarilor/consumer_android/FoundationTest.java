/*
 * Checks, without any screens, the utilities the app's flows rest on: MD5 hashing, exact money
 * arithmetic, and the NetworkUtils form POST against a local HTTP server and against the Backend
 * started from sample data. The network tests block the test thread on a Result latch until
 * NetworkUtils calls back, and the After hook clears the static application context and the
 * api.origin property so that no test sees what another set.
 */
package com.quarilor.consumer_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarilor.consumer_android.Utils.Encrypt;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.core.common.AppliContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The rules that every job rests on: password hashing, money arithmetic, the network helper. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @After
    public void resetProcess() {
        AppliContext.mAppContext = null;
        System.clearProperty("api.origin");
    }

    @Test
    public void encryptGivesLowerCaseMd5HexOfUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrypt.md5("abc"));
        // A hash starting with eight zero digits shows that leading zeros are kept, giving a fixed
        // 32-character lowercase string.
        assertEquals("0000000018e6137ac2caab16074784a6", Encrypt.md5("jk8ssl"));
        assertEquals("d18902dd4cc8df459a9e769dc749888d", Encrypt.md5("密码123"));
    }

    @Test
    public void myDoubleIsExactOnAmounts() {
        // A delta of 0 demands exact equality; with plain doubles, 0.3 - 0.1 comes out as
        // 0.19999999999999998.
        assertEquals(9.9, MyDouble.sub(10.1, 0.2), 0);
        assertEquals(0.2, MyDouble.sub(0.3, 0.1), 0);
        assertEquals(59.7, MyDouble.mul(19.9, 3), 0);
    }

    /** The answer, or the error, that a callback received. */
    static class Result extends NetworkUtils.HttpCallback {
        /**
         * One count, since each request ends in exactly one of the two callbacks.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject answer;
        String error;

        @Override
        public void onSuccess(JSONObject res) {
            // The fields are set before countDown, so the test thread sees them once await
            // returns.
            answer = res;
            done.countDown();
        }

        @Override
        public void onError(String msg) {
            error = msg;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test after 10 seconds if neither callback ran, instead of hanging.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    static Result post(String url, Map<String, String> form) throws InterruptedException {
        Result result = new Result();
        // The answer is read only after the callback, so post blocks until the request has
        // finished or failed.
        NetworkUtils.sendPost(url, form, RuntimeEnvironment.getApplication(), result);
        return result.await();
    }

    @Test
    public void networkUtilsPostsTheFormAndHandsOnTheAnswerOrTheError() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array, because the handler lambda can only capture effectively final
        // locals.
        String[] received = new String[1];
        server.createContext("/", exchange -> {
            received[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // /bad answers with a body that is not JSON, /down with status 500, and any other path
            // with a JSON success body.
            byte[] body = (path.equals("/bad") ? "<html>" : "{\"code\":1,\"data\":{\"id\":7}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/down") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, String> form = new HashMap<>();
            form.put("phone", "13800000001");
            form.put("name", "张 三");
            Result ok = post(base + "/ok", form);
            assertNull(ok.error);
            assertEquals(7, ok.answer.getJSONObject("data").getInt("id"));
            assertTrue(received[0], received[0].contains("phone=13800000001"));
            // The name is sent percent-encoded as UTF-8, with the space as %20 rather than +.
            assertTrue(received[0], received[0].contains("name=%E5%BC%A0%20%E4%B8%89"));

            // Neither a 500 status nor a body that is not JSON reaches onSuccess.
            assertNull(post(base + "/down", form).answer);
            assertNull(post(base + "/bad", form).answer);
        } finally {
            server.stop(0);
        }
        // After the server has stopped the connection is refused, and only the error callback
        // runs.
        Result refused = post(base + "/ok", new HashMap<>());
        assertNull(refused.answer);
        assertTrue(refused.error != null);
    }

    @Test
    public void apiOriginPointsAPlaceholderHostAtTheBackendStandIn() throws Exception {
        // Port 0 again gives a free port, and backend.origin() names it for the api.origin
        // property.
        Backend backend = Backend.start(0, "stubs/backend/sample-data.json");
        try {
            System.setProperty("api.origin", backend.origin());
            Map<String, String> form = new HashMap<>();
            form.put("appType", "0");
            form.put("pageContentType", "2");
            // The URL names the placeholder host api.example with a doubled slash, and it is
            // answered only if the request reaches the backend set in api.origin.
            Result policy = post("http://api.example//taxiApp/SysH5Url/getSysH5Url", form);
            assertEquals(1, policy.answer.getInt("code"));
            assertTrue(policy.answer.getString("data").startsWith("http"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the backend running for
            // later tests.
            backend.stop();
        }
    }
}
