package com.dradera.oa;

import static org.junit.Assert.assertEquals;

import com.dradera.oa.db.ContactsDBManager;
import com.dradera.oa.entity.ContactEntity;

import java.util.List;

import org.junit.Test;

/** The address book's database: what is stored comes back, and what search matches. */
public class ContactsDBManagerTest extends OaTestSupport {

    private static ContactEntity contact(String name, String namePinyin, String department, String deptPinyin, String phone, String tel) {
        ContactEntity contact = new ContactEntity();
        contact.setName(name);
        contact.setNamePinyin(namePinyin);
        contact.setDepartment(department);
        contact.setDeptPinyin(deptPinyin);
        contact.setSortLetters(deptPinyin.substring(0, 1).toUpperCase());
        contact.setPhone(phone);
        contact.setTel(tel);
        contact.setTelNumber(tel);
        contact.setQq("10000002");
        return contact;
    }

    @Test
    public void storedContactsComeBackAndSearchMatchesEveryField() {
        ContactsDBManager db = new ContactsDBManager(app());
        db.insertContacts(contact("李四", "lisi", "财务部", "caiwubu", "13900000002", "010-62000002"));
        db.insertContacts(contact("周八", "zhouba", "市场部", "shichangbu", "13700000006", ""));
        assertEquals(2, db.getCount());

        ContactEntity back = db.queryAllContacts(null).get(0);
        assertEquals("李四", back.getName());
        assertEquals("C", back.getSortLetters());
        assertEquals("010-62000002", back.getTel());
        assertEquals("010-62000002", back.getTelNumber());
        assertEquals("10000002", back.getQq());

        assertEquals("李四", only(db.queryAllContacts("lis")));
        assertEquals("周八", only(db.queryAllContacts("市场")));
        assertEquals("周八", only(db.queryAllContacts("shichang")));
        assertEquals("周八", only(db.queryAllContacts("1370")));
        assertEquals(0, db.queryAllContacts("王").size());

        db.clearDB();
        assertEquals(0, db.getCount());
    }

    private static String only(List<ContactEntity> found) {
        assertEquals(1, found.size());
        return found.get(0).getName();
    }
}
