/*
 * Reads and writes the contacts table that DBOpenHelper creates. It can count rows, insert one
 * contact, list all contacts or those matching a key, and delete every row. Each method opens the
 * database from the helper and closes it before returning, so no connection is held between calls.
 * The query maps each cursor row back into a ContactEntity using the same column names that the
 * insert writes. A new column must therefore be added to DBOpenHelper's create statements,
 * insertContacts and queryAllContacts together.
 */
package com.dradera.oa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradera.oa.entity.ContactEntity;

import java.util.ArrayList;

public class ContactsDBManager {

	private DBOpenHelper dbHelper;

	public ContactsDBManager(Context context){
		dbHelper = new DBOpenHelper(context);
	}

	// 获取联系人表数据条数
	public long getCount(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) returns a single row. The moveToFirst guard leaves the result at 0 if no row is
		// present.
		Cursor cursor = db.rawQuery("select count(*) from contacts",null);
		long count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return count;
	}

	// 插入联系人
	public void insertContacts(ContactEntity contactEntity){
		// Values are keyed by column name; _id comes from autoincrement.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", contactEntity.getName());
		values.put("sortLetters",contactEntity.getSortLetters());
		values.put("department",contactEntity.getDepartment());
		values.put("position",contactEntity.getPosition());
		values.put("tel",contactEntity.getTel());
		values.put("phone",contactEntity.getPhone());
		values.put("telNumber",contactEntity.getTelNumber());
		values.put("fax",contactEntity.getFax());
		values.put("companyMail",contactEntity.getCompanyMail());
		values.put("emailName",contactEntity.getEmailName());
		values.put("emailPwd",contactEntity.getEmailPwd());
		values.put("emailProtocol",contactEntity.getEmailProtocol());
		values.put("qq",contactEntity.getQq());
		values.put("weixin",contactEntity.getWeixin());
		values.put("email",contactEntity.getEmail());
		values.put("address",contactEntity.getAddress());
		values.put("remark",contactEntity.getRemark());
		values.put("deptPinyin", contactEntity.getDeptPinyin());
		values.put("namePinyin", contactEntity.getNamePinyin());

		// The returned row id is not used. Fields left null in the entity are stored as SQL NULL.
		db.insert("contacts", null, values);
		db.close();
	}

	// 查询联系人列表
	public ArrayList<ContactEntity> queryAllContacts(String key){
		ArrayList<ContactEntity> list = new ArrayList<ContactEntity>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		// A null or empty key skips filtering and returns every row.
		if (!TextUtils.isEmpty(key)){// 查询指定联系人
			// The key is wrapped in % for a substring match and passed as a bound argument, so
			// quotes in it cannot break the SQL. A % or _ typed in the key still acts as a
			// wildcard. SQLite's LIKE ignores ASCII case, so "li" matches "Li" and "Alice".
			String pattern = "%" + key + "%";
			cursor = db.rawQuery("select * from contacts where phone like ? or name like ? or namePinyin like ? or deptPinyin like ? or department like ?",
					new String[]{pattern, pattern, pattern, pattern, pattern});
		}else{
			cursor = db.rawQuery("select * from contacts",null);
		}

		// On an empty result moveToFirst is false, so the method returns an empty list rather than
		// null. There is no ORDER BY, so rows come in the order SQLite returns them.
		if(cursor.moveToFirst()){
			do{
				ContactEntity entity = new ContactEntity();
				// Columns are located by name on each row. These names must match the create
				// statement in DBOpenHelper exactly.
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setSortLetters(cursor.getString(cursor.getColumnIndex("sortLetters")));
				entity.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
				entity.setPosition(cursor.getString(cursor.getColumnIndex("position")));
				entity.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				entity.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				entity.setTelNumber(cursor.getString(cursor.getColumnIndex("telNumber")));
				entity.setFax(cursor.getString(cursor.getColumnIndex("fax")));
				entity.setCompanyMail(cursor.getString(cursor.getColumnIndex("companyMail")));
				entity.setEmailName(cursor.getString(cursor.getColumnIndex("emailName")));
				entity.setEmailPwd(cursor.getString(cursor.getColumnIndex("emailPwd")));
				entity.setEmailProtocol(cursor.getString(cursor.getColumnIndex("emailProtocol")));
				entity.setQq(cursor.getString(cursor.getColumnIndex("qq")));
				entity.setWeixin(cursor.getString(cursor.getColumnIndex("weixin")));
				entity.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				entity.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				entity.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				entity.setNamePinyin(cursor.getString(cursor.getColumnIndex("namePinyin")));
				entity.setDeptPinyin(cursor.getString(cursor.getColumnIndex("deptPinyin")));

				list.add(entity);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	// 清空数据库
	public void clearDB(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause deletes every row but keeps the table. With AUTOINCREMENT, new _id
		// values continue from the previous highest rather than restarting.
		db.delete("contacts", null, null);
		db.close();
	}

}
