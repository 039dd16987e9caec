package com.garvomex.adhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.garvomex.adhd.splash.SplashView;

/**
 * The host's part that a device does and Robolectric does not: it starts activities from their
 * intents, runs the frames of a game surface, and saves what a screen shows.
 */
public class Host {
  public static final int WIDTH = 800, HEIGHT = 480;
  public static final long FRAME = 16_666_667L;

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Without a network the app does not post to its backend. */
  public static void networkOff() {
    shadowOf(connectivity()).setActiveNetworkInfo(null);
  }

  public static void networkOn() {
    shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  private static ConnectivityManager connectivity() {
    return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /** Runs the main looper until the condition holds, as replies arrive from other threads. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      idle();
    }
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Creates, starts and resumes the activity that the intent names. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> ActivityController<T> build(Intent intent) {
    try {
      Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
      ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
      idle();
      return controller;
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The next activity that the given one started. */
  public static Intent next(Activity from) {
    return shadowOf(from).getNextStartedActivity();
  }

  /**
   * Starts the launcher activity of the manifest, runs the splash animation to its end in frames
   * and follows its hand-over; returns the home screen. Saves both screens in shots, if given.
   */
  public static ActivityController<HomeActivity> start(File shots) throws IOException {
    Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    ActivityController<Activity> splash = build(launch);
    SplashView view = splash.get().findViewById(R.id.gameView);
    view.onSurfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
    Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(frame);
    long t = System.nanoTime();
    for (int i = 0; !splash.get().isFinishing(); i++, t += FRAME) {
      if (i > 10_000) throw new IllegalStateException("the splash did not end");
      view.draw(canvas, t, FRAME);
      if (i == 200 && shots != null) save(frame, new File(shots, "splash.png"));
    }
    Intent home = next(splash.get());
    splash.pause().stop().destroy();
    ActivityController<HomeActivity> controller = build(home);
    if (shots != null) shot(controller.get().getWindow().getDecorView(), new File(shots, "home.png"));
    return controller;
  }

  /** Draws a view as it is laid out into a PNG file. */
  public static void shot(View view, File file) throws IOException {
    Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(b));
    save(b, file);
  }

  public static void save(Bitmap b, File file) throws IOException {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
