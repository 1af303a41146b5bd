/*
 * The user's question threads, one ResultBean per expert (eid), with the last message's content
 * and createTime.
 */
package com.app.cx.mihoutao.bean;

import java.util.List;

public class MyQaBean {
    /**
     * Unlike the paged beans, result is the list itself, with no paggingData level.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private int eid;
        private String expertName;
        private String expertImg;
        private String content;
        private String createTime;

        public int getEid() {
            return eid;
        }

        public String getExpertName() {
            return expertName;
        }

        public String getExpertImg() {
            return expertImg;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
