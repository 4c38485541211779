/*
 * Builds a theme description from the stored preference "currenttheme", which is expected to hold
 * one of two style resource ids. The constructor sets per-instance colours, alpha, header
 * background and asset font paths, constructs LightTheme or DarkTheme only to fill the static icon
 * ids, and applies the style to the context. Icon ids are static, so every instance returns the
 * icons of whichever theme was built last, while colours and fonts belong to each instance. As
 * with any Context.setTheme call, the instance must exist before views are inflated for the style
 * to take effect.
 */
package com.tellaro.Util;

import android.content.Context;
import android.graphics.Color;

import com.tellaro.R;
import com.tellaro.prefs2.PreferenceStore;

/**
 * This class manages themes
 * The available themes are declared here
 *
 */
public class ThemeManager {

    /**
     * Holds an R.style id, the same kind of value the preference stores.
     */
    private int themeId;
    Context context;
    /**
     * 0 in every branch.
     */
    private int shadowRadius;
    private String themeName;
    /**
     * 0 means no background drawable, as in the Light theme.
     */
    private int backgroundDrawable;
    private int textColor;
    private int accentColor;
    /**
     * 75 of 255, the same alpha as the translucent colours in ColorUtils.
     */
    private int alpha;

    public int getThemeId() {
        return themeId;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getAlpha() {
        return alpha;
    }

    private int headerBackground;
    /**
     * Paths are relative to the app's assets; in both themes the light and italic paths reuse the
     * regular font file.
     */
    private String boldFontPath;
    private String regularFontPath;
    private String lightFontPath;
    private String italicFontPath;

    /**
     * Icon getters read the static fields filled by the LightTheme or DarkTheme constructed last,
     * and return 0 where that theme assigns no drawable.
     */
    public int getForwardIcon() {
        return forwardIcon;
    }

    public int getRefreshIcon() {
        return refreshIcon;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public int getHeartIcon() {
        return heartIcon;
    }

    public int getCloudIcon() {
        return cloudIcon;
    }

    public int getGlobeIcon() {
        return globeIcon;
    }

    public int getClockIcon() {
        return clockIcon;
    }

    public int getCalendarIcon() {
        return calendarIcon;
    }

    public int getFolderIcon() {
        return folderIcon;
    }

    public int getUndoIcon() {
        return undoIcon;
    }

    public int getPhoneIcon() {
        return phoneIcon;
    }

    public int getLockIcon() {
        return lockIcon;
    }

    public int getPinIcon() {
        return pinIcon;
    }

    public int getTagIcon() {
        return tagIcon;
    }

    public int getBookIcon() {
        return bookIcon;
    }

    /**
     * Returns 0 under the Light theme, which assigns no add or remove drawable.
     */
    public int getAddIcon() {
        return addIcon;
    }

    public int getRemoveIcon() {
        return removeIcon;
    }

    public int getEmptyIcon() {
        return emptyIcon;
    }

    public int getMinIcon() {
        return minIcon;
    }

    public int getMaxIcon() {
        return maxIcon;
    }

    public int getChargingIcon() {
        return chargingIcon;
    }

    public int getDischargingIcon() {
        return dischargingIcon;
    }

    /**
     * Returns 0 under the Light theme, meaning no header drawable.
     */
    public int getHeaderBackground() {
        return headerBackground;
    }

    public ThemeManager(Context context) {
        this.context = context;

        // Any stored value other than the two style ids falls through to the default branch.
        this.themeId = PreferenceStore.getInt(context, "currenttheme");
        // A switch on R.style ids needs them to be constant expressions, which they are in an
        // application module's R class but not in a library module's.
        switch (themeId) {

            case R.style.AppTheme_Dark:
                themeId = R.style.AppTheme_Dark;
                themeName = "Dark";
                shadowRadius = 0;
                backgroundDrawable = R.drawable.dark_background;
                textColor = Color.LTGRAY;
                // The accent is royal blue (64, 114, 254) here and mid green (0, 192, 0) for
                // Light.
                accentColor = DarkTheme.defaultColor;
                alpha = 75;
                headerBackground = R.drawable.dark_background;

                boldFontPath = "fonts/RobotoCondensed-Bold.ttf";
                regularFontPath = "fonts/RobotoCondensed-Regular.ttf";
                lightFontPath = "fonts/RobotoCondensed-Regular.ttf";
                italicFontPath = "fonts/RobotoCondensed-Regular.ttf";

                // The instance is discarded. The constructor runs only for its side effect of
                // overwriting every static icon field with the dark set.
                new DarkTheme();
                context.setTheme(themeId);
                break;

            case R.style.AppTheme_Light:
                themeId = R.style.AppTheme_Light;
                themeName = "Light";
                shadowRadius = 0;
                backgroundDrawable = 0;
                textColor = Color.BLACK;
                accentColor = LightTheme.defaultColor;
                alpha = 75;
                headerBackground = 0;

                boldFontPath = "fonts/RobotoCondensed-Bold.ttf";
                regularFontPath = "fonts/RobotoCondensed-Regular.ttf";
                lightFontPath = "fonts/RobotoCondensed-Regular.ttf";
                italicFontPath = "fonts/RobotoCondensed-Regular.ttf";

                new LightTheme();
                context.setTheme(themeId);
                break;

            default:
                // The default repeats the Light branch and rewrites themeId, so getThemeId returns
                // a real style id even when the preference held something else.
                themeId = R.style.AppTheme_Light;
                themeName = "Light";
                shadowRadius = 0;
                backgroundDrawable = 0;
                textColor = Color.BLACK;
                accentColor = LightTheme.defaultColor;
                alpha = 75;
                headerBackground = 0;

                boldFontPath = "fonts/RobotoCondensed-Bold.ttf";
                regularFontPath = "fonts/RobotoCondensed-Regular.ttf";
                lightFontPath = "fonts/RobotoCondensed-Regular.ttf";
                italicFontPath = "fonts/RobotoCondensed-Regular.ttf";

                new LightTheme();
                context.setTheme(themeId);
                break;
        }
    }

    /* CONTAIN ALL IMAGES ID */
    protected static int
            undoIcon, redoIcon,
            uploadIcon, downloadIcon, printIcon, shareIcon, mailIcon,
            phoneIcon, lockIcon, infoIcon,
            alarmIcon, bellIcon, flagIcon, pinIcon, tagIcon,
            bookIcon,
            backIcon, forwardIcon, refreshIcon, closeIcon, menuIcon,
            playIcon, pauseIcon, stopIcon, nextIcon, previousIcon,
            editIcon, deleteIcon, saveIcon, addIcon, removeIcon,
            starIcon, heartIcon,
            cloudIcon, globeIcon,
            cameraIcon, micIcon, mapIcon,
            clockIcon, calendarIcon, folderIcon;
    /* the list pages' markers: no data, lowest and highest value, charging or not */
    protected static int
            emptyIcon, minIcon, maxIcon, chargingIcon, dischargingIcon;


    /* STATIC INNER CLASS for Theme */
    public static class LightTheme {
        /**
         * Assigns all forty-six static icon fields. Play, pause, stop, next, add, remove, print
         * and info are set to 0, meaning no drawable.
         */
        public LightTheme() {

            backIcon = R.drawable.back;
            forwardIcon = R.drawable.forward;
            refreshIcon = R.drawable.refresh;
            closeIcon = R.drawable.close;
            menuIcon = R.drawable.menu;
            alarmIcon = R.drawable.alarm;
            playIcon = 0;
            pauseIcon = 0;
            stopIcon = 0;
            nextIcon = 0;
            previousIcon = R.drawable.previous;
            editIcon = R.drawable.edit;
            deleteIcon = R.drawable.delete;
            saveIcon = R.drawable.save;
            addIcon = 0;
            removeIcon = 0;
            starIcon = R.drawable.star;
            heartIcon = R.drawable.heart;
            cloudIcon = R.drawable.cloud;
            globeIcon = R.drawable.globe;
            cameraIcon = R.drawable.camera;
            micIcon = R.drawable.mic;
            mapIcon = R.drawable.map;
            clockIcon = R.drawable.clock;
            calendarIcon = R.drawable.calendar;
            folderIcon = R.drawable.folder;
            undoIcon = R.drawable.undo;
            redoIcon = R.drawable.redo;
            uploadIcon = R.drawable.upload;
            downloadIcon = R.drawable.upload;
            printIcon = 0;
            shareIcon = R.drawable.share;
            mailIcon = R.drawable.mail;
            phoneIcon = R.drawable.phone;
            lockIcon = R.drawable.lock;
            infoIcon = 0;
            bellIcon = R.drawable.bell;
            flagIcon = R.drawable.flag;
            pinIcon = R.drawable.pin;
            tagIcon = R.drawable.tag;
            bookIcon = R.drawable.book;
            emptyIcon = R.drawable.empty;
            minIcon = R.drawable.min;
            maxIcon = R.drawable.max;
            chargingIcon = R.drawable.charging;
            dischargingIcon = R.drawable.discharging;
        }

        /**
         * Mid green (0, 192, 0). Because it comes from a Color.rgb call, it is set at class
         * initialisation rather than inlined as a compile-time constant.
         */
        public static final int defaultColor = ColorUtils.green;
    }

    public static class DarkTheme {
        /**
         * Also assigns all forty-six fields, using dark variants for heart, cloud, globe, clock,
         * calendar, folder, undo, redo, phone and lock, and 0 for next, bell, flag, pin, tag and
         * book.
         */
        public DarkTheme() {

            backIcon = R.drawable.back;
            forwardIcon = R.drawable.forward;
            refreshIcon = R.drawable.refresh;
            closeIcon = R.drawable.close;
            menuIcon = R.drawable.menu;
            alarmIcon = R.drawable.alarm;
            playIcon = R.drawable.play;
            pauseIcon = R.drawable.pause;
            stopIcon = R.drawable.stop;
            nextIcon = 0;
            previousIcon = R.drawable.previous;
            editIcon = R.drawable.edit;
            deleteIcon = R.drawable.delete;
            saveIcon = R.drawable.save;
            addIcon = R.drawable.add;
            removeIcon = R.drawable.remove;
            starIcon = R.drawable.star;
            heartIcon = R.drawable.heart_dark;
            cloudIcon = R.drawable.cloud_dark;
            globeIcon = R.drawable.globe_dark;
            cameraIcon = R.drawable.camera;
            micIcon = R.drawable.mic;
            mapIcon = R.drawable.map;
            clockIcon = R.drawable.clock_dark;
            calendarIcon = R.drawable.calendar_dark;
            folderIcon = R.drawable.folder_dark;
            undoIcon = R.drawable.undo_dark;
            redoIcon = R.drawable.redo_dark;
            uploadIcon = R.drawable.upload;
            downloadIcon = R.drawable.upload;
            printIcon = R.drawable.print;
            shareIcon = R.drawable.share;
            mailIcon = R.drawable.mail;
            phoneIcon = R.drawable.phone_dark;
            lockIcon = R.drawable.lock_dark;
            infoIcon = R.drawable.info;
            bellIcon = 0;
            flagIcon = 0;
            pinIcon = 0;
            tagIcon = 0;
            bookIcon = 0;
            emptyIcon = R.drawable.empty;
            minIcon = R.drawable.min;
            maxIcon = R.drawable.max;
            chargingIcon = R.drawable.charging;
            dischargingIcon = R.drawable.discharging;
        }

        /**
         * Royal blue (64, 114, 254), the Dark accent.
         */
        public static final int defaultColor = ColorUtils.royalBlue;
    }
}
