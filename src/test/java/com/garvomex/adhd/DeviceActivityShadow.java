package com.garvomex.adhd;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * On a device Activity.removeDialog dismisses a showing dialog before forgetting it; Robolectric's
 * shadow only forgets it. This restores the device's behaviour, which the app's go and submit
 * buttons rely on.
 */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity {
  @Implementation
  protected void removeDialog(int dialogId) {
    Dialog dialog = getDialogById(dialogId);
    if (dialog != null && dialog.isShowing()) dialog.dismiss();
    super.removeDialog(dialogId);
  }
}
