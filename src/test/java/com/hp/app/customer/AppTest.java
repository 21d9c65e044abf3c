/*
 * Robolectric tests that launch the app through AppStart.launch and check its resources, package
 * metadata, per-SDK splash, two-step privacy consent and permission handling. Each test gets a
 * fresh Robolectric environment. Within a test, stored consent and granted permissions carry over
 * to later launches, which the relaunch checks rely on. prompt and firstPrompt assert on the
 * latest AlertDialog, and click presses a button and drains the main looper so its callbacks have
 * run before the next assertion.
 */
package com.hp.app.customer;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void resourcesAndPackageAreTheOnesRAndBuildConfigName() throws Exception {
    // R's nested classes are the resource types. Each field's id must map back to the same type
    // and entry name, e.g. R.string.app_name must resolve to type "string" and entry "app_name".
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        if (!field.getName().startsWith("agc_")) {
          assertEquals(type.getSimpleName(), app.getResources().getResourceTypeName(field.getInt(null)));
          assertEquals(field.getName(), app.getResources().getResourceEntryName(field.getInt(null)));
        }
      }
    }
    // getPackageInfo throws NameNotFoundException when BuildConfig.APPLICATION_ID is not the
    // installed package. The version code, version name and label must then match BuildConfig and
    // R.
    PackageInfo info = app.getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0);
    assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
    assertEquals(BuildConfig.VERSION_NAME, info.versionName);
    assertEquals(app.getString(R.string.app_name), info.applicationInfo.loadLabel(app.getPackageManager()));
  }

  @Test
  @Config(sdk = {29, 33})
  public void launchShowsTheSplashUnderTheAppsLabelAndIcon() throws Exception {
    Activity activity = AppStart.launch();
    String splash = Build.VERSION.SDK_INT >= 30 ? "splash_for_android11" : "splash";
    assertEquals(splash, AppStart.windowBackground(activity));
    ActivityInfo info = app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
    // Icon and label are read from the launched activity's ActivityInfo, not from the application.
    assertEquals(R.drawable.icon, info.getIconResource());
    assertEquals(app.getString(R.string.app_name), info.loadLabel(app.getPackageManager()));
  }

  @Test
  public void refusedConsentIsAskedAgainAndAcceptedConsentIsKept() throws Exception {
    Activity activity = AppStart.launch();
    // Refusing the first prompt must bring up the second, with its own four texts.
    click(firstPrompt(), AlertDialog.BUTTON_NEGATIVE);
    AlertDialog second = prompt(R.string.dcloud_second_privacy_prompt_title,
        R.string.dcloud_second_privacy_prompt_message,
        R.string.dcloud_second_privacy_prompt_accept_button_text,
        R.string.dcloud_second_privacy_prompt_refuse_button_text);
    click(second, AlertDialog.BUTTON_POSITIVE);
    assertFalse(activity.isFinishing());
    // With consent now stored, this launch shows no dialog. The latest dialog is therefore still
    // the accepted one, which the click dismissed, so isShowing is false.
    AppStart.launch();
    assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void refusingBothPromptsClosesTheAppWithoutConsent() throws Exception {
    Activity activity = AppStart.launch();
    click(firstPrompt(), AlertDialog.BUTTON_NEGATIVE);
    // A second refusal finishes the activity without storing consent, so the relaunch below must
    // show the first prompt again, which firstPrompt asserts.
    click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
    AppStart.launch();
    firstPrompt();
  }

  @Test
  public void deniedPermissionsShowTheirMessagesAndGrantedOnesAreNotAsked() throws Exception {
    Activity activity = AppStart.launch();
    // Accepting stores consent and requests both permissions, since none is granted yet.
    click(firstPrompt(), AlertDialog.BUTTON_POSITIVE);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    // Results pair with requestedPermissions by index: READ_PHONE_STATE denied,
    // WRITE_EXTERNAL_STORAGE granted, so exactly one toast appears, with the phone-state message.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(app.getString(R.string.dcloud_permission_read_phone_state_message), ShadowToast.getTextOfLatestToast());

    // Consent from the first launch is still stored, so this launch skips the prompts and requests
    // only the permission still missing.
    shadowOf(app).grantPermissions(READ_PHONE_STATE);
    activity = AppStart.launch();
    request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PERMISSION_DENIED});
    assertEquals(app.getString(R.string.dcloud_permission_write_external_storage_message), ShadowToast.getTextOfLatestToast());
  }

  private AlertDialog firstPrompt() {
    return prompt(R.string.dcloud_privacy_prompt_title, R.string.dcloud_privacy_prompt_message,
        R.string.dcloud_privacy_prompt_accept_button_text, R.string.dcloud_privacy_prompt_refuse_button_text);
  }

  /**
   * The four arguments are string resource ids. If no dialog exists, dialog is null and isShowing
   * throws, failing the test.
   */
  private AlertDialog prompt(int title, int message, int accept, int refuse) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(title), shadowOf(dialog).getTitle());
    assertEquals(app.getString(message), shadowOf(dialog).getMessage());
    assertEquals(app.getString(accept), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    assertEquals(app.getString(refuse), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    return dialog;
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // The button's listener and the dismissal are delivered through the main looper's queue.
    // Without idle() neither would have run when the caller asserts next.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
