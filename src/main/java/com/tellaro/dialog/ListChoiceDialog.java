/*
 * Shows a list of labels. Tapping one stores the value at the same position in PreferenceStore
 * under preferenceKey, tells the caller's Handler and closes the dialog. One constructor takes a
 * separate values array. The other stores the label text itself. onCreate closes an instance that
 * the system recreated without labels. onResume centres the window.
 */
package com.tellaro.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaro.R;
import com.tellaro.Util.ThemeManager;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.prefs2.PreferenceStore;

@SuppressLint("ValidFragment")
public class ListChoiceDialog extends DialogFragment {

	private String[] labels;
	private String initialValue;
	private String preferenceKey;
	/**
	 * Parallel to labels: choosing labels[i] stores values[i], so it must be at least as long as
	 * labels.
	 */
	private String[] values;
	private View listLayout;
	private ListView listView;
	private DatabaseManager database;
	private ThemeManager theme;
	private String title;
	/**
	 * When null, the message sent to the handler carries an empty bundle.
	 */
	private String threadMessage;
	private Handler resultHandler;

	public ListChoiceDialog() {

	}

	public ListChoiceDialog(String title, String labels[], String[] values,
	        String initialValue, String preferenceKey, String threadMessage,
	        Handler resultHandler, ThemeManager theme) {
		this.title = title;
		this.labels = labels;
		this.values = values;
		this.initialValue = initialValue;
		this.preferenceKey = preferenceKey;
		this.threadMessage = threadMessage;
		this.resultHandler = resultHandler;
		this.theme = theme;
	}

	/**
	 * Here values is the same array as labels, so the stored value is the chosen label's text, and
	 * threadMessage stays null.
	 */
	public ListChoiceDialog(String title, String[] labels,
	        String initialValue, String preferenceKey, Handler resultHandler,
	        ThemeManager theme) {
		this.title = title;
		this.labels = labels;
		this.values = labels;
		this.initialValue = initialValue;
		this.preferenceKey = preferenceKey;
		this.resultHandler = resultHandler;
		this.theme = theme;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreated by the system (a rotation) with the empty constructor: without the caller's
		// choices and handler there is nothing to show, so it closes
		if (labels == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		database = DatabaseManager.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		listLayout = inflater.inflate(R.layout.listviewpopup, null);

		builder
		.setTitle(title)
		.setView(listLayout)

		.setNegativeButton(getString(R.string.pa_cancel_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		listView = (ListView) listLayout.findViewById(R.id.lvOptions);
		ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_list_item_1, labels) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view =
				        super.getView(position, convertView, parent);

				TextView textView =
				        (TextView) view.findViewById(android.R.id.text1);

				// Every row's text is set to white, whatever the item.
				textView.setTextColor(Color.WHITE);
				return view;
			}
		};

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				String listItem = String.valueOf(labels[position]);
				String chosenValue = null;

				// map the chosen label to its stored value
				for (int i = 0; i < labels.length; i++) {
					if (labels[i].equals(listItem)) {
						listItem = labels[i];
						chosenValue = values[i];
					}
				}

				PreferenceStore.setValue(getActivity().getApplicationContext(), preferenceKey, chosenValue);

				Message msg = new Message();
				Bundle data = new Bundle();
				// The keys are added only with a threadMessage, but the message is still sent
				// whenever there is a handler.
				if (threadMessage != null) {
					data.putString("classofthread", ListChoiceDialog.class.getName());
					data.putString("messagefromthread", threadMessage);
				}

				if (resultHandler != null) {
					msg.setData(data);
					resultHandler.sendMessage(msg);
				}

				ListChoiceDialog.this.dismiss();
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

		window.setGravity(Gravity.CENTER);
	}
}
