/*
 * Holds only the nested NewslistBean, whose id, title, image, createTime and clickCount are the
 * fields HomeBean.NewslistBean inherits.
 */
package com.app.cx.mihoutao.bean;

public class MainIndexBean {

    public static class NewslistBean {
        private int id;
        private String title;
        private String image;
        private String createTime;
        private int clickCount;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getClickCount() {
            return clickCount;
        }
    }
}
