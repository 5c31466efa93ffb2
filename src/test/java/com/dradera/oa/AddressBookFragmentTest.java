/*
 * Drives the address book tab against a test server whose fixture holds six contacts. The tests
 * check how contacts are grouped, shown and opened, that the list is stored in the database and
 * fetched again only on refresh, how search and the side bar find rows, and what the page shows
 * when the server cannot be reached. contactRequests counts calls to /mobile/getUserIndex, which
 * tells a fetched list apart from a stored one.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dradera.oa.activity.ContactsInfoActivity;
import com.dradera.oa.activity.MainActivity;
import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.db.ContactsDBManager;
import com.dradera.oa.entity.BaseInfoBean;
import com.dradera.oa.entity.ContactEntity;
import com.dradera.oa.fragment.AddressBookFragment;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.SideBar;

import org.junit.Test;

/** The address book. */
public class AddressBookFragmentTest extends OaTestSupport {

    /**
     * Clicks the tab through the icon's parent view, then waits until the adapter shows all six
     * contacts.
     */
    private static ListView openAddressBook(Activity main) {
        ((View) main.findViewById(R.id.iv_address_book).getParent()).performClick();
        ListView list = main.findViewById(R.id.lv_contact);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        return list;
    }

    private static String name(ListView list, int position) {
        return ((ContactEntity) list.getAdapter().getItem(position)).getName();
    }

    private static long contactRequests(OaTestSupport test) {
        return test.server.requests().stream().filter(r -> r.startsWith("/mobile/getUserIndex")).count();
    }

    @Test
    public void contactsLoadOnceGroupedByDepartmentAndOpen() {
        Activity main = logInToMain();
        ListView list = openAddressBook(main);
        View first = list.getAdapter().getView(0, null, list);
        // The header joins the department's first letter in pinyin with its name; rows after the
        // first one of a group hide the header.
        assertEquals("B-办公室", text(first, R.id.txt_catalog));
        assertEquals("张三", text(first, R.id.tVName));
        assertEquals("010-62000001", text(first, R.id.tv_tel_number));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.txt_catalog).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_tel_number).getVisibility());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("C-财务部", text(third, R.id.txt_catalog));
        // no department: listed under #
        assertEquals("#-", text(list.getAdapter().getView(5, null, list), R.id.txt_catalog));

        third.findViewById(R.id.message).performClick();
        // The message button texts the mobile number, while the list shows the office number.
        assertEquals("sms:13900000002", started().getData().toString());
        third.findViewById(R.id.qq).performClick();
        assertEquals("设备未安装QQ，请安装后再试", toast());

        // Position and id 2 both refer to the third contact.
        list.performItemClick(third, 2, 2);
        ContactsInfoActivity info = (ContactsInfoActivity) follow();
        assertEquals("李四", text(info, R.id.txtName));
        assertEquals("财务部", text(info, R.id.txtDepartment));
        assertEquals("010-62000002", text(info, R.id.txtTel));
        click(info, R.id.imgCall);
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000002", call.getData().toString());
        click(info, R.id.imgWeiXin);
        assertEquals("设备未安装微信，请安装后再试", toast());
        click(info, R.id.imgCompanyMail);
        // The company mail button opens a compose page titled 写邮件.
        assertEquals("写邮件", started().getStringExtra("title"));

        // the next time the list comes from the database, telephone numbers included
        long asked = contactRequests(this);
        ListView again = openAddressBook(launch(MainActivity.class));
        // Relaunching MainActivity makes no new request, so the six rows must come from the
        // database.
        assertEquals(asked, contactRequests(this));
        assertEquals("010-62000002", text(again.getAdapter().getView(2, null, again), R.id.tv_tel_number));

        View page = list;
        // Walks up from the list to the page root to reach its refresh button.
        while (page.getId() != R.id.ll_address_book) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.btn_refresh).performClick();
        // Refresh fetches even when stored contacts exist.
        waitUntil(() -> contactRequests(this) == asked + 1);
    }

    @Test
    public void searchFiltersAndSideBarJumps() {
        Activity main = logInToMain();
        ListView list = openAddressBook(main);
        EditText search = main.findViewById(R.id.etSearch);
        // Search matches the pinyin of names as well as departments and telephone numbers, as the
        // following steps show.
        search.setText("li");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李四", name(list, 0));
        assertEquals("赵六", name(list, 1));
        search.setText("财务");
        assertEquals(2, list.getAdapter().getCount());
        search.setText("1370");
        assertEquals("周八", name(list, 0));
        search.setText("");
        assertEquals(6, list.getAdapter().getCount());

        // J(ishubu) is the fifth row; a touch at the J of the side bar selects it
        SideBar bar = main.findViewById(R.id.sild_bar);
        // This is the middle of the tenth of 27 equal cells, index 9, which is J in SideBar.
        float y = (9 + 0.5f) * bar.getHeight() / 27;
        // A single ACTION_DOWN is enough, since SideBar reports the first cell touched.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        waitUntil(() -> true);
        assertEquals(4, list.getSelectedItemPosition());
    }

    @Test
    public void unreachableServerShowsNoData() {
        submitLogin(COMPANY, "lisi", "Ls123456");
        Intent mainScreen = started();
        // the stored server can't be reached (and the update check finds no company to refresh it)
        SharedPrefsUtil.recordLoginInfo("", "lisi", "Ls123456", CommonUtil.getDate(), false, false);
        BaseInfoBean offline = new BaseInfoBean();
        offline.setApp_user_acc_address("http://127.0.0.1:9/");
        SharedPrefsUtil.recordBaseInfo(offline);
        Activity main = launch(MainActivity.class, mainScreen);
        ((View) main.findViewById(R.id.iv_address_book).getParent()).performClick();
        View book = main.findViewById(R.id.lv_contact);
        while (book.getId() != R.id.ll_address_book) {
            book = (View) book.getParent();
        }
        View noData = book.findViewById(R.id.ll_no_data);
        View content = book.findViewById(R.id.fl_content);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // With no stored contacts and a failed fetch, the list area stays hidden and the no-data
        // view shows instead.
        assertTrue(content.getVisibility() == View.GONE);

        // back on line (the user left the app and came back): a refresh with contacts shows the list
        offline.setApp_user_acc_address(server.oaAddress());
        SharedPrefsUtil.recordBaseInfo(offline);
        leaveAndReturn(main);
        book.findViewById(R.id.btn_refresh).performClick();
        waitUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noData.getVisibility());

        // a refresh that fails keeps the stored contacts and closes its loading window
        offline.setApp_user_acc_address("http://127.0.0.1:9/");
        SharedPrefsUtil.recordBaseInfo(offline);
        leaveAndReturn(main);
        book.findViewById(R.id.btn_refresh).performClick();
        repliesIn();
        AddressBookFragment fragment = (AddressBookFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AddressBookFragment).findFirst().get();
        // loadingDialog is read directly from the fragment to check that the failed refresh closed
        // it.
        assertFalse(fragment.loadingDialog.isShowing());
        // The six contacts stored by the earlier refresh are still in the database.
        assertEquals(6L, new ContactsDBManager(app()).getCount());
    }
}
