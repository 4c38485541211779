/*
 * Base app-widget provider that holds a chart view, the background, graph and label colors and the
 * hide-settings flag for subclasses to fill and draw with. Its update and receive callbacks do
 * nothing, so each subclass supplies its own.
 */
package com.tellaro.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.tellaro.Util.ColorUtils;

import org.achartengine.GraphicalView;

public class BStatsAppWidgetProvider extends AppWidgetProvider {

    protected GraphicalView chart;
    protected int backgroundColor;
    protected int graphColor;
    protected int labelColor;
    protected boolean hideSettings;

    /**
     * Plain defaults that subclasses override with their own values.
     */
    public void setDefaultColors() {
        backgroundColor = 0xFF000000;
        graphColor = ColorUtils.holoBlue;
        labelColor = 0xFFCCCCCC;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
