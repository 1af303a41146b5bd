/*
 * A user row stored by the xUtils database in the table "UserBean", holding the uid, user name and
 * nick name.
 */
package com.app.cx.mihoutao.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UserBean")
public class UserBean {
    /**
     * The uid is the primary key and is not generated, so it must be set before saving, and two
     * users with the same uid map to the same row.
     */
    @Column(name = "uid", isId = true, autoGen = false)
    private int uid;
    @Column(name = "user_name")
    private String user_name;
    @Column(name = "nick_name")
    private String nick_name;

    public int getUid() {
        return uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNick_name() {
        return nick_name;
    }
}
