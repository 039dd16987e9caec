/*
 * Checks APIConnectionMonitor against connectivity broadcasts built by wifi, and GZIP.inflate on
 * deflated UTF-8 text.
 */
package com.garvomex.modules.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class APITest {

  private static Intent wifi(NetworkInfo.State state) {
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    // A Wi-Fi NetworkInfo in the given state, marked available. EXTRA_NO_CONNECTIVITY false says
    // the device as a whole still has a connection.
    return new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
  }

  @Test
  public void lostWifiIsNotConnectedWhileMobileStaysUp() {
    APIConnectionMonitor monitor = new APIConnectionMonitor(RuntimeEnvironment.getApplication());
    monitor.onReceive(RuntimeEnvironment.getApplication(), wifi(NetworkInfo.State.CONNECTED));
    assertTrue(monitor.isWifi());
    monitor.onReceive(RuntimeEnvironment.getApplication(), wifi(NetworkInfo.State.DISCONNECTED));
    assertFalse(monitor.isWifi());
  }

  @Test
  public void inflateKeepsCharactersThatCrossItsReadBuffer() throws Exception {
    // The 31 one-byte characters put the two-byte ü at bytes 31 and 32, so a 32-byte read ends
    // inside it. The é and the two three-byte characters add more multi-byte characters at later
    // offsets.
    String text = "a".repeat(31) + "\u00fcber \u00e9t\u00e9 \u6f22\u5b57";
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    // Writes zlib-wrapped deflate data, finished when the try block closes the stream.
    try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
      out.write(text.getBytes("UTF-8"));
    }
    assertEquals(text, GZIP.inflate(zipped.toByteArray()));
  }
}
