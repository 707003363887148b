/*
 * Stand-in for the wetc.mylibrary helper library (not served): the store page for more apps, and the
 * dialog that asks before the app exits.
 */
package wetc.mylibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class AppDialogs {
    public static final int MORE_APPS = 1;

    public static void open(Activity activity, int page) {
        if (page == MORE_APPS) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:" + activity.getPackageName())));
        }
    }

    /** Confirming calls the activity's ActivityCallback.onExit(). */
    public static void showExitDialog(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivityCallback) activity).onExit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
