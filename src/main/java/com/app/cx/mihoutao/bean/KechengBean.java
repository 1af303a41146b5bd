/*
 * One page of courses: result.paggingData holds the id, title, cover address, price and paid flag
 * of each course. The price stays a string so that callers such as VideListAdapter parse it
 * themselves.
 */
package com.app.cx.mihoutao.bean;

import java.util.List;

public class KechengBean {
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
            private int id;
            private String title;
            private String coverImg;
            private String price;
            /**
             * A primitive boolean, so a course whose source omits the flag reads as false through
             * getIsPay.
             */
            private boolean isPay;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverImg() {
                return coverImg;
            }

            public String getPrice() {
                return price;
            }

            public boolean getIsPay() {
                return isPay;
            }
        }
    }
}
