/*
 * Home page data in three lists: banners carrying an id and image, notices carrying an id and
 * title, and news rows that inherit every field of MainIndexBean.NewslistBean. Each list getter
 * returns null when its key was absent, and the beans have no setters or constructors of their
 * own.
 */
package com.app.cx.mihoutao.bean;

import java.util.List;

public class HomeBean {
    private List<BannerlistBean> bannerlist;
    private List<NoticelistBean> noticelist;
    private List<NewslistBean> newslist;

    public List<BannerlistBean> getBannerlist() {
        return bannerlist;
    }

    public List<NoticelistBean> getNoticelist() {
        return noticelist;
    }

    public List<NewslistBean> getNewslist() {
        return newslist;
    }

    public static class BannerlistBean {
        private int id;
        private String image;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }
    }

    public static class NoticelistBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    /** The news rows: the same fields as every other news list. */
    public static class NewslistBean extends MainIndexBean.NewslistBean {
    }
}
