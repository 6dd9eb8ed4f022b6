package com.valvalio.tcm.testsupport;

import com.valvalio.tcm.stub.launch.LaunchApp;

/**
 * The application for job tests: {@code @Config(application = TestApp.class)}. Before
 * MyApplication.onCreate runs it resets the backend stand-in (empty data folder and request log)
 * and points the app's settings (diaobao_host/diaobao_port) at it, so BASE_URL is the stand-in.
 */
public class TestApp extends LaunchApp {

    @Override
    protected String stubPort() {
        // Runs once per application, and so once per test. It empties the stub server and gives
        // LaunchApp its port.
        return String.valueOf(Backend.reset().getPort());
    }
}
