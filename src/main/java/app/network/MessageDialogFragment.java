package app.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import in.cdac.eUpkaran.R;

public class MessageDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle bundle2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle bundle = getArguments();
        AlertDialog builder2 = builder.setMessage(bundle.getString("msg", "")).setTitle(bundle.getString("title", "")).setCancelable(false).setPositiveButton(getString(R.string.btn_ok), new D2()).create();
        builder2.setCanceledOnTouchOutside(false);

        return builder2;
    }

    class D2 implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }
}
