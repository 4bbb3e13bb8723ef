package com.gallero.tivivv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;

import com.gallero.tivivv.database.M3UDatabase;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: clears the app's singletons, waits on the main looper, serves files over HTTP on 127.0.0.1. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * The app keeps its preferences and database in statics, and the view model factory its
     * application: all outlive one test's application.
     */
    public static void reset() throws Exception {
        clear(SharedPrefs.class, "mInstance");
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        M3UDatabase.instance = null;
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /**
     * Serves each path's body (status 200), any other path with 404, and records every request's
     * path and headers in seen (may be null).
     */
    public static HttpServer serve(Map<String, String> bodies, List<Map.Entry<String, Headers>> seen) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (seen != null) seen.add(Map.entry(path, exchange.getRequestHeaders()));
            String body = bodies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** 8 s of 8 kHz 8-bit mono PCM as a WAV file; every byte is below 0x80, so the String body stays intact. */
    public static String wav() {
        ByteBuffer wav = ByteBuffer.allocate(44 + 0x10101).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 0x10101).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(0x10101);
        return new String(wav.array(), StandardCharsets.ISO_8859_1);
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
