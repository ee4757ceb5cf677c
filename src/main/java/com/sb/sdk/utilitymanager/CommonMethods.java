package com.sb.sdk.utilitymanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <h2>CommonMethods</h2>
 * <p>Helpers shared by the SDK and the app: phone number formatting and trimming, the time and
 * duration texts of the call screens and the history, and a few small view and device helpers.
 * Timestamps are Unix seconds and durations are seconds, as the SIP layer counts them.</p>
 */
public class CommonMethods {

    /**
     * The separators a formatted number carries, which trimming removes.
     */
    private static final String NUMBER_SEPARATORS = "[\\s\\-().\\/]";

    private CommonMethods() {
    }

    /**
     * Formats a number for display the way the phone's country writes it, e.g. "5551234567"
     * becomes "(555) 123-4567" in the US. Formatting an already formatted number gives the same
     * text. A number that cannot be formatted (an extension, a SIP name) comes back as given.
     */
    public static String getFormatedPhoneNumber(String number, Context context) {
        if (isNullOrEmpty(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, getCountryIso(context));
        if (isNullOrEmpty(formatted)) {
            return number;
        }
        return formatted;
    }

    private static String getCountryIso(Context context) {
        String iso = null;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                iso = telephonyManager.getNetworkCountryIso();
                if (isNullOrEmpty(iso)) {
                    iso = telephonyManager.getSimCountryIso();
                }
            }
        }
        if (isNullOrEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * Removes white space only, e.g. " 555 0100 " gives "5550100".
     */
    public static String trimingString(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\s", "");
    }

    /**
     * Removes the separators a formatted number carries (white space, "-", "(", ")", ".", "/"),
     * keeping digits, "+", "*", "#" and letters: "(555) 010-0" gives "5550100". Null gives "".
     */
    public static String trimingStringBig(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll(NUMBER_SEPARATORS, "");
    }

    /**
     * The number as the SIP stack dials it and as a JID local part holds it: the separators
     * removed, as {@link #trimingStringBig(String)} does.
     */
    public static String trimingPhoneNumber(String number) {
        return trimingStringBig(number);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The first letter of each word upper case, the rest lower case: "hOME pHONE" gives
     * "Home Phone". Null stays null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean nextTitleCase = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextTitleCase = true;
                builder.append(c);
            } else if (nextTitleCase) {
                builder.append(Character.toTitleCase(c));
                nextTitleCase = false;
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Shows the image the URI points at, such as a contact photo.
     */
    public static void setImageInView(Uri uri, ImageView imageView) {
        imageView.setImageURI(uri);
    }

    /**
     * A call's length for the history, e.g. 75 gives "01:15" and 3725 gives "1:02:05".
     */
    public static String getDurationTimeStampFormat(long seconds) {
        return formatDuration(seconds);
    }

    /**
     * When a history entry happened: the time for today's entries ("3:05 PM"), the date for older
     * ones ("12 Mar 2024").
     */
    public static String getMessageTimeStampFormat(long timestamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp * 1000L);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "h:mm a" : "d MMM yyyy";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /**
     * The date of a call in the history details, e.g. "12 Mar 2024".
     */
    public static String getStartCallTimeStampFormatRecentDetails_Date(long timestamp) {
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    /**
     * The time of a call in the history details, e.g. "3:05 PM".
     */
    public static String getStartCallTimeStampFormatRecentDetails_Time(long timestamp) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(timestamp * 1000L));
    }

    /**
     * The running call time on the back-to-call widget, e.g. 75 gives "01:15".
     */
    public static String getBackToCallTimerToStringFormat(int seconds) {
        return formatDuration(seconds);
    }

    /**
     * The running call time on the call screen, e.g. 75 gives "01:15" and 3725 gives "1:02:05".
     */
    public static String getInCallScreenTimeDurationStringFormat(int seconds) {
        return formatDuration(seconds);
    }

    private static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Now, in Unix seconds.
     */
    public static long getCurrentUnixTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * The device's name for people, e.g. "Google Pixel 7"; a model name that already starts with
     * the maker is used alone.
     */
    public static String getDeviceManufacturerModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (isNullOrEmpty(text)) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumericString(String text) {
        if (isNullOrEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The first number of the last {@code count} numbers of the range min..max, e.g. (100, 199,
     * 60) gives 140; a range shorter than count gives min.
     */
    public static int getLastNumberFromRange(int min, int max, int count) {
        return Math.max(min, max - count + 1);
    }
}
