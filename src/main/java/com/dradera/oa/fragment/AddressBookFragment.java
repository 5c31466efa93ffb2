/*
 * Shows the company contact list. On first view it reads contacts from the local database, and
 * only when that is empty does a background ContactsThread fetch, decrypt and parse the server
 * list, store each entry in the database and post a message to FragmentHandler, which builds the
 * adapter on the main thread. The static allContacts list is shared by that thread, the handler
 * and the search box: an empty search shows it directly, while typed text queries the database
 * instead. A SideBar jumps to the first row of a letter section, and tapping a row opens that
 * contact's details.
 */
package com.dradera.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradera.oa.R;
import com.dradera.oa.activity.ContactsInfoActivity;
import com.dradera.oa.adapter.ContactsAdapter;
import com.dradera.oa.db.ContactsDBManager;
import com.dradera.oa.entity.ContactEntity;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.OkHttpClientManager;
import com.dradera.oa.util.PinYinKit;
import com.dradera.oa.util.SharedPrefsUtil;
import com.dradera.oa.view.SideBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录(通讯录列表) 的Fragment
 */

public class AddressBookFragment extends BaseFragment {
    private ListView lv_contact;
    /**
     * Static, so it outlives this fragment instance and is shared by every instance;
     * ContactsThread replaces it wholesale, and the handler and search listener read it on the
     * main thread.
     */
    private static List<ContactEntity> allContacts;
    /**
     * The only message code the handler acts on; ContactsThread sends it once the whole server
     * list is parsed and stored.
     */
    public static final int MSG_CONTACTS_INFO_FROM_SERVER = 1;
    /**
     * Created in onCreateView on the main thread, so the messages it receives are handled there,
     * where views may be touched.
     */
    private FragmentHandler handler;
    /**
     * Stays null until contacts load, either from the database or through the handler, so the
     * listeners that use it check for null first.
     */
    private ContactsAdapter contactsAdapter;
    private LinearLayout ll_address_book;
    private ContactsDBManager dbManager;
    private SideBar mSideBar;
    private EditText mEtSearch;
    private ImageView mImgSearchDelete;
    private LinearLayout ll_no_data;
    private FrameLayout fl_content;
    private FrameLayout fl_title;

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_book, container, false);
        ll_no_data = rootView.findViewById(R.id.ll_no_data);//无数据提示
        fl_content = rootView.findViewById(R.id.fl_content);//内容
        fl_title = rootView.findViewById(R.id.fl_title);
        ll_address_book = rootView.findViewById(R.id.ll_address_book);
        TextView tvTop = rootView.findViewById(R.id.tv_top);
        tvTop.setLayoutParams(topParams);
        lv_contact = rootView.findViewById(R.id.lv_contact);
        handler = new FragmentHandler(this);
        //实例化数据库
        dbManager = new ContactsDBManager(activity);

        // This listener only runs after onCreateView returns, so mEtSearch is assigned by then.
        // Touching the list drops search focus, which hides the keyboard and restores the side bar
        // through the focus listener; returning false lets the list still scroll and take clicks.
        lv_contact.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mEtSearch.clearFocus();
            }
            return false;
        });

        //首先从本地数据库拿通讯录数据，无数据才从服务器获取
        if (dbManager.getCount() == 0) {
            //子线程中请求服务器获取通讯录信息
            new ContactsThread().start();
        } else {
            // When the database already has rows, a query with a null filter is used as the full
            // list; a null result falls back to an empty list so the adapter and search never hold
            // null.
            allContacts = dbManager.queryAllContacts(null);
            if (allContacts == null) {
                allContacts = new ArrayList<>();
            }
            contactsAdapter = new ContactsAdapter(allContacts);
            lv_contact.setAdapter(contactsAdapter);
            contactsAdapter.updateListView(allContacts);
        }
        Button btn_refresh = rootView.findViewById(R.id.btn_refresh);
        // Refresh always goes back to the server, even when the database has rows. Clearing the
        // search text afterwards makes onTextChanged show allContacts again.
        btn_refresh.setOnClickListener(v -> {
            showLoadingDialog(tvTop);
            new ContactsThread().start();
            mEtSearch.clearFocus();
            mEtSearch.setText("");
        });
        mSideBar = rootView.findViewById(R.id.sild_bar);
        // s is a letter from the side bar. getPositionForSection returns -1 when no row has that
        // sort letter, and the list then stays where it is; a tap before contacts load does
        // nothing because the adapter is still null.
        mSideBar.setOnTouchingLetterChangedListener(s -> {
            if (contactsAdapter == null) {
                return;
            }
            int position = contactsAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lv_contact.setSelection(position);
            }
        });
        mImgSearchDelete = rootView.findViewById(R.id.imgSearchDelete);
        mImgSearchDelete.setOnClickListener(v -> {
            mEtSearch.setText("");
            mEtSearch.clearFocus();
        });
        mEtSearch = rootView.findViewById(R.id.etSearch);
        // The side bar is hidden while the search box has focus; losing focus also closes the soft
        // keyboard.
        mEtSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                mSideBar.setVisibility(View.VISIBLE);
            } else {
                mSideBar.setVisibility(View.GONE);
            }
        });
        lv_contact.setOnItemClickListener((parent, view, position, id) -> {
            //联系人详情
            Intent intent = new Intent(activity, ContactsInfoActivity.class);
            // The whole ContactEntity of the tapped row goes under the "ContactsEntity" extra, so
            // the detail screen gets it from the Intent rather than from the database.
            ContactEntity contactsEntity = contactsAdapter.getItem(position);
            intent.putExtra("ContactsEntity", contactsEntity);
            activity.startActivity(intent);
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 通讯录尚未加载完成时没有适配器
                if (contactsAdapter == null) {
                    return;
                }
                List<ContactEntity> contactsEntities;
                // Empty text restores the in-memory list without a query. Any other text goes to
                // the database query as the filter, so the matching rules for live search belong
                // to ContactsDBManager.
                if (TextUtils.isEmpty(s.toString())) {
                    contactsEntities = allContacts;
                } else {
                    contactsEntities = dbManager.queryAllContacts(s.toString());
                }
                contactsAdapter.updateListView(contactsEntities);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text.
                if (s.length() == 0) {
                    mImgSearchDelete.setVisibility(View.GONE);
                } else {
                    mImgSearchDelete.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onOkClick() {

    }

    /**
     * Filters in memory instead of through the database. A contact matches when its name contains
     * the keyword, or when its pinyin starts with the keyword either as typed or upper-cased; for
     * example, "zh" is tried as both "zh" and "ZH" against the start of the pinyin.
     */
    private void filterData(String keyword) throws BadHanyuPinyinOutputFormatCombination {

        List<ContactEntity> filterArray = new ArrayList<>();
        //过滤数据规则
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword uses the shared list as is. That list can still be null before any
            // load, which is why the list is checked before the adapter is updated.
            filterArray = allContacts;
        } else {
            filterArray.clear();
            // With no contacts loaded yet, the method returns without touching the adapter.
            if (allContacts == null) return;
            for (ContactEntity contactsEntity : allContacts) {
                String name = contactsEntity.getName();

                // 按名字或拼音搜索
                if (name.contains(keyword)
                        || PinYinKit.getPingYin(name).startsWith(keyword)
                        //首字母大写也可以匹配拼音
                        || PinYinKit.getPingYin(name).startsWith(keyword.toUpperCase())) {
                    filterArray.add(contactsEntity);

                }
            }
        }
        if (filterArray != null) {
            contactsAdapter.updateListView(filterArray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored theme index picks a matching page background and title colour; an index
        // outside 0 to 3 leaves the backgrounds from the layout unchanged.
        int theme = SharedPrefsUtil.getTheme();
        switch (theme) {
            case 0:
                ll_address_book.setBackgroundResource(R.drawable.bg_page);
                fl_title.setBackgroundResource(R.color.colorPrimary);
                break;
            case 1:
                ll_address_book.setBackgroundResource(R.drawable.bg_page_mapleleaves);
                fl_title.setBackgroundResource(R.color.colorMapleLeaves);
                break;
            case 2:
                ll_address_book.setBackgroundResource(R.drawable.bg_page_rays);
                fl_title.setBackgroundResource(R.color.colorRays);
                break;
            case 3:
                ll_address_book.setBackgroundResource(R.drawable.bg_page_grassland);
                fl_title.setBackgroundResource(R.color.colorGrassland);
                break;

        }
    }

    /**
     * Fetches the contacts off the main thread. It touches views only through the handler on
     * success, or through runOnUiThread on failure.
     */
    private class ContactsThread extends Thread {
        @Override
        public void run() {
            try {
                String httpUrl = ipAddress + "mobile/getUserIndex?androidtype=y";
                // The response body is AES-decrypted and trimmed before being parsed as JSON
                // holding a "userlist" array.
                String json = AES256Utils.decrypt(OkHttpClientManager.httpGet(httpUrl)).trim();
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("userlist");
                // the stored contacts give way only to a list that came
                dbManager.clearDB();
                // A new list takes the place of the shared one and is filled row by row, alongside
                // the database inserts.
                allContacts = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ContactEntity contactsEntity = new ContactEntity();
                    JSONObject contacts = jsonArray.getJSONObject(i);
                    String name = contacts.getString("name");
                    contactsEntity.setName(name);
                    contactsEntity.setNamePinyin(PinYinKit.getPingYin(name));
                    String department = contacts.getString("department");
                    String dmpingyin = PinYinKit.getPingYin(department);
                    contactsEntity.setDmpinyin(dmpingyin);
                    contactsEntity.setDeptPinyin(dmpingyin);
                    // Sort letters come from the department's pinyin, not the name, so the side
                    // bar jumps between department groups. For example, "caiwu" gives "C", while a
                    // pinyin starting with a digit fails the [A-Z] test and gives "#".
                    String firstLetter = dmpingyin.isEmpty() ? "" : dmpingyin.substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        contactsEntity.setSortLetters(firstLetter.toUpperCase());
                    } else {
                        contactsEntity.setSortLetters("#");
                    }
                    contactsEntity.setDepartment(department);
                    // getString throws JSONException when a key is missing, which ends the whole
                    // load in the catch block below.
                    contactsEntity.setPosition(contacts.getString("position"));
                    contactsEntity.setTel(contacts.getString("tel_number"));
                    contactsEntity.setPhone(contacts.getString("phone_number"));
                    contactsEntity.setFax(contacts.getString("fax"));
                    contactsEntity.setCompanyMail(contacts.getString("company_mail"));
                    contactsEntity.setQq(contacts.getString("qq"));
                    contactsEntity.setWeixin(contacts.getString("weixin"));
                    contactsEntity.setEmail(contacts.getString("email"));
                    contactsEntity.setEmailName(contacts.getString("email_user"));
                    contactsEntity.setEmailPwd(contacts.getString("email_pwd"));
                    contactsEntity.setEmailProtocol(contacts.getString("email_protocol"));
                    contactsEntity.setAddress(contacts.getString("address"));
                    contactsEntity.setRemark(contacts.getString("remark"));
                    // tel_number is stored twice, once as tel and once as telNumber.
                    contactsEntity.setTelNumber(contacts.getString("tel_number"));
                    allContacts.add(contactsEntity);
                    //存储到本地数据库
                    dbManager.insertContacts(contactsEntity);
                }
                handler.sendEmptyMessage(MSG_CONTACTS_INFO_FROM_SERVER);
            } catch (Exception e) {
                // Any failure, whether network, decryption or JSON, hides the loading dialog and
                // switches to the no-data view. Rows already inserted before the failure stay in
                // the database.
                hideLoadingDialog();
                activity.runOnUiThread(() -> {
                    ll_no_data.setVisibility(View.VISIBLE);
                    fl_content.setVisibility(View.GONE);
                });
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, and holding the fragment only weakly, so a pending message doesn't keep a destroyed
     * fragment alive; if the fragment has been collected, the message is dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<AddressBookFragment> weakFragment;

        FragmentHandler(AddressBookFragment fragment) {
            this.weakFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AddressBookFragment fragment = weakFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                //来自服务器
                case MSG_CONTACTS_INFO_FROM_SERVER:
                    // Each server load builds a new adapter over the fresh list, replacing the one
                    // from the database path or an earlier refresh.
                    fragment.contactsAdapter = new ContactsAdapter(allContacts);
                    fragment.lv_contact.setAdapter(fragment.contactsAdapter);
                    fragment.hideLoadingDialog();
                    fragment.contactsAdapter.updateListView(allContacts);
                    // An empty server list shows the no-data view instead of an empty list.
                    if (allContacts == null || allContacts.size() == 0) {
                        fragment.ll_no_data.setVisibility(View.VISIBLE);
                        fragment.fl_content.setVisibility(View.GONE);
                    } else {
                        fragment.ll_no_data.setVisibility(View.GONE);
                        fragment.fl_content.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
