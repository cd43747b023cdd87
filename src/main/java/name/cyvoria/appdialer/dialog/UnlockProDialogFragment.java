/*
 * Shows a confirm dialog offering to unlock the pro version, hands a positive choice to the
 * hosting activity, and reports a declined unlock to Analytics when the dialog closes any other
 * way. The proUnlocked flag links the button click to onDismiss: it is reset when the dialog is
 * built and set on the positive click.
 */
package name.cyvoria.appdialer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.pro.R;

public class UnlockProDialogFragment extends DialogFragment {

    public interface OnUnlockProDialogListener {

        void onUnlockPro();

    }

    OnUnlockProDialogListener listener;
    boolean proUnlocked = false;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast stops attachment with a message naming the activity, since the
            // positive button calls this listener.
            listener = (OnUnlockProDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUnlockProDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        proUnlocked = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_unlock_pro_title)
                .setMessage(R.string.dialog_unlock_pro_message)
                .setPositiveButton(
                        R.string.unlock_pro,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Set before notifying the listener so that onDismiss, which also
                                // runs after a button click, does not report a refusal.
                                proUnlocked = true;
                                listener.onUnlockPro();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (!proUnlocked) {
            Analytics.trackUnlockPro(false);
        }
    }
}
