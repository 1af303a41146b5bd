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
