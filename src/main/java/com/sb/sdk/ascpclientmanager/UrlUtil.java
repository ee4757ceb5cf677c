/*
 * Holds the parts of a URL and joins them into an http or https address: the domain, then the base
 * path, then each path segment, separated by slashes.
 */
package com.sb.sdk.ascpclientmanager;

public class UrlUtil {
    private String domain;
    private String basePath;
    private String[] paths;

    public UrlUtil(String domain, String basePath, String paths[]) {
        this.domain = domain;
        this.basePath = basePath;
        this.paths = paths;

    }

    public UrlUtil() {
        this(null, null, null);
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String[] getPaths() {
        return paths;
    }

    public void setPaths(String[] paths) {
        this.paths = paths;
    }

    public String getUrl() {
        String url = "http://" + domain + "/" + basePath;
        for (String s : paths) {
            url += "/" + s;
        }
        return url;
    }

    /**
     * Joins the parts the same way as getUrl, but with the https scheme.
     */
    public String getSUlr() {
        String url = "https://" + domain + "/" + basePath;
        for (String s : paths) {
            url += "/" + s;
        }
        return url;
    }
}
