/*
 * Keeps counters, their groups, a counter log and key/value settings in an SQLite file, using
 * static helpers that each take an open SQLiteDatabase, while the helper instance only creates and
 * upgrades the schema. Writers run their statements in a transaction and print any exception they
 * catch. They report success as a boolean or by writing a new row id back into the object passed
 * in. New ids are read with maxRowId after the insert, inside the same transaction. Counter
 * loaders, insertCounter and updateCounter move the same sixteen columns to and from CalcState
 * fields, and group helpers do the same for HistoryEntry.
 */
package app.color;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.calc.CalcState;
import app.calc.HistoryEntry;
import xyz.draderex.multicounter.MyApp;

/**
 * Opened as counter.db; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
public class CounterDatabase extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 180;

	public CounterDatabase( Context context) {
		super( context, "counter.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate( SQLiteDatabase sqlitedatabase) {
		try {
			// counterid uses autoincrement, so a new row always gets an id above every id used
			// before, which the maxRowId lookups after each insert rely on.
			sqlitedatabase.execSQL( "create table if not exists "
				+ " counterdata( counterid integer primary key autoincrement, groupid int, position int, countername text, textcolor int, backcolor int"
				+ ", numberformat text, initvalue int, increase int, countvalue int, countertype int, formula text, startdate int, lastdate int, tag int, options text)");
			sqlitedatabase.execSQL( "create index if not exists counter_idx on counterdata( groupid, position)");
			// counterlog has no key of its own; its rows are tied to counters and groups only by
			// counterid and groupid, which deleteCounter and deleteGroup use to remove them.
			sqlitedatabase.execSQL( "create table if not exists counterlog( counterid int, groupid int, startdate int, lastdate int, recorddate int, countvalue int, note text, tag int)");
			sqlitedatabase.execSQL( "create index if not exists counterlog_idx1 on counterlog( groupid, counterid, recorddate)");
			sqlitedatabase.execSQL( "create table if not exists "
				+ " groupdata( groupid integer primary key autoincrement, groupname text, tag int, layout int)");
			// The three seeded groups all have tag 0, so loadGroups lists them in groupid order.
			sqlitedatabase.execSQL( "insert into groupdata values(null,'Group1', 0, 0)");
			sqlitedatabase.execSQL( "insert into groupdata values(null,'Group2', 0, 0)");
			sqlitedatabase.execSQL( "insert into groupdata values(null,'Group3', 0, 0)");
			sqlitedatabase.execSQL( "create table if not exists "
				+ " settings( item text, value text)");
			sqlitedatabase.execSQL( "create index if not exists settings_idx on settings( item)");
		} catch( Exception e) {
			// A failing statement skips all the statements after it, and the error is only
			// printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase sqlitedatabase, int i, int j) {
		// All three steps run whatever i and j are, so each must cope with a schema that already
		// has its change; on a database built by onCreate, layout already exists, the alter fails,
		// is logged, and the step still commits.
		try {
			dbUpgradeVer2(sqlitedatabase);
			dbUpgradeVer3(sqlitedatabase);
			dbUpgradeVer4(sqlitedatabase);
		} catch( Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * value is an out-parameter of at least one element; returns true only when a row for item
	 * exists, taking the first row if there are several.
	 */
	public static boolean loadSetting(SQLiteDatabase db, String item, String[] value) {
		Cursor cursor = null;
		String param[];
		boolean success = false;

		value[0] = "";	// when failed, return empty value
		try {
			String s = "select value from settings where item=?";
			param = new String[1];
			param[0] = String.valueOf(item);
			cursor = db.rawQuery(s, param);
			if( cursor.getCount() > 0) {
				cursor.moveToFirst();
				value[0] =  cursor.getString(0);
				success = true;
			}

		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { try { cursor.close(); } catch (Exception e) {} }
		}
		return success;
	}

	public static int loadIntSetting(SQLiteDatabase db, String item) {
		String param[] = {""};
		// The success flag is dropped, so a missing item and a stored value both go through atoi.
		loadSetting(db, item, param);
		return NumberUtils.atoi(param[0]);
	}

	public static void saveSetting(SQLiteDatabase db, String item, String value) {
		String param2[];

		// Delete and insert share one transaction, keeping one row per item; if either throws,
		// setTransactionSuccessful is skipped and endTransaction rolls both back.
		db.beginTransaction();
		try {
			param2 = new String[1];
			param2[0] = String.valueOf(item);
			db.execSQL("delete from settings where item=?", param2);
			param2 = new String[2];
			param2[0] = String.valueOf(item);
			param2[1] = value;
			db.execSQL("insert into settings values(?,?)", param2);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void dbUpgradeVer2( SQLiteDatabase db) {	// Add column Layout Setting of Group
		try {
			db.beginTransaction();
			String s = "alter table groupdata add column layout int;";
			// The inner catch logs and swallows the SQL error, so the outer transaction still
			// commits when the column already exists.
			try {
				db.execSQL(s);
			} catch (Exception e) {
				MyApp.log("dbUpgradeVer2", e.getMessage());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void dbUpgradeVer3( SQLiteDatabase db) {	// Add table for Settings use
		try {
			db.beginTransaction();
			try {
				// "if not exists" makes both statements no-ops on databases created by onCreate.
				db.execSQL("create table if not exists " + " settings( item text, value text)");
				db.execSQL("create index if not exists settings_idx on settings( item)");
			} catch (Exception e) {
				MyApp.log("dbUpgradeVer3", e.getMessage());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void dbUpgradeVer4( SQLiteDatabase db) {	// Add column options
		try {
			db.beginTransaction();
			// Rows that exist before this runs get a NULL options value, which the loaders pass as
			// is to fromJson.
			String s = "alter table counterdata add column options text;";
			try {
				db.execSQL(s);
			} catch (Exception e) {
				MyApp.log("dbUpgradeVer4", e.getMessage());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The group's name, sortOrder and layout go to groupname, tag and layout. The new groupid is
	 * written back into id.
	 */
	public static void insertGroup( SQLiteDatabase sqlitedatabase, HistoryEntry historyentry) {
		sqlitedatabase.beginTransaction();
		try {
			String s = "insert into groupdata( groupid, groupname, tag, layout)values(null,?,?,?)";
			String param[] = new String[3];
			param[0] = historyentry.name;
			param[1] = String.valueOf(historyentry.sortOrder);
			param[2] = String.valueOf(historyentry.layout);
			sqlitedatabase.execSQL( s, param);
			sqlitedatabase.setTransactionSuccessful();
			// Read inside the still-open transaction, so the new row is visible; with an
			// autoincrement groupid the highest rowid is the row just inserted.
			long l = maxRowId( sqlitedatabase, "groupdata");
			historyentry.id = l;
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			sqlitedatabase.endTransaction();
		}
	}

	/**
	 * tblName is concatenated into the SQL, so it must be a table name from this class. A max()
	 * query without grouping returns one row even for an empty table, so -1 comes back only when
	 * the query throws.
	 */
	public static long maxRowId( SQLiteDatabase db, String tblName) {
		long l = -1;
		Cursor cursor = null;

		try {
			String s = "select max(rowid) from " + tblName;
			cursor = db.rawQuery( s, null);
			if( cursor.getCount() > 0) {
				cursor.moveToFirst();
				l = cursor.getLong(0);
			}

		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { try { cursor.close(); } catch (Exception e) {} }
		}
		return l;
	}

	/**
	 * Same one-row aggregate as maxRowId; -1 means the query failed. copyCounter adds 1 to the
	 * result.
	 */
	public static int maxPosition( SQLiteDatabase db, long result_groupId) {
		int i = -1;
		Cursor cursor = null;
		String tblName = "counterdata";
		
		try {
			String s = "select max(position) from " + tblName + " where groupid = ?";
			String param[] = new String[1];
			param[0] = String.valueOf( result_groupId);
			cursor = db.rawQuery( s, param);
			if( cursor.getCount() > 0) {
				cursor.moveToFirst();
				i = cursor.getInt(0);
			}

		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { try { cursor.close(); } catch (Exception e) {} }
		}
		return i;
	}

	/**
	 * Duplicates row counterId and then reloads counterdata from the copy. The copy keeps the
	 * source's groupid. Its position is one past the highest in group counterdata.groupId; for
	 * example, positions 0 to 4 give 5.
	 */
	public static void copyCounter( SQLiteDatabase db, long counterId, CalcState counterdata) {
		int i;

		db.beginTransaction();
		try {
			String s = "insert into counterdata( counterid, groupid, position, countername, textcolor, backcolor, numberformat, initvalue"
				+ ", increase, countvalue, countertype, formula, startdate, lastdate, tag, options)"
				+ " select ?, groupid, ?, countername, textcolor, backcolor, numberformat, initvalue"
				+ ", increase, countvalue, countertype, formula, startdate, lastdate, tag, options from counterdata"
				+ " where counterid = ?";
			// Computed before the insert, so the new row is not counted in the maximum.
			i = maxPosition( db, counterdata.groupId) + 1;
			String param[] = new String[3];
			// Binding counterid to null lets autoincrement assign a fresh id instead of copying
			// the source's.
			param[0] = null;
			param[1] = String.valueOf(i);
			param[2] = String.valueOf(counterId);
			db.execSQL( s, param);
			db.setTransactionSuccessful();
			long result_Id = maxRowId( db, "counterdata");
			// Reloading overwrites every field of counterdata, including id and groupId, with the
			// copy's stored values.
			loadCounter( db, result_Id, counterdata);
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Field-to-column mapping shared with updateCounter and the loaders: label to countername,
	 * mode to countertype and expression to formula; toJson fills options.
	 * Keep all four in the same order.
	 */
	public static boolean insertCounter( SQLiteDatabase db, CalcState counterdata) {
		db.beginTransaction();
		boolean result = false;
		try {
			String s = "insert into counterdata( counterid, groupid, position, countername, textcolor, backcolor"
				+ ", numberformat, initvalue, increase, countvalue, countertype, formula, startdate, lastdate, tag, options )"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			String param[] = new String[16];
			// The id already in counterdata is ignored here; a fresh one is assigned and written
			// back after the insert.
			param[0] = null;
			param[1] = String.valueOf(counterdata.groupId);
			param[2] = String.valueOf(counterdata.sortOrder);
			param[3] = String.valueOf(counterdata.label);
			param[4] = String.valueOf(counterdata.textColor);
			param[5] = String.valueOf(counterdata.backgroundColor);
			param[6] = counterdata.numberFormat;
			param[7] = String.valueOf(counterdata.initialValue);
			param[8] = String.valueOf(counterdata.increase);
			param[9] = String.valueOf(counterdata.countValue);
			param[10] = String.valueOf(counterdata.mode);
			param[11] = counterdata.expression;
			// startDate and lastDate must be non-null; they are stored as epoch milliseconds and
			// rebuilt into DateValue by the loaders.
			param[12] = String.valueOf(counterdata.startDate.getMillis());
			param[13] = String.valueOf(counterdata.lastDate.getMillis());
			param[14] = String.valueOf(counterdata.tag);
			param[15] = counterdata.toJson();
			db.execSQL( s, param);
			db.setTransactionSuccessful();
			result = true;
			// Set only after the insert succeeded; on failure counterdata.id keeps its old value
			// and the method returns false.
			counterdata.id = maxRowId( db, "counterdata");
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Inserts a copy of each counter of oldGroupId under newGroupId; rows of oldGroupId are left
	 * as they are here, and log rows are not copied. Each insertCounter and updateCounter call
	 * opens a transaction nested in this one, and under SQLiteDatabase nesting an inner one that
	 * ends without being marked successful makes the whole move roll back.
	 */
	public static void moveCounters( SQLiteDatabase db, long oldGroupId, long newGroupId) {
		ArrayList<CalcState> all = new ArrayList<>();
		// Loaded before the transaction starts; an empty group returns without writing anything.
		loadCounters( db, oldGroupId, all);
		if( all.size() == 0)
			return;

		db.beginTransaction();
		try {
			CalcState counterdata;
			Map<Long, Long> idMap = new HashMap<>();
			for( int i = 0; i < all.size(); i++) {
				counterdata = all.get( i);
				// groupId is set on the loaded object before insertCounter, and insertCounter
				// replaces counterdata.id with the new row id, so the old id is saved first.
				counterdata.groupId = newGroupId;
				long oldId = counterdata.id;
				insertCounter( db, counterdata);
				idMap.put( oldId, counterdata.id);	// record map of id before and after move
			}
			// For type 1, each "C<oldId>" in the formula becomes "C<newId>" in one pass, so "C1"
			// does not touch "C12" and a new id is not mapped again. For example, if counter 12 was
			// re-inserted as 40, "C12" becomes "C40".
			for( int i = 0; i < all.size(); i++) {	// fix counter ids referenced in formulas of counter type 1
				counterdata = all.get( i);
				if( counterdata.mode == 1) {
					// Ids without an entry in idMap, such as counters of other groups, keep their
					// text. A digit run too long for a long makes Long.valueOf throw, which is
					// caught below and rolls back the move.
					Matcher matcher = Pattern.compile( "C(\\d+)").matcher( counterdata.expression);
					StringBuffer expression = new StringBuffer();
					while( matcher.find()) {
						Long newId = idMap.get( Long.valueOf( matcher.group( 1)));
						// The matched text holds only a letter and digits, so it needs no escaping
						// as replacement text.
						matcher.appendReplacement( expression, newId == null ? matcher.group() : "C" + newId);
					}
					matcher.appendTail( expression);
					counterdata.expression = expression.toString();
					// counterdata.id now holds the new id, so the rewritten formula goes to the
					// copy.
					updateCounter( db, counterdata);
				}
			}
			db.setTransactionSuccessful();
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Overwrites all fifteen data columns from the object; id is bound last for the where clause.
	 * If no row has that id, nothing changes and the result is still true.
	 */
	public static boolean updateCounter( SQLiteDatabase db, CalcState counterdata) {
		db.beginTransaction();
		boolean result = false;
		try {
			String s = "update counterdata set groupid = ?, position = ?, countername = ?, textcolor = ?, backcolor = ?"
				+ ", numberformat = ?, initvalue = ?, increase = ?, countvalue = ?, countertype = ?, formula = ?"
				+ ", startdate = ?, lastdate = ?, tag = ?, options = ? where counterid = ?";
			String param[] = new String[16];
			param[0] = String.valueOf(counterdata.groupId);
			param[1] = String.valueOf(counterdata.sortOrder);
			param[2] = counterdata.label;
			param[3] = String.valueOf(counterdata.textColor);
			param[4] = String.valueOf(counterdata.backgroundColor);
			param[5] = counterdata.numberFormat;
			param[6] = String.valueOf(counterdata.initialValue);
			param[7] = String.valueOf(counterdata.increase);
			param[8] = String.valueOf(counterdata.countValue);
			param[9] = String.valueOf(counterdata.mode);
			param[10] = counterdata.expression;
			param[11] = String.valueOf(counterdata.startDate.getMillis());
			param[12] = String.valueOf(counterdata.lastDate.getMillis());
			param[13] = String.valueOf(counterdata.tag);
			param[14] = counterdata.toJson();
			param[15] = String.valueOf(counterdata.id);
			db.execSQL( s, param);
			db.setTransactionSuccessful();
			result = true;
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * id carries the groupid, as set by insertGroup and loadGroup.
	 */
	public static boolean updateGroup( SQLiteDatabase db, HistoryEntry groupdata) {
		// sortOrder is stored in tag, as in insertGroup; the result is true even when no row
		// matched.
		db.beginTransaction();
		boolean result = false;
		try {
			String s = "update groupdata set groupname = ?, tag = ?, layout = ? where groupid = ?";
			String param[] = new String[4];
			param[0] = groupdata.name;
			param[1] = String.valueOf(groupdata.sortOrder);
			param[2] = String.valueOf(groupdata.layout);
			param[3] = String.valueOf(groupdata.id);
			db.execSQL( s, param);
			db.setTransactionSuccessful();
			result = true;
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * If the group is not found, id is set to -1 and the other fields are left as they
	 * were.
	 */
	public static boolean loadGroup( SQLiteDatabase db, long groupId, HistoryEntry groupdata)
	{
		boolean result = false;
		try {
			String s = "select groupid, groupname, tag, layout from groupdata where groupid = ?";
			String param[] = new String[1];
			param[0] = String.valueOf( groupId);
			// try-with-resources closes the cursor on both the found and not-found paths.
			try (Cursor cursor = db.rawQuery(s, param)) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					groupdata.id = cursor.getLong(0);
					groupdata.name = cursor.getString(1);
					groupdata.sortOrder = cursor.getInt(2);
					groupdata.layout = cursor.getInt(3);
					result = true;
				} else {
					groupdata.id = -1;
				}
			}

		} catch( Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean loadGroups(SQLiteDatabase db, ArrayList<HistoryEntry> arraylist) {
		// The list is cleared first; it stays empty and the result is false for an empty table.
		// Sorting by tag and then groupid puts groups with equal sortOrder in creation order.
		arraylist.clear();
		boolean result = false;
		try {
			String s = "select groupid, groupname, tag, layout"
				+ " from groupdata order by tag, groupid";
			try (Cursor cursor = db.rawQuery(s, null)) {
				int in = cursor.getCount();
				if (in > 0) {
					cursor.moveToFirst();
					arraylist.ensureCapacity(in);
					for (int i = 0; i < in; i++) {
						HistoryEntry calcgroup = new HistoryEntry();
						calcgroup.id = cursor.getLong(0);
						calcgroup.name = cursor.getString(1);
						calcgroup.sortOrder = cursor.getInt(2);
						calcgroup.layout = cursor.getInt(3);
						arraylist.add(calcgroup);
						cursor.moveToNext();
					}
					result = true;
				}
			}

		} catch( Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * counterId is a long concatenated into the SQL; an unknown id leaves counter untouched and
	 * returns false.
	 */
	public static boolean loadCounter( SQLiteDatabase db, long counterId, CalcState counter)
	{
		boolean result = false;
		Cursor cursor = null;
		try {
			String s = "select counterid, groupid, position, countername, textcolor, backcolor"
				+ ", numberformat, initvalue, increase, countvalue, countertype, formula, startdate, lastdate, tag, options from counterdata"
				+ " where counterid=" + counterId;
			cursor = db.rawQuery(s, null);
			if( cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				counter.id = cursor.getLong(0);
				counter.groupId = cursor.getLong(1);
				counter.sortOrder = cursor.getInt(2);
				counter.label = cursor.getString(3);
				counter.textColor = cursor.getInt(4);
				counter.backgroundColor = cursor.getInt(5);
				counter.numberFormat = cursor.getString(6);
				counter.initialValue = cursor.getLong(7);
				counter.increase  =cursor.getLong(8);
				counter.countValue =cursor.getLong(9);
				counter.mode = cursor.getInt(10);
				counter.expression =cursor.getString(11);
				counter.startDate = new DateValue( cursor.getLong(12));
				counter.lastDate = new DateValue( cursor.getLong(13));
				counter.tag = cursor.getInt(14);
				counter.fromJson( cursor.getString(15));
				result = true;
			}

		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { cursor.close(); }
		}
		return result;
	}

	public static boolean loadCounters( SQLiteDatabase db, long groupId, ArrayList<CalcState> all) {
		return loadCountersOfType( db, groupId, all, -1);
	}

	/**
	 * counterType -1 means no type filter, as loadCounters passes. For example, groupId 3 and
	 * counterType 1 give "where groupid=3 and countertype=1 order by position asc".
	 */
	public static boolean loadCountersOfType(SQLiteDatabase db, long groupId, ArrayList<CalcState> arraylist, int counterType) {
		arraylist.clear();
		boolean result = false;
		Cursor cursor = null;
		try {
			String s = "select counterid, groupid, position, countername, textcolor, backcolor"
				+ ", numberformat, initvalue, increase, countvalue, countertype, formula, startdate, lastdate, tag, options from counterdata"
				+ " where groupid=" + groupId
				+ ((counterType != -1) ? " and countertype=" + counterType : "")
				+ " order by position asc";
			cursor = db.rawQuery(s, null);
			int in = cursor.getCount();
			if (in > 0) {
				cursor.moveToFirst();
				arraylist.ensureCapacity(in);
				for (int i = 0; i < in; i++) {
					CalcState counter = new CalcState();
					counter.id = cursor.getLong(0);
					counter.groupId = cursor.getLong(1);
					counter.sortOrder = cursor.getInt(2);
					counter.label = cursor.getString(3);
					counter.textColor = cursor.getInt(4);
					counter.backgroundColor = cursor.getInt(5);
					counter.numberFormat = cursor.getString(6);
					counter.initialValue = cursor.getLong(7);
					counter.increase = cursor.getLong(8);
					counter.countValue = cursor.getLong(9);
					counter.mode = cursor.getInt(10);
					counter.expression = cursor.getString(11);
					counter.startDate = new DateValue(cursor.getLong(12));
					counter.lastDate = new DateValue(cursor.getLong(13));
					counter.tag = cursor.getInt(14);
					counter.fromJson(cursor.getString(15));
					arraylist.add(counter);
					cursor.moveToNext();
				}
				result = true;
			}

		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) { cursor.close(); }
		}
		return result;
	}

	public static boolean deleteCounter( SQLiteDatabase db, long counterId)
	{
		// The counter's log rows are deleted in the same transaction, so the two tables change
		// together or not at all.
		db.beginTransaction();
		boolean result = false;
		try {
			String param[] = new String[1];
			param[0] = String.valueOf( counterId);
			String s1 = "delete from counterdata where counterid = ?";
			db.execSQL( s1, param);
			String s2 = "delete from counterlog where counterid = ?";
			db.execSQL( s2, param);
			db.setTransactionSuccessful();
			result = true;
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public static void deleteGroup( SQLiteDatabase db, long groupId)
	{
		// The group row, its counters and their log rows are deleted in one transaction; failure
		// is only printed, since nothing is returned.
		db.beginTransaction();
		try {
			String param[] = new String[1];
			param[0] = String.valueOf( groupId);
			String s1 = "delete from groupdata where groupid = ?";
			db.execSQL( s1, param);
			String s2 = "delete from counterdata where groupid = ?";
			db.execSQL( s2, param);
			String s3 = "delete from counterlog where groupid = ?";
			db.execSQL( s3, param);
			db.setTransactionSuccessful();
		} catch( Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
