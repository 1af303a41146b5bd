/*
 * A code and name pair for one area; it has no setters, so both fields stay null unless filled by
 * reflection.
 */
package com.app.cx.mihoutao.bean;

public class AreaBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
