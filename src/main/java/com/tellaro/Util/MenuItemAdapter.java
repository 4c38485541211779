/*
 * Binds each MenuItem to a row: title, subtitle, upper-cased right-hand text and an optional
 * bottom divider, hiding the top strip when the right text is empty. isEnabled combines each
 * item's clickable flag with the adapter default, and getView copies that result onto the
 * background layout so non-clickable rows carry the disabled state.
 */
package com.tellaro.Util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellaro.R;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

    private int layoutResource;
    private Context context;
    private ArrayList<MenuItem> items;
    /**
     * The full class name serves as the Logcat tag.
     */
    private static final String LOG_TAG = MenuItemAdapter.class.getName();
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(MenuItemAdapter.class);

    public MenuItemAdapter(Context context, int layoutResource,
            ArrayList<MenuItem> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResource, null);
        }

        MenuItem item = items.get(position);

        if (item != null) {

            LinearLayout llTop = (LinearLayout) convertView
                    .findViewById(R.id.llTop);

            LinearLayout llBackground = (LinearLayout) convertView
                    .findViewById(R.id.llBackground);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTop);

            TextView tvSubtitle = (TextView) convertView
                    .findViewById(R.id.tvBottom);

            TextView tvRightText = (TextView) convertView
                    .findViewById(R.id.tvRight);

            View separator = convertView.findViewById(R.id.vBottomDivider);

            if (llBackground != null) {
                // The enabled state is set on every call because recycled rows keep whatever state
                // the item they showed before left behind.
                llBackground.setEnabled(isEnabled(position));
            }

            // Set all the text views:
            if (tvTitle != null) {
                tvTitle.setText(item.getTitle());
            }

            if (tvSubtitle != null) {
                tvSubtitle.setText(item.getSubtitle());
            }

            if (tvRightText != null) {

                // getRightText must not return null, or toUpperCase and equals throw
                // NullPointerException; toUpperCase follows the default locale.
                tvRightText.setText(item.getRightText().toUpperCase());
                
                // The check uses the raw text. An empty string hides the whole llTop strip, and a
                // non-empty one shows it again, undoing a GONE left by a recycled row.
                if(item.getRightText().equals("")) {
                    if (llTop != null)
                        llTop.setVisibility(View.GONE);
                } else {
                    llTop.setVisibility(View.VISIBLE);
                    Log.d(LOG_TAG, item.getRightText());
                }
            }
            // Separator between items
            if (separator != null) {
                // Both branches set visibility so a recycled row never keeps the previous item's
                // divider.
                if (item.hasBottomDivider()) {
                    separator.setVisibility(View.VISIBLE);
                } else {
                    separator.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Non-clickable items report false in every case, and ListView does not deliver clicks for
        // disabled positions. Clickable ones defer to ArrayAdapter, which returns true.
        if (items.get(position).isClickable()) {
            return super.isEnabled(position);
        } else {
            return false;
        }
    }
}
