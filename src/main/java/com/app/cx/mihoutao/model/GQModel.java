/*
 * A request body for one post: an action plus a model carrying the post's fields. Every model
 * field is a String, so ids, prices and dates are converted to text first, for example
 * String.valueOf(bean.getId()). Most names match MyGongQiuBean, while tid, eid and createUser
 * appear only here.
 */
package com.app.cx.mihoutao.model;

public class GQModel {
    private String action;
    private ModelBean model;

    public void setAction(String action) {
        this.action = action;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * A non-static inner class, so it needs an outer GQModel to build, as in gqModel.new
     * ModelBean(). Only setters exist, so the values are read by whatever serializes the object,
     * and any field left unset stays null.
     */
    public class ModelBean {
        private String id;
        private String tid;
        private String type;
        private String title;
        private String name;
        private String tel;
        private String eid;
        private String areaCode;
        private String areaPath;
        private String address;
        private String price;
        private String content;
        private String image;
        private String validityTime;
        private String output;
        private String qualityStandard;
        private String productsMarketability;
        private String leavel;
        /**
         * createUser is a String like the rest, so a numeric user id must be given as text.
         */
        private String createUser;

        public void setId(String id) {
            this.id = id;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public void setAreaPath(String areaPath) {
            this.areaPath = areaPath;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setValidityTime(String validityTime) {
            this.validityTime = validityTime;
        }

        public void setOutput(String output) {
            this.output = output;
        }

        public void setQualityStandard(String qualityStandard) {
            this.qualityStandard = qualityStandard;
        }

        public void setProductsMarketability(String productsMarketability) {
            this.productsMarketability = productsMarketability;
        }

        public void setLeavel(String leavel) {
            this.leavel = leavel;
        }

        public void setCreateUser(String createUser) {
            this.createUser = createUser;
        }
    }
}
