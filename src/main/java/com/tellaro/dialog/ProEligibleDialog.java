/*
 * Shows an untitled dialog from a fixed layout with two buttons. The positive button asks for a
 * code through PrefsStdActivity.sendDebugLog; the negative one only closes the dialog.
 */
package com.tellaro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tellaro.Activitiy.PrefsStdActivity;
import com.tellaro.R;

public class ProEligibleDialog extends DialogFragment {
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.dialog_eligible_for_pro, null);

		builder.setTitle("")
				.setView(dialogview)
				.setPositiveButton(getString(R.string.request_code), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The request_code string is passed along with the activity as the second
						// argument.
						PrefsStdActivity.sendDebugLog(getActivity(), getString(R.string.request_code));

					}

				})

				.setNegativeButton(getString(R.string.a_ask_for_donate_rate_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}

				});

		return builder.create();
	}

}
