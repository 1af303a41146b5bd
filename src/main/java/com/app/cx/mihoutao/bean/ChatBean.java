/*
 * A paged chat history: result.paggingData holds one entry per message, with an int type, text
 * content, an image, the expert's picture and a createTime string. With no setters, fields are
 * only filled by reflection, so any absent level (result or the list) reads back as null.
 */
package com.app.cx.mihoutao.bean;

import java.util.List;

public class ChatBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<PaggingDataBean> paggingData;

        public List<PaggingDataBean> getPaggingData() {
            return paggingData;
        }

        public static class PaggingDataBean {
            private int type;
            private String content;
            private String image;
            private String expertImg;
            private String createTime;

            public int getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public String getImage() {
                return image;
            }

            public String getExpertImg() {
                return expertImg;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
