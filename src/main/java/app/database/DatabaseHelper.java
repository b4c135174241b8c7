/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper and brings older database files
 * up to the current version. A fresh install runs onCreate, which builds each table through its
 * own private helper. Opening an older file runs onUpgrade, which chains step methods from
 * versions 300, 310 and 330. Any other old version, and every downgrade, goes to
 * resetToDefaultUser instead. That reset keeps only the login fields of user 1, drops each table,
 * rebuilds the schema through onCreate and reinserts that user with a default FTP row. The step to
 * 371 also schedules credential migrations on a timer thread through the app's storage object.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.crypto.AppCipher;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper; the file stays in the app's database directory across
     * app updates, which is why onUpgrade exists.
     */
    private static final String DATABASE_NAME = "netkeyboard.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file: a higher value
     * here calls onUpgrade, a lower one onDowngrade. With 372 here, for example, a 371 file would
     * match no branch in onUpgrade and would be reset.
     */
    private static final int DATABASE_VERSION = 371;
    private static final String TAG = "DatabaseHelper";


    public DatabaseHelper(Context context) {
        // The null factory selects the default cursor factory. The file is opened, and onCreate,
        // onUpgrade or onDowngrade run, only on the first getReadableDatabase or
        // getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG,"dataBase version " + DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Create DB");
        // Each helper catches its own error and returns false, and these results are ignored here.
        // One failed CREATE therefore does not stop the rest, and the schema can be left without
        // that table.
        createDeviceInfoTable(db);
        createInputChanInfoTable(db);
        createOutputChanInfoTable(db);
        createUserInfoTable(db);
        createUserDeviceMapTable(db);
        createUserInputChanMapTable(db);
        createUserInputGroupChanMapTable(db);
        createUserOutputChanMapTable(db);
        createUserInputGroupMapTable(db);
        createTvWallInfoTable(db);
        createTvWallOutputMapTable(db);
        createUserFtpInfoTable(db);
        createPadAttrInfoTable(db);
        createServerInfoTable(db);
    }

    /**
     * chDeviceStreamKey is also added by upgradeToVer330 for files from version 300, so both
     * definitions need the same column.
     */
    private boolean createDeviceInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE deviceinfo ("
                    + "nDeviceID INTEGER primary key, "
                    + "chDeviceName text not null, "
                    + "chDeviceType text, "
                    + "chDeviceAddr text, "
                    + "nDevicePort INTEGER, "
                    + "chDeviceLoginName text, "
                    + "chDeviceLoginPwd text, "
                    + "nInChannelNumber INTEGER, "
                    + "nOutChannelNumber INTEGER, "
                    + "nDeviceSDKType INTEGER, "
                    + "nFactory INTEGER, "
                    + "nDeviceFlag INTEGER, "
                    + "nDeviceMultWall INTEGER, "
                    + "nDeviceLocalType INTEGER, "
                    + "chDeviceStreamKey text"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create deviceInfo table failed!");
            return false;
        }
    }

    /**
     * nInputChanType becomes 3 when an insert omits it. nDeviceID points at a deviceinfo row, but
     * no foreign key checks it.
     */
    private boolean createInputChanInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE inputchaninfo ("
                    + "nInputChanID INTEGER primary key, "
                    + "nDeviceID INTEGER, "
                    + "nChanNo INTEGER, "
                    + "chInputChanName text, "
                    + "nProtocol INTEGER, "
                    + "nStreamType INTEGER, "
                    + "nCodeSplitter INTEGER, "
                    + "nStreamMedia INTEGER, "
                    + "nSourceType INTEGER, "
                    + "nInputChanType INTEGER DEFAULT 3"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create inputChanInfo table failed!");
            return false;
        }
    }

    private boolean createOutputChanInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE outputchaninfo ("
                    + "nOutputChanID INTEGER primary key, "
                    + "nDeviceID INTEGER, "
                    + "nOutputChanNo INTEGER, "
                    + "chOutputChanName text, "
                    + "nOutputStartChan INTEGER,"
                    + "nOutputChanType INTEGER"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create outputChanInfo table failed!");
            return false;
        }
    }

    /**
     * No row is inserted here, so the UPDATE in upgradeToVer371 only changes rows written
     * elsewhere. nSadp is also added by upgradeToVer330 with default 1, while this definition
     * gives it no default.
     */
    private boolean createPadAttrInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE padattrinfo ("
                            + "nVersion INTEGER, "
                            + "chSoftwareVersion text, "
                            + "nMagic INTEGER, "
                            + "nBright INTEGER,"
                            + "nDelay INTEGER,"
                            + "nAlarm INTEGER,"
                            + "chExResolution text,"
                            + "nSadp INTEGER)"
            );
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create attr info table failed!");
            return false;
        }
    }

    /**
     * nServerPort is declared text, so ports get text affinity despite the n prefix. nServerHttp
     * has default 1 only when upgradeToVer330 adds it.
     */
    private boolean createServerInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE serverinfo ("
                    + "nServerID INTEGER primary key, "
                    + "nServerType INTEGER, "
                    + "chServerAddr text, "
                    + "nServerPort text, "
                    + "chServerLoginName text, "
                    + "chServerLoginPwd text, "
                    + "nServerHttp INTEGER"
                    +" );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create serverInfo table failed!");
            return false;
        }
    }

    /**
     * nUserID is an INTEGER PRIMARY KEY, so it aliases the rowid and an insert without it gets the
     * next id. resetToDefaultUser relies on this to give the kept user id 1. chUserSalt reaches
     * older files through upgradeToVer371.
     */
    private boolean createUserInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userinfo ("
                    + "nUserID INTEGER primary key, "
                    + "chUserName text, "
                    + "chUserPassword text, "
                    + "nUserLimit INTEGER, "
                    + "nUserRemember INTEGER ,"
                    + "chDeviceStreamKey text ,"
                    + "chUserSalt text"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userInfo table failed!");
            return false;
        }
    }

    /**
     * There is no key or unique constraint, so the same user-device pair can be stored more than
     * once.
     */
    private boolean createUserDeviceMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userdevicemap ("
                    + "nUserID INTEGER, "
                    + "nDeviceID INTEGER"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userDeviceMap table failed!");
            return false;
        }
    }

    private boolean createUserInputChanMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userinputchanmap ("
                    + "nMapID INTEGER primary key, "
                    + "nUserID INTEGER, "
                    + "nChanID INTEGER, "
                    + "nGroupIndex INTEGER, "
                    + "nAccessFreq INTEGER"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userInputChanMap table failed!");
            return false;
        }
    }

    private boolean createUserInputGroupChanMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userinputgroupchanmap ("
                    + "nUserID INTEGER, "
                    + "nGroupIndex INTEGER, "
                    + "nChanID INTEGER"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userInputGroupChanMap table failed!");
            return false;
        }
    }

    private boolean createUserInputGroupMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userinputgroupmap ("
                    + "nUserID INTEGER, "
                    + "nGroupID INTEGER, "
                    + "chGroupName text, "
                    + "nTurnTime INTEGER"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userInputGroupMap table failed!");
            return false;
        }
    }

    /**
     * Unlike in userinputchanmap, nMapID here is a plain column, not a rowid alias, so an insert
     * does not fill it in.
     */
    private boolean createUserOutputChanMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE useroutputchanmap ("
                    + "nMapID INTEGER, "
                    + "nUserID INTEGER, "
                    + "nChanID INTEGER, "
                    + "nAccessFreq INTEGER"
                    + " );");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create userOutputChanMap table failed!");
            return false;
        }
    }

    /**
     * resetToDefaultUser writes the row for user 1 after a rebuild. No key stops a second row for
     * the same user.
     */
    private boolean createUserFtpInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE userftpinfo ("
                    + "nUserID INTEGER, "
                    + "chFtpAddr text, "
                    + "chFtpPath text, "
                    + "chLoginName text, "
                    + "chPassword text, "
                    + "nIsFtpOpen INTEGER"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create ftp info table failed!");
            return false;
        }
    }

    private boolean createTvWallInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE tvwallinfo ("
                    + "nUserId INTEGER, "
                    + "nTvWallId INTEGER, "
                    + "chTvWallName text, "
                    + "nTvWallRow INTEGER, "
                    + "nTvWallColumn INTEGER"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create TvWallInfo table failed!");
            return false;
        }
    }

    /**
     * Each row ties one cell of a wall, given by row and column within nTvWallId, to an nOutputId.
     */
    private boolean createTvWallOutputMapTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE tvwalloutputmap ("
                    + "nUserId INTEGER, "
                    + "nTvWallId INTEGER, "
                    + "nTvWallRow INTEGER, "
                    + "nTvWallColumn INTEGER, "
                    + "nOutputId INTEGER"
                    + " )");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Create tvwallMap table failed!");
            return false;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onDowngrade oldVersion: " + oldVersion + " newVersion: "+newVersion);
        // Every downgrade wipes the schema whatever the two versions are; only user 1's login
        // fields survive.
        resetToDefaultUser(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG,"onUpgrade oldVersion: " + oldVersion + " , newVersion: " + newVersion);
        // The flag is true only for 300. A 310 file skips the chDeviceStreamKey ALTER and gets
        // only the server and pad columns before the 371 step.
        if (oldVersion == 300 || oldVersion == 310){
            // SQLiteOpenHelper passes the constructor's version as newVersion, so this holds
            // whenever the helper is built with DATABASE_VERSION.
            if (newVersion == DATABASE_VERSION){
                upgradeToVer330(db, oldVersion == 300);
                upgradeToVer371(db);
            }
        }else if(oldVersion == 330){
            if (newVersion == DATABASE_VERSION){
                upgradeToVer371(db);
            }
        }else{
            // Versions without a branch, such as 320 or 340, lose all data except user 1's login
            // fields.
            resetToDefaultUser(db);
        }
    }

    private void upgradeToVer330(SQLiteDatabase db, boolean vaild) {

        try {
            // All three ALTERs share one try. If one throws, for example because the column
            // already exists, the later columns are not added. The error is only logged, so
            // SQLiteOpenHelper still records the new version.
            if (vaild){
                db.execSQL("ALTER TABLE deviceinfo"
                        +" ADD COLUMN chDeviceStreamKey text");
            }

            // DEFAULT 1 fills the new column with 1 in rows that already exist.
            db.execSQL("ALTER TABLE serverinfo"
                    +" ADD COLUMN nServerHttp int DEFAULT 1 " );

            db.execSQL("ALTER TABLE padattrinfo"
                    +" ADD COLUMN nSadp int DEFAULT 1 " );

        }catch(SQLException e){
            e.printStackTrace();
            Log.e(TAG,"onUpgradeVerTo330 failed!");
            Log.e(TAG,e.getMessage());
        }
    }

    private void upgradeToVer371(SQLiteDatabase db) {
        Log.i(TAG,"onUpgradeVerTo371() execute");
        // Stays empty if the package lookup throws or returns null, and the UPDATE below then
        // stores an empty version string.
        String versionAppName="";
        PackageManager pm = CustomApplication.getInstance().getPackageManager();
        try {
            if(pm!=null){
                PackageInfo packageInfo = pm.getPackageInfo(
                        CustomApplication.getInstance().getPackageName(), 0);
                if(packageInfo!=null){
                    versionAppName = packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With no WHERE clause, every padattrinfo row gets the same two values. nVersion is
        // written as a quoted literal of the xorMask result, which SQLite stores as a number under
        // INTEGER affinity when the text is numeric.
        String commands1 = "UPDATE padattrinfo SET "
                + "chSoftwareVersion="+ "'"+ versionAppName+ "'" +" , "
                + "nVersion="+"'"+AppCipher.xorMask(2298113)+"'"
                +";";
        try {
            // The ALTER runs first; if it throws, commands1 is skipped too and the stored software
            // version stays unchanged.
            db.execSQL("ALTER TABLE userinfo"
                    +" ADD COLUMN chUserSalt text");
            db.execSQL(commands1);
        }catch(SQLException e){
            e.printStackTrace();
            Log.e(TAG,"onUpgradeVerTo371 versionSql failed!");
            Log.e(TAG,e.getMessage());
        }
        final Timer timer = new Timer();//实例化Timer类
        // The four migrations run once, in the listed order, on the timer's own thread about 1000
        // ms after scheduling. They therefore run outside onUpgrade, and their results are only
        // logged.
        timer.schedule(new TimerTask(){
                @Override
                public void run(){
                    Log.i(TAG,"onUpgradeVerTo371 changeUserEncryptionAlgorithm="
                            + AppState.getInstance().getStorage().migrateUserPasswords());
                    Log.i(TAG,"onUpgradeVerTo371 changeDeviceAlgorithmResult="
                            + AppState.getInstance().getStorage().migrateDevicePasswords());
                    Log.i(TAG,"onUpgradeVerTo371 changeFtpAlgorithmResult="
                            + AppState.getInstance().getStorage().migrateFtpCredentials());
                    Log.i(TAG,"onUpgradeVerTo371 changeServerEncryptionAlgorithm="
                            + AppState.getInstance().getStorage().encryptServerPasswords());
                    // cancel ends the timer thread after this single run; a Timer thread is
                    // non-daemon by default and would otherwise stay alive.
                    timer.cancel();
                }
        }, 1000);
    }

    // 此方法用于重置数据库，并保留管理员用户
    private void resetToDefaultUser(SQLiteDatabase db) {
        // read and save admin user
        int nId=1;
        // If user 1 has no row, these defaults are written instead: an empty name and password,
        // and -1 for both flags.
        String sName = "";
        String sPassword = "";
        int nLimit = -1;
        int nRemember = -1;
        Cursor c;

        // Only the row with nUserID 1 is read; other users are not kept.
        String where="nUserID=?";
        String[] args={String.valueOf(nId)};
        try {

            // If the query throws, for instance because userinfo is missing, the method returns
            // before dropping anything and the old tables stay as they are.
            c = db.query("userinfo", UserInfoAdapter.columns, where, args,
                    null, null, null);
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage());
            return;
        }
        if (c == null)
        {
            Log.e(TAG, "cursorAdmin is null");
            return;
        }

        // Positions 1 to 4 are read as name, password, limit and remember, so
        // UserInfoAdapter.columns must list them in that order right after the id.
        if (c.moveToFirst()){
            sName = c.getString(1);
            sPassword = c.getString(2);
            nLimit = c.getInt(3);
            nRemember = c.getInt(4);
        }
        c.close();

        //get all table names
        ArrayList<String> tblNames = new ArrayList<String>();
        // All names are collected and the cursor closed before any DROP, so sqlite_master is not
        // changed while it is being read.
        c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name", null);
        while(c.moveToNext())
            tblNames.add(c.getString(0));
        c.close();

        //delete all table
        for (String name : tblNames) {
            // android_metadata is skipped because Android keeps the database locale there.
            if (name.equals("android_metadata"))
                continue;
            // A failed DROP is logged and the loop moves on to the next table.
            try {
                db.execSQL("DROP TABLE " + name);
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // Recreates every table empty through the same try-and-log helpers.
        onCreate(db);

        ContentValues cv = new ContentValues();
        cv.put("chUserName", sName);
        cv.put("chUserPassword", sPassword);
        cv.put("nUserLimit", nLimit);
        cv.put("nUserRemember", nRemember);
        // nUserID is left out, so in the emptied table the row gets rowid 1 again. chUserSalt and
        // chDeviceStreamKey are not carried over and stay NULL.
        db.insert("userinfo", null, cv);


        cv.clear();
        cv.put("nUserID", 1);
        // Address and path are a single space, the login fields empty, and nIsFtpOpen -1.
        cv.put("chFtpAddr", " ");
        cv.put("chFtpPath", " ");
        cv.put("chLoginName", "");
        cv.put("chPassword", "");
        cv.put("nIsFtpOpen", -1);
        db.insert("userftpinfo", null, cv);
    }
}
