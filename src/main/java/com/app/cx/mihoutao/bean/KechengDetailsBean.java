/*
 * A single course's detail under result: title, click count, remark text, video address and cover
 * address. Absent strings read as null, and a missing clickCount reads as 0.
 */
package com.app.cx.mihoutao.bean;

public class KechengDetailsBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String title;
        private int clickCount;
        private String remark;
        private String video;
        private String coverImg;

        public String getTitle() {
            return title;
        }

        public int getClickCount() {
            return clickCount;
        }

        public String getRemark() {
            return remark;
        }

        public String getVideo() {
            return video;
        }

        public String getCoverImg() {
            return coverImg;
        }
    }
}
