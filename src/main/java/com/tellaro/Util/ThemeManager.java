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
     * Holds a style resource id, not an index.
     */
    private int themeId;
    Context context;
    private int shadowRadius;
    private String themeName;
    private int backgroundDrawable;
    private int textColor;
    private int accentColor;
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
    private String boldFontPath;
    private String regularFontPath;
    private String lightFontPath;
    private String italicFontPath;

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

    public int getHeaderBackground() {
        return headerBackground;
    }

    public ThemeManager(Context context) {
        this.context = context;

        // The stored "currenttheme" value is a style id. Any other value, including a missing one,
        // falls to the default branch.
        this.themeId = PreferenceStore.getInt(context, "currenttheme");
        switch (themeId) {

            case R.style.AppTheme_Dark:
                themeId = R.style.AppTheme_Dark;
                themeName = "Dark";
                shadowRadius = 0;
                backgroundDrawable = R.drawable.dark_background;
                textColor = Color.LTGRAY;
                accentColor = DarkTheme.defaultColor;
                alpha = 75;
                headerBackground = R.drawable.dark_background;

                boldFontPath = "fonts/RobotoCondensed-Bold.ttf";
                regularFontPath = "fonts/RobotoCondensed-Regular.ttf";
                lightFontPath = "fonts/RobotoCondensed-Regular.ttf";
                italicFontPath = "fonts/RobotoCondensed-Regular.ttf";

                // Building a theme object fills the shared static icon ids that the getters
                // return. The theme of the most recently built ThemeManager therefore decides the
                // icons for every instance.
                new DarkTheme();
                // The style only affects views this context inflates after the call.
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

            // Same settings as the Light branch, so unknown values behave as Light.
            default:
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
         * 0 means this theme has no icon for that slot.
         */
        public LightTheme() {

            // These are raw ids rather than R references. They stay correct only while the
            // resource table assigns the same values.
            backIcon = 2130837673;
            forwardIcon = 2130837668;
            refreshIcon = 2130837680;
            closeIcon = 2130837670;
            menuIcon = 2130837684;
            alarmIcon = 2130837676;
            playIcon = 0;
            pauseIcon = 0;
            stopIcon = 0;
            nextIcon = 0;
            previousIcon = 2130837692;
            editIcon = 2130837683;
            deleteIcon = 2130837685;
            saveIcon = 2130837689;
            addIcon = 0;
            removeIcon = 0;
            starIcon = 2130837691;
            heartIcon = 2130837686;
            cloudIcon = 2130837682;
            globeIcon = 2130837687;
            cameraIcon = 2130837679;
            micIcon = 2130837681;
            mapIcon = 2130837672;
            clockIcon = 2130837671;
            calendarIcon = 2130837675;
            folderIcon = 2130837678;
            undoIcon = 2130837688;
            redoIcon = 2130837695;
            uploadIcon = 2130837667;
            downloadIcon = 2130837667;
            printIcon = 0;
            shareIcon = 2130837674;
            mailIcon = 2130837669;
            phoneIcon = 2130837693;
            lockIcon = 2130837694;
            infoIcon = 0;
            bellIcon = 2130837618;
            flagIcon = 2130837619;
            pinIcon = 2130838020;
            tagIcon = 2130838018;
            bookIcon = 2130838019;
            emptyIcon = R.drawable.empty;
            minIcon = R.drawable.min;
            maxIcon = R.drawable.max;
            chargingIcon = R.drawable.charging;
            dischargingIcon = R.drawable.discharging;
        }

        /**
         * Read by the constructor as the accent colour for the Light theme.
         */
        public static final int defaultColor = ColorUtils.green;
    }

    public static class DarkTheme {
        /**
         * Same slots as LightTheme. A slot set here but 0 there, or the reverse, exists in only
         * one theme.
         */
        public DarkTheme() {

            backIcon = 2130837673;
            forwardIcon = 2130837668;
            refreshIcon = 2130837680;
            closeIcon = 2130837670;
            menuIcon = 2130837684;
            alarmIcon = 2130837676;
            playIcon = 2130837992;
            pauseIcon = 2130837991;
            stopIcon = 2130838014;
            nextIcon = 0;
            previousIcon = 2130837692;
            editIcon = 2130837683;
            deleteIcon = 2130837685;
            saveIcon = 2130837689;
            addIcon = 2130837984;
            removeIcon = 2130837985;
            starIcon = 2130837691;
            heartIcon = 2130838031;
            cloudIcon = 2130838029;
            globeIcon = 2130838032;
            cameraIcon = 2130837679;
            micIcon = 2130837681;
            mapIcon = 2130837672;
            clockIcon = 2130838023;
            calendarIcon = 2130838026;
            folderIcon = 2130838027;
            undoIcon = 2130838033;
            redoIcon = 2130838038;
            uploadIcon = 2130837667;
            downloadIcon = 2130837667;
            printIcon = 2130838008;
            shareIcon = 2130837674;
            mailIcon = 2130837669;
            phoneIcon = 2130838036;
            lockIcon = 2130838037;
            infoIcon = 2130838013;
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
         * Read by the constructor as the accent colour for the Dark theme.
         */
        public static final int defaultColor = ColorUtils.royalBlue;
    }
}
