package com.valvalio.tcm.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.valvalio.tcm.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in (stubs/server StubServer) for job tests, serving a temporary data folder.
 * Run a test with {@code @Config(application = TestApp.class)}: TestApp starts the stand-in on
 * first use, empties its folder and request log for each test, and points the app at it. A test
 * then writes the replies it needs, drives the app, and waits with {@link #awaitRequest} or
 * {@link #idleUntil} (both run the main looper so HTTP callbacks are delivered).
 */
public final class Backend {

    /** Default bound of the waits. */
    public static final long TIMEOUT_MS = 10000;

    /**
     * Shared by every test in the JVM. It is started once and emptied per test by reset().
     */
    private static StubServer server;
    /**
     * Holds the accounts added since the last reset. accounts.json is rewritten from the whole
     * list on each add.
     */
    private static final List<String> accounts = new ArrayList<String>();

    private Backend() {
    }

    /** The running stand-in (started on first use). */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                File dir = Files.createTempDirectory("tcm-backend").toFile();
                // Port 0 lets the server take a free port; getPort() reports the one it got.
                server = new StubServer(0, dir).start();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the backend stand-in", e);
            }
        }
        return server;
    }

    /** Empties the data folder, the accounts and the request log (TestApp does it per test). */
    public static synchronized StubServer reset() {
        StubServer s = server();
        // listFiles gives null for a missing or unreadable folder, and then there is nothing to
        // delete.
        File[] files = s.getDataDir().listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        accounts.clear();
        s.clearRequests();
        return s;
    }

    /**
     * Sets the reply of a path. For an .md path the text is the whole reply
     * ({"success":..,"msg":..,"total":..,"data":..}); any other path (update.json, html, ...)
     * is served as this file.
     */
    public static void reply(String path, String text) {
        reply(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets the content of a path as bytes (e.g. an image). */
    public static void reply(String path, byte[] content) {
        // An .md path is stored as path plus ".json", e.g. /auth/login.md becomes
        // auth/login.md.json. Leading slashes are stripped so the file stays inside the data
        // folder.
        String file = path.endsWith(".md") ? path + ".json" : path;
        write(new File(server().getDataDir(), file.replaceAll("^/+", "")), content);
    }

    /** Adds an account that /auth/login.md accepts; doctorJson is the doctor object it answers. */
    public static synchronized void account(String mobile, String password, String doctorJson) {
        // JSON.toJSONString quotes and escapes mobile and password. doctorJson goes in unchanged
        // and must already be valid JSON.
        accounts.add("{\"mobile\":" + JSON.toJSONString(mobile) + ",\"password\":"
                + JSON.toJSONString(password) + ",\"doctor\":" + doctorJson + "}");
        // Adding the same mobile twice keeps both entries in the file.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < accounts.size(); i++) {
            sb.append(i > 0 ? "," : "").append(accounts.get(i));
        }
        write(new File(server().getDataDir(), "accounts.json"),
                sb.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The requests seen since the last reset, oldest first. */
    public static List<StubServer.Request> requests() {
        return server().getRequests();
    }

    /** The last request seen for a path, or null. */
    public static StubServer.Request lastRequest(String path) {
        List<StubServer.Request> list = requests();
        // The scan runs from the end so the newest matching request is returned.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getPath().equals(path)) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the stand-in has seen a request for the path, and returns the
     * first such request; fails after TIMEOUT_MS.
     */
    public static StubServer.Request awaitRequest(final String path) {
        // The wait uses lastRequest, but the method then returns the oldest match. The two differ
        // when the path was requested more than once since the last reset.
        idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return lastRequest(path) != null;
            }
        });
        for (StubServer.Request r : requests()) {
            if (r.getPath().equals(path)) {
                return r;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after TIMEOUT_MS. */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, TIMEOUT_MS);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper idles before each check. So a condition that already holds returns after
            // one pass, and idleUntil(() -> true) is just one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so the pass right at the deadline
            // still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + timeoutMs + " ms; requests seen: "
                        + requests());
            }
            try {
                // The short sleep gives HTTP threads time to post work that the next idle
                // delivers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void write(File file, byte[] content) {
        try {
            // Makes the parent folders of nested paths such as app/doctor/update.json.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // Children go first because a folder that is not empty cannot be deleted. A failed delete
        // is ignored.
        f.delete();
    }
}
