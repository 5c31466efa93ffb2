/*
 * Creates and versions the local SQLite database that holds the contacts table. SQLiteOpenHelper
 * calls onCreate the first time the database is opened, and calls onUpgrade when the stored
 * version is lower than VERSION_CODE.
 */
package com.dradera.oa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{

	public static String DB_NAME = "inhopeOA.db";//要创建的数据库的名称
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open.
	 */
	public static int VERSION_CODE = 3;//数据库版本号

	public DBOpenHelper(Context context) {
		// （上下文，数据库名称，游标工厂，版本号）
		// 游标工厂：查询返回值
		super(context, DB_NAME, null, VERSION_CODE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据库(重写)
		db.execSQL("create table contacts (_id integer primary key autoincrement,name text,sortLetters text,department text,position text,tel text,phone text,telNumber text,fax text,companyMail text,emailName text,emailPwd text,emailProtocol text,qq text,weixin text,email text,address text,remark text,namePinyin text,deptPinyin text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库版本升级
		if (newVersion == 3){
			// Only an upgrade whose target is version 3 runs here: it drops the table and all
			// stored contacts, then recreates it with the same columns as onCreate. Any other
			// newVersion leaves the schema untouched.
			db.execSQL("drop table contacts");
			db.execSQL("create table contacts (_id integer primary key autoincrement,name text,sortLetters text,department text,position text,tel text,phone text,telNumber text,fax text,companyMail text,emailName text,emailPwd text,emailProtocol text,qq text,weixin text,email text,address text,remark text,namePinyin text,deptPinyin text)");
		}
	}
}
