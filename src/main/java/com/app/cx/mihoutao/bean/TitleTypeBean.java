/*
 * One category entry: its own tid, a parentId and the typeName to show. Both ids read as 0 when
 * absent.
 */
package com.app.cx.mihoutao.bean;

public class TitleTypeBean {
    private int tid;
    private int parentId;
    private String typeName;

    public int getTid() {
        return tid;
    }

    public int getParentId() {
        return parentId;
    }

    public String getTypeName() {
        return typeName;
    }
}
