/*
 * Boots the app under Robolectric the way the launcher would. It resolves the manifest's launch
 * intent to an activity class and drives that activity through setup. It then prints the app
 * label, the drawable the theme uses as window background and, if a dialog is up, its title,
 * message and both button texts. launch and windowBackground are static so that AppTest reuses
 * them.
 */
package com.hp.app.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as Android does and prints what its screen shows: `mvn -q test -Dtest=AppStart`. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  /** Launches the activity that the manifest names MAIN/LAUNCHER. */
  static Activity launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    // This is null when no activity declares MAIN/LAUNCHER, and the getComponent call below then
    // throws NullPointerException.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() runs create, start, post-create, resume and visible, so a dialog shown in onCreate
    // is already showing when this returns.
    return Robolectric.buildActivity(launcher, intent).setup().get();
  }

  /** The resource that the activity's theme sets as its window background. */
  static String windowBackground(Activity activity) {
    TypedValue background = new TypedValue();
    // With resolveRefs true, references are followed, so resourceId holds the final drawable id.
    // If the theme sets no background, it stays 0 and getResourceEntryName throws
    // Resources.NotFoundException.
    activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
    return activity.getResources().getResourceEntryName(background.resourceId);
  }

  @Test
  public void start() throws ClassNotFoundException {
    Activity activity = launch();
    System.out.println("app: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    System.out.println("window background: @drawable/" + windowBackground(activity));
    // getLatestAlertDialog is null when no dialog was built in this test, and a dismissed dialog
    // is skipped too.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("dialog title: " + shadowOf(dialog).getTitle());
      System.out.println("dialog message: " + shadowOf(dialog).getMessage());
      System.out.println("buttons: [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
          + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
    }
  }
}
