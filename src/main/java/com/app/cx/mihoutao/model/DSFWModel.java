/*
 * A request body made of an action name and a model that holds only typenumber. Both classes have
 * setters but no getters, so their values are read by a reflective serializer, not by code.
 */
package com.app.cx.mihoutao.model;

public class DSFWModel {
    private String action;
    private ModelBean model;

    public void setAction(String action) {
        this.action = action;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * ModelBean is a non-static inner class, so it needs an outer instance to build, as in
     * dsfwModel.new ModelBean().
     */
    public class ModelBean {
        private String typenumber;

        public void setTypenumber(String typenumber) {
            this.typenumber = typenumber;
        }
    }
}
