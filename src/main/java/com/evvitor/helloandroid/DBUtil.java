/*
 * Persists the device list in an SQLite table named smpinfos through static methods that each open
 * the database file, run their statement and close it again. Loading creates the table if needed
 * and appends every stored row to ListSPM.SMPInfos, highest serial number first. Insert, update
 * and delete each act on the single record in ListSPM.SMPtemp. All methods reuse the static sld
 * handle, and any failure is caught, logged and shown as a long toast instead of being thrown.
 */
package com.evvitor.helloandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.evvitor.helloandroid.List.ListSPM;

public class DBUtil {
	static SQLiteDatabase sld;
	
	public static void loadSMPInfoDB(ListSPM father){
		try{  
			// CREATE_IF_NECESSARY makes the database file on first run; the other methods open
			// with OPEN_READWRITE, which fails if the file does not exist yet.
			sld = SQLiteDatabase.openDatabase("/data/data/com.syritor/myDb", null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "create table if not exists smpinfos("
							+ "sn integer primary key,"
							+ "smpuuid char(20),"
							+ "smpstatus char(7),"
							+ "smpdeviceclasscode char(2),"
							+ "smptitle varchar2(40),"
							+ "smpcontent varchar2(40),"
							+ "curri varchar2(10),"
							+ "currv varchar2(10),"
							+ "currw varchar2(10),"
							+ "p2pspeed varchar2(10),"
							+ "costs varchar2(20),"
							+ "runtimemin varchar2(10),"
							+ "devnick varchar2(40)"
				+")";
			sld.execSQL(sql);
			       
			// Selecting null columns returns every column in table order, which is why indexes 0
			// to 12 below match the create statement.
			Cursor cursor = sld.query("smpinfos", null, null, null, null, null, "sn desc");
			
			SMPInfo SMPTemp;
			int sn;
			String smpuuid, smpstatus,smpdeviceclasscode, smptitle, smpcontent, curri,currv,currw,p2pspeed,costs,runtimemin, devnick;  
			while (cursor.moveToNext()) { 
				sn = cursor.getInt(0);
				smpuuid = cursor.getString(1);
				smpstatus = cursor.getString(2);
				smpdeviceclasscode = cursor.getString(3);
				smptitle = cursor.getString(4);
				smpcontent = cursor.getString(5);
				curri = cursor.getString(6);
				currv = cursor.getString(7);
				currw = cursor.getString(8);
				p2pspeed = cursor.getString(9);
				costs = cursor.getString(10);
				runtimemin = cursor.getString(11);
				devnick = cursor.getString(12);
				
				SMPTemp = new SMPInfo(sn, smpuuid,smpstatus, smpdeviceclasscode, smptitle, smpcontent, curri,currv,currw,p2pspeed,costs, runtimemin, devnick );				
				// Rows are appended; this method does not clear the list before loading.
				ListSPM.SMPInfos.add(SMPTemp);    
				Log.d("SMPInfoDB", cursor.getPosition() + ":" +"sn="+sn+":"+ smpuuid + "," + smptitle + "," + smpstatus);  
			} 
			sld.close();
			cursor.close();
		}catch (Exception e) {
			 // The toast takes its context from ListSPM.thisinflater, so that view must exist
			 // before loading.
			 Toast.makeText(ListSPM.thisinflater.getContext(), "Load SMPinfo Data Error!"+e.toString(), Toast.LENGTH_LONG).show();
			 Log.d("exception!! Load SMPinfo Data Error! ", e.toString());
		}

	}
	
	public static void insertSMPInfo(Context context){
		try{    
			sld = SQLiteDatabase.openDatabase("/data/data/com.syritor/myDb", null, SQLiteDatabase.OPEN_READWRITE);
			// Building the insert also draws a new serial number for the record, so the row's sn
			// is known only after this call.
			String sql = ListSPM.SMPtemp.toInsertSMPInfoSql();
			sld.execSQL(sql);
			sld.close();
		}catch (Exception e) {
			 Toast.makeText(context, "Insert SMPinfo Data Error!"+e.toString(), Toast.LENGTH_LONG).show();
			 Log.d("exception!! Insert SMPinfo Data Error! ", e.toString());
		}

	}

	public static void updateSMPInfo(Context context){
		try{    
			sld = SQLiteDatabase.openDatabase("/data/data/com.syritor/myDb", null, SQLiteDatabase.OPEN_READWRITE);
			// The generated update moves the row to a freshly drawn sn and finds it by the
			// record's previous sn.
			String sql = ListSPM.SMPtemp.toUpdateSMPInfoSql();
			sld.execSQL(sql);
			sld.close();
		}catch (Exception e) {
			 Toast.makeText(context, "Updated SMPinfo Data Error!"+e.toString(), Toast.LENGTH_LONG).show();
			 Log.d("exception!! Updated SMPinfo Data Error! ", e.toString());
		}

	}
	
	public static void deleteSMPInfo(Context context){
		try{   
		    sld = SQLiteDatabase.openDatabase("/data/data/com.syritor/myDb", null, SQLiteDatabase.OPEN_READWRITE);
			int sn = ListSPM.SMPtemp.getSn();  
			String sql = "delete from smpinfos where sn="+sn;
			sld.execSQL(sql);
			sld.close();
		}catch (Exception e) {
			 Toast.makeText(context, "Delete SMPinfo Data Error!"+e.toString(), Toast.LENGTH_LONG).show();
			 Log.e("exception!! Delete SMPinfo Data Error! ", e.toString());
		}

	}
}
