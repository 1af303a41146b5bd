package com.app.cx.mihoutao.view;

/**
 * One area row of the picker: its name, the capital letter it is sorted under ("#" when the name's
 * pinyin does not start with A-Z) and its area code.
 */
public class SortModel {

    private String name;
    private String sortLetters;
    private String tagId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
