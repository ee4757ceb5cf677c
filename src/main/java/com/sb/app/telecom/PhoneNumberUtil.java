package com.sb.app.telecom;

import android.net.Uri;

/*package*/ class PhoneNumberUtil {
    /**
     * Format the given number to a sip uri depending on contents got in phone number
     */
    public static Uri getCallUri(String number) {
        if (isUriNumber(number)) {
            return Uri.fromParts("sip", number, null);
        }
        // Numbers without "@" or "%40", such as "1234", become a SIP URI on the fixed host given
        // here.
        return Uri.parse(String.format("sip:%s@voip.example", Uri.encode(number)));
    }

    public static boolean isUriNumber(String number) {
        // Note we allow either "@" or "%40" to indicate a URI, in case
        // the passed-in string is URI-escaped.  (Neither "@" nor "%40"
        // will ever be found in a legal PSTN number.)
        return number != null && (number.contains("@") || number.contains("%40"));
    }
}
