/*
 * Keeps a per-user SQLite store with four tables: the current user's account row with its saved
 * scrip string, a cached scrip list, a cached contract list, and a single row of load timestamps.
 * The database file name is fixed once, when the class is initialised, from Logs.Username, so
 * Username must be set before DatabaseHandler is first touched. The loader methods copy the cached
 * scrip and contract tables into the static collections in Logs, which the rest of the app reads.
 * Each save method adds one row per call, so a table is truncated before it is refilled.
 */
package com.rensatra.akdsl.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.Beans.ScripBean;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper
{
	// If you change the database schema, you must increment the database 
	// version.
	private static final int DATABASE_VERSION = 11;	

	// Database Name
	private static final String DATABASE_NAME = "AKDSL".replace(" ", "_") + Logs.Username.replace(" ", "_");

	// Table account
	private String TABLE_ACCOUNT = "account";
	/**
	 * Column names for the account table; the read methods use only the first row that matches a
	 * userID.
	 */
	private String KEY_NAME = "accName";
	private String KEY_NO = "accNumber";
	private String KEY_ID = "userID";
	private String KEY_SCRIP = "scrip";
	
	/**
	 * Column order market, scrip, symbol, sector must match the indexes 0 to 3 read in
	 * getScripDataFromLocalDB.
	 */
	private String TABLE_SCRIP_DATA 	= "tbl_scrip_data" ;
	private String COLUMN_MARKET 		= "market_name" ;
	private String COLUMN_SCRIP 		= "scrip" ;
	private String COLUMN_SYMBOL_NAME 	= "symbol_name" ;
	private String COLUMN_SECTOR_NAME 	= "sector_name" ;
	
	/**
	 * This column order fixes the indexes 0 to 5 read in getContractDataFromLocalDB.
	 */
	private String TABLE_CONTRACT_DATA 	= "tbl_contract_data" ;
	private String COLUMN_CONTRACT 		= "contract" ;
	private String COLUMN_TYPE 			= "type" ;
	private String COLUMN_EXCHANGE 		= "exchange" ;
	private String COLUMN_MATURITY_MY 	= "maturityMY" ;
	private String COLUMN_MATURITY_DATE = "maturityDate" ;
	private String COLUMN_DATE 			= "date" ;
	
	/**
	 * Meant to hold one row seeded by setTABLE_LOAD_DATE; the update methods set a column in every
	 * row with no WHERE, and getTABLE_LOAD_DATE reads it by index.
	 */
	private String TABLE_LAST_LOAD_DATE 		= "tbl_last_load_date";
	private String COLUMN_LOAD_DATE_SCRIP 		= "load_date_scrip";
	private String COLUMN_LOAD_DATE_CONTRACT 	= "load_date_contract";
	private String COLUMN_LOAD_DATE_TIME_SCRIP 	= "load_date_time_scrip";

	public DatabaseHandler(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every column is TEXT with no key or unique constraint, so the database accepts duplicate
		// rows.
		String CREATE_ACCOUNT_TABLE = "CREATE TABLE " + TABLE_ACCOUNT + "("
		        + KEY_ID + " TEXT," + KEY_NO + " TEXT,"
		        + KEY_NAME + " TEXT," + KEY_SCRIP + " TEXT" + ")";
		
		String create_tbl_scrip_data = "CREATE TABLE " + TABLE_SCRIP_DATA + "("
				+ COLUMN_MARKET 		+ " TEXT,"
				+ COLUMN_SCRIP 			+ " TEXT,"
				+ COLUMN_SYMBOL_NAME 	+ " TEXT,"
				+ COLUMN_SECTOR_NAME 	+ " TEXT"
				+ ")";
		
		String create_tbl_last_load_date = "CREATE TABLE " + TABLE_LAST_LOAD_DATE + "("
				+ COLUMN_LOAD_DATE_SCRIP 		+ " TEXT,"
				+ COLUMN_LOAD_DATE_CONTRACT 	+ " TEXT," 
				+ COLUMN_LOAD_DATE_TIME_SCRIP 	+ " TEXT" 
				+ ")";
		
		String create_tbl_contract_data = "CREATE TABLE " + TABLE_CONTRACT_DATA + "("
				+ COLUMN_CONTRACT 		+ " TEXT,"
				+ COLUMN_TYPE 			+ " TEXT,"
				+ COLUMN_EXCHANGE 		+ " TEXT,"
				+ COLUMN_MATURITY_MY 	+ " TEXT," 
				+ COLUMN_MATURITY_DATE 	+ " TEXT,"
				+ COLUMN_DATE			+ " TEXT"
				+ ")";
		
		
		db.execSQL(CREATE_ACCOUNT_TABLE);
		db.execSQL(create_tbl_scrip_data);
		db.execSQL(create_tbl_last_load_date);
		db.execSQL(create_tbl_contract_data);
		
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCRIP_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_LOAD_DATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTRACT_DATA);
		// Create tables again
		onCreate(db);
	}

	// Adding new account
	public void addAccount(AccountBean account)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, Logs.Username);
		values.put(KEY_NO, account.getAccountNo());
		values.put(KEY_NAME, account.getAccountName());
		values.put(KEY_SCRIP, "");

		// Inserting Row
		db.insert(TABLE_ACCOUNT, null, values);
	}

	// Getting single account
	public AccountBean getAccount(String id)
	{
		AccountBean account = null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// This empty bean is what callers get when the lookup fails, not null.
		account = new AccountBean();

		// Only the number and name are selected, so index 0 is the account number and index 1 the
		// name.
		Cursor cursor = db.query(TABLE_ACCOUNT, new String[] { KEY_NO, KEY_NAME }, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
		}

		try
		{
			// With no matching row the cursor has no current row and getString throws; the catch
			// keeps the empty bean.
			account = new AccountBean(cursor.getString(0), cursor.getString(1));
		}
		catch (Exception e)
		{
			Utilities.handleException(e);
		}
		cursor.close();

		// return account
		return account;
	}

	/**
	 * Returns the scrip column of the first account row for id; when no row matches, the read
	 * throws, the exception is handled, and the initial empty string is returned.
	 */
	public String getAllScrip(String id)
	{
		String scripList = "";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_ACCOUNT, new String[] { KEY_NO, KEY_NAME, KEY_SCRIP }, KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
		}

		try
		{
			scripList = cursor.getString(2);
		}
		catch (Exception e)
		{
			Utilities.handleException(e);
		}
		cursor.close();

		// return scrip list
		return scripList;
	}

	// Updating single account
	public int updateAccount(AccountBean account)
	{
		// Rows are matched on Logs.Username, not on the bean; the scrip column is kept. Returns the
		// number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, Logs.Username);
		values.put(KEY_NO, account.getAccountNo());
		values.put(KEY_NAME, account.getAccountName());

		// updating row
		return db.update(TABLE_ACCOUNT, values, KEY_ID + " = ?",
				new String[] { String.valueOf(Logs.Username) });
	}

	/**
	 * Prints each account row for id; the indexes follow the CREATE order userID, accNumber,
	 * accName.
	 */
	public void printAllAccounts(String id)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String selectQuery = "Select * from " + TABLE_ACCOUNT + " where "
				+ "userID=?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });

		if (cursor.moveToFirst())
		{
			do
			{
				Utilities.println("Username: " + cursor.getString(0) + " AccountNo: " + cursor.getString(1) + " AccountName: " + cursor.getString(2));
			}
			while (cursor.moveToNext());
			cursor.close();
		}
	}

	// Allocate table ACCOUNT
	public void accountHandler(AccountBean account, String id)
	{
		// The check looks up id, while both branches write rows keyed on Logs.Username.
		String selectQuery = "Select * from " + TABLE_ACCOUNT + " where "
				+ "userID=?";

		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(id) });

		if (cursor.getCount() == 0)
		{
			this.addAccount(account);
		}
		else
		{
			this.updateAccount(account);
		}
		cursor.close();
	}
	
	public void scripHandler(String username, String scrip)
	{
		String selectQuery = "Select * from " + TABLE_ACCOUNT + " where "
				+ "userID=?";
		
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { String.valueOf(username) });
		
		// The stored account is read first so that the insert or update carries the saved number
		// and name alongside the new scrip string; with no row this is an empty bean.
		AccountBean account = this.getAccount(username);
		
		if (cursor.getCount() == 0)
		{
			this.addScrip(account, scrip);
		}
		else
		{
			this.updateScrip(account, scrip);
		}
		cursor.close();
	}

	// Adding scrip in account table
	public void addScrip(AccountBean account, String scrip)
	{
		// Writes a full row under Logs.Username: the account fields plus the scrip string.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, Logs.Username);
		values.put(KEY_NO, account.getAccountNo());
		values.put(KEY_NAME, account.getAccountName());
		values.put(KEY_SCRIP, scrip);

		// Inserting Row
		db.insert(TABLE_ACCOUNT, null, values);
	}

	// Updating scrip in account table
	public int updateScrip(AccountBean accountBean, String scrip)
	{
		// Replaces the number, name and scrip in every row keyed on Logs.Username and returns how
		// many rows matched.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();		
		values.put(KEY_ID, Logs.Username);
		values.put(KEY_NO, accountBean.getAccountNo());
		values.put(KEY_NAME, accountBean.getAccountName());
		values.put(KEY_SCRIP, scrip);		
		
		Utilities.println("These Rows are affected from updateScrip Operation: " + db.update(TABLE_ACCOUNT, values, KEY_ID + " = ?", new String[] { String.valueOf(Logs.Username) }));		
		// updating row
		return db.update(TABLE_ACCOUNT, values, KEY_ID + " = ?", new String[] { String.valueOf(Logs.Username) });
	}
	
	public void saveAllScripData(String marketName, String scrip, String symbolName, String sectorName)
	{
		try
		{	
			// The database is opened and closed for each row, so loading n scrips opens it n
			// times. Any failure is only printed, and the caller gets no signal.
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_MARKET, 		marketName);
			values.put(COLUMN_SCRIP, 		scrip);
			values.put(COLUMN_SYMBOL_NAME, 	symbolName);
			values.put(COLUMN_SECTOR_NAME, 	sectorName);			
			// Inserting Row
			db.insert(TABLE_SCRIP_DATA, null, values);
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Deletes all rows of the scrip table
	public void truncateTableScripData()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_SCRIP_DATA);		
	}
	
	/**
	 * Rebuilds the scrip indexes in Logs from the cached table. These are a flat list, sorted sets
	 * of scrip codes and "scrip:market" strings, per-market and per-sector lists, and a map keyed
	 * by ScripBean.getKey().
	 */
	public void getScripDataFromLocalDB()
	{
		String selectQuery = "SELECT * FROM " + TABLE_SCRIP_DATA ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		// marketScrip and sectorScrip are not cleared here; Logs.setStaticVariablesEmpty clears
		// them.
		Logs.allScrip.clear();
		Logs.allScripAndMarket.clear();
		Logs.scripListAll.clear();
		Logs.allScripBean.clear();
		
		if (cursor.moveToFirst()) 
		{
			do {
				ScripBean bean = new ScripBean();
				bean.setMarket(cursor.getString(0));
				bean.setScrip( cursor.getString(1));
				bean.setScripName(cursor.getString(2));
				bean.setSectorName(cursor.getString(3));

				Logs.scripListAll.add(bean);
				Logs.allScrip.add(bean.getScrip());
				// For example, scrip X in market REG gives "X:REG"; the TreeSet keeps these sorted
				// and drops repeats.
				Logs.allScripAndMarket.add(bean.getScrip() + ":" + bean.getMarket());
				
				// The first bean of a market creates that market's list, and later beans append to
				// it; sectors are grouped the same way below.
				if(Logs.marketScrip.containsKey(bean.getMarket()))
				{
					Logs.marketScrip.get(bean.getMarket()).add(bean);
				}
				else
				{
					ArrayList<ScripBean> scripBeangLst = new ArrayList<ScripBean>();
					scripBeangLst.add(bean);
					Logs.marketScrip.put(bean.getMarket(), scripBeangLst);
				}			

				if(Logs.sectorScrip.containsKey(bean.getSectorName()))
				{
					Logs.sectorScrip.get(bean.getSectorName()).add(bean);
				}
				else
				{
					ArrayList<ScripBean> scripBeangLst = new ArrayList<ScripBean>();
					scripBeangLst.add(bean);
					Logs.sectorScrip.put(bean.getSectorName(), scripBeangLst);
				}
				// A later row with the same key replaces the earlier bean in this map, while the
				// lists above keep both beans.
				Logs.allScripBean.put(bean.getKey(), bean);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * Returns the table's row count, or 0 if the query yields no row; unlike the loaders, this
	 * method leaves the database open.
	 */
	public int getCountScripDataTable()
	{
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_SCRIP_DATA ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = 0;
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}	
	
	public void updateTableLoadDateScrip(String loadDate)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// With no WHERE clause, every row gets the value; if the table is empty nothing is
			// stored, which is why setTABLE_LOAD_DATE must seed a row first.
			db.execSQL("update " + TABLE_LAST_LOAD_DATE + " set " + COLUMN_LOAD_DATE_SCRIP 
					 + " = ?", new Object[] { loadDate }
					 );		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void updateTableLoadDateTimeScrip(String loadDate)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Writes the scrip date-time column, the one getTABLE_LOAD_DATE returns for "scrip".
			db.execSQL("update " + TABLE_LAST_LOAD_DATE + " set " + COLUMN_LOAD_DATE_TIME_SCRIP 
					 + " = ?", new Object[] { loadDate }
					 );		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Returns the last row's value: index 2 (scrip date-time) for "scrip" and index 1 (contract
	 * date) for "contract", matched without regard to case. Any other type, or an empty table,
	 * gives an empty string. Column 0, load_date_scrip, is not read here.
	 */
	public String getTABLE_LOAD_DATE(String type)
	{
		String dateToCopy = ""; 
		String selectQuery = "SELECT * FROM " + TABLE_LAST_LOAD_DATE ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) 
		{
			do {
				if(type.equalsIgnoreCase("scrip"))
				{
					dateToCopy = cursor.getString(2);
				}
				else if(type.equalsIgnoreCase("contract"))
				{
					dateToCopy= cursor.getString(1);
				}
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dateToCopy;
	}
	
	/**
	 * Resets the table to exactly one row of fixed starting values, deleting any existing rows
	 * first; the load-date updates need this row to exist.
	 */
	public void setTABLE_LOAD_DATE()
	{
		try 
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("delete from " + TABLE_LAST_LOAD_DATE);
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_LOAD_DATE_SCRIP, "30/10/2015");
			values.put(COLUMN_LOAD_DATE_CONTRACT, "30/10/2015");
			values.put(COLUMN_LOAD_DATE_TIME_SCRIP, "2015-01-25 1:00:00.000");
			// Inserting Row
			db.insert(TABLE_LAST_LOAD_DATE, null, values);
			db.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// Contract Table Methods
	// method to add contract
	public void saveAllContractData(String contract, String type, String exchange, String maturityMY, String maturityDate, String date)
	{
		try
		{	
			// Uses the same insert-and-close-per-row pattern as saveAllScripData, for the contract
			// table.
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_CONTRACT, 	contract);
			values.put(COLUMN_TYPE, 		type);
			values.put(COLUMN_EXCHANGE, 	exchange);
			values.put(COLUMN_MATURITY_MY, 	maturityMY);			
			values.put(COLUMN_MATURITY_DATE, 	maturityDate);
			values.put(COLUMN_DATE, 	date);
			// Inserting Row
			db.insert(TABLE_CONTRACT_DATA, null, values);
			db.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Deletes all rows of the contract table
	public void truncateTableContractData()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_CONTRACT_DATA);		
	}
	
	/**
	 * Refills contractListAll, allContract and allContractAndMarket in Logs from the cached
	 * contract table; each of the three is cleared first.
	 */
	public void getContractDataFromLocalDB()
	{
		String selectQuery = "SELECT * FROM " + TABLE_CONTRACT_DATA ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		Logs.contractListAll.clear();
		Logs.allContract.clear();
		Logs.allContractAndMarket.clear();
		
		if (cursor.moveToFirst()) 
		{
			do {
				ContractBean bean = new ContractBean();
				bean.setContract(cursor.getString(0));
				bean.setType(cursor.getString(1));
				bean.setExchange(cursor.getString(2));
				bean.setMaturityMY(cursor.getString(3));
				bean.setMaturityDate(cursor.getString(4));
				bean.setDate(cursor.getString(5));

				Logs.allContract.add(bean.getContract());
				// Every contract gets the fixed market suffix ":FUT", so contract C becomes
				// "C:FUT".
				Logs.allContractAndMarket.add(bean.getContract() + ":FUT");
				Logs.contractListAll.add(bean);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}
	
	public int getCountContractDataTable()
	{
		String countQuery = "SELECT COUNT(*) FROM " + TABLE_CONTRACT_DATA ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = 0;
		if (cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	public void updateTableLoadDateContract(String loadDate)
	{
		try
		{
			// Sets load_date_contract in every row; this is the value getTABLE_LOAD_DATE returns
			// for "contract".
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("update " + TABLE_LAST_LOAD_DATE + " set " + COLUMN_LOAD_DATE_CONTRACT 
					 + " = ?", new Object[] { loadDate }
					 );		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
