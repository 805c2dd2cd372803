/*
 * Creates the SQLite database file wxhgsqlite.db at schema version 5 with seven tables, each keyed
 * by an integer _id, with all other columns text. The helper builds the schema on first open and
 * rebuilds it from scratch when the version number rises.
 */
package com.alralin.wxhg.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLOpen extends SQLiteOpenHelper {

	public SQLOpen(Context context) {
		// Raising this version makes onUpgrade run on existing installs, which drops every table
		// together with its rows.
		super(context, "wxhgsqlite.db", null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each _id is an integer primary key, so SQLite assigns it automatically when an insert
		// leaves it out.
		String userinfo = "create table userinfo (_id integer primary key,phpsessid text,url text,username text,wisehg_service text,nickname text,logourl text)";
		db.execSQL(userinfo);
		String userlist = "create table userlist (_id integer primary key,username text,nickname text,password text,logourl text)";
		db.execSQL(userlist);
		String newnews = "create table newnews (_id integer primary key,descl text,image_url text,name text,num text,s_time text)";
		db.execSQL(newnews);
		String newvideo = "create table newvideo (_id integer primary key,desc1 text,duration text,num text,image_url text,name text,s_time text)";
		db.execSQL(newvideo);
		String video = "create table video (_id integer primary key,desc1 text,duration text,num text,image_url text,name text,s_time text)";
		db.execSQL(video);
		String newphoto = "create table newphoto (_id integer primary key,photo text,title text,num text)";
		db.execSQL(newphoto);
		String govlist = "create table govlist (_id integer primary key,num text,title text,s_time text,username text,reply_count text,view_count text)";
		db.execSQL(govlist);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the tables of the older schema and creates them anew.
		for (String table : new String[] { "userinfo", "userlist", "newnews", "newvideo", "video",
				"newphoto", "govlist" })
			db.execSQL("drop table if exists " + table);
		// The tables are recreated empty; any table added in onCreate must also be added to the
		// drop list above, or the create would fail because the table already exists.
		onCreate(db);
	}
}
