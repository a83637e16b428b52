/*
 * Dialog fragment that shows a cancelable progress dialog. Its title and message travel in the
 * argument bundle, so they are restored when the fragment is recreated.
 */
package com.dradatro.android.pushup.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    private String message;
    private String title;

    /**
     * The "title" and "message" keys must match the ones read in onCreate.
     */
    public static MessageDialogFragment newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, and onCreateDialog then leaves the title and
        // message unset.
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.message = getArguments().getString("message");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        if (message != null) {
            dialog.setMessage(message);
        }
        if (title != null) {
            dialog.setTitle(title);
        }

        // Back press or an outside tap dismisses the dialog.
        dialog.setCancelable(true);
        return dialog;
    }
}
