package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type"));
            int status = exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200;
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what a request ends with. */
    private static class Result implements HttpClient.OnHttpResult {
        String outcome;

        @Override
        public void onSuccess(HttpURLConnection connection) throws Exception {
            try (InputStream in = connection.getInputStream()) {
                outcome = "success " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        @Override
        public void onFailure(int code, String exception) {
            outcome = "failure " + code;
        }
    }

    @Test
    public void httpGetAndPostReachOnSuccessOn200AndOnFailureOtherwise() {
        Result get = new Result();
        HttpClient.get(base + "/p?x=0", 2000, get, "a", "1");
        assertEquals("success ok", get.outcome);
        assertEquals("GET /p?x=0&a=1  null", requests.get(0));

        Result post = new Result();
        HashMap<String, String> form = new HashMap<>();
        form.put("b", "2");
        HttpClient.post(base + "/form", 2000, post, form);
        assertEquals("success ok", post.outcome);
        assertEquals("POST /form b=2 application/x-www-form-urlencoded", requests.get(1));

        Result missing = new Result();
        HttpClient.get(base + "/missing", 2000, missing);
        assertEquals("failure 404", missing.outcome);
        Result refused = new Result();
        HttpClient.get("http://127.0.0.1:1/", 2000, refused, "odd");
        assertEquals("failure 0", refused.outcome);
    }

    @Test
    public void requestsChooseGetOrPostByTheirParameters() {
        List<String> outcomes = new ArrayList<>();
        HashMap<String, String> form = new HashMap<>();
        form.put("c", "3");
        Request[] all = {new Request(base + "/q", "a", "1") {
            @Override
            public void onSuccess(HttpURLConnection connection) {
                outcomes.add("get");
            }
        }, new Request(base + "/f", form) {
            @Override
            public void onSuccess(HttpURLConnection connection) {
                outcomes.add("post");
            }
        }};
        for (Request request : all) {
            request.setTimeOut(2000).run();
        }
        assertEquals(List.of("get", "post"), outcomes);
        assertEquals("GET /q?a=1  null", requests.get(0));
        assertEquals("POST /f c=3 application/x-www-form-urlencoded", requests.get(1));
    }

    @Test
    public void eventBusDeliversNewestFirstOnTheMainLooperAndDefersChangesMadeDuringDelivery() {
        EventBus bus = new EventBus();
        List<String> calls = new ArrayList<>();
        EventBus.EventListener late = (event, parameters) -> calls.add("late " + parameters[0]);
        EventBus.EventListener first = (event, parameters) -> calls.add("first " + parameters[0]);
        EventBus.EventListener second = new EventBus.EventListener() {
            @Override
            public void onReceiveEvent(int event, Object... parameters) {
                calls.add("second " + parameters[0]);
                if ("a".equals(parameters[0])) {
                    bus.register(late, 7);
                    bus.unregister(first, 7);
                    // Asking during delivery leaves both changes queued.
                    assertTrue(bus.hasEvent(7));
                }
            }
        };
        bus.register(first, 7, 8);
        bus.register(second, 7);
        bus.sendEvent(7, "a");
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second a", "first a"), calls);
        bus.sendEvent(7, "b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second a", "first a", "late b", "second b"), calls);
        // Unregistered from 7 alone, first still gets 8.
        bus.sendEvent(8, "c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second a", "first a", "late b", "second b", "first c"), calls);
        bus.unregister(second, 7);
        bus.unregister(late, 7);
        assertFalse(bus.hasEvent(7));
    }

    @Test
    public void eventBusDefersChangesFromAnotherThreadUntilEveryPostedDispatchHasEnded() {
        EventBus bus = new EventBus();
        List<String> calls = new ArrayList<>();
        EventBus.EventListener first = (event, parameters) -> calls.add("first " + event);
        EventBus.EventListener second = new EventBus.EventListener() {
            @Override
            public void onReceiveEvent(int event, Object... parameters) {
                calls.add("second " + event);
                if (event == 8) {
                    Thread other = new Thread(() -> bus.unregister(first, 8));
                    other.start();
                    try {
                        other.join();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        bus.register(first, 8);
        bus.register(second, 7, 8);
        bus.sendEvent(7);
        bus.sendEvent(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second 7", "second 8", "first 8"), calls);
        bus.sendEvent(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("second 7", "second 8", "first 8", "second 8"), calls);
    }

    @Test
    public void queuedExecutorHandsOnEachItemAndEndsWhenDone() throws Exception {
        List<Integer> items = new ArrayList<>();
        QueuedExecutor<Integer> executor = new QueuedExecutor<Integer>() {
            @Override
            public void onNext(Integer item) {
                items.add(item);
            }

            @Override
            public boolean onDone() {
                return items.size() == 3;
            }
        };
        executor.enqueue(1);
        executor.start();
        executor.enqueue(2);
        executor.enqueue(3);
        executor.join(5000);
        assertEquals(List.of(1, 2, 3), items);
        assertFalse(executor.isAlive());

        // An item that comes while onDone runs is handed on, not waited past.
        List<Integer> late = new ArrayList<>();
        QueuedExecutor<Integer> waiting = new QueuedExecutor<Integer>() {
            @Override
            public void onNext(Integer item) {
                late.add(item);
            }

            @Override
            public boolean onDone() {
                if (late.isEmpty()) {
                    enqueue(4);
                    return false;
                }
                return true;
            }
        };
        waiting.start();
        waiting.join(5000);
        assertEquals(List.of(4), late);
    }
}
