/*
 * A paged request for the user's own posts: action, page and pagesize, plus a model filtering by
 * type and createUser. All values are strings.
 */
package com.app.cx.mihoutao.model;

public class MygqListModel {
    private String action;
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
     * An inner, non-static class, so it is built as mygqListModel.new ModelBean().
     */
    public class ModelBean {
        private String type;
        private String createUser;

        public void setType(String type) {
            this.type = type;
        }

        public void setCreateUser(String createUser) {
            this.createUser = createUser;
        }
    }
}
