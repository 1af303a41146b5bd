/*
 * Keeps the signed-in user as a single row in the app's xUtils database, with a static in-memory
 * copy that save and clear keep in step and that get fills on first use.
 */
package com.app.cx.mihoutao.datacontext;

import com.app.cx.mihoutao.application.MyApplication;
import com.app.cx.mihoutao.bean.UserBean;

import org.xutils.ex.DbException;

public class UserBeanContext {

    private static UserBean _userBean;

    public static void save(UserBean bean) {
        try {
            // Deleting every UserBean row first leaves the saved bean as the table's only row.
            MyApplication.getInstance().getDb().delete(UserBean.class);
            MyApplication.getInstance().getDb().saveOrUpdate(bean);
            _userBean = bean;
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void clear() {
        try {
            MyApplication.getInstance().getDb().delete(UserBean.class);
            _userBean = null;
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static UserBean get() {

        // Only an empty cache reaches the database; if no row exists or findFirst throws, null is
        // returned.
        if (_userBean != null) {
            return _userBean;
        }
        try {
            _userBean = MyApplication.getInstance().getDb().findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return _userBean;
    }
}
