/*
 * Fills the shared web page's three hooks from one category bean: its own layout, the category's
 * list name as the title, and a login URL carrying the user name and the MD5 of the stored
 * password.
 */
package com.dradera.oa.activity;

import com.dradera.oa.R;
import com.dradera.oa.entity.BacklogCategoryBean;
import com.dradera.oa.util.MD5Util;

/**
 * 待办分类: the page of the to-do category in the "backlogCategoryBean" extra, opened through
 * the server's direct login like the to-do tab's quick entries.
 */
public class BacklogActivity extends BaseWebViewActivity {

    /**
     * Read again on every call; a missing extra makes the title and URL hooks throw on the null
     * bean.
     */
    private BacklogCategoryBean getCategory() {
        return (BacklogCategoryBean) getIntent().getSerializableExtra("backlogCategoryBean");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backlog;
    }

    @Override
    protected String getPageTitle() {
        return getCategory().getList_name();
    }

    @Override
    protected String getPageUrl() {
        // The category href and its trailing username parameter are appended as they are, without
        // URL encoding.
        return domain + "mobile/directLogin?username=" + userName +
                "&androidtype=y" +
                "&password=" + MD5Util.toMD5(psw) +
                "&direct=" + getCategory().getList_href() +
                "?username=" + userName;
    }
}
