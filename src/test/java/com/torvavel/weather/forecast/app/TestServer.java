/*
 * Starts the local HTTPS server the tests call and waits for its replies under Robolectric.
 * ensureRunning probes port 443 and starts WeatherServer with the stubs keystore only when nothing
 * answers. waitFor pumps the main looper until a condition holds or time runs out.
 */
package com.torvavel.weather.forecast.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import server.WeatherServer;

/** Starts the server stand-in once for the test run, and waits for answers on the main looper. */
public final class TestServer {

    public static synchronized void ensureRunning() throws Exception {
        try (Socket socket = new Socket()) {
            // A connect within 300 ms means an earlier test in this JVM already started the
            // server, so it is not started twice. The method is synchronized so two callers cannot
            // both find the port closed.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return;
        } catch (IOException notRunning) {
            new WeatherServer().start(443, new File("stubs/server/server.p12"));
        }
    }

    /** Runs the main looper, where network answers are delivered, until done or ten seconds pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // On timeout this returns quietly, and the caller's asserts report the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
