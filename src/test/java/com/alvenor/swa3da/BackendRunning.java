/*
 * Starts the backend program before any test runs and stops it when the run ends. testRunStarted
 * launches it as a source-file program with the current JVM's java launcher, then polls the local
 * port until it accepts a connection. testRunFinished destroys the process and waits for it to
 * exit.
 */
package com.alvenor.swa3da;

import java.io.File;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: the backend stand-in (stubs/server) runs in its own process for the whole
 * test run and stops with it; its output goes to target/backend.log.
 */
public class BackendRunning extends RunListener {

    private Process backend;

    @Override
    public void testRunStarted(Description description) throws Exception {
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/backend/Backend.java")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        // The hook also ends the process if the JVM exits without reaching testRunFinished.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        // Tries up to 300 times, 100 ms apart, which is about 30 seconds. It gives up early if the
        // process has already exited.
        for (int i = 0; i < 300 && backend.isAlive(); i++) {
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the backend stand-in did not start");
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        backend.destroy();
        backend.waitFor();
    }
}
