/*
 * Stores and reads events, tenants, promos, movies and categories in a local SQLite database
 * through one shared instance. getInstance records the context and builds the instance on its
 * first call, and the constructor opens the database through DatabaseHandler into a static
 * SQLiteDatabase that every query uses. Each entity has a prepare*Values method that maps an
 * object to column values for its insert and update methods. Each entity's get*List method picks
 * its filter from whichever field of a template object is set, then maps the cursor rows back into
 * new objects. The tenant keyword search also reorders its results in memory.
 */
package metropolis.packname.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import metropolis.packname.data.Categories;
import metropolis.packname.data.Event;
import metropolis.packname.data.Movies;
import metropolis.packname.data.Promos;
import metropolis.packname.data.Tenants;

public class DatabaseCommunication {
	
	public static final String TAG = DatabaseCommunication.class.getSimpleName();
	
	/**
	 * Replaced on every getInstance call, but only the value present when the instance is first
	 * built reaches DatabaseHandler.
	 */
	protected static Context context;
	/**
	 * Built lazily by the first getInstance call and returned unchanged by later calls.
	 */
	protected static DatabaseCommunication instance;
	/**
	 * Assigned by both constructors; every data method depends on it, so an instance must exist
	 * before any query runs.
	 */
	protected static SQLiteDatabase db;
	protected DatabaseHandler openHelper;
	
	/**
	 * Formats as two-digit day, full month name and four-digit year in the Russian locale. As a
	 * side effect it makes Russian the JVM default locale. Any exception, such as one from a null
	 * date, is printed and the method returns null.
	 */
	private String dateToString(Date date) {
		String formatted = null;
		try {
			Locale locale = new Locale("ru");
			Locale.setDefault(locale);
			DateFormat formatter = new SimpleDateFormat ("dd MMMM yyyy",locale);
			formatted = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return formatted;
	}
	
	/**
	 * Turns a timestamp such as "2015-03-05 18:00:00+0300" into day, full month name and year
	 * text. A null input gives an empty string, and a parse failure is logged and returns null.
	 */
	private String stringToDateToString(String date) {	   
		String  s = null;
		if(date == null) {
			s = "";
		} else {
		     try {
		           Locale locale = new Locale("ru");
		           Locale.setDefault(locale);     
		           DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale);
		           Date dateGMT = formatter.parse(date);		           
		           // Has no explicit locale, so it uses the default that was just set to Russian.
		           // It also uses the device's default time zone, so the printed day can differ
		           // from the day written in the input when the offsets differ.
		           DateFormat formatter1 = new SimpleDateFormat("dd MMMM yyyy");
		           s = formatter1.format(dateGMT);
		     } catch (Exception e) {
		           Log.e(TAG, e.getMessage(), e);
		           e.printStackTrace();
		     }
		}
	     
	    return s;	    
	}

	/**
	 * Relies on the static context that getInstance sets just before calling it, and passes false
	 * for loading data from a file.
	 */
	protected DatabaseCommunication() {
		openHelper = new DatabaseHandler(context, false);
		db = openHelper.getWritableDatabase();
	}
	
	/**
	 * An IOException from createDataBase is turned into an Error, and a SQLException from
	 * openDataBase propagates to the caller. Only after both succeed is the writable database
	 * taken.
	 */
	protected DatabaseCommunication(boolean loadDataFromFile) {
		openHelper = new DatabaseHandler(context, loadDataFromFile);
		  try {
			  openHelper.createDataBase();
		  } catch (IOException ioe) {
			  throw new Error("Unable to create database");
		  }		 
		  try {
			  openHelper.openDataBase(); 
		  }		 
		  catch(SQLException sqle){   	 
			  throw sqle;
		  }
		  db = openHelper.getWritableDatabase();
	}
	
	/**
	 * The flag only matters on the very first call. Once the instance exists it is returned
	 * whatever flag is passed, though the stored context is still replaced.
	 */
	public static DatabaseCommunication getInstance(Context context, boolean loadDataFromFile)
	{
		DatabaseCommunication.context = context;
		if (instance == null)
		{
			instance = new DatabaseCommunication(loadDataFromFile);
		}	
		
		return instance;
	}
	
	/**
	 * Uses the constructor that passes false to DatabaseHandler, unless another overload has
	 * already built the instance.
	 */
	public static DatabaseCommunication getInstance(Context context)
	{
		DatabaseCommunication.context = context;
		if (instance == null)
		{
			instance = new DatabaseCommunication();
		}			
			
		return instance;
	}
	
	//------------EVENT-------------------------------------------------------------    

    public ArrayList<Event> getEventList(Event param) {
		// Filter precedence: a null template returns every row, a set read flag filters on the
		// stored "true"/"false" text, and otherwise an id is used.
		ArrayList<Event> events = new ArrayList<Event>();
	
		Cursor c = null;
		if (param == null ) {
			c = db.query("event", null, null, null, null, null, null);
		} else {
			if (param.getRead() != null ) {
				String flag = "false";
				if(param.getRead() == true) {
					flag = "true";		
				}
				c = db.query("event", null, "read='" + flag +"'", null, null, null, null);
			} else {
				if (param.getId() != null ) 
					c = db.query("event", null, "id='" + param.getId() +"'", null, null, null, null);					
			}
		}		
		if (c.moveToFirst()) {
			do {
				Event event = new Event();
				event.setId(c.getInt(c.getColumnIndex("id")));
				event.setTenant_id(c.getInt(c.getColumnIndex("tenant_id")));
				event.setTitle(c.getString(c.getColumnIndex("title")));
				event.setText(c.getString(c.getColumnIndex("text")));
				event.setImage(c.getString(c.getColumnIndex("imageUrl")));
				event.setDate(c.getString(c.getColumnIndex("date")));
				
				// Any stored text other than "true" is read back as unread.
				if (c.getString(c.getColumnIndex("read")).equals("true") ) event.setRead(true);
				else event.setRead(false);
				
				events.add(event); 				
			} while (c.moveToNext());
		}	
		c.close();
		
		return events;    	
    }
    
    /**
     * Sets only the read column to "true". It returns true when at least one row has the event's
     * id.
     */
    public boolean updateEvenRead(Event event) {
    	ContentValues values = new ContentValues();
    	values.put("read", "true");
    	
    	long rowsUpdated = db.update("event", values, "id=" + event.getId(), null);
    	Log.d(TAG, "ubpate eventId=" + event.getId() + " row=" + rowsUpdated);
    	return  (rowsUpdated > 0);   	
    }
    
	/**
	 * Replaces the whole table: all rows are deleted, then each event is inserted. The read state
	 * in the new rows comes only from the passed objects. A null list leaves the table untouched
	 * and returns false. An empty list clears the table and returns true, and true is returned
	 * whatever each insert returned.
	 */
	public boolean insertEvent(List<Event> events) {
		if(events != null) {			
			db.delete("event", null, null);
			for (int j = 0; j < events.size(); j++) {	
				Event event = events.get(j);				
				ContentValues values = prepareEventValues(event);
				db.insert("event", null, values);	
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * The stored image is the 2x URL when present, else the plain one, else an empty string. The
	 * date is stored as display text from stringToDateToString, so a null date becomes an empty
	 * string.
	 */
	protected ContentValues prepareEventValues(Event event) {
		ContentValues values = new ContentValues();
		values.put("id", event.getId());
		values.put("tenant_id", event.getTenant_id());
		values.put("title", event.getTitle());
		values.put("text", event.getText());
		
		if (event.getImage_2x() != null) values.put("imageUrl", event.getImage_2x());
		else 
			if (event.getImage() != null) 
				values.put("imageUrl", event.getImage());
			else values.put("imageUrl", "");
		
		values.put("date", stringToDateToString(event.getDate()));
		// An event with no read flag is stored as unread.
		if (Boolean.TRUE.equals(event.getRead())) 
			values.put("read", "true");
		else 
			values.put("read", "false");	
		return values;
	}
	
//----------------TENANTS---------------------------------------------------------------------------------   
	
	public boolean insertTenants( List<Tenants> tenants) {
		// Unlike insertEvent, this adds rows without clearing the table first.
		if(tenants != null) {	
			for (int j = 0; j < tenants.size(); j++) {	
				Tenants tenant = tenants.get(j);
				ContentValues values = prepareTenantValues(tenant);
				db.insert("tenant", null, values);
			}
		} else return false;
		return true;
	}
	
	public boolean deleteTenant(Tenants param) {
		// Returns true only when exactly one row was removed.
		int rows = db.delete("tenant", "id='" + param.getId() + "'", null);
		if (rows == 1) return true;
		return false;
	}
	
	/**
	 * Rewrites every column from the object. Because prepareTenantValues turns a null favorite
	 * into "false", an update from an object without that flag also clears the favorite.
	 */
	public boolean updateTenant(Tenants tenant) {		
		ContentValues values = prepareTenantValues(tenant);	
		long rowsUpdated = db.update("tenant", values, "id=" + tenant.getId(), null);
    	Log.d(TAG, "ubpate tenantId=" + tenant.getId() + " row=" + rowsUpdated);
    	return  (rowsUpdated > 0);
	}
	
	/**
	 * Touches only the favorite column, so the tenant's other stored fields are kept.
	 */
	public boolean updateTenantFavorite(Tenants tenant) {
    	ContentValues values = new ContentValues();
    	if (tenant.isFavorite())
    		values.put("favorite", "true");
    	else
    		values.put("favorite", "false");	
    	
    	long rowsUpdated = db.update("tenant", values, "id=" + tenant.getId(), null);
    	Log.d(TAG, "ubpate tenantId=" + tenant.getId() + " row=" + rowsUpdated);
    	return  (rowsUpdated > 0);
    }
	
	/**
	 * Filter precedence: favorite flag, exact location, keywords with id, id alone, keywords
	 * alone, then category. Only the keywords-alone path sorts by LOWER(title) and is then
	 * reordered below.
	 */
	public ArrayList<Tenants> getTenantList( Tenants param) {
		// Set while the previous tenant's title began with the keyword. It marks when a run of
		// prefix matches ends.
		boolean flagFind = false;
		boolean flagGetSearch = false;
		ArrayList<Tenants> tenants = new ArrayList<Tenants>();
		// Holds titles that contain the keyword after their first character, waiting to be placed
		// behind the prefix matches.
		ArrayList<Tenants> tenantsKey = new ArrayList<Tenants>();
		// Holds tenants whose title lacks the keyword and were found through the keywords column.
		// They are appended last.
		ArrayList<Tenants> tenantsKeyWord = new ArrayList<Tenants>();
		
		Cursor c = null;		
		if (param == null ) 
			c = db.query("tenant", null, null, null, null, null, null);
		else {		
			if(param.isFavorite() != null) {
				String flag = "false";
				if(param.isFavorite()) flag = "true";
				c = db.query("tenant", null, "favorite='" + flag + "'", null, null, null, null);
			} else 
				if(param.getLocation() != null) { 
					c = db.query("tenant", null, "location = ?", new String[] { param.getLocation() }, null, null, null);
				} else
					if ((param.getKeywords() != null)&&(param.getId() != null)) {
						List<String> keywordArgs = new ArrayList<String>();
						String keywordSelection = findLowerAndUpper(param.getKeywords(), keywordArgs);
						c = db.query("tenant", null, 
								"location like'" + param.getId() + "%' AND " + keywordSelection,
								keywordArgs.toArray(new String[keywordArgs.size()]), null, null, null);
					} else
							if (param.getId() != null) {
								c = db.query("tenant", null, "id='" + param.getId() +"'", null, null, null, null);
							} else
									if (param.getKeywords() != null) {
											List<String> keywordArgs = new ArrayList<String>();
											String keywordSelection = findLowerAndUpper(param.getKeywords(), keywordArgs);
											c = db.query("tenant", null, keywordSelection, 
													keywordArgs.toArray(new String[keywordArgs.size()]), null, null, "LOWER(title)");
											flagGetSearch = true;
									}	else
										if (param.getCategory_id() != null) {
											c = db.query("tenant", null, "category_id='" + param.getCategory_id() +"'", null, null, null, null);	
										}	
		}	
		
		if (c.moveToFirst()) {
			do {
				Tenants tenant = new Tenants();
				tenant.setId(c.getInt(c.getColumnIndex("id")));
				tenant.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
				tenant.setDescription(c.getString(c.getColumnIndex("description")));
				tenant.setTitle(c.getString(c.getColumnIndex("title")));
				tenant.setKeywords(c.getString(c.getColumnIndex("keywords")));
				tenant.setLocation(c.getString(c.getColumnIndex("location")));
				tenant.setLogo(c.getString(c.getColumnIndex("logo")));
				tenant.setOpening_hours(c.getString(c.getColumnIndex("opening_hours")));
				tenant.setPhone(c.getString(c.getColumnIndex("phone")));
				tenant.setWebsite(c.getString(c.getColumnIndex("website")));
				
				// A NULL favorite column leaves the tenant's flag unset. Otherwise only the text
				// "true" makes it a favorite.
				if(c.getString(c.getColumnIndex("favorite")) != null) {
					tenant.setFavorite(false);
					if (c.getString(c.getColumnIndex("favorite")).equals("true") ) tenant.setFavorite(true);
				}
				tenants.add(tenant);				
			} while (c.moveToNext());
		}	
		c.close();	
		
		// Worked example with keyword "cafe" and sorted titles "Art Cafe", "Cafe Blue", "Coffee
		// House" (matched by its keywords only) and "Tea Cafeteria". "Art Cafe" is buffered in
		// tenantsKey. "Cafe Blue" goes straight into newTenants. "Coffee House" goes into
		// tenantsKeyWord and, because the prefix run ended, flushes "Art Cafe". "Tea Cafeteria" is
		// buffered and flushed after the loop. The result is Cafe Blue, Art Cafe, Tea Cafeteria,
		// Coffee House.
		if(flagGetSearch) {
			ArrayList<Tenants> newTenants = new ArrayList<Tenants>();
			// alphabetical by title, ignoring non-word characters and case
			Collections.sort(tenants, new Comparator<Tenants>() {
                @Override
                public int compare(Tenants lhs, Tenants rhs) {
                    return lhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase().compareTo(rhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase());
                }
            });
			
			for (Tenants tenant : tenants) {
				// Uses the whole keyword string, so with several words only titles containing the
				// full phrase count as title matches.
				int ind = tenant.getTitle().toLowerCase().indexOf(param.getKeywords().toLowerCase());
				
				if(ind == -1) {
					tenantsKeyWord.add(tenant);
					if(flagFind) {
						flagFind = false;
						if(tenantsKey.size() > 0) {
							newTenants = findKeyWord(tenantsKey, newTenants, param.getKeywords());
							tenantsKey.clear();
						}
					}
				} else 
					if(ind == 0) {
						flagFind = true;
						newTenants.add(tenant);
					} else {
						tenantsKey.add(tenant);
						if(flagFind) {
							flagFind = false;
							if(tenantsKey.size() > 0) {
								newTenants = findKeyWord(tenantsKey, newTenants, param.getKeywords());
								tenantsKey.clear();
							}
						}						
					}
			}
			// Flushes buffered title matches that no later end of a prefix run has flushed.
			if(tenantsKey.size() > 0) {
				newTenants = findKeyWord(tenantsKey, newTenants, param.getKeywords());
				tenantsKey.clear();					
			}
			
			if(tenantsKeyWord.size() > 0) newTenants.addAll(tenantsKeyWord);
			
			tenants = newTenants;
		} 		
        
		 return tenants;	            
    }
	
	/**
	 * Appends to tenants first the buffered entries whose match starts a word, meaning a space
	 * comes just before it, then the rest in their existing order. For example, "Bar Cafe" goes
	 * ahead of "Minicafe". Every entry's match is at index 1 or later, so ind-1 is a valid
	 * position. Removing at i and then decrementing i keeps the loop on the next element. Both
	 * lists are changed in place, and the returned list is the same tenants object.
	 */
	private ArrayList<Tenants> findKeyWord(ArrayList<Tenants> tenantsKey, ArrayList<Tenants> tenants, String keywords) {
		for(int i = 0; i < tenantsKey.size(); i++) {
			int ind = tenantsKey.get(i).getTitle().toLowerCase().indexOf(keywords.toLowerCase());
			
			if(tenantsKey.get(i).getTitle().charAt(ind-1) == ' ') {
				tenants.add(tenantsKey.get(i));
				tenantsKey.remove(i);
				i--;
			}
		}
		
		if(tenantsKey.size() > 0)
			tenants.addAll(tenantsKey);
		
		return tenants;
			
	}
	
	private String findLowerAndUpper(String text) {
		return findLowerAndUpper(text, new ArrayList<String>());
	}
	
	/**
	 * Splits on single spaces and, for each non-empty word, adds a group of six LIKE tests that
	 * are joined with AND. The six bound arguments are the lowercase, capitalised and uppercase
	 * forms in the same order as the placeholders. Each word after the first keeps the spaces
	 * before it, so "coffee shop" produces "%coffee%"-style patterns and then "% shop%"-style
	 * ones. An empty text yields an empty selection with no arguments.
	 */
	private String findLowerAndUpper(String text, List<String> args) {
		String select = "";

		String words[] = text.split(" ");
		
		String tmp = "";
		Boolean flag = true;

		if(words.length > 0) {			
			for(int i = 0; i < words.length; i++) {						
				// An empty piece comes from a repeated or leading space. It adds a space to the
				// next word's pattern and clears flag so that no second space is added.
				if(words[i].equals("")) {
					tmp += " ";
					flag = false;
				} else {
					if (( i>=1) && (flag)) 
						tmp += " ";
					
					flag = true;
					String t = String.valueOf(words[i].charAt(0));
					tmp += t.toUpperCase() + words[i].substring(1);
					
					select  += "(LOWER(keywords) like ? OR keywords like ? OR UPPER(keywords) like ? OR " +
								"title like ? OR LOWER(title) like ? OR UPPER(title) like ?)";
					args.add("%" + tmp.toLowerCase() + "%");
					args.add("%" + tmp + "%");
					args.add("%" + tmp.toUpperCase() + "%");
					args.add("%" + tmp + "%");
					args.add("%" + tmp.toLowerCase() + "%");
					args.add("%" + tmp.toUpperCase() + "%");

					// Split drops trailing empty pieces, so the last element is always a real word
					// and no dangling AND is left.
					if(i != words.length-1)
						select  += " AND ";
					tmp = "";
				}
			}						
		} else {
			// Reached only when the text is made of spaces alone, because split then returns no
			// pieces. The raw text is bound to all four placeholders.
			select  += "(LOWER(keywords) like ? OR keywords like ? OR title like ? OR LOWER(title) like ?)";
			for (int k = 0; k < 4; k++)
				args.add("%" + text + "%");
		}

		return select;
	}
		
	/**
	 * The logo is the 2x URL, else the plain one, else an empty string. A null favorite is stored
	 * as "false".
	 */
	protected ContentValues prepareTenantValues(Tenants tenant) {
		ContentValues values = new ContentValues();
		values.put("id", tenant.getId());
		values.put("category_id", tenant.getCategory_id());
		values.put("title", tenant.getTitle());
		values.put("description", tenant.getDescription());
		values.put("keywords", tenant.getKeywords());
		values.put("location", tenant.getLocation());
		
		if (tenant.getLogo_2x() != null) values.put("logo", tenant.getLogo_2x());
		else 
			if (tenant.getLogo() != null) 
				values.put("logo", tenant.getLogo());
			else values.put("logo", "");
		
		values.put("phone", tenant.getPhone());
		values.put("opening_hours", tenant.getOpening_hours());
		if(tenant.isFavorite() != null) {
			if(tenant.isFavorite())
				values.put("favorite", "true");
			else 
				values.put("favorite", "false");		
		}else values.put("favorite", "false");
		
		
		values.put("website", tenant.getWebsite());
		return values;
	}
	
//--------------------------Promo----------------------------------------------------------------------------------------	
	
	public boolean insertPromos( List<Promos> promos) {
		// Appends rows without clearing the table. A null list returns false.
		if( promos != null) {			
			for (int j = 0; j < promos.size(); j++) {	
				Promos promo = promos.get(j);
				
				ContentValues values = preparePromoValues(promo);
				db.insert("promo", null, values);
			}			
		} else return false;
		return true;
	}
	
	public boolean deletePromo(Promos param) {
		// Returns true only when exactly one row was removed.
		int rows = db.delete("promo", "id='" + param.getId() + "'", null);
		if (rows == 1) return true;
		return false;
	}
	
	
	/**
	 * Filter precedence: the selected text bound as an argument, then id, then tenant_id. The
	 * begin and end columns come back as the display text written by preparePromoValues.
	 */
	public ArrayList<Promos> getPromoList(Promos param) {
		ArrayList<Promos> promos = new ArrayList<Promos>();
		
		Cursor c = null;
		if (param == null ) {
			c = db.query("promo", null, null, null, null, null, null);
		} else {
			if (param.getSelected() != null ) 
				c = db.query("promo", null, "selected=?", new String[] { String.valueOf(param.getSelected()) }, null, null, null);
			else {
				if (param.getId() != null )
					c = db.query("promo", null, "id='" + param.getId() +"'", null, null, null, null);
				else 
					if (param.getTenant_id() != null ) 
						c = db.query("promo", null, "tenant_id='" + param.getTenant_id() +"'", null, null, null, null);
			}
		}
		if (c.moveToFirst()) {
			do {
				Promos promo = new Promos();
				promo.setId(c.getInt(c.getColumnIndex("id")));
				promo.setTenant_id(c.getInt(c.getColumnIndex("tenant_id")));
				promo.setTitle(c.getString(c.getColumnIndex("title")));
				promo.setDescription(c.getString(c.getColumnIndex("description")));
				promo.setImage(c.getString(c.getColumnIndex("imageUrl")));
				promo.setBegin(c.getString(c.getColumnIndex("begin")));
				promo.setEnd(c.getString(c.getColumnIndex("end")));
				promo.setPercent(c.getString(c.getColumnIndex("percent")));				
				promo.setSelected(c.getString(c.getColumnIndex("selected")));
				promos.add(promo); 				
			} while (c.moveToNext());
		}	
		c.close();
		
		return promos; 
    }
	
	/**
	 * Putting the raw selected value again replaces the "false" default set by preparePromoValues,
	 * so a null selected is stored as NULL here. It returns false for a null promo or when no row
	 * has the id.
	 */
	public boolean updatePromo(Promos promo) {
		if(promo != null) {
			ContentValues values = preparePromoValues(promo);	
			values.put("selected", promo.getSelected());
			
			long rowsUpdated = db.update("promo", values, "id=" + promo.getId(), null);
	    	Log.d(TAG, "ubpate promoId=" + promo.getId() + " row=" + rowsUpdated);
	    	
	    	if (rowsUpdated > 0) return true;
		}
		
		return false;
	}
	
	/**
	 * Writes only the selected column and keeps the other stored fields.
	 */
	public boolean updatePromoSelected(Promos promo) {
		ContentValues values = new ContentValues();
		values.put("selected", promo.getSelected());	
		
		long rowsUpdated = db.update("promo", values, "id=" + promo.getId(), null);
    	Log.d(TAG, "ubpate promoId=" + promo.getId() + " row=" + rowsUpdated);
    	return  (rowsUpdated > 0);
	}
	
	/**
	 * Begin comes from a Date through dateToString, and end comes from a string through
	 * stringToDateToString; both end up as day, month name and year text. A null begin is stored
	 * as null and a null end as an empty string. A null selected becomes "false".
	 */
	protected ContentValues preparePromoValues(Promos promo) {
		ContentValues values = new ContentValues();
		values.put("id", promo.getId());
		values.put("tenant_id", promo.getTenant_id());
		values.put("title", promo.getTitle());
		values.put("description", promo.getDescription());
		values.put("begin", dateToString(promo.getBeginDate()));
		values.put("end", stringToDateToString(promo.getEnd()));
		
		if (promo.getImage_2x() != null) values.put("imageUrl", promo.getImage_2x());
		else 
			if (promo.getImage() != null) 
				values.put("imageUrl", promo.getImage());
			else values.put("imageUrl", "");
		
		values.put("percent", promo.getPercent());
		if(promo.getSelected() == null)
			values.put("selected", "false");
		else 
			values.put("selected", promo.getSelected());
		return values;
	}
	
//------------------------Movies------------------------------------------------------------------------------------------	
	
	public boolean insertMovies(List<Movies> movies) {
		// The logged row id is -1 when SQLite rejects an insert, yet the method still returns true
		// for any non-null list.
		if(movies != null) {			
			for (int j = 0; j < movies.size(); j++) {
				Movies movie = movies.get(j);
				ContentValues values = prepareMovieValues(movie);
				long rowID = db.insert("movie", null, values);
				Log.d(TAG, "insert moviesId=" + movie.getId() + " row=" + rowID);
			}
			return true;
		} else return false;
	}
	
	public boolean updateMovies(Movies movie) {
		boolean result = true;
		if(movie != null) {
			ContentValues values = prepareMovieValues(movie);
			// The result is true only when exactly one row matched the id. A null movie returns
			// false.
			int updatedRowsNumber = db.update("movie", values, "id='" + movie.getId() + "'", null);
			if (updatedRowsNumber != 1) result = false;
		} else result = false;
		return result;
	}		
	
	public boolean deleteMovies(Movies param) {
		// Returns true only when exactly one row was removed.
		int rows = db.delete("movie", "id='" + param.getId() + "'", null);
		if (rows == 1) return true;
		return false;
	}
	
	public ArrayList<Movies> getMovieList(Movies param) {
		ArrayList<Movies> movies = new ArrayList<Movies>();
		
		Cursor c = null;
		// A null template returns every movie, otherwise the movie with the template's id.
		if (param == null ) {
			c = db.query("movie", null, null, null, null, null, null);
		} else {			
			if (param.getId() != null )
				c = db.query("movie", null, "id='" + param.getId() +"'", null, null, null, null);	
		}
		if (c.moveToFirst()) {
			do {
				Movies movie = new Movies();
				movie.setId(c.getInt(c.getColumnIndex("id")));				
				movie.setTitle(c.getString(c.getColumnIndex("title")));
				movie.setDescription(c.getString(c.getColumnIndex("description")));
				movie.setPoster(c.getString(c.getColumnIndex("imageUrl")));
				movie.setDirector(c.getString(c.getColumnIndex("director")));
				movie.setCast(c.getString(c.getColumnIndex("cast")));
				movie.setSchedule(c.getString(c.getColumnIndex("schedule")));
				movie.setTicket_prices(c.getString(c.getColumnIndex("ticket_prices")));
				movies.add(movie);
			} while (c.moveToNext());
		}	
		c.close();
		return movies;  	
	}


	/**
	 * The poster column is imageUrl, filled from the 2x poster, else the plain one, else an empty
	 * string.
	 */
	protected ContentValues prepareMovieValues(Movies movie) {
		ContentValues values = new ContentValues();
		values.put("id", movie.getId());
		values.put("title", movie.getTitle());
		values.put("description", movie.getDescription());
		values.put("director", movie.getDirector());
		values.put("cast", movie.getCast());
		values.put("schedule", movie.getSchedule());
		
		if (movie.getPoster_2x() != null) values.put("imageUrl", movie.getPoster_2x());
		else 
			if (movie.getPoster() != null) 
				values.put("imageUrl", movie.getPoster());
			else values.put("imageUrl", "");
		
		values.put("ticket_prices", movie.getTicket_prices());
		return values;
	}
	
//---------------Categories-------------------------------------------------------------------------------------------------	
	
	public boolean insertCategories(List<Categories> categories) {		
		// Appends rows without clearing the table. A null list returns false.
		if(categories != null) {	
			for (int j = 0; j < categories.size(); j++) {	
				Categories category = categories.get(j);
				ContentValues values = prepareCategoriesValues(category);	
				db.insert("categories", null, values);
			}
		} else return false;
		return true;
	}	
	
	/**
	 * Rewrites every column, so null notification flags in the object turn both back to "on". It
	 * returns true only for exactly one updated row.
	 */
	public boolean updateCategory(Categories category) {
		boolean result = true;
		if(category != null) {
			ContentValues values = prepareCategoriesValues(category);	
			int updatedRowsNumber = db.update("categories", values, "id='" + category.getId() + "'", null);
			if (updatedRowsNumber != 1) result = false;
		} else result = false;
		return result;
	}
	
	/**
	 * Writes only the flags that are non-null, as "on" or "off". At least one must be set, because
	 * SQLiteDatabase.update throws IllegalArgumentException for empty values.
	 */
	public boolean updateCategoryNotification(Categories category) {
		boolean result = true;
		ContentValues values = new ContentValues();	
		
		if(category.isNotificationEvent() != null) {
			if (category.isNotificationEvent())
				values.put("notification_event", "on");
			else 
				values.put("notification_event", "off");
		}
		if(category.isNotificationDiscount() != null) {
			if (category.isNotificationDiscount())
				values.put("notification_discount", "on");
			else 
				values.put("notification_discount", "off");
		}
		
		int updatedRowsNumber = db.update("categories", values, "id='" + category.getId() + "'", null);
		if (updatedRowsNumber != 1) result = false;
		return result;
	}
	
	public boolean deleteCategory(Categories param) {
		int rows = db.delete("categories", "id='" + param.getId() + "'", null);
		if (rows == 1) return true;
		return false;
	}
	
	/**
	 * With an id, a non-null discount flag of either value restricts the result to rows whose
	 * discount is "on". Otherwise a non-null event flag restricts it to rows whose event
	 * notification is "on", and otherwise the id alone is used. For example, id 5 with the
	 * discount flag false still returns the row only when its discount is "on". Without an id, the
	 * parent filter is used.
	 */
	public ArrayList<Categories> getCategoryList(Categories param) {
		ArrayList<Categories> categories = new ArrayList<Categories>();		

		Cursor c = null;
		if (param == null ) {
			c = db.query("categories", null, null, null, null, null, null);
		} else {		
			if (param.getId() != null ) {
				if (param.isNotificationDiscount() != null) {
					c = db.query("categories", null, "id='" + param.getId() +"'" + " AND " + 
							"notification_discount='" + "on" +"'", null, null, null, null);
				} else {
					if (param.isNotificationEvent() != null) {
						c = db.query("categories", null, "id='" + param.getId() +"'" + " AND " + 
								"notification_event='" + "on" +"'", null, null, null, null);
					} else {
						c = db.query("categories", null, "id='" + param.getId() +"'", null, null, null, null);
					}
				}		
			} else
				if (param.getParent() != null ) {
					c = db.query("categories", null, "parent='" + param.getParent() +"'", null, null, null, null);
				}								
		}	
		if (c.moveToFirst()) {
			do {
				Categories category = new Categories();
				category.setId(c.getInt(c.getColumnIndex("id")));
				category.setParent(c.getInt(c.getColumnIndex("parent")));
				category.setTitle(c.getString(c.getColumnIndex("title")));
				category.setIcon(c.getString(c.getColumnIndex("imageUrl")));	
				// Only the text "on" reads back as true, and any other stored text reads as false.
				if (c.getString(c.getColumnIndex("notification_discount")).equals("on")) category.setNotificationDiscount(true);
				else  category.setNotificationDiscount(false);	
				if (c.getString(c.getColumnIndex("notification_event")).equals("on")) category.setNotificationEvent(true);
				else  category.setNotificationEvent(false);	
				categories.add(category);				
			} while (c.moveToNext());
		}	
		c.close();
		return categories;    	
    }
	
	/**
	 * The icon is the 2x URL, else the plain one, else an empty string.
	 */
	protected ContentValues prepareCategoriesValues(Categories categories) {
		ContentValues values = new ContentValues();
		values.put("id", categories.getId());
		values.put("parent", categories.getParent());
		values.put("title", categories.getTitle());
		
		if (categories.getIcon_2x() != null) values.put("imageUrl", categories.getIcon_2x());
		else 
			if (categories.getIcon() != null) 
				values.put("imageUrl", categories.getIcon());
			else values.put("imageUrl", "");
		
		// A null or true flag is stored as "on" and false as "off".
		if (categories.isNotificationDiscount() == null || categories.isNotificationDiscount()) values.put("notification_discount", "on");
		else values.put("notification_discount", "off");
		if (categories.isNotificationEvent() == null || categories.isNotificationEvent()) values.put("notification_event", "on");
		else values.put("notification_event", "off");
		return values;
	}
}
