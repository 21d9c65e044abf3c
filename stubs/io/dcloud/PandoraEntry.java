// Stand-in for the DCloud uni-app runtime's launcher activity, which no registry serves. It shows
// the splash (the theme's window background), asks privacy consent and the runtime permissions,
// and nothing more: the uni-app itself is not part of this project.
package io.dcloud;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;
import com.hp.app.customer.R;
import java.util.ArrayList;
import java.util.List;

public class PandoraEntry extends Activity {
  private static final String PRIVACY = "dcloud_privacy";
  private static final String AGREED = "agreed";
  private static final int[] FIRST_PROMPT = {
    R.string.dcloud_privacy_prompt_title, R.string.dcloud_privacy_prompt_message,
    R.string.dcloud_privacy_prompt_accept_button_text, R.string.dcloud_privacy_prompt_refuse_button_text
  };
  private static final int[] SECOND_PROMPT = {
    R.string.dcloud_second_privacy_prompt_title, R.string.dcloud_second_privacy_prompt_message,
    R.string.dcloud_second_privacy_prompt_accept_button_text, R.string.dcloud_second_privacy_prompt_refuse_button_text
  };
  private static final int PERMISSIONS_REQUEST = 1;
  private static final String[] PERMISSIONS = {
    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  private static final int[] PERMISSION_MESSAGES = {
    R.string.dcloud_permission_read_phone_state_message,
    R.string.dcloud_permission_write_external_storage_message
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSharedPreferences(PRIVACY, MODE_PRIVATE).getBoolean(AGREED, false)) {
      requestMissingPermissions();
    } else {
      showPrivacyPrompt(false);
    }
  }

  private void showPrivacyPrompt(boolean second) {
    int[] texts = second ? SECOND_PROMPT : FIRST_PROMPT;
    new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(texts[0])
        .setMessage(texts[1])
        .setPositiveButton(texts[2], (dialog, which) -> {
          getSharedPreferences(PRIVACY, MODE_PRIVATE).edit().putBoolean(AGREED, true).apply();
          requestMissingPermissions();
        })
        .setNegativeButton(texts[3], (dialog, which) -> {
          if (second) {
            finish();
          } else {
            showPrivacyPrompt(true);
          }
        })
        .show();
  }

  private void requestMissingPermissions() {
    List<String> missing = new ArrayList<>();
    for (String permission : PERMISSIONS) {
      if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        missing.add(permission);
      }
    }
    if (!missing.isEmpty()) {
      requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (int i = 0; i < permissions.length; i++) {
      int known = List.of(PERMISSIONS).indexOf(permissions[i]);
      if (known >= 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(this, PERMISSION_MESSAGES[known], Toast.LENGTH_LONG).show();
      }
    }
  }
}
