/*
 * Stores one row per city in a single SQLite table, weather_info_a, holding current conditions
 * plus five forecast days, and maps rows to and from Weather_info_a. The constructor opens the
 * writable database at once and keeps it in a public field shared by every method. isKey_a and
 * upData_a find rows by areaNameE alone, while deleteCity_a matches areaNameE, region and country
 * together. getWeatherInfo_a reads columns by position, so the column order in onCreate and the
 * index list there must stay in step.
 */
package com.alralin.hg_weather.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alralin.hg_weather.model.Weather_info_a;

import java.util.ArrayList;

public class Weather_Sqlite extends SQLiteOpenHelper {

	/**
	 * Opened in the constructor and used by every query and write below; none of them opens or
	 * closes it, so it stays open for the life of this helper.
	 */
	public SQLiteDatabase sqLiteDatabase;

	public Weather_Sqlite(Context context) {
		// A new file gets onCreate, and a file stored with a lower version than 3 gets onUpgrade
		// when it is first opened.
		super(context, "wf_weather.db", null, 3);
		// Opening here means the file is created or upgraded during construction, on the calling
		// thread, before any other method can run.
		sqLiteDatabase = getWritableDatabase();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

			// The _id integer primary key is filled with a rowid when an insert leaves it out, and
			// 53 text columns follow in the order getWeatherInfo_a reads them, indexes 1 to 53.
			// Current-observation fields come first, then seven fields for each forecast day 1 to
			// 5. No column is unique, so two rows may share an areaNameE, and "if not exists"
			// makes a second call, as from onUpgrade, leave an existing table untouched.
			db.execSQL("create table if not exists weather_info_a ("
					+ " _id integer primary key,"
					+ "areaNameE text,"
					+ "areaNameC text,"
					+ "country text,"
					+ "region text,"
					+ "latitude text,"
					+ "longitude text,"
					+ "population text,"
					+ "timezone text,"
					+ "cloudcover text," 
					+ "humidity text,"
					+ "observaion_time text,"
					+ "precipmm text,"
					+ "pressure text,"
					+ "temp_c text,"
					+ "visibility text,"
					+ "weathercode text,"
					+ "winddir16point text,"
					+ "windspeedkmph text,"
					+ "date1 text,"
					+ "precipmm1 text,"
					+ "tempmaxc1 text,"
					+ "tempminc1 text,"
					+ "weathercode1 text,"
					+ "winddir16point1 text,"
					+ "windspeedkmph1 text,"
					+ "date2 text,"
					+ "precipmm2 text,"
					+ "tempmaxc2 text,"
					+ "tempminc2 text,"
					+ "weathercode2 text,"
					+ "winddir16point2 text,"
					+ "windspeedkmph2 text,"
					+ "date3 text,"
					+ "precipmm3 text,"
					+ "tempmaxc3 text,"
					+ "tempminc3 text,"
					+ "weathercode3 text,"
					+ "winddir16point3 text,"
					+ "windspeedkmph3 text,"
					+ "date4 text,"
					+ "precipmm4 text,"
					+ "tempmaxc4 text,"
					+ "tempminc4 text,"
					+ "weathercode4 text,"
					+ "winddir16point4 text,"
					+ "windspeedkmph4 text,"
					+ "date5 text,"
					+ "precipmm5 text,"
					+ "tempmaxc5 text,"
					+ "tempminc5 text,"
					+ "weathercode5 text,"
					+ "winddir16point5 text,"
					+ "windspeedkmph5 text"
					+ ")");
	}

	// *****************************************A表操作************************************************************************************************************************************************
	public boolean isKey_a(String areaNameE) {
		// Only the row count is used, and the cursor is closed on both paths. upData_a matches
		// rows on this same column, so a false result means an update would change nothing.
		Cursor cursor = sqLiteDatabase.query("weather_info_a",
				new String[] { "areaNameE" }, "areaNameE=?",
				new String[] { areaNameE }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			cursor.close();
			return false;
		}
	}
	
	public void insert_a(Weather_info_a weather_info_a) {
		// Copies each record field into the column of the same name and leaves out _id. The order
		// of these puts has no effect, since only getWeatherInfo_a depends on column order.
		ContentValues contentValues = new ContentValues();
		contentValues.put("areaNameE", weather_info_a.getAreaNameE());
		contentValues.put("areaNameC", weather_info_a.getAreaNameC());
		contentValues.put("country", weather_info_a.getCountry());
		contentValues.put("region", weather_info_a.getRegion());
		contentValues.put("latitude", weather_info_a.getLatitude());
		contentValues.put("longitude", weather_info_a.getLongitude());
		contentValues.put("population", weather_info_a.getPopulation());
		contentValues.put("timezone", weather_info_a.getTimezone());
		contentValues.put("cloudcover", weather_info_a.getCloudcover());
		contentValues.put("humidity", weather_info_a.getHumidity());
		contentValues.put("observaion_time", weather_info_a.getObservaion_time());
		contentValues.put("precipmm", weather_info_a.getPrecipmm());
		contentValues.put("pressure", weather_info_a.getPressure());
		contentValues.put("temp_c", weather_info_a.getTemp_c());
		contentValues.put("visibility", weather_info_a.getVisibility());
		contentValues.put("weathercode", weather_info_a.getWeathercode());
		contentValues.put("winddir16point", weather_info_a.getWinddir16point());
		contentValues.put("windspeedkmph", weather_info_a.getWindspeedkmph());
		contentValues.put("date1", weather_info_a.getDate1());
		contentValues.put("precipmm1", weather_info_a.getPrecipmm1());
		contentValues.put("tempmaxc1", weather_info_a.getTempmaxc1());
		contentValues.put("tempminc1", weather_info_a.getTempminc1());
		contentValues.put("weathercode1", weather_info_a.getWeathercode1());
		contentValues.put("winddir16point1", weather_info_a.getWinddir16point1());
		contentValues.put("windspeedkmph1", weather_info_a.getWindspeedkmph1());
		contentValues.put("date2", weather_info_a.getDate2());
		contentValues.put("precipmm2", weather_info_a.getPrecipmm2());
		contentValues.put("tempmaxc2", weather_info_a.getTempmaxc2());
		contentValues.put("tempminc2", weather_info_a.getTempminc2());
		contentValues.put("weathercode2", weather_info_a.getWeathercode2());
		contentValues.put("winddir16point2", weather_info_a.getWinddir16point2());
		contentValues.put("windspeedkmph2", weather_info_a.getWindspeedkmph2());
		contentValues.put("date3", weather_info_a.getDate3());
		contentValues.put("precipmm3", weather_info_a.getPrecipmm3());
		contentValues.put("tempmaxc3", weather_info_a.getTempmaxc3());
		contentValues.put("tempminc3", weather_info_a.getTempminc3());
		contentValues.put("weathercode3", weather_info_a.getWeathercode3());
		contentValues.put("winddir16point3", weather_info_a.getWinddir16point3());
		contentValues.put("windspeedkmph3", weather_info_a.getWindspeedkmph3());
		contentValues.put("date4", weather_info_a.getDate4());
		contentValues.put("precipmm4", weather_info_a.getPrecipmm4());
		contentValues.put("tempmaxc4", weather_info_a.getTempmaxc4());
		contentValues.put("tempminc4", weather_info_a.getTempminc4());
		contentValues.put("weathercode4", weather_info_a.getWeathercode4());
		contentValues.put("winddir16point4", weather_info_a.getWinddir16point4());
		contentValues.put("windspeedkmph4", weather_info_a.getWindspeedkmph4());
		contentValues.put("date5", weather_info_a.getDate5());
		contentValues.put("precipmm5", weather_info_a.getPrecipmm5());
		contentValues.put("tempmaxc5", weather_info_a.getTempmaxc5());
		contentValues.put("tempminc5", weather_info_a.getTempminc5());
		contentValues.put("weathercode5", weather_info_a.getWeathercode5());
		contentValues.put("winddir16point5", weather_info_a.getWinddir16point5());
		contentValues.put("windspeedkmph5", weather_info_a.getWindspeedkmph5());
		// With _id absent, SQLite assigns the next rowid; the "_id" null-column argument only
		// matters when the values are empty. The returned row id, or -1 on failure, is ignored,
		// and nothing checks for an existing areaNameE, so inserting one city twice stores two
		// rows.
		sqLiteDatabase.insert("weather_info_a", "_id", contentValues);
	}

	public void upData_a(Weather_info_a weather_info_a) {
		// Builds the same full set of values as insert_a, areaNameE included, so every column of
		// each matched row is rewritten.
		ContentValues contentValues = new ContentValues();
		contentValues.put("areaNameE", weather_info_a.getAreaNameE());
		contentValues.put("areaNameC", weather_info_a.getAreaNameC());
		contentValues.put("country", weather_info_a.getCountry());
		contentValues.put("region", weather_info_a.getRegion());
		contentValues.put("latitude", weather_info_a.getLatitude());
		contentValues.put("longitude", weather_info_a.getLongitude());
		contentValues.put("population", weather_info_a.getPopulation());
		contentValues.put("timezone", weather_info_a.getTimezone());
		contentValues.put("cloudcover", weather_info_a.getCloudcover());
		contentValues.put("humidity", weather_info_a.getHumidity());
		contentValues.put("observaion_time", weather_info_a.getObservaion_time());
		contentValues.put("precipmm", weather_info_a.getPrecipmm());
		contentValues.put("pressure", weather_info_a.getPressure());
		contentValues.put("temp_c", weather_info_a.getTemp_c());
		contentValues.put("visibility", weather_info_a.getVisibility());
		contentValues.put("weathercode", weather_info_a.getWeathercode());
		contentValues.put("winddir16point", weather_info_a.getWinddir16point());
		contentValues.put("windspeedkmph", weather_info_a.getWindspeedkmph());
		contentValues.put("date1", weather_info_a.getDate1());
		contentValues.put("precipmm1", weather_info_a.getPrecipmm1());
		contentValues.put("tempmaxc1", weather_info_a.getTempmaxc1());
		contentValues.put("tempminc1", weather_info_a.getTempminc1());
		contentValues.put("weathercode1", weather_info_a.getWeathercode1());
		contentValues.put("winddir16point1", weather_info_a.getWinddir16point1());
		contentValues.put("windspeedkmph1", weather_info_a.getWindspeedkmph1());
		contentValues.put("date2", weather_info_a.getDate2());
		contentValues.put("precipmm2", weather_info_a.getPrecipmm2());
		contentValues.put("tempmaxc2", weather_info_a.getTempmaxc2());
		contentValues.put("tempminc2", weather_info_a.getTempminc2());
		contentValues.put("weathercode2", weather_info_a.getWeathercode2());
		contentValues.put("winddir16point2", weather_info_a.getWinddir16point2());
		contentValues.put("windspeedkmph2", weather_info_a.getWindspeedkmph2());
		contentValues.put("date3", weather_info_a.getDate3());
		contentValues.put("precipmm3", weather_info_a.getPrecipmm3());
		contentValues.put("tempmaxc3", weather_info_a.getTempmaxc3());
		contentValues.put("tempminc3", weather_info_a.getTempminc3());
		contentValues.put("weathercode3", weather_info_a.getWeathercode3());
		contentValues.put("winddir16point3", weather_info_a.getWinddir16point3());
		contentValues.put("windspeedkmph3", weather_info_a.getWindspeedkmph3());
		contentValues.put("date4", weather_info_a.getDate4());
		contentValues.put("precipmm4", weather_info_a.getPrecipmm4());
		contentValues.put("tempmaxc4", weather_info_a.getTempmaxc4());
		contentValues.put("tempminc4", weather_info_a.getTempminc4());
		contentValues.put("weathercode4", weather_info_a.getWeathercode4());
		contentValues.put("winddir16point4", weather_info_a.getWinddir16point4());
		contentValues.put("windspeedkmph4", weather_info_a.getWindspeedkmph4());
		contentValues.put("date5", weather_info_a.getDate5());
		contentValues.put("precipmm5", weather_info_a.getPrecipmm5());
		contentValues.put("tempmaxc5", weather_info_a.getTempmaxc5());
		contentValues.put("tempminc5", weather_info_a.getTempminc5());
		contentValues.put("weathercode5", weather_info_a.getWeathercode5());
		contentValues.put("winddir16point5", weather_info_a.getWinddir16point5());
		contentValues.put("windspeedkmph5", weather_info_a.getWindspeedkmph5());
		// Matches on areaNameE only, so every row with that name is overwritten, whatever its
		// region or country. If no row matches, nothing is written and no row is added, and the
		// count of changed rows is ignored.
		sqLiteDatabase.update("weather_info_a", contentValues, "areaNameE=?",new String[] { weather_info_a.getAreaNameE() });
	}

	public ArrayList<Weather_info_a> getWeatherInfo_a() {
		ArrayList<Weather_info_a> listData = new ArrayList<Weather_info_a>();
		// A null column list selects all columns in table order, which is what makes the fixed
		// indexes below line up with the schema.
		Cursor cursor = sqLiteDatabase.query("weather_info_a", null, null,
				null, null, null, null);
		if (cursor.getCount() > 0) {
			// Walks rows by absolute position. Index 0 is _id and is never read, so the returned
			// records carry no id.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				Weather_info_a weatherInfo = new Weather_info_a();
				weatherInfo.setAreaNameE(cursor.getString(1));
				weatherInfo.setAreaNameC(cursor.getString(2));
				weatherInfo.setCountry(cursor.getString(3));
				weatherInfo.setRegion(cursor.getString(4));
				weatherInfo.setLatitude(cursor.getString(5));
				weatherInfo.setLongitude(cursor.getString(6));
				weatherInfo.setPopulation(cursor.getString(7));
				weatherInfo.setTimezone(cursor.getString(8));
				weatherInfo.setCloudcover(cursor.getString(9));
				weatherInfo.setHumidity(cursor.getString(10));
				weatherInfo.setObservaion_time(cursor.getString(11));
				weatherInfo.setPrecipmm(cursor.getString(12));
				weatherInfo.setPressure(cursor.getString(13));
				weatherInfo.setTemp_c(cursor.getString(14));
				weatherInfo.setVisibility(cursor.getString(15));
				weatherInfo.setWeathercode(cursor.getString(16));
				weatherInfo.setWinddir16point(cursor.getString(17));
				weatherInfo.setWindspeedkmph(cursor.getString(18));
				// Each forecast day's seven fields start at 19 + 7 × (day − 1). For day 3 that is
				// 19 + 14 = 33 for date3, running through 39 for windspeedkmph3.
				weatherInfo.setDate1(cursor.getString(19));
				weatherInfo.setPrecipmm1(cursor.getString(20));
				weatherInfo.setTempmaxc1(cursor.getString(21));
				weatherInfo.setTempminc1(cursor.getString(22));
				weatherInfo.setWeathercode1(cursor.getString(23));
				weatherInfo.setWinddir16point1(cursor.getString(24));
				weatherInfo.setWindspeedkmph1(cursor.getString(25));
				weatherInfo.setDate2(cursor.getString(26));
				weatherInfo.setPrecipmm2(cursor.getString(27));
				weatherInfo.setTempmaxc2(cursor.getString(28));
				weatherInfo.setTempminc2(cursor.getString(29));
				weatherInfo.setWeathercode2(cursor.getString(30));
				weatherInfo.setWinddir16point2(cursor.getString(31));
				weatherInfo.setWindspeedkmph2(cursor.getString(32));
				weatherInfo.setDate3(cursor.getString(33));
				weatherInfo.setPrecipmm3(cursor.getString(34));
				weatherInfo.setTempmaxc3(cursor.getString(35));
				weatherInfo.setTempminc3(cursor.getString(36));
				weatherInfo.setWeathercode3(cursor.getString(37));
				weatherInfo.setWinddir16point3(cursor.getString(38));
				weatherInfo.setWindspeedkmph3(cursor.getString(39));
				weatherInfo.setDate4(cursor.getString(40));
				weatherInfo.setPrecipmm4(cursor.getString(41));
				weatherInfo.setTempmaxc4(cursor.getString(42));
				weatherInfo.setTempminc4(cursor.getString(43));
				weatherInfo.setWeathercode4(cursor.getString(44));
				weatherInfo.setWinddir16point4(cursor.getString(45));
				weatherInfo.setWindspeedkmph4(cursor.getString(46));
				weatherInfo.setDate5(cursor.getString(47));
				weatherInfo.setPrecipmm5(cursor.getString(48));
				weatherInfo.setTempmaxc5(cursor.getString(49));
				weatherInfo.setTempminc5(cursor.getString(50));
				weatherInfo.setWeathercode5(cursor.getString(51));
				weatherInfo.setWinddir16point5(cursor.getString(52));
				weatherInfo.setWindspeedkmph5(cursor.getString(53));
				listData.add(weatherInfo);
			}
		}
		
		// Closed on the empty path too, which returns an empty list rather than null.
		cursor.close();
		return listData;
	}
	
	public int getInfoCount_a(){
		// Asks for a single column since only the row count is used. Rows that share a name are
		// each counted.
		Cursor cursor = sqLiteDatabase.query("weather_info_a", new String[]{"areaNameE"}, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public void deleteCity_a(Weather_info_a weather_info_a){
		// If the stored region or country differs from the record's, no row is removed, even when
		// areaNameE matches. The number of rows deleted is not returned.
		sqLiteDatabase.delete("weather_info_a", "areaNameE=? and region=? and country=?", new String[]{weather_info_a.getAreaNameE(),weather_info_a.getRegion(),weather_info_a.getCountry()});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Calls onCreate on the existing database, which keeps an existing weather_info_a and its
		// stored cities as they are; there is no other migration.
		onCreate(db);
	}

}
