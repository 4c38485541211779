package com.tellaro.chart2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaro.R;

import java.util.ArrayList;

/**
 * List adapter for the rows of the list-mode pages: each ListItem fills the icon, title and value
 * views of the row layout. Items that are not clickable are reported as disabled.
 */
public class ItemListAdapter extends ArrayAdapter<ListItem> {

	private int layoutResource;
	private Context context;
	private ArrayList<ListItem> items;

	public ItemListAdapter(Context context, int layoutResource, ArrayList<ListItem> items) {
		super(context, layoutResource, items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row and inflates a new one only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
		}

		ListItem item = items.get(position);

		if (item != null) {
			ImageView icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
			TextView value = (TextView) convertView.findViewById(R.id.tvValue);

			if (icon != null) {
				// 0 clears the image of a recycled row.
				icon.setImageResource(item.getIconRes());
			}
			if (title != null) {
				title.setText(item.getTitle());
			}
			if (value != null) {
				value.setText(item.getValue());
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).isClickable() && super.isEnabled(position);
	}
}
