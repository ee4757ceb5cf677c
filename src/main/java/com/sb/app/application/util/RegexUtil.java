package com.sb.app.application.util;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * <h2>RegexUtil</h2>
 * <p>Pattern checks for the account screens. {@link #checkDomainPattern(String)} accepts a SIP
 * server address as the user types it: a host name ("pbx", "pbx.example.org") or an IPv4
 * address, with an optional ":port" (1 to 65535), and nothing else (no spaces, no scheme).</p>
 */
public class RegexUtil {

    private static final String TAG = "RegexUtil";

    /**
     * One host-name label: letters, digits and inner hyphens, at most 63 characters.
     */
    private static final String LABEL = "[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?";

    private static final String OCTET = "(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";

    private static final Pattern IPV4 = Pattern.compile(OCTET + "(?:\\." + OCTET + "){3}");

    /**
     * Host names whose last label is all digits are left to the IPv4 pattern, so "1.2.3.999"
     * is refused.
     */
    private static final Pattern HOST_NAME = Pattern.compile("(?:" + LABEL + "\\.)*" + LABEL);

    private static final Pattern ALL_DIGITS = Pattern.compile("[0-9]+");

    private static final Pattern PORT = Pattern.compile("[0-9]{1,5}");

    /**
     * Returns true when domain is a host name or an IPv4 address, optionally followed by
     * ":port". Returns false for null, "" and anything else.
     */
    public static boolean checkDomainPattern(String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        String host = domain;
        int colon = domain.indexOf(':');
        if (colon >= 0) {
            host = domain.substring(0, colon);
            String port = domain.substring(colon + 1);
            if (!PORT.matcher(port).matches()) {
                Log.d(TAG, "checkDomainPattern() bad port: " + domain);
                return false;
            }
            int portNumber = Integer.parseInt(port);
            if (portNumber < 1 || portNumber > 65535) {
                Log.d(TAG, "checkDomainPattern() port out of range: " + domain);
                return false;
            }
        }
        if (IPV4.matcher(host).matches()) {
            return true;
        }
        if (host.length() > 253 || !HOST_NAME.matcher(host).matches()) {
            Log.d(TAG, "checkDomainPattern() bad host: " + domain);
            return false;
        }
        String lastLabel = host.substring(host.lastIndexOf('.') + 1);
        return !ALL_DIGITS.matcher(lastLabel).matches();
    }
}
