/*
 * Keeps one writable SQLite database holding a product catalogue (SKu_details), categories, a
 * store list and order history, and maps its rows to Product, Category, Store and Orders objects.
 * The constructor runs first: it may move a gnc.db file from a "gnc" folder on external storage
 * into the app's database path, then opens the database through the nested helper, which builds
 * the schema from a raw SQL resource when the file is new. Every later query and write goes
 * through the shared db handle, so Close must be the last call on an instance. Most read methods
 * catch exceptions, print them and return whatever list was built so far, often an empty one.
 */
package com.prirenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.prirenia.gnc.R;
import com.prirenia.model.Category;
import com.prirenia.model.Orders;
import com.prirenia.model.Product;
import com.prirenia.model.Store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	/**
	 * The constructor's copy target and the helper both use this name, so a moved file is the one
	 * that gets opened.
	 */
	private static String DATABASE_NAME = "gnc.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in an existing file; a higher value
	 * here makes it call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Static so the static nested OpenHelper can reach resources in onCreate; each new DataHelper
	 * overwrites it.
	 */
	private static  Context context;
   
    /**
     * Opened once in the constructor and shared by every query and write method below.
     */
    private SQLiteDatabase db;
    
    OpenHelper openHelper;
 
    /**
     * The context must be stored before the helper opens the database, because onCreate reads it
     * to load the raw SQL script.
     */
    public DataHelper(Context me) {
    	
    	context = me;
    	
    	if(isSdPresent()){
    		
    		File sdCard = 	Environment.getExternalStorageDirectory();
    	     File dir = new File(sdCard.getAbsolutePath()+"/gnc");
    	    File Dfile = new File (dir, "gnc.db");  
    	    File target = me.getDatabasePath(DATABASE_NAME);
    	    // The copy runs only when the external file exists and no local database exists yet,
    	    // so an existing local database is never replaced.
    	    if (Dfile.exists() && !target.exists()) {
    	    	moveDatabase(Dfile, target);
    	    }
    		Log.e("DataBase Path", target.getAbsolutePath());
    	
    	}
    	
    	
        // getWritableDatabase calls onCreate when no file exists, including when a failed move
        // removed the partial target, and calls onUpgrade when the stored version is lower.
        OpenHelper openHelper = new OpenHelper(me);
        db = openHelper.getWritableDatabase();
    }

    /**
     * Copies in 8 KB chunks and deletes the source only after the whole copy finished and both
     * streams closed, so the result is a move. On any IOException the partial target is deleted
     * and the source stays where it was.
     */
    private static void moveDatabase(File from, File to) {
    	try {
    		// The databases directory may not exist yet if the app has never opened a database.
    		File parent = to.getParentFile();
    		if (parent != null && !parent.exists()) {
    			parent.mkdirs();
    		}
    		InputStream in = new FileInputStream(from);
    		OutputStream out = new FileOutputStream(to);
    		try {
    			byte[] buffer = new byte[8192];
    			int n;
    			// read returns -1 at end of stream, and the loop stops on any count that is not
    			// positive.
    			while ((n = in.read(buffer)) > 0) {
    				out.write(buffer, 0, n);
    			}
    		} finally {
    			in.close();
    			out.close();
    		}
    		from.delete();
    	} catch (IOException e) {
    		Log.e("Error", String.valueOf(e.getMessage()));
    		to.delete();
    	}
    }
 
    // database helper
    private static class OpenHelper extends SQLiteOpenHelper {
 
        /**
         * A null factory gives the default cursor type.
         */
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.e("DataBase Path", DATABASE_NAME);
            System.out.println("in open helper constructor");
        }
 
        // builds the schema from the statements in the raw frdb resource
        @Override
        public void onCreate(SQLiteDatabase db) {
        	 
        	// The whole script runs in one transaction, so if any statement fails, every table
        	// created before it is rolled back and no partial schema is left.
        	db.beginTransaction();
        	try {
        	    System.out.println("in onCreate of OpenHelper");

        	  String sqlCode = getFileContent(context.getResources(),R.raw.frdb);
        	   Log.i("Creating database done.", sqlCode);
        	    // Statements must be separated by a semicolon directly followed by "\n". For
        	    // example, "CREATE TABLE a(x);\nCREATE TABLE b(y);\n" splits into two statements,
        	    // because split drops the trailing empty piece. A ";\r\n" separator would not
        	    // match, and two statements would stay in one piece.
        	    String[] sqlStatements = sqlCode.split(";\n");

        	    for (String sqlStatement : sqlStatements)
        	    {
        	        Log.i("Creating database done.", sqlStatement);
        	        db.execSQL(sqlStatement);
        	    }

        	    db.setTransactionSuccessful();
        	    Log.e("Creating database done.", "success");

        	} catch (IOException exception) {
        	    Log.e("Error", exception.getMessage());
        	    throw new SQLException(exception.getMessage(), exception);
        	}
        	catch (SQLException e) {
        		  Log.e("Error", e.getMessage());
        		  throw e;
			}
        	finally {
        	    // This commits only if setTransactionSuccessful was reached. Otherwise it rolls
        	    // back.
        	    db.endTransaction();
        	}  	
        }
         
        /**
         * Any version change reruns the full create script against the existing file instead of
         * migrating step by step. Whether that works depends on the script's statements, and a
         * failure rolls back the whole run as in onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
        
        /**
         * Sizes the buffer from available(), fills it with a single read call, and decodes the
         * bytes as UTF-8.
         */
        public String getFileContent(Resources resources, int id) throws IOException {
            InputStream is = resources.openRawResource(id);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer,"UTF-8");
        }
    }

	/**
	 * This function is use to close database connection.
	 * */
	public void Close() {
		db.close();
	}
	
	/**
	 * The pattern wraps the text in % so titles that contain it anywhere match, and SQLite LIKE
	 * ignores ASCII case. DISTINCT covers the selected columns, so duplicate rows count once, and
	 * the count can differ from what getSearch(String) returns. Any exception gives 0.
	 */
	public int getSearchcount(String p_txt) {
		
		int result = 0;
		try {
		Cursor cur = db.rawQuery("SELECT distinct SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
				"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
				"post_name,favdate FROM SKu_details where post_title like ? or post_title=? order by post_title",
				new String[] {"%"+p_txt+"%", String.valueOf(p_txt)});
		
		Log.e("Record count",cur.getCount()+"----------------");
		result = cur.getCount();
		cur.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
	
	
  /**
   * In SQLite, "LIMIT a,b" skips a rows and returns at most b. So low is an offset and up is a
   * page size, not an upper bound. For example, low=20 and up=10 return matches 21 to 30 in title
   * order. The two integers are concatenated into the SQL, while the search text is bound as a
   * parameter.
   */
  public ArrayList<Product> getSearch(String p_txt,int low,int up) {
		
		ArrayList<Product> ordr = new ArrayList<Product>();
		try {
		Cursor	cursr = db.rawQuery("SELECT SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
						"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
						"post_name,favdate,product_image FROM SKu_details where post_title like ? order by post_title LIMIT "+low+","+up, new String[] {"%"+p_txt+"%"});

		Log.e("Record count",cursr.getCount()+"----------------"+"low"+low+"----up"+up);

		// moveToFirst returns false when nothing matches, so an empty result gives an empty list.
		if (cursr.moveToFirst()) {	
			do { 
				Product temp = new Product();
				// Columns are read by position in the SELECT list. Index 2 (pa_strength), 11
				// (post_name) and 12 (favdate) are fetched but not copied, and 13 is the image.
				if (cursr.getString(0) != null) {
					temp.setProduct_id(cursr.getString(0));
				}
				if (cursr.getString(1) != null) {
					temp.setGeneric_name(cursr.getString(1));
				}
				if (cursr.getString(3) != null) {
					temp.setProduct_types(cursr.getString(3));
				}
				if (cursr.getString(4) != null) {
					temp.setPackagingquantity(cursr.getString(4));
				}
				if (cursr.getString(5) != null) {
					temp.setPackagingtypes(cursr.getString(5));
				}
				if (cursr.getString(6) != null) {
					temp.setProduct_categry_name(cursr.getString(6));
				}
				if (cursr.getString(7) != null) {
					temp.setmanufacturer(cursr.getString(7));
				}
				if (cursr.getString(8) != null) {
					temp.setProduct_contents(cursr.getString(8));
				}
				if (cursr.getString(9) != null) {
					temp.setProdut_price(cursr.getString(9));
				}
				if (cursr.getString(10) != null) {
					temp.setProduct_name(cursr.getString(10));
				}
				if (cursr.getString(13) != null) {
					temp.setProduct_image(cursr.getString(13));
				}
				// Every search result starts with a quantity of 1.
				temp.setQuantity(1);
				ordr.add(temp);
				

			} while (cursr.moveToNext());
		}
		cursr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
  
  /**
   * Returns every product whose cat_orderid equals the given id, ordered by title and without
   * paging. The id is bound as text.
   */
  public ArrayList<Product> getSearch(int cat_orderid) {
		
		ArrayList<Product> ordr = new ArrayList<Product>();
		try {
		Cursor	cursr = db.rawQuery("SELECT SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
						"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
						"post_name,favdate,product_image FROM SKu_details where cat_orderid=? order by post_title", new String[] {cat_orderid+""});

		if (cursr.moveToFirst()) {	
			do { 
				Product temp = new Product();
				if (cursr.getString(0) != null) {
					temp.setProduct_id(cursr.getString(0));
				}
				if (cursr.getString(1) != null) {
					temp.setGeneric_name(cursr.getString(1));
				}
				if (cursr.getString(3) != null) {
					temp.setProduct_types(cursr.getString(3));
				}
				if (cursr.getString(4) != null) {
					temp.setPackagingquantity(cursr.getString(4));
				}
				if (cursr.getString(5) != null) {
					temp.setPackagingtypes(cursr.getString(5));
				}
				if (cursr.getString(6) != null) {
					temp.setProduct_categry_name(cursr.getString(6));
				}
				if (cursr.getString(7) != null) {
					temp.setmanufacturer(cursr.getString(7));
				}
				if (cursr.getString(8) != null) {
					temp.setProduct_contents(cursr.getString(8));
				}
				if (cursr.getString(9) != null) {
					temp.setProdut_price(cursr.getString(9));
				}
				if (cursr.getString(10) != null) {
					temp.setProduct_name(cursr.getString(10));
				}
				if (cursr.getString(13) != null) {
					temp.setProduct_image(cursr.getString(13));
				}
				temp.setQuantity(1);
				ordr.add(temp);
				

			} while (cursr.moveToNext());
		}
		cursr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
  
 /**
  * With a null where clause, every catalogue row is deleted and the number of deleted rows is
  * returned.
  */
 public int deleteSkuDetails() {
		return db.delete("SKu_details", null, null);
	}
  
  /**
   * Reuses one compiled statement for all products inside one transaction, so the batch commits
   * fully or not at all. Each list-valued attribute stores its first element, or NULL when the
   * list is empty. Parameter 3 (pa_strength) takes the category slug, post_title and post_name
   * both take the product name, favdate is always NULL, and sku_item_id repeats the SKU.
   */
  public void insertsku(ArrayList<Product> plist){

		String sql = "INSERT INTO SKu_details  (SKU, pa_generic, pa_strength, pa_producttype, pa_packagingquantity," +
				" pa_packagingtype, product_cat, pa_manufacturer, pa_contents, regular_price, post_title, post_name," +
				" favdate, sku_item_id) VALUES (?,?,?,?,?,?,?,?,?,? ,? ,? ,? ,?)";
		SQLiteStatement statement = db.compileStatement(sql);

	
	try{ 
		db.beginTransaction(); 
		for(Product p:plist){
			// Resets all fourteen parameters before this product's values are bound.
			statement.clearBindings();
			// Android's bindString rejects null. A product without an id, price or name therefore
			// throws here, the catch prints it, and endTransaction rolls back every row already
			// inserted in this call.
			statement.bindString(1, p.getProduct_id());
			
			if (p.getGeneric_name().size()>0) {
				statement.bindString(2, p.getGeneric_name().get(0));	
			} else {
				statement.bindNull(2);
			}
			
			
			if (p.getProduct_categry_slug().size() > 0) {
				statement.bindString(3, p.getProduct_categry_slug().get(0));
			} else {
				statement.bindNull(3);
			}

			if (p.getProduct_types().size()>0) {
				statement.bindString(4, p.getProduct_types().get(0));
			} else {
				statement.bindNull(4);
			}

			if (p.getPackagingquantity().size()>0) {
				statement.bindString(5, p.getPackagingquantity().get(0));
			} else {
				statement.bindNull(5);
			}

			if (p.getPackagingtypes().size()>0) {
				statement.bindString(6, p.getPackagingtypes().get(0));
			} else {
				statement.bindNull(6);
			}

			if (p.getProduct_categry_name().size() > 0) {
				statement.bindString(7, p.getProduct_categry_name().get(0));
			} else {
				statement.bindNull(7);
			}

			if (p.getmanufacturer().size() > 0) {
				statement.bindString(8, p.getmanufacturer().get(0));
			} else {
				statement.bindNull(8);
			}

			if (p.getProduct_contents().size() > 0) {
				statement.bindString(9, p.getProduct_contents().get(0));
			} else {
				statement.bindNull(9);
			}
			
			statement.bindString(10, p.getProdut_price());
			statement.bindString(11, p.getProduct_name());
			statement.bindString(12, p.getProduct_name());
			
			statement.bindNull(13);
			
			statement.bindString(14, p.getProduct_id());
			statement.execute();
		}
		// This is reached only after every product in the list executed without error.
		db.setTransactionSuccessful(); 
		
}catch(Exception e)
{
	e.printStackTrace();
}
finally{ 
	// Ends the transaction before the statement is closed, in both the success and the failure
	// case.
	db.endTransaction();
	if(statement != null) statement.close();
}


 }
  
  /**
   * Returns the new row id cast to int, or -1 when SQLite rejects the insert.
   */
  public int insertOrderHeader(Orders order_header) {
		ContentValues insertValues = new ContentValues();
		insertValues.put("order_id", order_header.getOrder_id());
		insertValues.put("o_date", order_header.getOrder_date());
		insertValues.put("o_amount", order_header.getOrder_total());
		return (int) db.insert("order_header", null, insertValues);
	}
	/**
	 * Adds one line of an order. The quantity is stored as the given text, and getOrderDetails
	 * parses it back to an int.
	 */
	public int insertOrderDetails(String order_id, String product_id,
			String qty) {
		ContentValues insertValues = new ContentValues();
		insertValues.put("order_id", order_id);
		insertValues.put("product_id", product_id);
		insertValues.put("qty", qty);
		return (int) db.insert("order_details", null, insertValues);
	}
	
	
	/**
	 * Returns the number of rows changed, 0 when no row has that SKU. getFavourites sorts this
	 * column descending, so the date format decides the order of favourites.
	 */
	public int updateFavourite(String product_id,String date) {
		
		ContentValues insertValues = new ContentValues();
		insertValues.put("favdate", date);
		return db.update("SKu_details", insertValues, "SKU=?", new String[] { product_id });
	}
	
	
	/**
	 * Returns each zone once, sorted. These values fit getStores, which matches zones exactly.
	 */
	public ArrayList<String> getZone() {
		
		ArrayList<String> ordr = new ArrayList<String>();

		try
		{
			Cursor cur = db.rawQuery("SELECT distinct zone FROM Storelist order by zone",
						new String[] {});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				ordr.add(cur.getString(0));
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	
	/**
	 * Matches category names that contain the text anywhere, ordered by cat_orderid, which is the
	 * id getSearch(int) filters products on.
	 */
	public ArrayList<Category> getCategory(String cat_name) {
		
		ArrayList<Category> ordr = new ArrayList<Category>();

		try
		{
			Cursor cur = db.rawQuery("SELECT product_cat,cat_orderid FROM gnccat_orderid" +
					" where product_cat like ? order by cat_orderid",
						new String[] {"%"+cat_name+"%"});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				
				Category cat = new Category();
				// Positions follow the SELECT list: 0 is product_cat and 1 is cat_orderid.
				cat.setId(cur.getInt(1));
				cat.setName(cur.getString(0));
				
				ordr.add(cat);
			
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	
	

	/**
	 * Same mapping as the filtered version, but over every category.
	 */
	public ArrayList<Category> getCategory() {
		
		ArrayList<Category> ordr = new ArrayList<Category>();

		try
		{
			Cursor cur = db.rawQuery("SELECT product_cat,cat_orderid FROM gnccat_orderid order by cat_orderid",
						new String[] {});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				
				Category cat = new Category();
				cat.setId(cur.getInt(1));
				cat.setName(cur.getString(0));
				
				ordr.add(cat);
			
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	
	
	
	/**
	 * SELECT * makes the index mapping depend on Storelist's column order in the schema script: 0
	 * code, 1 name, 2 zone, 3 phone, 4 address. The zone must match exactly.
	 */
	public ArrayList<Store> getStores(String zone) {
		
		ArrayList<Store> ordr = new ArrayList<Store>();

		try
		{
			Cursor cur = db.rawQuery("SELECT * FROM Storelist "
					+ " where zone=?",
						new String[] {zone});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				
				Store temp=new Store();
				
				if (cur.getString(0) != null) {
					temp.setStore_code(cur.getString(0));
				}
				if (cur.getString(1) != null) {
					temp.setStore_name(cur.getString(1));
				}
				if (cur.getString(2) != null) {
					temp.setZone(cur.getString(2));
				}

				if (cur.getString(3) != null) {
					temp.setPhone(cur.getString(3));
				}
				if (cur.getString(4) != null) {
					temp.setAddress(cur.getString(4));
				}
				ordr.add(temp);
			
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	

	
	/**
	 * Returns at most the twelve headers with the greatest o_date, newest first when o_date sorts
	 * in time order.
	 */
	public ArrayList<Orders> getOrder() {

		ArrayList<Orders> ordr = new ArrayList<Orders>();

		try
		{
		Cursor cur = db.rawQuery("SELECT order_id, o_date, o_amount"
				+ " FROM order_header" + " ORDER BY o_date"
				+ " DESC" + " LIMIT 12", new String[] {});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				Orders temp = new Orders();
				if (cur.getString(0) != null) {
					temp.setOrder_id(cur.getString(0));
				}
				if (cur.getString(1) != null) {
					temp.setOrder_date(cur.getString(1));
				}
				if (cur.getString(2) != null) {
					temp.setOrder_total(cur.getString(2));
				}
				ordr.add(temp);
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	
	/**
	 * Same mapping as getOrder(), limited to headers with the given order id.
	 */
	public ArrayList<Orders> getOrder(String order_id) {
		
		ArrayList<Orders> ordr = new ArrayList<Orders>();

		try
		{
		Cursor cur = db.rawQuery("SELECT order_id, o_date, o_amount" +
				" FROM order_header" +
				" where order_id =?" +
				" ORDER BY o_date DESC LIMIT 12", new String[] {order_id});
		
		Log.e("Record count",cur.getCount()+"----------------");

		if (cur.moveToFirst()) {	
			do { 
				Orders temp = new Orders();
				if (cur.getString(0) != null) {
					temp.setOrder_id(cur.getString(0));
				}
				if (cur.getString(1) != null) {
					temp.setOrder_date(cur.getString(1));
				}
				if (cur.getString(2) != null) {
					temp.setOrder_total(cur.getString(2));
				}
				ordr.add(temp);
			} while (cur.moveToNext());
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}
	
	/**
	 * The inner join keeps only order lines whose product_id still matches a SKU in the catalogue,
	 * so lines for deleted products are left out. Column 15 is the line's qty and column 14 its
	 * order id.
	 */
	public ArrayList<Product> getOrderDetails(String order_id) {

		ArrayList<Product> ordr = new ArrayList<Product>();
		try
		{			
			Cursor	cursr = db.rawQuery("SELECT	sku.SKU," +
					"sku.pa_generic," +
					"sku.pa_strength," +
					"sku.pa_producttype," +
					"sku.pa_packagingquantity," +
					"	sku.pa_packagingtype," +
					"	sku.product_cat," +
					"	sku.pa_manufacturer," +
					"	sku.pa_contents," +
					"	sku.regular_price," +
					"	sku.post_title," +
					"	sku.post_name," +
					"	sku.favdate, sku.product_image,o.order_id,o.qty" +
					" FROM	SKu_details sku,order_details o" +
					" where sku.SKU=o.product_id and o.order_id=?", new String[] {order_id});

			Log.e("Record count",cursr.getCount()+"----------------");

			if (cursr.moveToFirst()) {	
				do { 
					Product temp = new Product();
					if (cursr.getString(0) != null) {
						temp.setProduct_id(cursr.getString(0));
					}
					if (cursr.getString(1) != null) {
						temp.setGeneric_name(cursr.getString(1));
					}
					if (cursr.getString(3) != null) {
						temp.setProduct_types(cursr.getString(3));
					}
					if (cursr.getString(4) != null) {
						temp.setPackagingquantity(cursr.getString(4));
					}
					if (cursr.getString(5) != null) {
						temp.setPackagingtypes(cursr.getString(5));
					}
					if (cursr.getString(6) != null) {
						temp.setProduct_categry_name(cursr.getString(6));
					}
					if (cursr.getString(7) != null) {
						temp.setmanufacturer(cursr.getString(7));
					}
					if (cursr.getString(8) != null) {
						temp.setProduct_contents(cursr.getString(8));
					}
					if (cursr.getString(9) != null) {
						temp.setProdut_price(cursr.getString(9));
					}
					if (cursr.getString(10) != null) {
						temp.setProduct_name(cursr.getString(10));
					}
					if (cursr.getString(13) != null) {
						temp.setProduct_image(cursr.getString(13));
					}
				
					// Integer.parseInt throws on null or non-integer text, so the quantity falls
					// back to 1. For example, "3" gives 3, while "2.5" gives 1.
					try 
					{
						temp.setQuantity(Integer.parseInt(cursr.getString(15)));
					} 
					catch (Exception e) {
						e.printStackTrace();
						temp.setQuantity(1);
					}
					
					ordr.add(temp);
				} while (cursr.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}

	/**
	 * Returns at most six products that have a favdate, highest first. These start at quantity 0,
	 * unlike search results.
	 */
	public ArrayList<Product> getFavourites() {
		
		ArrayList<Product> ordr = new ArrayList<Product>();

		try
		{
			Cursor	cursr = db.rawQuery("SELECT SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
					"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
					"post_name,favdate,product_image FROM SKu_details where favdate IS not NULL ORDER BY favdate DESC LIMIT 6", new String[] {});

		Log.e("Record count",cursr.getCount()+"----------------");

		if (cursr.moveToFirst()) {	
			do { 
				Product temp = new Product();
				if (cursr.getString(0) != null) {
					temp.setProduct_id(cursr.getString(0));
				}
				if (cursr.getString(1) != null) {
					temp.setGeneric_name(cursr.getString(1));
				}
				if (cursr.getString(3) != null) {
					temp.setProduct_types(cursr.getString(3));
				}
				if (cursr.getString(4) != null) {
					temp.setPackagingquantity(cursr.getString(4));
				}
				if (cursr.getString(5) != null) {
					temp.setPackagingtypes(cursr.getString(5));
				}
				if (cursr.getString(6) != null) {
					temp.setProduct_categry_name(cursr.getString(6));
				}
				if (cursr.getString(7) != null) {
					temp.setmanufacturer(cursr.getString(7));
				}
				if (cursr.getString(8) != null) {
					temp.setProduct_contents(cursr.getString(8));
				}
				if (cursr.getString(9) != null) {
					temp.setProdut_price(cursr.getString(9));
				}
				if (cursr.getString(10) != null) {
					temp.setProduct_name(cursr.getString(10));
				}
				if (cursr.getString(13) != null) {
					temp.setProduct_image(cursr.getString(13));
				}
				temp.setQuantity(0);
				ordr.add(temp);
				

			} while (cursr.moveToNext());
		}
		cursr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}	
	
/**
 * Returns null when no row has this SKU and uses only the first row otherwise. Unlike the list
 * queries, exceptions here propagate to the caller.
 */
public Product getProduct(String product_id) {
		
		String selectQuery = "SELECT SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
				"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
				"post_name,favdate,product_image from SKu_details where SKU = ?";

		Cursor	cursr = db.rawQuery(selectQuery, new String[] {String.valueOf(product_id)});

		Product temp = null;
		
		if (cursr != null) {
			cursr.moveToFirst();
			// The count check guards the getString calls, which would fail on an empty cursor
			// positioned before any row.
			if (cursr.getCount() > 0) {

				temp = new Product();

				if (cursr.getString(0) != null) {
					temp.setProduct_id(cursr.getString(0));
				}
				if (cursr.getString(1) != null) {
					temp.setGeneric_name(cursr.getString(1));
				}
				if (cursr.getString(3) != null) {
					temp.setProduct_types(cursr.getString(3));
				}
				if (cursr.getString(4) != null) {
					temp.setPackagingquantity(cursr.getString(4));
				}
				if (cursr.getString(5) != null) {
					temp.setPackagingtypes(cursr.getString(5));
				}
				if (cursr.getString(6) != null) {
					temp.setProduct_categry_name(cursr.getString(6));
				}
				if (cursr.getString(7) != null) {
					temp.setmanufacturer(cursr.getString(7));
				}
				if (cursr.getString(8) != null) {
					temp.setProduct_contents(cursr.getString(8));
				}
				if (cursr.getString(9) != null) {
					temp.setProdut_price(cursr.getString(9));
				}
				if (cursr.getString(10) != null) {
					temp.setProduct_name(cursr.getString(10));
				}
				if (cursr.getString(13) != null) {
					temp.setProduct_image(cursr.getString(13));
				}
				temp.setQuantity(1);
			}
			cursr.close();

		}
		return temp;
	}
	
  /**
   * Overwrites the catalogue columns of the row whose SKU equals the JSON "sku", leaving favdate
   * untouched so a favourite survives the update. Every key read here must be present, or
   * JSONException is thrown before anything is written. getString also turns numeric values into
   * text. Returns the number of rows changed, 0 when the SKU is absent.
   */
  public long updateSkuDetails(JSONObject item_obj) throws JSONException  {
		
		String sku = item_obj.getString("sku");
		JSONObject att_obj = item_obj.getJSONObject("product_attribute");
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("pa_generic", att_obj.getString("pa_generic"));
		initialValues.put("pa_strength", att_obj.getString("pa_strength"));
		initialValues.put("pa_producttype", att_obj.getString("pa_producttype"));
		initialValues.put("pa_packagingquantity", att_obj.getString("pa_packagingquantity"));
		initialValues.put("pa_packagingtype", att_obj.getString("pa_packagingtype"));
		initialValues.put("pa_manufacturer", att_obj.getString("pa_manufacturer"));
		initialValues.put("pa_contents", att_obj.getString("pa_contents"));
		
		initialValues.put("product_cat", item_obj.getString("product_cat"));
		initialValues.put("regular_price", item_obj.getString("regular_price"));
		initialValues.put("post_title", item_obj.getString("post_title"));
		initialValues.put("post_name", item_obj.getString("post_name"));
		initialValues.put("sku_item_id", item_obj.getString("sku_item_id"));
		initialValues.put("cat_orderid", item_obj.getString("cat_orderid"));
		initialValues.put("product_image", item_obj.getString("product_image"));
		
		return db.update("SKu_details", initialValues, "SKU=?", new String[] {String.valueOf(sku)});
	}
    
    
    /**
     * Takes the same JSON fields as updateSkuDetails plus the SKU itself, and leaves favdate
     * unset. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long insertSkuDetails(JSONObject item_obj) throws JSONException {
		
    	JSONObject att_obj = item_obj.getJSONObject("product_attribute");
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("SKU", item_obj.getString("sku"));
		initialValues.put("pa_generic", att_obj.getString("pa_generic"));
		initialValues.put("pa_strength", att_obj.getString("pa_strength"));
		initialValues.put("pa_producttype", att_obj.getString("pa_producttype"));
		initialValues.put("pa_packagingquantity", att_obj.getString("pa_packagingquantity"));
		initialValues.put("pa_packagingtype", att_obj.getString("pa_packagingtype"));
		initialValues.put("pa_manufacturer", att_obj.getString("pa_manufacturer"));
		initialValues.put("pa_contents", att_obj.getString("pa_contents"));
		
		initialValues.put("product_cat", item_obj.getString("product_cat"));
		initialValues.put("regular_price", item_obj.getString("regular_price"));
		initialValues.put("post_title", item_obj.getString("post_title"));
		initialValues.put("post_name", item_obj.getString("post_name"));
		initialValues.put("sku_item_id", item_obj.getString("sku_item_id"));
		initialValues.put("cat_orderid", item_obj.getString("cat_orderid"));
		initialValues.put("product_image", item_obj.getString("product_image"));
		
		return db.insert("SKu_details", null, initialValues);
	}
  
  
  /**
   * Same title match and mapping as the paged search, but returns all matches at once.
   */
  public ArrayList<Product> getSearch(String p_txt) {
		
		ArrayList<Product> ordr = new ArrayList<Product>();
		try {
		Cursor	cursr = db.rawQuery("SELECT SKU,pa_generic,pa_strength,pa_producttype,pa_packagingquantity," +
						"pa_packagingtype,product_cat,pa_manufacturer,pa_contents,regular_price,post_title," +
						"post_name,favdate,product_image FROM SKu_details where post_title like ? order by post_title", new String[] {"%"+p_txt+"%"});

		if (cursr.moveToFirst()) {	
			do { 
				Product temp = new Product();
				if (cursr.getString(0) != null) {
					temp.setProduct_id(cursr.getString(0));
				}
				if (cursr.getString(1) != null) {
					temp.setGeneric_name(cursr.getString(1));
				}
				if (cursr.getString(3) != null) {
					temp.setProduct_types(cursr.getString(3));
				}
				if (cursr.getString(4) != null) {
					temp.setPackagingquantity(cursr.getString(4));
				}
				if (cursr.getString(5) != null) {
					temp.setPackagingtypes(cursr.getString(5));
				}
				if (cursr.getString(6) != null) {
					temp.setProduct_categry_name(cursr.getString(6));
				}
				if (cursr.getString(7) != null) {
					temp.setmanufacturer(cursr.getString(7));
				}
				if (cursr.getString(8) != null) {
					temp.setProduct_contents(cursr.getString(8));
				}
				if (cursr.getString(9) != null) {
					temp.setProdut_price(cursr.getString(9));
				}
				if (cursr.getString(10) != null) {
					temp.setProduct_name(cursr.getString(10));
				}
				if (cursr.getString(13) != null) {
					temp.setProduct_image(cursr.getString(13));
				}
				temp.setQuantity(1);
				ordr.add(temp);
				

			} while (cursr.moveToNext());
		}
		cursr.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ordr;
	}

  
  /**
   * True when at least one row with this SKU was deleted.
   */
  public boolean deleteSku(String sku) {
		return db.delete("SKu_details", "SKU=?", new String[] {String.valueOf(sku)}) > 0;
	}

  /**
   * True only for a read-write mount. A read-only card gives false, so the constructor skips the
   * move, which has to delete the source file.
   */
  public static boolean isSdPresent() 
  {

      boolean sdPresent = false;

      String sdStatus = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(sdStatus))
      {
          sdPresent = true;

      } 
      else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdStatus))
      {

      }

      return sdPresent;
  }
  
}
