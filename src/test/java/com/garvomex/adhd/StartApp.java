package com.garvomex.adhd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in its host, Robolectric, from the launcher through
 * the splash to the home screen, and leaves a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void run() throws Exception {
    Host.networkOff();
    Host.start(new File("target/screens"));
  }
}
