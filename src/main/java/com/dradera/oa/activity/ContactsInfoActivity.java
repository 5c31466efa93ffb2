/*
 * Fills a detail screen from one serialized contact and binds its icons to ContactsTools actions.
 * Call and message both use the phone field, not tel. QQ and WeChat first check that their package
 * is installed and otherwise show a toast. Company mail passes the companyMail field.
 */
package com.dradera.oa.activity;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.dradera.oa.R;
import com.dradera.oa.entity.ContactEntity;
import com.dradera.oa.util.ContactsTools;

/**
 * 联系人详情: the contact in the "ContactsEntity" extra, with the same call, message, QQ, WeChat
 * and company-mail actions as the address book's rows.
 */
public class ContactsInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsinfo);
        // A missing extra leaves contact null, so every show call below throws.
        ContactEntity contact = (ContactEntity) getIntent().getSerializableExtra("ContactsEntity");
        show(R.id.txtName, contact.getName());
        show(R.id.txtDepartment, contact.getDepartment());
        show(R.id.txtPosition, contact.getPosition());
        show(R.id.txtPhone, contact.getPhone());
        show(R.id.txtTel, contact.getTel());
        show(R.id.txtFax, contact.getFax());
        show(R.id.txtCompanyMail, contact.getCompanyMail());
        show(R.id.txtEmail, contact.getEmail());
        show(R.id.txtQQ, contact.getQq());
        show(R.id.txtWeiXin, contact.getWeixin());
        show(R.id.txtAddress, contact.getAddress());
        show(R.id.txtRemark, contact.getRemark());

        findViewById(R.id.btnBackToContacts).setOnClickListener(v -> finish());
        // Both phone actions read getPhone; tel and fax are only displayed.
        findViewById(R.id.imgCall).setOnClickListener(v -> ContactsTools.jumpToCall(contact.getPhone()));
        findViewById(R.id.imgMessage).setOnClickListener(v -> ContactsTools.jumpToMessage(contact.getPhone()));
        findViewById(R.id.imgQQ).setOnClickListener(v ->
                openChat("com.tencent.mobileqq", () -> ContactsTools.jumpToQQ(contact.getQq()), "设备未安装QQ，请安装后再试"));
        findViewById(R.id.imgWeiXin).setOnClickListener(v ->
                openChat("com.tencent.mm", ContactsTools::jumpToWeiXin, "设备未安装微信，请安装后再试"));
        findViewById(R.id.imgCompanyMail).setOnClickListener(v -> ContactsTools.jumpToCompanyMail(contact.getCompanyMail()));
    }

    /**
     * Sets the text exactly as given, with no fallback for a null field.
     */
    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * A missing app and an ActivityNotFoundException both end in the same toast.
     */
    private void openChat(String packageName, Runnable jump, String notInstalled) {
        if (ContactsTools.checkAppExist(packageName)) {
            try {
                jump.run();
                // Returns only after a jump that did not throw; exceptions of other types pass up
                // to the click handler.
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        showToast(notInstalled);
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {

    }
}
