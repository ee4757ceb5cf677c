/*
 * Collects stateless static helpers: number and email checks, timestamp conversion and formatting,
 * Basic auth header building, title-casing, resource URIs and install-state checks.
 * getUpdatedCodec builds the SIP codec list from the product type and the codec switches in
 * AppSharedPreferences. isLoginAtDemoServer strips a demo or test suffix from a user name and
 * records the matching label in those same preferences. These two read the global
 * SkylarVersion.type, so their results change with the product build. The rest depend only on
 * their arguments and the given Context.
 */
package com.sb.app.application.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;

import com.sb.app.application.AppSharedPreferences;
import com.sb.app.profile.DemoServer;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.profilemanager.ServerType;
import com.sb.sdk.sipmanager.SIPCodecName;
import com.sb.sdk.sipmanager.SIPCodecParam;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApplicationHelper {

    /**
     * Accepts anything Integer.parseInt accepts, including a leading sign. Null, an empty string,
     * decimals and values beyond int range such as "2147483648" all return false.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //Demo Server Support
    public static String[] getServerAddress(Context context, boolean isDemoMode) {
        // Chooses between two string-array resources, so the server lists live in resources rather
        // than in code.
        if (isDemoMode) {
            return context.getResources().getStringArray(R.array.live_demo_servers);
        } else {
            return context.getResources().getStringArray(R.array.live_servers);
        }
    }

    /**
     * Despite the parameter name, the input is in milliseconds and the result is whole seconds,
     * truncated: 1500 gives 1.
     */
    public static long getJavaToUnixTimestamp(long unixTimeStamp){
        return unixTimeStamp /1000L;
    }

    /**
     * Expects seconds and multiplies back to milliseconds for Date. The output has the shape
     * "<full month name> <two-digit day>, <year> at <hh:mm AM/PM>" in the device's default time
     * zone.
     */
    public static String convertDDMYHMSTimeFormat(long unixTimeStampInSecond)
    {
        Date date = new Date();
        date.setTime(unixTimeStampInSecond*1000);
        String dateString = DateFormat.format("MMMM dd, yyyy", date).toString();
        dateString = dateString +" at "+ DateFormat.format("hh:mm a", date).toString();
        return dateString;
    }


    /**
     * Generate basic auth header value
     */
    public static String getBasicAuthorizationValue(String username, String password) {
        // Joins the two values with a colon before encoding, so a username containing a colon
        // cannot be told apart from the password on decoding.
        String auth = username + ":" + password;
        // NO_WRAP keeps the Base64 text on one line; a line break would corrupt the header value.
        // The bytes come from the platform default charset.
        String headerValue = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        return headerValue;
    }


    /**
     * Uppercases the first non-whitespace character of each word and lowercases the rest, so
     * "hELLO  wORLD" becomes "Hello  World". Whitespace is kept as is, and null is returned
     * unchanged.
     */
    public static String toTitleCase(String s) {
        if (s == null) {
            return null;
        }

        // True until a word's first letter is seen, and set again by any whitespace, so leading
        // and repeated spaces are skipped.
        boolean nextTitleCase = true;
        StringBuilder builder = new StringBuilder(s);

        int len = builder.length();

        for (int i = 0; i < len; i++) {
            char c = builder.charAt(i);
            if (nextTitleCase) {
                if (!Character.isWhitespace(c)) {
                    builder.setCharAt(i, Character.toTitleCase(c));
                    nextTitleCase = false;
                }
            } else {
                if (Character.isWhitespace(c)) {
                    nextTitleCase = true;
                } else {
                    builder.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        return builder.toString();
    }

    public static boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns a fresh list in a fixed order. Each codec has a high number when its preference
     * switch is on and 0 when off, except the Speex and iLBC entries, which are always added with
     * fixed numbers.
     */
    public static List<SIPCodecParam> getUpdatedCodec() {
        List<SIPCodecParam> codecList = new ArrayList<>();

        // Only the first entry changes by product: aviation-style builds put iSVC first, LITE and
        // PRO put OPUS first. Either way the isCodecOPUS switch controls the first entry. A
        // product type not listed here adds neither codec.
        switch (SkylarVersion.type) {
            case AVIATION:
            case GODIRECT:
            case SKYLARAS:
            case FALCONTALK:
                if (AppSharedPreferences.isCodecOPUS()) {
                    codecList.add(new SIPCodecParam(SIPCodecName.iSVC, (short) 100));
                } else {
                    codecList.add(new SIPCodecParam(SIPCodecName.iSVC, (short) 0));
                }
                codecList.add(new SIPCodecParam(SIPCodecName.OPUS, (short) 0));

                break;

            case LITE:
            case PRO:
                if (AppSharedPreferences.isCodecOPUS()) {
                    codecList.add(new SIPCodecParam(SIPCodecName.OPUS, (short) 100));
                } else {
                    codecList.add(new SIPCodecParam(SIPCodecName.OPUS, (short) 0));
                }
                codecList.add(new SIPCodecParam(SIPCodecName.iSVC, (short) 0));
                break;
        }

        if (AppSharedPreferences.isCodecG729()) {
            codecList.add(new SIPCodecParam(SIPCodecName.G729, (short) 90));
        } else {
            codecList.add(new SIPCodecParam(SIPCodecName.G729, (short) 0));
        }

        if (AppSharedPreferences.isCodecGSM()) {
            codecList.add(new SIPCodecParam(SIPCodecName.GSM, (short) 80));
        } else {
            codecList.add(new SIPCodecParam(SIPCodecName.GSM, (short) 0));
        }

        if (AppSharedPreferences.isCodecG711U()) {
            codecList.add(new SIPCodecParam(SIPCodecName.G711u, (short) 70));
        } else {
            codecList.add(new SIPCodecParam(SIPCodecName.G711u, (short) 0));
        }

        if (AppSharedPreferences.isCodecG711A()) {
            codecList.add(new SIPCodecParam(SIPCodecName.G711a, (short) 60));
        } else {
            codecList.add(new SIPCodecParam(SIPCodecName.G711a, (short) 0));
        }

        if (AppSharedPreferences.isCodecG722()) {
            codecList.add(new SIPCodecParam(SIPCodecName.G722, (short) 110));
        } else {
            codecList.add(new SIPCodecParam(SIPCodecName.G722, (short) 0));
        }

        codecList.add(new SIPCodecParam(SIPCodecName.SPEEX8000, (short) 50));
        codecList.add(new SIPCodecParam(SIPCodecName.SPEEX16000, (short) 0));
        codecList.add(new SIPCodecParam(SIPCodecName.SPEEX32000, (short) 0));

        codecList.add(new SIPCodecParam(SIPCodecName.iLBC, (short) 40));

        return codecList;
    }

    /**
     * Returns a DemoServer whose demo flag is false unless a suffix matches. The label and user
     * name are set only on a match, and the product type decides which suffixes count.
     */
    public static DemoServer isLoginAtDemoServer(String userName) {
        DemoServer userDetail = new DemoServer();

        userDetail.setDemo(false);

        if (SkylarVersion.type == SkylarVersionType.GODIRECT) {
            if (userName.contains("/")) {
                // Each alternative is anchored to the end of the string, so only a trailing
                // "/demo" or "/test" matches, in any letter case. The loop body runs at most once.
                String patternString = "(\\/demo$)|(\\/test$)";

                Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(userName);

                while (matcher.find()) {
                    userDetail.setDemo(true);
                    System.out.println("UserProductionDemo: Full match: " + matcher.group(0));

                    // Tells the two suffixes apart by letter: "/demo" contains a d and "/test"
                    // does not. For example, "alice/Demo" yields label DEMO and user name "alice".
                    if (matcher.group(0).toLowerCase().contains("d")) {
                        userDetail.setLabel("DEMO");
                    } else if (matcher.group(0).toLowerCase().contains("t")) {
                        userDetail.setLabel("TEST");
                    }
                    AppSharedPreferences.setServerTypeLabel(userDetail.getLabel());

                    // Only the trailing matched suffix is removed; earlier occurrences are kept.
                    String newUserName = userName.substring(0, matcher.start());
                    userDetail.setUserName(newUserName);
                }
            }
        } else if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
            if (userName.contains("/")) {
                // Adds "/demo1" and "/test1" to the accepted suffixes. Because every alternative
                // ends in $, "bob/test1" matches only "/test1".
                String patternString = "(\\/demo$)|(\\/demo1$)|(\\/test$)|(\\/test1$)";

                Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(userName);

                while (matcher.find()) {
                    userDetail.setDemo(true);
                    // Any accepted suffix, demo or test, sets the server type to TEST in
                    // preferences before the label is worked out.
                    AppSharedPreferences.setServerType(ServerType.TEST);

                    // The matched text with its slash removed is compared ignoring case. For
                    // example, "/DEMO1" becomes "DEMO1" and selects the DEMO1 label.
                    String label = matcher.group(0);
                    if (label.contains("/")) {
                        label = label.replace("/", "");
                    }

                    System.out.println("UserProductionDemo: Label: " + label);

                    if (label.equalsIgnoreCase("demo")) {
                        userDetail.setLabel("DEMO");
                    } else if (label.equalsIgnoreCase("demo1")) {
                        userDetail.setLabel("DEMO1");
                    } else if (label.equalsIgnoreCase("test")) {
                        userDetail.setLabel("TEST");
                    } else if (label.equalsIgnoreCase("test1")) {
                        userDetail.setLabel("TEST1");
                    }
                    AppSharedPreferences.setServerTypeLabel(userDetail.getLabel());

                    String newUserName = userName.substring(0, matcher.start());
                    userDetail.setUserName(newUserName);
                }
            }
        }
        System.out.println("isLoginAtDemoServer: " + " " + userDetail.toString());
        return userDetail;
    }

    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId) );
    }

    public static boolean isFirstInstall(Context context) {
        try {
            // True only while the first-install and last-update times are equal, i.e. the app has
            // never been updated. If the package lookup fails, the exception is logged and the
            // method returns false.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The exact opposite of isFirstInstall for a found package, but it also returns false when the
     * lookup fails. In that case both methods return false together.
     */
    public static boolean isInstallFromUpdate(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime
                    != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
