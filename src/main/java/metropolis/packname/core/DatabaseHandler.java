/*
 * Opens the "metropolis" SQLite database, which has five tables: event, tenant, categories, promo
 * and movie. Which way it is built depends on loadDataFromFile. When it is false, onCreate runs
 * the five create statements. When it is true, onCreate creates nothing and createDataBase fills
 * the file by copying the asset of the same name. createDataBase first checks whether the file can
 * be opened; if not, it lets the helper create it, closes the helper and copies the asset over it.
 * openDataBase keeps a read-only handle in myDataBase, which close releases together with the
 * helper's own connection.
 */
package metropolis.packname.core;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Used both as the database file name and as the name of the asset that copyDataBase reads.
	 */
	public static final String DATABASE_NAME = "metropolis";
	/**
	 * Raising this makes onUpgrade drop all five tables and call onCreate, which recreates them
	 * empty only when loadDataFromFile is false.
	 */
	public static final int DATABASE_VERSION = 1;

	public static final String KEY_ID = "id";
	public static final String KEY_TENANT_ID = "tenant_id";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TEXT = "text";
	public static final String KEY_IMAGE_URL = "imageUrl";
	public static final String KEY_IMAGE_URL2 = "imageUrl2";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_DATE = "date";
	public static final String KEY_READ = "read";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_KEYWORDS = "keywords";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LOGO= "logo";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_OPENING_HOURS = "opening_hours";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_WEBSITE = "website";
	/**
	 * The column is named "parent", not "parent_id".
	 */
	public static final String KEY_PARENT_ID = "parent";
	public static final String KEY_NOTIFICATION_DISCOUNT = "notification_discount";
	public static final String KEY_NOTIFICATION_EVENT = "notification_event";
	public static final String KEY_BEGIN = "begin";
	public static final String KEY_END = "end";
	public static final String KEY_PERCENT = "percent";
	public static final String KEY_SELECTED = "selected";
	public static final String KEY_CAST = "cast";
	public static final String KEY_DIRECTOR = "director";
	public static final String KEY_SCHEDULE = "schedule";
	public static final String KEY_TICKET_PRICES = "ticket_prices";
	
	public static final String TABLE_NAME_EVENT = "event";
	public static final String TABLE_NAME_TENANT = "tenant";
	public static final String TABLE_NAME_CATEGORIES = "categories";
	public static final String TABLE_NAME_PROMO = "promo";
	public static final String TABLE_NAME_MOVIE = "movie";

	/**
	 * No column is a primary key, so rows with the same id can coexist. By SQLite's affinity rules
	 * the "long" type gets NUMERIC affinity. "if not exists" leaves a table that is already there
	 * untouched.
	 */
	public static final String CREATE_TABLE_QUERY_EVENT = "create table if not exists "
			+ TABLE_NAME_EVENT
			+ " ("
			+ KEY_ID
			+ " long, "
			+ KEY_TENANT_ID
			+ " long, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_TEXT
			+ " text, "
			+ KEY_IMAGE_URL
			+ " text, "
			+ KEY_IMAGE_URL2
			+ " text, "
			+ KEY_DATE
			+ " text, " + KEY_READ + " text);";

	public static final String CREATE_TABLE_QUERY_TENANT = "create table if not exists "
			+ TABLE_NAME_TENANT
			+ " ("
			+ KEY_ID
			+ " long, "
			+ KEY_CATEGORY_ID
			+ " long, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_DESCRIPTION
			+ " text, "
			+ KEY_KEYWORDS
			+ " text, "
			+ KEY_LOCATION
			+ " text, "
			+ KEY_LOGO
			+ " text, "
			+KEY_PHONE
			+ " text, "
			+ KEY_OPENING_HOURS
			+ " text, "
			+ KEY_FAVORITE
			+ " text, "
			+ KEY_WEBSITE
			+ " text);";

	public static final String CREATE_TABLE_QUERY_CATEGORIES = "create table if not exists "
			+ TABLE_NAME_CATEGORIES
			+ " ("
			+ KEY_ID
			+ " long, "
			+ KEY_PARENT_ID
			+ " long, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_NOTIFICATION_DISCOUNT
			+ " text, "
			+ KEY_NOTIFICATION_EVENT
			+ " text, "
			+ KEY_IMAGE_URL
			+ " text);";

	public static final String CREATE_TABLE_QUERY_PROMO = "create table if not exists "
			+ TABLE_NAME_PROMO
			+ " ("
			+ KEY_ID
			+ " long, "
			+ KEY_TENANT_ID
			+ " long, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_DESCRIPTION
			+ " text, "
			+ KEY_BEGIN
			+ " text, "
			+ KEY_END
			+ " text, "
			+ KEY_IMAGE_URL
			+ " text, "
			+ KEY_IMAGE_URL2
			+ " text, "
			+ KEY_PERCENT
			+ " text, "
			+ KEY_SELECTED
			+ " text);";
	
	public static final String CREATE_TABLE_QUERY_MOVIE = "create table if not exists "
			+ TABLE_NAME_MOVIE
			+ " ("
			+ KEY_ID
			+ " long, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_DESCRIPTION
			+ " text, "
			+ KEY_DIRECTOR
			+ " text, "
			+ KEY_CAST
			+ " text, "
			+ KEY_SCHEDULE
			+ " text, "
			+ KEY_IMAGE_URL
			+ " text, "
			+ KEY_IMAGE_URL2
			+ " text, "
			+ KEY_TICKET_PRICES
			+ " text);";
	
	/**
	 * "if exists" lets onUpgrade drop all five tables without failing when one of them is missing.
	 */
	public static final String DROP_TABLE_QUERY_EVENT = "drop table if exists "
			+ TABLE_NAME_EVENT + ";";

	public static final String DROP_TABLE_QUERY_TENANT = "drop table if exists "
			+ TABLE_NAME_TENANT + ";";
	public static final String DROP_TABLE_QUERY_CATEGORIES = "drop table if exists "
			+ TABLE_NAME_CATEGORIES + ";";
	public static final String DROP_TABLE_QUERY_PROMO = "drop table if exists "
			+ TABLE_NAME_PROMO + ";";
	

	public static final String DROP_TABLE_QUERY_MOVIE = "drop table if exists "
			+ TABLE_NAME_MOVIE + ";";
	
	private SQLiteDatabase myDataBase;
	/**
	 * When true, onCreate skips table creation because the schema and data come from the copied
	 * asset file.
	 */
	private boolean loadDataFromFile;

	private Context context;

	public DatabaseHandler(Context context, boolean loadDataFromFile) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.loadDataFromFile = loadDataFromFile;
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!loadDataFromFile) {
			db.execSQL(CREATE_TABLE_QUERY_EVENT);
			db.execSQL(CREATE_TABLE_QUERY_TENANT);
			db.execSQL(CREATE_TABLE_QUERY_CATEGORIES);
			db.execSQL(CREATE_TABLE_QUERY_PROMO);
			db.execSQL(CREATE_TABLE_QUERY_MOVIE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table with its data before onCreate runs again.
		db.execSQL(DROP_TABLE_QUERY_EVENT);
		db.execSQL(DROP_TABLE_QUERY_TENANT);
		db.execSQL(DROP_TABLE_QUERY_CATEGORIES);
		db.execSQL(DROP_TABLE_QUERY_PROMO);
		db.execSQL(DROP_TABLE_QUERY_MOVIE);

		onCreate(db);
	}

	public void createDataBase() throws IOException {
		if (!checkDataBase()) {
			// Lets the helper create the database file and its directory first, so the copy has a
			// place to write over. The helper's connection is closed before the copy, so that its
			// next open reads the copied file.
			this.getReadableDatabase();
			close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// Wraps the IOException in an Error, which catch (Exception) blocks do not catch.
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
			// Opening read-only is the existence test: a missing or unopenable file throws
			// SQLiteException, which is swallowed and leaves checkDB null.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

		}
		if (checkDB != null) {
			// The handle is only a probe, so it is closed at once.
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Copies the asset in 1024-byte chunks until read returns -1.
		InputStream myInput = context.getAssets().open(DATABASE_NAME);
		String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
		// FileOutputStream truncates the file the helper just created, so the asset's bytes
		// replace it entirely.
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() throws SQLException {
		String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
		// A read-only handle, so writes through myDataBase fail.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		// Closes the handle from openDataBase first, then the helper's own connection, so one call
		// releases both.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}
}
