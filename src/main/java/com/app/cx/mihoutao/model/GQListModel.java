/*
 * A paged list request: action, page and pagesize, plus a model of filter fields. Every value is a
 * String, so numbers are passed as text (for example setPage("1")). Any field that is never set
 * stays null.
 */
package com.app.cx.mihoutao.model;

public class GQListModel {
    private String action;
    /**
     * page and pagesize are strings, so a caller converts its counters with something like
     * String.valueOf(page).
     */
    private String page;
    private String pagesize;
    private ModelBean model;

    public void setAction(String action) {
        this.action = action;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPagesize(String pagesize) {
        this.pagesize = pagesize;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * A non-static inner class, so it is built through an outer instance, as in listModel.new
     * ModelBean(). Set only the filters a request needs, because the others stay null.
     */
    public class ModelBean {
        private String id;
        private String tid;
        private String typenumber;
        private String type;
        private String keyword;
        private String title;
        private String areaCode;
        private String auditStatus;
        private String userId;
        private String eid;
        private String content;
        private String image;

        public void setId(String id) {
            this.id = id;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTypenumber(String typenumber) {
            this.typenumber = typenumber;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
