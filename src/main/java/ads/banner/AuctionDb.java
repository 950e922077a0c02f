/*
 * Persists auctions and their items in a two-table SQLite database and reads them back. Callers
 * usually go through getInstance, which lazily creates one shared AuctionDb; its DbHelper opens
 * the file and builds the tables and indexes when the file is first created. storeAuctionItem
 * finds the parent auction by its auctionId string, storing a stub auction first if none exists,
 * and copies the parent's row key into the item, so that getAllAuctions can later attach each
 * auction's items through getAuctionItems. deleteAll empties both tables and rebuilds them once
 * the auction key has grown past 64. The query and store methods log any Throwable and return an
 * empty or default result instead of throwing.
 */
package ads.banner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmelia.ads.lw.ChocolateLogger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public final class AuctionDb {
    /**
     * Log tag passed to every ChocolateLogger call in this class.
     */
    private static final String TAG = "TrackingDb";
    /**
     * Opens the file named by getDbName at schema version 1; every read and write goes through its
     * getReadableDatabase or getWritableDatabase.
     */
    public DbHelper dbHelper;



    /**
     * Each call builds its own helper over the same file; the name and factory passed to DbHelper
     * are ignored by its constructor.
     */
    public AuctionDb(Context context) {
        dbHelper = new DbHelper(context, null, null, 1);
    }

    /**
     * Lazy singleton: the first caller's Context goes into the helper and later contexts are
     * ignored. Being static synchronized, two threads cannot both see null and create two
     * instances.
     */
    public static synchronized AuctionDb getInstance(Context context) {
        if (instance == null) {
            instance = new AuctionDb(context);
        }
        return instance;
    }

    /**
     * Returns an auction built from the first row whose auctionId equals the argument, which is
     * bound as a ? parameter, or null if no row matches or the query throws. Its items list is
     * left empty; only getAllAuctions fills items.
     */
    public synchronized Auction getAuction(String auctionId) {
        Auction auction = null;
        try {
            // create a Cursor with fetch each row
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + TABLE_CHOCOLATE_AUCTION + " where " + CHOCOLATE_AUCTION_COLUMN_AUCTION_ID + " = ?", new String[]{auctionId});

            // One ContentValues is reused; cursorRowToContentValues fills it with the current row
            // before toAuction reads it.
            ContentValues cv = new ContentValues();
            while (cursor.moveToNext()) {
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                auction = toAuction(cv);
                // Only the first match is taken, so further rows with the same auctionId are
                // ignored here.
                break;
            }

            // clean up
            cursor.close();
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error in getting auction: ", t);
        }
        return auction;
    }

    /**
     * Reads every auction row and attaches the items whose aucPkId equals that auction's key. If a
     * query throws, the list keeps the auctions read before the error.
     */
    public synchronized List<Auction> getAllAuctions() {
        List<Auction> auctions = new ArrayList<>();
        try {
            // create a Cursor with fetch each row
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("select * from " + TABLE_CHOCOLATE_AUCTION), null);

            ContentValues cv = new ContentValues();
            while (cursor.moveToNext()) {
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                Auction auction = toAuction(cv);
                auctions.add(auction);

                // add items for auction
                auction.items.addAll(getAuctionItems(auction.id));
            }

            // clean up
            cursor.close();
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error in getting all auctions: ", t);
        }
        return auctions;
    }

    /**
     * Inserts the auction and writes the value returned by replace back into auction.id; a
     * non-zero id is taken to mean the auction is already stored, and the call then returns at
     * once. Because toContentValues leaves out aucPkId, replace has no key to conflict on and adds
     * a row with a new autoincrement key.
     */
    public synchronized void storeAuction(Auction auction) {
        if (auction.id != 0) return; // do not store again

        try {
            // insert or update
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = toContentValues(auction);
            long rowId = db.replace(TABLE_CHOCOLATE_AUCTION, null /*optNullColumnHack*/, contentValues);
            auction.id = (int)rowId;
            ChocolateLogger.i(TAG, "inserted auction: rowId: " + rowId);
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error in storing: ", t);
        }
    }


    /**
     * Stores an item under its parent auction, found by the item's auctionId string. If none
     * exists, a stub auction with only auctionId and sdkVersion is stored first so that its
     * generated key can be copied into auctionPrimaryKey, the column getAuctionItems filters on.
     * The nested getAuction and storeAuction calls take this object's monitor again, which Java's
     * reentrant locks allow.
     */
    public synchronized void storeAuctionItem(AuctionItem item) {
        if (item.id != 0) return; // do not store again

        // the auction needs to already be added to the db
        Auction auction = getAuction(item.auctionId);
        if (auction == null)
        {
            auction = new Auction();
            auction.sdkVersion = "2.8.11";
            auction.auctionId = item.auctionId;

            storeAuction(auction);
        }

        // Links the item to its parent's key; for example, a parent stored as row 7 gives the item
        // aucPkId 7.
        item.auctionPrimaryKey = auction.id;

        try {
            // insert or update
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues contentValues = toContentValues(item);
            long rowId = db.replace(TABLE_CHOCOLATE_AUCTION_ITEM, null /*optNullColumnHack*/, contentValues);
            item.id = (int)rowId;
            ChocolateLogger.i(TAG, "inserted auction item: rowId: " + rowId);
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error in storing: ", t);
        }
    }

    /**
     * Deletes every auction and item row and returns the number of item rows removed, or 0 if
     * something throws. The largest auction key is read before deleting, because afterwards the
     * table is empty. When that key exceeds 64, both tables are dropped and recreated with their
     * indexes, which clears their AUTOINCREMENT counters. For example, a max key of 65 triggers a
     * rebuild and 64 does not.
     */
    public synchronized int deleteAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // get max primary key
            int maxPrimaryKey = getCurrentPrimaryKey(db);

            // deleteAll deletes all info
            int auctionCount = db.delete(TABLE_CHOCOLATE_AUCTION, "1", null);
            // The where clause 1 matches every row, and delete returns how many rows it removed.
            int itemCount = db.delete(TABLE_CHOCOLATE_AUCTION_ITEM, "1", null);

            ChocolateLogger.d(TAG, "pk max: " + maxPrimaryKey + " deleted " + auctionCount + " auctions. " + itemCount + " auction items.");

            // delete and re-create tables if greater than 64 keys
            if (maxPrimaryKey > 64L)
            {
                dropTables(db);
                createTables(db);
                createIndexes(db);
            }

            return itemCount;  // item count is returned
        } catch (Throwable t) {
            ChocolateLogger.e(TAG, "Error in deleting all rss: ", t);
        }
        return 0;
    }

    /**
     * Returns the items whose aucPkId equals the given auction key; the int is written straight
     * into the SQL text. The list is empty if nothing matches or the query throws. This method is
     * not synchronized itself; getAllAuctions calls it while holding the lock.
     */
    public final List<AuctionItem> getAuctionItems(int auctionId)
    {
        List<AuctionItem> list = new ArrayList<>();
        try
        {

            // create a Cursor with fetch each row
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("select * from " + TABLE_CHOCOLATE_AUCTION_ITEM + " where " + CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK + " = " + auctionId), null);

            ContentValues cv = new ContentValues();
            while (cursor.moveToNext()) {
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                list.add(toAuctionItem(cv));
            }

            cursor.close();
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error in getting auction items: ", t);
        }
        return list;
    }

    
    /**
     * Maps one item row back to an AuctionItem. trackingUrl has no column; it is filled from
     * extra1, so readers see the same value under both fields.
     */
    public final AuctionItem toAuctionItem(ContentValues cv) {
        AuctionItem result = new AuctionItem();
        result.auctionPrimaryKey = cv.getAsInteger(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK);
        result.auctionId = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_ID);
        result.auctionSecret = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_SECRET);
        result.id = cv.getAsInteger(CHOCOLATE_AUCTION_ITEM_COLUMN_ID);
        result.measure = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_MEASURE);
        result.partnerId = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_PARTNER_ID);
        result.pri = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_PRI);
        result.responseTime = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_RESPONSE_TIME);
        result.timestamp = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_TIMESTAMP);
        result.yieldValue = cv.getAsString(CHOCOLATE_AUCTION_ITEM_COLUMN_YIELD);
        result.extra1 = cv.getAsString(CHOCOLATE_AUCTION_ITEM_EXTRA_1);
        result.extra2 = cv.getAsString(CHOCOLATE_AUCTION_ITEM_EXTRA_2);
        result.extra3 = cv.getAsString(CHOCOLATE_AUCTION_ITEM_EXTRA_3);
        result.trackingUrl = result.extra1;
        return result;
    }

    /**
     * Reads only the auction's key, auctionId and sdkVersion; items stays empty until a caller
     * fills it.
     */
    public final Auction toAuction(ContentValues cv) {
        Auction result = new Auction();
        result.auctionId = cv.getAsString(CHOCOLATE_AUCTION_COLUMN_AUCTION_ID);
        result.id = cv.getAsInteger(CHOCOLATE_AUCTION_COLUMN_AUCTION_PK);
        result.sdkVersion = cv.getAsString(CHOCOLATE_AUCTION_COLUMN_SDK_VERSION);
        return result;
    }

    /**
     * Every DbHelper uses this name, so all AuctionDb instances share one database file.
     */
    public static final String getDbName() {
        return "chocolate_mediation_history.db";
    }

    /**
     * Inner class, so its callbacks can call the enclosing object's createTables and
     * createIndexes. It always passes getDbName and a null cursor factory to SQLiteOpenHelper,
     * whatever name and factory it is given.
     */
    public class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, getDbName(), null, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the file does not exist yet. Tables are created before indexes because
            // each CREATE INDEX needs its table.
            createTables(db);
            createIndexes(db);
        }
        /**
         * The constructor always passes version 1, so this runs only if that number is raised.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // drop table if exists
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHOCOLATE_AUCTION);
            onCreate(db);
        }
    }



    /**
     * Creates the auction table keyed by aucPkId and the item table, whose own aucPkId column
     * (default 0) holds the parent's key. Any SQL error, such as a table that already exists, is
     * logged and swallowed.
     */
    public final void createTables(SQLiteDatabase db) {
        try {
            // create table
            db.execSQL("CREATE TABLE " + TABLE_CHOCOLATE_AUCTION + " ( "
                    + CHOCOLATE_AUCTION_COLUMN_AUCTION_PK + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CHOCOLATE_AUCTION_COLUMN_AUCTION_ID + " TEXT, "
                    + CHOCOLATE_AUCTION_COLUMN_SDK_VERSION + " TEXT"
                    + " )");

            // create table
            db.execSQL("CREATE TABLE " + TABLE_CHOCOLATE_AUCTION_ITEM + " ( "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK + " INTEGER DEFAULT 0, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_PARTNER_ID + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_MEASURE + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_RESPONSE_TIME + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_YIELD + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_PRI+ " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_ID + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_SECRET + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_COLUMN_TIMESTAMP + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_EXTRA_1 + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_EXTRA_2 + " TEXT, "
                    + CHOCOLATE_AUCTION_ITEM_EXTRA_3 + " TEXT"
                    + " ); ");
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error creating database.  Very bad: ", t);
        }
    }

    /**
     * Each index has its own try, so a failure on the first still lets the second run. The names
     * are built from the table and column, giving for example chocolate_auction_auctionIdIndex.
     * One index serves getAuction's lookup by auctionId and the other serves getAuctionItems'
     * lookup by aucPkId.
     */
    public final void createIndexes(SQLiteDatabase db) {
        try {
            // create index
            db.execSQL(String.format("CREATE INDEX %s ON %s(%s);",
                    TABLE_CHOCOLATE_AUCTION + "_" + CHOCOLATE_AUCTION_COLUMN_AUCTION_ID + "Index",
                    TABLE_CHOCOLATE_AUCTION, CHOCOLATE_AUCTION_COLUMN_AUCTION_ID));
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error creating database index: ", t);
        }

        try {
            // create index
            db.execSQL(String.format("CREATE INDEX %s ON %s(%s);",
                    TABLE_CHOCOLATE_AUCTION_ITEM + "_" + CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK + "Index",
                    TABLE_CHOCOLATE_AUCTION_ITEM, CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK));
        }
        catch (Throwable t)
        {
            ChocolateLogger.e(TAG, "Error creating database index: ", t);
        }
    }

    /**
     * Unlike the create methods, this lets SQL errors propagate; deleteAll's catch handles them.
     */
    public final void dropTables(SQLiteDatabase db) {
        // drop table
        db.execSQL("drop table if exists " + TABLE_CHOCOLATE_AUCTION);
        db.execSQL("drop table if exists " + TABLE_CHOCOLATE_AUCTION_ITEM);
    }


    /**
     * Returns max(aucPkId) from the auction table as read by getInt, or 0 if the query throws.
     */
    public final int getCurrentPrimaryKey(SQLiteDatabase db) {

        // get max primary key
        int maxPrimaryKey = 0;
        try {
            Cursor cursor = db.rawQuery(String.format("select max(" + CHOCOLATE_AUCTION_COLUMN_AUCTION_PK + ") from " + TABLE_CHOCOLATE_AUCTION), null);
            if (cursor != null) {
                cursor.moveToFirst();
                maxPrimaryKey = cursor.getInt(0);
            }
            cursor.close();
        } catch (Throwable t) {
            ChocolateLogger.e(TAG, "getCurrentPrimaryKey(): ", t);
        }
        return maxPrimaryKey;
    }

    /**
     * Table and column names used in every SQL statement and as ContentValues keys. Both tables
     * name the auction-key column aucPkId, and both have an auctionId column.
     */
    private static final String TABLE_CHOCOLATE_AUCTION = "chocolate_auction";
    private static final String CHOCOLATE_AUCTION_COLUMN_AUCTION_PK = "aucPkId";
    private static final String CHOCOLATE_AUCTION_COLUMN_AUCTION_ID = "auctionId";
    private static final String CHOCOLATE_AUCTION_COLUMN_SDK_VERSION = "sdkVersion";

    private static final String TABLE_CHOCOLATE_AUCTION_ITEM = "chocolate_auction_item";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_ID = "id";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK = "aucPkId";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_PARTNER_ID = "partnerId";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_MEASURE = "measure";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_RESPONSE_TIME = "responseTime";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_YIELD = "yield";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_PRI = "pri";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_ID = "auctionId";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_SECRET = "auctionSecret";
    private static final String CHOCOLATE_AUCTION_ITEM_COLUMN_TIMESTAMP = "timestamp";

    private static final String CHOCOLATE_AUCTION_ITEM_EXTRA_1 = "extra1";
    private static final String CHOCOLATE_AUCTION_ITEM_EXTRA_2 = "extra2";
    private static final String CHOCOLATE_AUCTION_ITEM_EXTRA_3 = "extra3";

    /**
     * Leaves out the key column, so SQLite assigns a new one on insert.
     */
    public final ContentValues toContentValues(Auction auction) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHOCOLATE_AUCTION_COLUMN_AUCTION_ID, auction.auctionId);
        contentValues.put(CHOCOLATE_AUCTION_COLUMN_SDK_VERSION, auction.sdkVersion);
        return contentValues;
    }

    /**
     * The item's own id and trackingUrl are not written; id is assigned on insert and trackingUrl
     * is rebuilt from extra1 on read. aucPkId must already hold the parent key that
     * storeAuctionItem sets.
     */
    public final ContentValues toContentValues(AuctionItem item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_PK, item.auctionPrimaryKey);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_ID, item.auctionId);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_SECRET, item.auctionSecret);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_EXTRA_1, item.extra1);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_EXTRA_2, item.extra2);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_EXTRA_3, item.extra3);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_MEASURE, item.measure);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_PARTNER_ID, item.partnerId);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_PRI, item.pri);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_RESPONSE_TIME, item.responseTime);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_TIMESTAMP, item.timestamp);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_AUCTION_SECRET, item.auctionSecret);
        contentValues.put(CHOCOLATE_AUCTION_ITEM_COLUMN_YIELD, item.yieldValue);

        return contentValues;
    }

    /**
     * Shared instance set by getInstance. It is public and non-final, so other code can also
     * assign it directly.
     */
    public static AuctionDb instance;


    /**
     * In-memory form of an auction row. id is the aucPkId key and stays 0 until stored; items is
     * filled only by getAllAuctions.
     */
    public static class Auction
    {
        public String auctionId;
        public int id;
        public String sdkVersion;
        public List<AuctionItem> items = new ArrayList<>(32);
    }

    /**
     * In-memory form of an item row. id is 0 until stored, and auctionPrimaryKey holds the owning
     * Auction.id.
     */
    public static class AuctionItem
    {
        public int auctionPrimaryKey;
        public String partnerId;
        public String measure;
        public String responseTime;
        public String yieldValue;
        public String pri;
        public String auctionId;
        public String auctionSecret;
        public String timestamp;
        public int id;

        public String extra1;
        public String extra2;
        public String extra3;
        /**
         * Where the stored items are uploaded: the tracker end point, which is kept in extra1.
         */
        public String trackingUrl;
    }
}
