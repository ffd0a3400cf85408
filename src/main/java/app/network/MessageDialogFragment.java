/*
 * Shows a non-cancellable alert whose message and title come from the "msg" and "title" arguments,
 * with one OK button that only dismisses it. Missing keys give empty text.
 */
package app.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import in.cdac.eUpkaran.R;

public class MessageDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle bundle = getArguments();
        // setCancelable(false) blocks the back button and setCanceledOnTouchOutside blocks outside
        // taps, so OK is the only way to close the dialog.
        AlertDialog dialog = builder.setMessage(bundle.getString("msg", "")).setTitle(bundle.getString("title", "")).setCancelable(false).setPositiveButton(getString(R.string.btn_ok), new DismissListener()).create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    class DismissListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }
}
