package com.garvomex.adhd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/**
 * The README's start command: starts the backend stand-in on a loopback port and points the app
 * at it, then runs the app in its host, Robolectric, from the launcher through the splash to the
 * home screen, which synchronizes with the backend. Leaves a PNG of each screen in target/screens
 * and the backend's files in target/server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void run() throws Exception {
    BackendStandIn backend = new BackendStandIn(ADHDApplication.PRODUCT_ID, new File("stubs/server/data"), new File("target/server"));
    System.setProperty("garvomex.api.url", backend.start(0));
    Host.start(new File("target/screens"));
    Host.await(() -> backend.log.contains("device 2"));
    backend.stop();
  }
}
