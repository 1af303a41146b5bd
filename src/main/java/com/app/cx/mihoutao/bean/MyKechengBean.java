/*
 * One page of the user's own courses: result.paggingData holds tcid, title and cover address per
 * course, which MyClassAdapter shows.
 */
package com.app.cx.mihoutao.bean;

import java.util.List;

public class MyKechengBean {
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
            /**
             * The course is identified by tcid here, not by an id field as in KechengBean.
             */
            private int tcid;
            private String title;
            private String coverImg;

            public int getTcid() {
                return tcid;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverImg() {
                return coverImg;
            }
        }
    }
}
