/*
 * One expert entry: id, name, picture, job title, field of expertise and askCount. The int fields
 * read as 0 when absent.
 */
package com.app.cx.mihoutao.bean;

public class ZJBean {
    private int id;
    private String name;
    private String image;
    private String jobTitle;
    private String expertIn;
    private int askCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getExpertIn() {
        return expertIn;
    }

    public int getAskCount() {
        return askCount;
    }
}
