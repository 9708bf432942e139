/*
 * Small static helpers for Android UI and locale handling: focus toggling, zero-padded duration
 * text, locale parsing and application, and a custom-layout toast. The locale path runs from
 * getAppLocale or applyLanguage through parseLocale, and isChinese builds on getAppLocale.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.utils.AppMain;

import java.util.Locale;

public final class AppUtils {

    /**
     * Focusability in both touch and non-touch modes follows isScroll, and focus is requested only
     * when isRequest and isScroll are both true; a null view is ignored.
     */
    public static void setFocusState(View v, boolean isScroll, boolean isRequest) {
        if (v != null) {
            v.setFocusable(isScroll);
            v.setFocusableInTouchMode(isScroll);
            if (isRequest && isScroll) {
                v.requestFocus();
            }
        }

    }

    /**
     * Only 0 to 9 get a leading zero, so 7 gives "07", while 42 stays "42" and -3 stays "-3".
     */
    public static String padTwoDigits(int number) {
        return String.format((number >= 0 && number < 10) ? "0%d" : "%d", number);
    }

    /**
     * Results always have three two-digit fields, so anything at or below zero gives "00:00:00".
     */
    public static String formatDuration(int totalSeconds) {
        String duration;
        if (totalSeconds <= 0) {
            return "00:00:00";
        }

        int minutes = totalSeconds / 60;
        // Under an hour the hour field is fixed at "00"; for example 125 seconds gives 2 minutes
        // and 5 seconds, so "00:02:05".
        if (minutes < 60) {
            int seconds = totalSeconds % 60;
            duration = "00:" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        } else {
            // For 3725 seconds, minutes is 62, hours 1, minutes then 2 and seconds 5, giving
            // "01:02:05".
            int hours = minutes / 60;
            // A three-digit hour field would break the fixed width, so 360000 seconds (100 hours)
            // or more is capped at "99:59:59".
            if (hours > 99) {
                return "99:59:59";
            }
            minutes = minutes % 60;
            int seconds = totalSeconds % 60;
            duration = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return duration;
    }

    public static Locale parseLocale(String locale) {
        Locale targetLocale;
        // A null or empty tag falls back to the device default locale rather than returning null.
        if (TextUtils.isEmpty(locale)) {
            targetLocale = Locale.getDefault();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Hyphen-separated tags use the first part as language and the last as country, so
            // "zh-Hans-CN" becomes zh and CN; a bare "zh" is the language alone. Other part counts
            // yield null.
            final String[] localeData = locale.split("[-]");
            final int length = localeData.length;
            if (length == 1) {
                targetLocale = new Locale(localeData[0]);
            } else if (length == 2) {
                targetLocale = new Locale(localeData[0], localeData[1]);
            } else if (length == 3) {
                targetLocale = new Locale(localeData[0], localeData[2]);
            } else {
                targetLocale = null;
            }
        } else {
            // From Lollipop on, the full BCP 47 tag is parsed by the platform, so script and
            // variant parts are kept too.
            targetLocale = Locale.forLanguageTag(locale);
        }
        return targetLocale;
    }

    public static Locale getAppLocale(Context context) {
        // The language value is read through AppAdapter under the key held in the app_language
        // string resource and then parsed, so an empty stored value yields the device default
        // locale.
        String language = AppAdapter.getInstance().getStr(AppMain.res().getString(R.string.app_language));
        return parseLocale(language);
    }

    public static boolean isChinese(Context context) {
        Locale locale = getAppLocale(context);
        MLog.d("isCN", locale.toString());
        // Only the language code is checked, so both "zh-CN" and "zh-TW" count as Chinese.
        return locale.getLanguage().contains("zh");
    }

    public static Context applyLanguage(Context context, String language) {
        Locale locale = parseLocale(language);
        MLog.d("selectLanguage", locale.toString());
        // From Android N on, the locale is applied to a new configuration context, and callers
        // must use the returned context; on older versions the existing resources are updated in
        // place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration config = context.getResources().getConfiguration();
            config.setLocales(new LocaleList(locale));
            context = context.createConfigurationContext(config);
        } else {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= 24) {
                config.setLocales(new LocaleList(locale));
            } else {
                config.locale = locale;
                resources.updateConfiguration(config, displayMetrics);
            }
        }
        return context;
    }

    public static void showToast(Context context, String text, int gravity, int x, int y, int size) {
        // The toast uses the app's own toast_layout, so the view must contain a TextView with the
        // id toast_text.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView textView = view.findViewById(R.id.toast_text);
        // TextView.setTextSize(float) treats the value as scaled pixels.
        textView.setTextSize(size);
        textView.setText(text);
        Toast toast = new Toast(context);
        // Gravity comes with x and y offsets in pixels from the chosen edge, and the toast always
        // uses the short duration.
        toast.setGravity(gravity, x, y);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

}
