/*
 * Lets the user pick one package from the caller's list that is not yet among the stored service
 * exclusions, and saves it as a new exclusion stamped with the current time. onCreateDialog reads
 * every exclusion from DatabaseManager and sorts the caller's list in place. It then builds two
 * parallel lists for the packages not yet excluded: their labels and their names. It adds one
 * radio button per label. The positive button maps the checked button's position back to a package
 * name, saves it and tells the caller's Handler. onResume sizes the window from the display.
 */
package com.tellaro.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellaro.R;
import com.tellaro.Util.BStatsUtility;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.table.ServicesExclusions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ValidFragment")
public class ExclusionDialog extends DialogFragment {

	private DatabaseManager database;
	private String dialogTitle;
	/**
	 * The caller's list, kept by reference; onCreateDialog sorts it in place, so the caller also
	 * sees it reordered.
	 */
	private ArrayList<String> packageNames;
	/**
	 * Rebuilt on each onCreateDialog; entry i is the package behind the radio button added in the
	 * i-th pass of the button loop.
	 */
	private ArrayList<String> availablePackages;
	private Handler resultHandler;
	private Context context;

	private static final Logger LOG = LoggerFactory.getLogger(ExclusionDialog.class);

	/**
	 * Used when the system recreates the fragment; every field then stays null, which onCreate
	 * checks.
	 */
	public ExclusionDialog() {

	}

	public ExclusionDialog(Context context, String dialogTitle,
	        ArrayList<String> packageNames, Handler resultHandler) {
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.packageNames = packageNames;
		this.resultHandler = resultHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreated by the system (a rotation) with the empty constructor: without the caller's
		// packages and handler there is nothing to show, so it closes
		if (packageNames == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		database = DatabaseManager.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.radiopopup, null);
		final RadioGroup radioGroup = (RadioGroup) dialogview.findViewById(R.id.radioGroup1);

		builder
				.setTitle(dialogTitle)
				.setView(dialogview)

				.setPositiveButton(getString(R.string.exa_add), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						int checkedId = radioGroup.getCheckedRadioButtonId();
						RadioButton checkedButton = (RadioButton) radioGroup.findViewById(checkedId);

						// When there is nothing to offer or no button is checked, nothing is saved
						// or sent, but the dialog still closes.
						if (availablePackages.size() != 0 && checkedButton != null) {

							ServicesExclusions exclusion = new ServicesExclusions();
							exclusion.setDate(DateTime.now());
							// The checked button's child index selects the package; for example,
							// the third button gives availablePackages.get(2).
							exclusion.setPkg_name(availablePackages.get(radioGroup
									.indexOfChild(checkedButton)));

							DatabaseManager.getInstance().addServicesExclusions(exclusion);

							// notify the caller's handler about the new exclusion
							Message msg = new Message();
							Bundle data = new Bundle();
							// The message goes out only when a handler was given; its bundle
							// carries just the class name under "classofthread".
							if (resultHandler != null) {
								data.putString("classofthread", ExclusionDialog.class.getName());
								msg.setData(data);
								resultHandler.sendMessage(msg);
							}
						}

						ExclusionDialog.this.dismiss();
					}
				})

				.setNegativeButton(getString(R.string.exa_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ExclusionDialog.this.dismiss();
					}
				});

		// String.compareTo sorts case-sensitively, so "Zeta" comes before "alpha"; the raw
		// Comparator needs the casts.
		Collections.sort(packageNames, new Comparator() {
			public int compare(Object o1, Object o2) {
				String p1 = (String) o1;
				String p2 = (String) o2;
				return p1.compareTo(p2);
			}
		});

		// collect the packages that are not excluded yet
		ArrayList<String> appLabels = new ArrayList<String>();
		ArrayList<String> oldPackages = new ArrayList<String>();
		availablePackages = new ArrayList<String>();

		// A package counts as excluded when its name is already in oldPackages. The check uses
		// List.contains, a linear scan for each candidate.
		List<ServicesExclusions> exclusions = database.getAllServicesExclusions();

		for (ServicesExclusions exclusion : exclusions) {
			oldPackages.add(exclusion.getPkg_name());
		}

		for (int i = 0; i < packageNames.size(); i++) {
			String packageName = packageNames.get(i);
			// A name listed twice in packageNames and not yet excluded gets two buttons.
			if (!oldPackages.contains(packageName)) {// new values (not old), so we add
				// them.
				appLabels.add(BStatsUtility.getAppLabel(
						getActivity(), packageName));
				availablePackages.add(packageName);
			}
		}

		// one radio button per available package
		for (int i = 0; i < appLabels.size(); i++) {

			RadioButton radioButton = new RadioButton(dialogview.getContext());
			radioButton.setText(appLabels.get(i));

			radioGroup.addView(radioButton, new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int id) {

			}
		});

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();

		Window window = getDialog().getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		int width,
		height;
		// Display.getSize exists only from HONEYCOMB_MR2 on. Older versions use
		// getWidth/getHeight, and a NoSuchMethodError from getSize falls back to them too.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
		} else {
			try {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
				height = size.y;

			} catch (NoSuchMethodError no) {
				width = display.getWidth();
				height = display.getHeight();
			}
		}
		// For a 720x1280 display, the window becomes 715 wide and (1280 + 200) / 2 = 740 high.
		width = width - 5;
		height = height + 200;
		window.setLayout(width, height / 2);
		window.setGravity(Gravity.CENTER);
	}

}
