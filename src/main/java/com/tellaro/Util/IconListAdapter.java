/*
 * Binds each AppRowItem to a row view: it reuses or inflates the given layout, then writes the
 * item's title, subtitle and icon resource into the views with ids toptext, bottomtext and icon.
 * Both texts are drawn white whatever the theme.
 */
package com.tellaro.Util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaro.R;

import java.util.List;

/*
 * Adapter for rows with a top text, a bottom text and an icon.
 */
public class IconListAdapter extends ArrayAdapter<AppRowItem> {

    private int layoutResource;
    private Context context;
    private List<AppRowItem> items;
    private ThemeManager theme;

    public IconListAdapter(Context context, ThemeManager theme, int layoutResource, List<AppRowItem> objects) {
        super(context, layoutResource, objects);
        this.context = context;
        this.theme = theme;
        this.layoutResource = layoutResource;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row comes back with the previous item's contents, so every field shown is set
        // again below. Inflating with a null parent means the parent's layout params are not
        // applied to the root.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResource, null);
        }

        // items is the same list handed to ArrayAdapter, so positions line up with getCount.
        AppRowItem item = items.get(position);

        if (item != null) {
            TextView toptext = (TextView) convertView.findViewById(R.id.toptext);
            toptext.setTextColor(Color.WHITE);
            TextView bottext = (TextView) convertView.findViewById(R.id.bottomtext);
            bottext.setTextColor(Color.WHITE);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            if (toptext != null)
                toptext.setText(item.getTitle());

            if (bottext != null) {
                bottext.setText(item.getSubtitle());
                // The icon is set only when bottomtext exists in the layout, because this check
                // sits inside the subtitle branch.
                if (icon != null) {
                    icon.setImageResource(item.getIconRes());
                }
            }
        }
        return convertView;
    }
}
