/*
 * Keeps wireless node records in a local SQLite database with two tables, WiFi and SDV, which are
 * created the first time the helper opens the file. WiFi rows carry ids chosen by the caller,
 * while SDV rows get their ids from SQLite when inserted from SDVWireless objects. SDV data is
 * read back as id lists, single columns, raw string rows or rebuilt SDVWireless objects, and
 * single fields are updated in place by row id. Each method asks the helper for a readable or
 * writable database on each call, and the column name constants match the literals used in the
 * SQL.
 */
package pl.renrevan.mctreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.Utils.Utils;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "WirelessNodes.db";


    /**
     * Column names of the WiFi table, matching the create statement in onCreate.
     */
    public static final String WIFI_TABLE_NAME = "WiFi";
    public static final String WIFI_COLUMN_ID = "id";
    public static final String WIFI_COLUMN_TYPE = "Type";
    public static final String WIFI_COLUMN_COMMENT = "Comment";
    public static final String WIFI_COLUMN_CURRENTIP = "CurrentIP";
    public static final String WIFI_COLUMN_MACADDRESS = "MACaddress";
    public static final String WIFI_COLUMN_INPUTS = "inputs";
    public static final String WIFI_COLUMN_OUTPUTS = "outputs";

    /**
     * Column names of the SDV table; id is the SQLite-assigned row key, while Sdvnumber and SubId
     * are ordinary integer columns.
     */
    public static final String SDV_TABLE_NAME = "SDV";
    public static final String SDV_COLUMN_SDVID = "id"; // id sekwencyjne
    public static final String SDV_COLUMN_SDVNUMBER = "Sdvnumber"; // numer SDV
    public static final String SDV_COLUMN_SUBID = "SubId"; // Numer sub Id
    public static final String SDV_COLUMN_TYPE = "Type";
    public static final String SDV_COLUMN_OBJECTID = "Objectid";
    public static final String SDV_COLUMN_NAME = "Name";
    public static final String SDV_COLUMN_DESCRIPTION = "Description"; // opis
    public static final String SDV_COLUMN_OBJECTTYPE = "ObjectType"; // obiect typ
    public static final String SDV_COLUMN_DEFAULTFUNCTION = "DefaultFunction"; // Domyślne funkcje
    public static final String SDV_COLUMN_COMMENT = "Comment"; //Komentarz
    public static final String SDV_COLUMN_STATUSVALUE = "StatusValue";
    public static final String SDV_COLUMN_SDVWRITE = "SDVWrite";
    public static final String SDV_COLUMN_MAC = "MAC";


    private HashMap hashMap;

    /**
     * Schema version 1 is passed here; SQLiteOpenHelper calls onCreate or onUpgrade by comparing
     * it with the version stored in the database file.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME , null, 1);
    }

    /**
     * Runs once, when the database file has no schema yet; both tables are built in the same call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
           db.execSQL(
                   "create table WiFi " +
                           "(id integer primary key, Type text,Comment text,CurrentIP text, MACaddress text, inputs integer, outputs integer )"
           );

           db.execSQL("create table SDV " + "(id integer primary key, Sdvnumber integer, SubId integer, Type text, Objectid text, Name text, Description text, ObjectType text, DefaultFunction text, Comment text, StatusValue text, SDVWrite text, MAC text )");

    }

    /**
     * Invoked by SQLiteOpenHelper only when the constructor's version number is higher than the
     * one recorded in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS keys");
        onCreate(db);
    }

    /**
     * Writes a WiFi row with the caller's id; since id is the primary key, a repeated id makes
     * SQLiteDatabase.insert return -1 instead of throwing, and this method still returns true.
     */
    public boolean insertKey(int id , String type, String comment, String currentIP, String MACaddress, int inputs, int outputs) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("Type", type);
        contentValues.put("Comment",  comment);
        contentValues.put("CurrentIP",  currentIP);
        contentValues.put("MACaddress",  MACaddress);
        contentValues.put("inputs",  inputs);
        contentValues.put("outputs",  outputs);
        db.insert("WiFi", null, contentValues);
        return true;
    }

    /**
     * Rewrites every column of the WiFi row whose id matches, including id with its own value; if
     * no row matches, update changes nothing and true is still returned.
     */
    public boolean updateDBWiFi(int id, String Type,String Comment,String CurrentIP,String MACaddress,int inputs,int outputs ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("Type", Type);
        contentValues.put("Comment",  Comment);
        contentValues.put("CurrentIP",  CurrentIP);
        contentValues.put("MACaddress",  MACaddress);
        contentValues.put("inputs",  inputs);
        contentValues.put("outputs",  outputs);
        db.update("WiFi", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
        return true;
    }

    /**
     * Changes only the Comment column of one WiFi row, leaving the other columns as they are.
     */
    public boolean updateDBWiFiComment(Integer id, String comment ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Comment",  comment);
        db.update("WiFi", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
        return true;
    }

    /**
     * Returns the six WiFi fields of one row as strings, in the projection order Type, Comment,
     * CurrentIP, MACaddress, inputs, outputs, so index 4 holds inputs.
     */
    public ArrayList<String> getKeyValues(Integer id) {
        ArrayList<String> mylist = new ArrayList<String>();
        SQLiteDatabase sqlitedb=this.getReadableDatabase();
        Cursor c = sqlitedb.query(true, "WiFi",
                new String[] {  "Type", "Comment", "CurrentIP", "MACaddress",
                        "inputs", "outputs" }, "id" + "="
                        + id, null, null, null, null, null);
        // Used only for its length, so it must list as many names as the projection above.
        String[] columns = {  "Type", "Comment", "CurrentIP", "MACaddress",
                "inputs", "outputs" };
        if (c != null) {
            c.moveToFirst();
            for(int i =0; i < columns.length; i++ ){
                mylist.add( c.getString(i) );
            }
            if( Utils.debug ) Log.w("###############RACSPoint", "DB helper" + mylist);
        }

        return mylist;
    }

    /**
     * Hands the open cursor to the caller, who must move and close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from SDV where id="+id+"", null );
    }

    /**
     * Collects the id of every SDV row as a string, in the order the query returns them; an empty
     * table gives an empty list because moveToFirst leaves the cursor after the last row.
     */
    public ArrayList<String> getAllIds() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SDV", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(SDV_COLUMN_SDVID)));
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Binds MAC as a query argument; String.valueOf turns a null MAC into the text "null", so it
     * then matches rows whose MAC holds that text.
     */
    public ArrayList<Integer> getAllIdsWithMAC(String MAC) {
        ArrayList<Integer> array_list = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SDV where MAC=?", new String[]{ String.valueOf(MAC) } );
        res.moveToFirst();
        while(res.isAfterLast() == false){
             array_list.add(Integer.parseInt(res.getString(res.getColumnIndex(SDV_COLUMN_SDVID))));
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Same scan as getAllIds but parses each id to an Integer, which getLastSDV relies on to find
     * the maximum.
     */
    public ArrayList<Integer> getAllIdsInt() {
        ArrayList<Integer> array_list = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SDV", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            array_list.add(Integer.parseInt(res.getString(res.getColumnIndex(SDV_COLUMN_SDVID))));
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * One entry per SDV row, in query order, so index i lines up with index i of getAllMacs and
     * getAllIds.
     */
    public ArrayList<String> getAllComments() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SDV", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
             array_list.add(res.getString(res.getColumnIndex(SDV_COLUMN_COMMENT)));
            res.moveToNext();
        }
        return array_list;
    }

    public ArrayList<String> getAllMacs() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SDV", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
             array_list.add(res.getString(res.getColumnIndex(SDV_COLUMN_MAC)));
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Counts rows of the SDV table only, not of WiFi.
     */
    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, SDV_TABLE_NAME);
    }

    /**
     * Inserts the list one element at a time, each through its own insertSDV call.
     */
    public void addSVDWireless(ArrayList<SDVWireless> sdvWirelessList ){
        for (SDVWireless cnsl : sdvWirelessList) {
            insertSDV(cnsl);
        }
    }

    /**
     * sdvNumber arrives as a String, but the Sdvnumber column has integer affinity, so SQLite
     * stores numeric text such as "12" as the integer 12.
     */
    public void updateSDVNADE(Integer id, String name, String desc,String sdvNumber){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", name);
        contentValues.put("Description", desc);
        contentValues.put("Sdvnumber", sdvNumber);

        db.update("SDV", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
    }

    public void updateSDV_ID(Integer id, int SDV_ID){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Sdvnumber", SDV_ID);

        db.update("SDV", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
    }

    /**
     * Sets Sdvnumber and DefaultFunction together in a single update of one SDV row.
     */
    public void updateSDV_ID_DF(Integer id, int SDV_ID, String DefaultFunction){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Sdvnumber", SDV_ID);
        contentValues.put("DefaultFunction", DefaultFunction );

        db.update("SDV", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
    }



    /**
     * Objectid is a text column, so the number is stored as its decimal string; getAllSDV parses
     * it back.
     */
    public void updateSDV_ObjectID(Integer id, int ObjectID){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("Objectid", String.valueOf(ObjectID));

        db.update("SDV", contentValues, "id = ? ", new String[]{ Integer.toString(id) });
    }



    /**
     * No id is put, so SQLite assigns the integer primary key itself; the SDVWireless ObjectCount
     * goes into Objectid and its Id into SubId.
     */
    public boolean insertSDV(SDVWireless sdvWireless) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Sdvnumber", sdvWireless.SdvNumber());
        contentValues.put("Type", sdvWireless.Type());
        contentValues.put("Objectid",  sdvWireless.ObjectCount());
        contentValues.put("DefaultFunction",  sdvWireless.DefaultFunction());
        contentValues.put("Name",  sdvWireless.Name());
        contentValues.put("SubId",  sdvWireless.Id());
        contentValues.put("Description",  sdvWireless.Description());
        contentValues.put("ObjectType",  sdvWireless.ObjectType());
        contentValues.put("Comment",  sdvWireless.Comment());
        contentValues.put("StatusValue",  sdvWireless.StatusValue());
        contentValues.put("SDVWrite",  sdvWireless.SVWrite());
        contentValues.put("MAC",  sdvWireless.Mac());

        // The row id returned by insert is not examined, so the method returns true on every path.
        db.insert("SDV", null, contentValues);

        return true;
    }

    /**
     * Returns twelve strings in the projection order, where DefaultFunction (index 6) comes before
     * ObjectType (index 7), unlike the table layout.
     */
    public ArrayList<String> getSDVValues(Integer id) {
        ArrayList<String> arrayListValues = new ArrayList<String>();
        SQLiteDatabase sqlitedb=this.getReadableDatabase();
        Cursor c = sqlitedb.query(true, "SDV",
                new String[] { SDV_COLUMN_SDVID, SDV_COLUMN_SDVNUMBER,
                        SDV_COLUMN_TYPE, SDV_COLUMN_OBJECTID,
                        SDV_COLUMN_NAME,  SDV_COLUMN_DESCRIPTION, SDV_COLUMN_DEFAULTFUNCTION,SDV_COLUMN_OBJECTTYPE,SDV_COLUMN_COMMENT,SDV_COLUMN_STATUSVALUE,
                        SDV_COLUMN_SDVWRITE,SDV_COLUMN_MAC}, SDV_COLUMN_SDVID + "="
                        + id, null, null, null, null, null);
                        // Only its length drives the copy loop below, so adding a column to the
                        // projection means adding it here too.
                        String[] columns = {   SDV_COLUMN_SDVID, SDV_COLUMN_SDVNUMBER,
                        SDV_COLUMN_TYPE, SDV_COLUMN_OBJECTID,
                        SDV_COLUMN_NAME,  SDV_COLUMN_DESCRIPTION, SDV_COLUMN_DEFAULTFUNCTION,SDV_COLUMN_OBJECTTYPE,SDV_COLUMN_COMMENT,SDV_COLUMN_STATUSVALUE,
                        SDV_COLUMN_SDVWRITE,SDV_COLUMN_MAC};

        // Checking moveToFirst makes a missing id return an empty list rather than reading from an
        // unpositioned cursor.
        if (c != null && c.moveToFirst()) {
            for(int i =0; i < columns.length; i++ ){
                arrayListValues.add( c.getString(i) );
            }
            if( Utils.debug ) Log.w("###############RACSPoint", "DB helper" + arrayListValues);
        }

        return arrayListValues;
    }

    /**
     * Rebuilds one SDVWireless per SDV row from the row id and text columns; Sdvnumber and SubId
     * are not read, and the remaining constructor arguments are fixed constants.
     */
    public ArrayList<SDVWireless> getAllSDV(){
        SQLiteDatabase db = this.getReadableDatabase();
        String Type, Objectid, Name, Description,DefaultFunction, ObjectType, Comment,StatusValue,Mac;
        int id;
        ArrayList<SDVWireless> sdvWirelessList = new ArrayList<SDVWireless>();
        Cursor res =  db.rawQuery( "select * from SDV", null );
        res.moveToFirst();
        while(res.isAfterLast() == false){
            id = res.getInt(res.getColumnIndex(SDV_COLUMN_SDVID));
            Type = res.getString(res.getColumnIndex(SDV_COLUMN_TYPE));
            Objectid = res.getString(res.getColumnIndex(SDV_COLUMN_OBJECTID));
            Name = res.getString(res.getColumnIndex(SDV_COLUMN_NAME));
            Description = res.getString(res.getColumnIndex(SDV_COLUMN_DESCRIPTION));
            DefaultFunction = res.getString(res.getColumnIndex(SDV_COLUMN_DEFAULTFUNCTION));
            ObjectType = res.getString(res.getColumnIndex(SDV_COLUMN_OBJECTTYPE));
            Comment = res.getString(res.getColumnIndex(SDV_COLUMN_COMMENT));
            StatusValue = res.getString(res.getColumnIndex(SDV_COLUMN_STATUSVALUE));
            res.getString(res.getColumnIndex(SDV_COLUMN_SDVWRITE));
            Mac = res.getString(res.getColumnIndex(SDV_COLUMN_MAC));

            // Objectid text that Utils.tryParseInt accepts is parsed, for example "3" becomes 3;
            // anything else, null included, becomes 0.
            int ObjCnt = Utils.tryParseInt( Objectid ) ? Integer.parseInt(Objectid) : 0;

            sdvWirelessList.add(new SDVWireless(id,0, Type,ObjCnt, Name,
                    Description,DefaultFunction,ObjectType,Comment,StatusValue,true, Mac,false,"OF:",false ));
            res.moveToNext();
        }
        return sdvWirelessList;
    }

    /**
     * Largest SDV id, or 0 for an empty table; for ids 3, 7 and 5 it returns 7.
     */
    public int getLastSDV(){
        ArrayList<Integer> allIds = getAllIdsInt();
        if( allIds.size() > 0) {
            return Collections.max(allIds);
        }
        return 0;
    }

    /**
     * Removes every SDV row whose MAC equals deviceID, so one call can delete several rows.
     */
    public void delSDV(String deviceID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SDV", "MAC = ? ", new String[]{deviceID});
    }

    /**
     * Deletes from the SDV table by id and returns how many rows were removed, 0 when the id is
     * absent.
     */
    public Integer deleteKey (Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SDV",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

}
