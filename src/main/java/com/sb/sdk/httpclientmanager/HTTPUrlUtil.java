/*
 * Holds a domain, a base path and path segments, and joins them into an http or https URL string;
 * the two builders differ only in the scheme prefix.
 */
package com.sb.sdk.httpclientmanager;

public class HTTPUrlUtil {
    private String domain;

    private  String basePath;

    private String[] paths;

    public HTTPUrlUtil(String domain,String basePath,String[] paths){
        this.domain=domain;
        this.basePath=basePath;
        this.paths=paths;
    }

    public HTTPUrlUtil(){
        this(null,null,null);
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

    public String getHTTPUrl(){
        String url="http://";
        url+=domain+"/";
        url+=basePath;
        for(String path:paths){
            url+="/"+path;
        }
        return url;
    }

    public String getHTTPsUlr(){
        String url="https://";
        url+=domain+"/";
        url+=basePath;
        for(String path:paths){
            url+="/"+path;
        }
        return url;
    }
}
