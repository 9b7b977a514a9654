/*
 * Keeps patient records, each with three angle pairs measured before and after, in one SQLite
 * table, and turns them back into Patient and chart objects. Insert, update, delete and count run
 * on a database handle passed in by the caller, while the list, single-patient and chart reads
 * open their own handle through getReadableDatabase. Inserts stop once three rows exist. The
 * cursorTo* mappers read columns by position, so they depend on the column order of the SELECT
 * that fed them. The averages report how much each angle changed, as pre minus post.
 */
package com.norvabex.halluxvalgus_free.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvabex.halluxvalgus_free.core.ChartAvgTrendItem;
import com.norvabex.halluxvalgus_free.core.ChartItem;
import com.norvabex.halluxvalgus_free.core.Patient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{

	static String DB_PATH = "";
	 
	static String DB_NAME = "HalluxValgus.db";
	 
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file to decide
	 * whether to call onCreate or onUpgrade.
	 */
	static int DATABASE_VERSION = 1;
	 
	private String TAG = "HV_DB";

	
	//PATIENT TABLE *****************************************************************************************************
	String TBL_PATIENT = "Patient";

	/**
	 * The six angle columns are NOT NULL, so an insert with a null angle is rejected; REFERTO is
	 * the only optional field. CreationDate holds epoch milliseconds from
	 * System.currentTimeMillis.
	 */
	String SQL_CREATETABLE_patient = 
			String.format("CREATE TABLE %1$s (_id integer PRIMARY KEY AUTOINCREMENT NOT NULL,"+
					"NOME text NOT NULL, COGNOME text NOT NULL, DATA text NOT NULL, SESSO text NOT NULL, REFERTO text, "+
			"ANGOLOM1M2PRE integer NOT NULL, ANGOLOMFPRE integer NOT NULL, ANGOLODMAAPRE integer NOT NULL, "+
					"ANGOLOM1M2POST integer NOT NULL, ANGOLOMFPOST integer NOT NULL, ANGOLODMAAPOST integer NOT NULL, "+
			"CreationDate Integer NOT NULL); ", TBL_PATIENT);

	 
	public DatabaseHelper(Context context)
	{
		 super(context,DB_NAME, null, DATABASE_VERSION);
	}
	
	 @Override
	 public void onCreate(SQLiteDatabase database)
	 {
	   // Runs only when the database file does not exist yet, so later schema changes do not reach
	   // installed databases through this method.
	   database.execSQL(SQL_CREATETABLE_patient);
	 }
	
	 
	 private void createTables(SQLiteDatabase database){
		   database.execSQL(SQL_CREATETABLE_patient);
	 }
	
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	 }
	 
	 //Inserimento nel db ***************************************************************************************************************************
	 
	 public void truncateDatabase(SQLiteDatabase db){
		 // A null where clause deletes every row, but AUTOINCREMENT keeps its counter, so new ids
		 // continue after the old ones.
		 db.delete(TBL_PATIENT, null, null);
			
	 }
	 
	 public void updateDate(SQLiteDatabase db){
		 
			// Reads every row through a separate readable handle and writes through the caller's
			// db. Each row calls currentTimeMillis on its own, so rows can get timestamps a few
			// milliseconds apart, which splits them into separate groups in getAvgTrend.
			String selectQuery = String.format("SELECT  _id , NOME, COGNOME, DATA, SESSO, REFERTO, "+
					" ANGOLOM1M2PRE, ANGOLOMFPRE, ANGOLODMAAPRE, "+
					" ANGOLOM1M2POST, ANGOLOMFPOST, ANGOLODMAAPOST , CreationDate  FROM %1$s ORDER BY COGNOME, NOME ", TBL_PATIENT);
			
			
			SQLiteDatabase sqldb = this.getReadableDatabase();
			Cursor cursor = sqldb.rawQuery(selectQuery, null);
			
			
			// looping le righe della tabella e aggiorno la data di creazione
			cursor.moveToFirst();
			 while (cursor.isAfterLast() == false) {
				 
				 ContentValues contentValues = new ContentValues();
				 contentValues.put("CreationDate", System.currentTimeMillis());
				 // The id is an int read from the cursor, so concatenating it into the where
				 // clause yields a plain number.
				 db.update(TBL_PATIENT, contentValues, " _id = "+cursor.getInt(0), null);
					 
				
				
				 cursor.moveToNext();
			 }
			
			 cursor.close();
	 }
	 
	 
	 public long insertPatient(SQLiteDatabase db, String nome, String cognome, String data, String sesso,
			 String referto,
			 Integer angoloM1M2_Pre, Integer angoloMF_Pre, Integer angoloDMAA_Pre,
			 Integer angoloM1M2_Post, Integer angoloMF_Post, Integer angoloDMAA_Post
			 
			 ){
		 
		 // Caps the table at three patients. Returning -1 matches what db.insert returns on
		 // failure, so callers cannot tell a full table from a failed insert.
		 if (getPatientCount(db) >= 3){
			 return -1;
		 }
		 
		 ContentValues contentValues = new ContentValues();
		contentValues.put("NOME", nome);
		contentValues.put("COGNOME", cognome);
		contentValues.put("DATA", data);
		contentValues.put("SESSO", sesso);
		contentValues.put("REFERTO", referto);
		contentValues.put("ANGOLOM1M2PRE", angoloM1M2_Pre);
		contentValues.put("ANGOLOMFPRE", angoloMF_Pre);
		contentValues.put("ANGOLODMAAPRE", angoloDMAA_Pre);
		contentValues.put("ANGOLOM1M2POST", angoloM1M2_Post);
		contentValues.put("ANGOLOMFPOST", angoloMF_Post);
		contentValues.put("ANGOLODMAAPOST", angoloDMAA_Post);
		
		// Set only here; updatePatient and updatePatientAngles leave CreationDate unchanged.
		contentValues.put("CreationDate", System.currentTimeMillis());
		
		 
		 return db.insert(TBL_PATIENT, null, contentValues);
	 }
	 
	 public int updatePatient(SQLiteDatabase db, Integer id, String nome, String cognome, String data, String sesso,
			 String referto,
			 Integer angoloM1M2_Pre, Integer angoloMF_Pre, Integer angoloDMAA_Pre,
			 Integer angoloM1M2_Post, Integer angoloMF_Post, Integer angoloDMAA_Post){
			 
			 
			 ContentValues contentValues = new ContentValues();
			contentValues.put("NOME", nome);
			contentValues.put("COGNOME", cognome);
			contentValues.put("DATA", data);
			contentValues.put("SESSO", sesso);
			contentValues.put("REFERTO", referto);
			contentValues.put("ANGOLOM1M2PRE", angoloM1M2_Pre);
			contentValues.put("ANGOLOMFPRE", angoloMF_Pre);
			contentValues.put("ANGOLODMAAPRE", angoloDMAA_Pre);
			contentValues.put("ANGOLOM1M2POST", angoloM1M2_Post);
			contentValues.put("ANGOLOMFPOST", angoloMF_Post);
			contentValues.put("ANGOLODMAAPOST", angoloDMAA_Post);
			
			 
			 // Returns the number of rows changed, which is 0 when no row has this id; a null id
			 // throws when it is unboxed for Long.toString.
			 return db.update(TBL_PATIENT, contentValues, "_id = ?",
					    new String[] { Long.toString(id) });
		 
	 }
	 
	 public int updatePatientAngles(SQLiteDatabase db, Integer id,  
			 Integer angoloM1M2, Integer angoloMF, Integer angoloDMAA, boolean isPre){
			 
			 
			 ContentValues contentValues = new ContentValues();
			 // Only one trio of columns is written, so the other measurement set stays as it was.
			 if ( isPre){
			contentValues.put("ANGOLOM1M2PRE", angoloM1M2);
			contentValues.put("ANGOLOMFPRE", angoloMF);
			contentValues.put("ANGOLODMAAPRE", angoloDMAA);
			 }else{
			contentValues.put("ANGOLOM1M2POST", angoloM1M2);
			contentValues.put("ANGOLOMFPOST", angoloMF);
			contentValues.put("ANGOLODMAAPOST", angoloDMAA);
				 
			 }
			
			 return db.update(TBL_PATIENT, contentValues, "_id = ?", new String[] { Long.toString(id) });
		 
	 }
	 
	 /**
	  * Cancella un paziente
	  */
	 public int deletePatient(SQLiteDatabase db, long idPaziente) {
	        // Returns the number of rows removed, 0 for an unknown id.
	        return db.delete(TBL_PATIENT, "_id = ?", new String[]{Long.toString(idPaziente)});
	    }
	 
	 //Lettura del db *************************************************************************************************************************
	 public List<Patient> getPatients(Integer limit, Integer offset){
		 List<Patient> patientList = new ArrayList<Patient>();
		 
			String selectQuery = String.format("SELECT  _id , NOME, COGNOME, DATA, SESSO, REFERTO, "+
			" ANGOLOM1M2PRE, ANGOLOMFPRE, ANGOLODMAAPRE, "+
			" ANGOLOM1M2POST, ANGOLOMFPOST, ANGOLODMAAPOST , CreationDate  FROM %1$s ORDER BY COGNOME, NOME LIMIT ? OFFSET ? ", TBL_PATIENT);
			
			SQLiteDatabase sqldb = this.getReadableDatabase();
			// LIMIT and OFFSET are bound as text, so null arguments throw here. For example, limit
			// 10 with offset 20 returns the 21st to 30th patients in last-name, first-name order.
			Cursor cursor = sqldb.rawQuery(selectQuery, new String[] { limit.toString(), offset.toString() });
			
			
			// looping le righe della tabella e riempio la lista dei pazienti
			cursor.moveToFirst();
			 while (cursor.isAfterLast() == false) {
				 Patient p = cursorToPatient(cursor);
				 patientList.add(p);
				
				 cursor.moveToNext();
			 }
			
			 cursor.close();
			 
		 return patientList;
	 }
	 
	 public Patient getPatient(Integer id){
		 
		  String selectQuery = String.format("SELECT  _id , NOME, COGNOME, DATA, SESSO, REFERTO, "+
			" ANGOLOM1M2PRE, ANGOLOMFPRE, ANGOLODMAAPRE, "+
			" ANGOLOM1M2POST, ANGOLOMFPOST, ANGOLODMAAPOST , CreationDate  FROM %1$s WHERE _id = %2$s ", TBL_PATIENT, id);
		 
			SQLiteDatabase sqldb = this.getReadableDatabase();
			Cursor cursor = sqldb.rawQuery(selectQuery, null);
			
			// null when no row has this id, e.g. after the patient was deleted.
			Patient p = cursor.moveToFirst() ? cursorToPatient(cursor) : null;
			 
			 cursor.close();
			 
		 return p;
		 
	 }
	 
	
	 public int[] getAvgAngles(){
		 
			// Without GROUP BY the aggregate always yields exactly one row. For example, M1M2
			// values of 30→10 and 20→15 give differences 20 and 5, which average to 12.5.
			String selectQuery = String.format("SELECT  AVG(ANGOLOM1M2PRE - ANGOLOM1M2POST) AS AVG_M1M2 , " +
					"AVG(ANGOLOMFPRE - ANGOLOMFPOST) AS AVG_MF , " + 
			" AVG(ANGOLODMAAPRE - ANGOLODMAAPOST) AS AVG_DMAA " +
					" FROM %1$s ", TBL_PATIENT);

			SQLiteDatabase sqldb = this.getReadableDatabase();
			Cursor cursor = sqldb.rawQuery(selectQuery, null);
		

			// looping le righe della tabella e leggo le medie
			cursor.moveToFirst();
			
			
			// Index 0 is M1M2, 1 is MF and 2 is DMAA. getInt truncates the averages, so 12.5 is
			// stored as 12.
			int avgList[] = new int[3];
			while (cursor.isAfterLast() == false) {
				avgList[0] = cursor.getInt(0);
				avgList[1] = cursor.getInt(1);
				avgList[2] = cursor.getInt(2);
			
				 
				
				 cursor.moveToNext();
			 }
			
			 cursor.close();
			 
		 return avgList;
	 }
	 
	 public List<ChartItem> getGendersChart(){
		 List<ChartItem> chartValues = new ArrayList<ChartItem>();
		 
			// Gives one row per distinct SESSO value with its count, for example ("M", 2) and
			// ("F", 1).
			String selectQuery = String.format("SELECT SESSO, COUNT(SESSO) "+ 
			" FROM %1$s GROUP BY SESSO", TBL_PATIENT);
			
			SQLiteDatabase sqldb = this.getReadableDatabase();
			Cursor cursor = sqldb.rawQuery(selectQuery, null);
			
			
			// looping le righe della tabella e riempio la lista dei valori
			cursor.moveToFirst();
			 while (cursor.isAfterLast() == false) {
				 ChartItem value = cursorToChartItem(cursor);
				 chartValues.add(value);
				
				 cursor.moveToNext();
			 }
			
			 cursor.close();
			 
		 return chartValues;
	 }
	 
	 public List<ChartAvgTrendItem> getAvgTrend(){
		 List<ChartAvgTrendItem> chartValues = new ArrayList<ChartAvgTrendItem>();
		 
			// Groups on the exact millisecond value, so patients are averaged together only when
			// they share a CreationDate; the newest group comes first.
			String selectQuery = String.format("SELECT  AVG(ANGOLOM1M2PRE - ANGOLOM1M2POST) AS AVG_M1M2 , " +
					"AVG(ANGOLOMFPRE - ANGOLOMFPOST) AS AVG_MF , " + 
			" AVG(ANGOLODMAAPRE - ANGOLODMAAPOST) AS AVG_DMAA , " +
					" CreationDate " +
					" FROM %1$s " + 
			" GROUP BY CreationDate " +
			" ORDER BY CreationDate DESC", TBL_PATIENT);
			
			SQLiteDatabase sqldb = this.getReadableDatabase();
			Cursor cursor = sqldb.rawQuery(selectQuery, null);
			
			// looping le righe della tabella e riempio la lista dei valori
			cursor.moveToFirst();
			 while (cursor.isAfterLast() == false) {
				 ChartAvgTrendItem value = cursorToChartAvgTrendItem(cursor);
				 chartValues.add(value);

				 cursor.moveToNext();
			 }
			
			 cursor.close();
			 
		 return chartValues;
	 }
	 
	 
	 public int getPatientCount(SQLiteDatabase db ){
		 
		 String query = String.format("SELECT COUNT(1) FROM %1$s ", TBL_PATIENT);
		 // COUNT always returns one row, so moveToFirst succeeds even on an empty table, and the
		 // count is 0.
		 Cursor mCount= db.rawQuery(query, null);
		 mCount.moveToFirst();
		 int count= mCount.getInt(0);
		 mCount.close();
		 
		 
		 return count;
	 }
	 
	 
	 /**
	  * The indexes follow the column order used by getPatients and getPatient. The display name
	  * puts the last name first, e.g. "Rossi Mario".
	  */
	 private Patient cursorToPatient(Cursor cursor){
		 Patient item = new Patient();
		 item.setId(cursor.getInt(0));
		 item.setFirstname(cursor.getString(1));
		 item.setLastname(cursor.getString(2));
		 item.setDateOfBirth(cursor.getString(3));
		 item.setGender(cursor.getString(4));
		 item.setDiagnosis(cursor.getString(5));
		 item.setPatientName(cursor.getString(2) + " " + cursor.getString(1));
		 
		 item.setM1M2_pre(cursor.getInt(6));
		 item.setMF_pre(cursor.getInt(7));
		 item.setDMMA_pre(cursor.getInt(8));
		 item.setM1M2_post(cursor.getInt(9));
		 item.setMF_post(cursor.getInt(10));
		 item.setDMMA_post(cursor.getInt(11));
		 
		 item.setCreationDate(cursor.getLong(12));
		 
		 
		 return item;
	 }
	 
	 private ChartItem cursorToChartItem(Cursor cursor){
		 ChartItem item = new ChartItem();
		 
		 item.setKey(cursor.getString(0));
		 item.setValue(cursor.getInt(1));
		 	
		 
		 return item;
	 }
	 
	 private ChartAvgTrendItem cursorToChartAvgTrendItem(Cursor cursor){
		 ChartAvgTrendItem item = new ChartAvgTrendItem();
		 
		 // getFloat keeps the fractional part of the averages, unlike getAvgAngles. Column 3 is
		 // the epoch-millisecond CreationDate, turned into a Date.
		 item.setAvgM1M2(cursor.getFloat(0));
		 item.setAvgMF(cursor.getFloat(1));
		 item.setAvgDMAA(cursor.getFloat(2));
		 item.setCreationDate(new Date(cursor.getLong(3)));
		 
		 return item;
	 }
	 
}
