// Stands in for the update library's check request (own code): the URL and HTTP method of the version check.
package org.lzh.framework.updatepluginlib.model;

public class CheckEntity {
    private String method = "GET";
    private String url;

    public CheckEntity setMethod(String method) {
        this.method = method;
        return this;
    }

    public CheckEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
