/*
 * Opens a chooser for sending feedback by mail, with a subject made of the app name, the version
 * and the keyboard setting joined by a dash. A short toast appears when no app can take the
 * request.
 */
package name.cyvoria.appdialer.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.settings.SettingsFragment;

public class Feedback {
  public static void sendFeedback(Context context) {
    String mailto = "feedback@mail.example";
    String chooserTitle = context.getString(R.string.pref_feedback_title_chooser);
    String subject = context.getString(R.string.app_name) + " " + SettingsFragment.getVersion(context)
        + "-" + Settings.getKeyboard(context);
    String body = context.getString(R.string.pref_feedback_body);

    Intent emailIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
    // putExtra returns the same Intent, so emailIntent and sendIntent are one object, and the
    // later message/rfc822 type replaces text/plain.
    Intent sendIntent = emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailto })
        .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body)
        .setType("message/rfc822");
    Intent intent = Intent.createChooser(sendIntent, chooserTitle);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, "You have no apps for sending feedback", Toast.LENGTH_SHORT).show();
    }
  }
}
