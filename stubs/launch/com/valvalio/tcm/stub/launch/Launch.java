/*
 * The start command's main class (README: mvn -q test-compile exec:java), part of stubs/launch,
 * not of the app. It starts the backend stand-in (stubs/server) on a free port with
 * stubs/server/data, runs LaunchRun (the app under Robolectric) and exits: 0 when the launcher
 * screen came up, 1 otherwise.
 */
package com.valvalio.tcm.stub.launch;

import com.valvalio.tcm.stub.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

public class Launch {

    public static void main(String[] args) throws Exception {
        // The same setting the tests run with (surefire argLine).
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        StubServer server = new StubServer(0, new File("stubs/server/data")).start();
        System.setProperty(LaunchApp.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.out.println("Backend stand-in: http://127.0.0.1:" + server.getPort() + "/ serving "
                + server.getDataDir());

        Result result = JUnitCore.runClasses(LaunchRun.class);
        int code = result.getRunCount() > 0 && result.wasSuccessful() ? 0 : 1;
        for (Failure failure : result.getFailures()) {
            Throwable t = failure.getException();
            if (t instanceof AssertionError) {
                // A known reason (such as a missing launcher class): the message says it all.
                System.err.println("Launch failed: " + t.getMessage());
            } else {
                System.err.println("Launch failed:");
                t.printStackTrace();
            }
        }
        server.stop();
        // Robolectric leaves non-daemon threads behind.
        System.exit(code);
    }
}
