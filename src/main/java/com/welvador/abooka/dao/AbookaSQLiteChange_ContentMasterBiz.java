/*
 * Writes the CONTENT_MASTER table, one row per content, holding its file and DRM data, its reading
 * progress, and both its current storage and the storage it was first inserted into. The two
 * public inserts, UpdateContentChangeStorage and DeleteContent each get a database from
 * helper.getNewDatabase. Each runs its row change and the matching storage-count change from
 * AbookaSQLiteChange_StorageMasterBiz in one transaction, and throws so that a failed step rolls
 * the other back. Methods with a leading underscore run on the caller's transaction and never
 * commit it. Progress, license and bare storage updates are single statements passed to
 * helper.execSQL with a null database. The nested class holds the column names and the creation
 * script, which must run before any of these writes.
 */
package com.welvador.abooka.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.welvador.common.dao.InnSQLiteChange_BaseBiz;
import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.dao.InnSQLiteQueryValueUtil;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnDateUtil;

import java.util.Date;

public class AbookaSQLiteChange_ContentMasterBiz extends InnSQLiteChange_BaseBiz {
    final static private String TAG = "inno";


    private static String CLASS         = AbookaSQLiteChange_ContentMasterBiz.class.getSimpleName();
    private static boolean D            = false;

    /**************************************************
     *
     * basic function
     *
     **************************************************/
    @Override
    protected String getTableName() {
        // Table name given to the base class; it is the same name every query in this class is
        // built on.
        return DBT_CONTENT_MASTER.TABLE_NAME;
    }


    /**
     * Builds one INSERT by joining 31 column names and then 31 values in the same order, and runs
     * it on the caller's transaction without committing. The two lists pair up only by position,
     * so a new column needs its value added at the matching spot. Returns 1 when helper.execSQL
     * reports true and 0 otherwise; exceptions are logged and rethrown.
     */
    private static long _InsertContent(
            InnSQLiteOpenHelper helper,
            SQLiteDatabase dbTrans,
            int cm_contentId,
            int cm_storageId,
            String cm_uuid,
            String cm_type,
            String cm_oriFileFullpath,
            String cm_drmType,
            Date cm_regdDate,
            String cm_title,
            String cm_publisher,
            String cm_writer,
            String cm_storeName,
            String cm_storeUrl,
            String cm_licenseTerm,
            String cm_drmLicense,
            String cm_ebookData,
            String cm_mainUrl,
            String cm_libCd,
            int cm_isRtn,
            int cm_isRead,
            double cm_page_index,
            double cm_position,
            double cm_last_position,
            int cm_isVerticalWriting,
            int cm_spread,
            int cm_orientation,
            int cm_isFixedLayout,
            String cm_LastRead) throws Exception {
        boolean bVal = false;
        // One timestamp taken up front becomes the modification date, while the registration date
        // comes from the caller.
        Date currDate = new Date();
        try {
            String query = "INSERT INTO " + DBT_CONTENT_MASTER.TABLE_NAME + "(";
            query += " " + DBT_CONTENT_MASTER.CM_CONTENT_ID;
            query += "," + DBT_CONTENT_MASTER.CM_STORAGE_ID;
            query += "," + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID;
            query += "," + DBT_CONTENT_MASTER.CM_UUID;
            query += "," + DBT_CONTENT_MASTER.CM_TYPE;
            query += "," + DBT_CONTENT_MASTER.CM_ORG_FILE_FULL_PATH;
            query += "," + DBT_CONTENT_MASTER.CM_DRM_TYPE;
            query += "," + DBT_CONTENT_MASTER.CM_REG_DATE;
            query += "," + DBT_CONTENT_MASTER.CM_MOD_DATE;
            query += "," + DBT_CONTENT_MASTER.CM_TITLE;
            query += "," + DBT_CONTENT_MASTER.CM_LAST_READ_DATE;
            query += "," + DBT_CONTENT_MASTER.CM_POSITION_RATE;
            query += "," + DBT_CONTENT_MASTER.CM_PUBLISHER;
            query += "," + DBT_CONTENT_MASTER.CM_WRITER;
            query += "," + DBT_CONTENT_MASTER.CM_STORE_NAME;
            query += "," + DBT_CONTENT_MASTER.CM_STORE_URL;
            query += "," + DBT_CONTENT_MASTER.CM_LICENSE_TERM;
            query += "," + DBT_CONTENT_MASTER.CM_DRM_LICENSE;
            query += "," + DBT_CONTENT_MASTER.CM_EBOOK_INFO;
            query += "," + DBT_CONTENT_MASTER.CM_MAIN_URL;
            query += "," + DBT_CONTENT_MASTER.CM_LIB_CD;
            query += "," + DBT_CONTENT_MASTER.CM_ISRTN;
            query += "," + DBT_CONTENT_MASTER.CM_ISREAD;
            query += "," + DBT_CONTENT_MASTER.CM_PAGE_INDEX;
            query += "," + DBT_CONTENT_MASTER.CM_POSITION;
            query += "," + DBT_CONTENT_MASTER.CM_LAST_POSITION;
            query += "," + DBT_CONTENT_MASTER.CM_ISVERTICALWRITING;
            query += "," + DBT_CONTENT_MASTER.CM_SPREAD;
            query += "," + DBT_CONTENT_MASTER.CM_ORIENTATION;
            query += "," + DBT_CONTENT_MASTER.CM_ISFIXEDLAYOUT;
            query += "," + DBT_CONTENT_MASTER.CM_LAST_READ;
            query += ") VALUES(";
            // Both ids are appended as bare integers; every value after them goes through
            // InnSQLiteQueryValueUtil.get.
            query += " " + cm_contentId;
            query += "," + cm_storageId;
            // The storage id is repeated for CM_ORG_STORAGE_ID, so a new row's original storage
            // equals the storage it is inserted into; _UpdateDeleteStorage relies on this to send
            // rows back.
            query += "," + cm_storageId;
            query += "," + InnSQLiteQueryValueUtil.get(cm_uuid);
            query += "," + InnSQLiteQueryValueUtil.get(cm_type);
            query += "," + InnSQLiteQueryValueUtil.get(cm_oriFileFullpath);
            query += "," + InnSQLiteQueryValueUtil.get(cm_drmType);
            query += "," + InnSQLiteQueryValueUtil.get(cm_regdDate);
            query += "," + InnSQLiteQueryValueUtil.get(currDate);
            query += "," + InnSQLiteQueryValueUtil.get(cm_title);
            // Last-read date and position rate are not taken from any parameter;
            // UpdateLastReadStatus_Image and UpdateLastReadStatus_Epub are what set them.
            query += "," + InnSQLiteQueryValueUtil.get("");
            query += "," + InnSQLiteQueryValueUtil.get("");
            query += "," + InnSQLiteQueryValueUtil.get(cm_publisher);
            query += "," + InnSQLiteQueryValueUtil.get(cm_writer);
            query += "," + InnSQLiteQueryValueUtil.get(cm_storeName);
            query += "," + InnSQLiteQueryValueUtil.get(cm_storeUrl);
            query += "," + InnSQLiteQueryValueUtil.get(cm_licenseTerm);
            query += "," + InnSQLiteQueryValueUtil.get(cm_drmLicense);
            query += "," + InnSQLiteQueryValueUtil.get(cm_ebookData);
            query += "," + InnSQLiteQueryValueUtil.get(cm_mainUrl);
            query += "," + InnSQLiteQueryValueUtil.get(cm_libCd);
            query += "," + InnSQLiteQueryValueUtil.get(cm_isRtn);
            query += "," + InnSQLiteQueryValueUtil.get(cm_isRead);
            query += "," + InnSQLiteQueryValueUtil.get(cm_page_index);
            query += "," + InnSQLiteQueryValueUtil.get(cm_position);
            query += "," + InnSQLiteQueryValueUtil.get(cm_last_position);
            query += "," + InnSQLiteQueryValueUtil.get(cm_isVerticalWriting);
            query += "," + InnSQLiteQueryValueUtil.get(cm_spread);
            query += "," + InnSQLiteQueryValueUtil.get(cm_orientation);
            query += "," + InnSQLiteQueryValueUtil.get(cm_isFixedLayout);
            query += "," + InnSQLiteQueryValueUtil.get(cm_LastRead);
            query += ")";

            // A CM_CONTENT_ID that already exists breaks the primary key, so the insert cannot
            // succeed for a duplicate id.
            bVal = helper.execSQL(dbTrans, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Inserts a locally imported book into storage 0 and raises that storage's content count, both
     * inside one transaction. Store name, store URL, license term and DRM license are stored
     * blank. Any failure throws, and the return line is reached only after bSuccess is set, so the
     * method returns 1 or throws and never returns 0.
     */
    public static long InsertContent_LocalImportBook(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            String cm_uuid,
            String cm_type,
            String cm_oriFileFullpath,
            String cm_drmType,
            String cm_title,
            String cm_publisher,
            String cm_writer,
            String cm_ebookData,
            String cm_mainUrl,
            String cm_libCd,
            int cm_isRtn,
            int cm_isRead,
            double cm_page_index,
            double cm_position,
            double cm_last_position,
            int cm_isVerticalWriting,
            int cm_spread,
            int cm_orientation,
            int cm_isFixedLayout,
            String cm_LastRead,
            Date cm_regdDate
    ) throws Exception {
        long val;
        SQLiteDatabase dbTrans = null;
        boolean bSuccess = false;

        try {
            dbTrans = helper.getNewDatabase();
            dbTrans.beginTransaction();

            // The same id goes to the insert and to the count update, which keeps the new row and
            // the storage count in step.
            int groupId = 0;

            // content.
            val = _InsertContent(
                    helper,
                    dbTrans,
                    cm_contentId,
                    groupId,
                    cm_uuid,
                    cm_type,
                    cm_oriFileFullpath,
                    cm_drmType,
                    cm_regdDate,
                    cm_title,
                    cm_publisher,
                    cm_writer,
                    "",
                    "",
                    "",
                    "",
                    cm_ebookData,
                    cm_mainUrl,
                    cm_libCd,
                    cm_isRtn,
                    cm_isRead,
                    cm_page_index,
                    cm_position,
                    cm_last_position,
                    cm_isVerticalWriting,
                    cm_spread,
                    cm_orientation,
                    cm_isFixedLayout,
                    cm_LastRead
            );
            // A 0 result becomes an exception so control skips setTransactionSuccessful, and the
            // finally block's endTransaction then discards the row.
            if (val == 0) {
                throw new Exception("insert fail");
            }

            // group count.
            AbookaSQLiteChange_StorageMasterBiz changeBiz = new AbookaSQLiteChange_StorageMasterBiz();
            // Runs only after the row exists and on the same dbTrans, so if this fails the
            // inserted row is rolled back too and the count never includes a row that was not
            // kept.
            val = changeBiz._UpdateContentCountPlus(helper, dbTrans, groupId);
            if (val == 0) {
                throw new Exception("group update count fail");
            }
            // Must stay the last work in the try block: anything that throws after this call but
            // before endTransaction would still be committed.
            dbTrans.setTransactionSuccessful();
            bSuccess = true;
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        } finally {
            // Runs on success and failure alike, committing if setTransactionSuccessful was called
            // and rolling back otherwise. The database is closed afterwards because each call
            // obtains it from getNewDatabase.
            dbTrans.endTransaction();
            if (dbTrans.isOpen()) dbTrans.close();
        }

        return (bSuccess == true) ? 1 : 0;
    }


    /**
     * Same storage 0 insert, count update and rollback path as InsertContent_LocalImportBook, but
     * keeps the store name, store URL and DRM license; only the license term is stored blank.
     */
    public static long InsertContent_InnoDrmImportBook(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            String cm_uuid,
            String cm_type,
            String cm_oriFileFullpath,
            String cm_drmType,
            String cm_title,
            String cm_publisher,
            String cm_writer,
            String storeName,
            String storeUrl,
            String cm_drmLicense,
            String cm_ebookData,
            String cm_mainUrl,
            String cm_libCd,
            int cm_isRtn,
            int cm_isRead,
            double cm_page_index,
            double cm_position,
            double cm_last_position,
            int cm_isVerticalWriting,
            int spread,
            int orientation,
            int cm_isFixedLayout,
            String cm_LastRead,
            Date cm_regdDate
    ) throws Exception {
        long val;
        SQLiteDatabase dbTrans = null;
        boolean bSuccess = false;

        try {
            dbTrans = helper.getNewDatabase();
            dbTrans.beginTransaction();

            int groupId = 0;

            // content.
            val = _InsertContent(
                    helper,
                    dbTrans,
                    cm_contentId,
                    groupId,
                    cm_uuid,
                    cm_type,
                    cm_oriFileFullpath,
                    cm_drmType,
                    cm_regdDate,
                    cm_title,
                    cm_publisher,
                    cm_writer,
                    storeName,
                    storeUrl,
                    "",
                    cm_drmLicense,
                    cm_ebookData,
                    cm_mainUrl,
                    cm_libCd,
                    cm_isRtn,
                    cm_isRead,
                    cm_page_index,
                    cm_position,
                    cm_last_position,
                    cm_isVerticalWriting,
                    spread,
                    orientation,
                    cm_isFixedLayout,
                    cm_LastRead
            );
            if (val == 0) {
                throw new Exception("insert fail");
            }

            // group count.
            AbookaSQLiteChange_StorageMasterBiz changeBiz = new AbookaSQLiteChange_StorageMasterBiz();
            // Shares dbTrans with the insert, so a failed count update also undoes the new row.
            val = changeBiz._UpdateContentCountPlus(helper, dbTrans, groupId);
            if (val == 0) {
                throw new Exception("group update count fail");
            }
            dbTrans.setTransactionSuccessful();
            bSuccess = true;
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        } finally {
            dbTrans.endTransaction();
            if (dbTrans.isOpen()) dbTrans.close();
        }

        return (bSuccess == true) ? 1 : 0;
    }

    /**
     * Moves one content from cm_storageId to newStorageId, adjusting both storage counts and the
     * row in a single transaction. CM_ORG_STORAGE_ID is left as it was, so the row's original
     * storage survives the move. Returns 1 or throws.
     */
    public static int UpdateContentChangeStorage(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            int cm_storageId,
            int newStorageId) throws Exception {
        boolean bSuccess = false;
        SQLiteDatabase dbTrans = null;
        int val = 0;

        try {
            dbTrans = helper.getNewDatabase();
            dbTrans.beginTransaction();

            // group count.
            val = AbookaSQLiteChange_StorageMasterBiz._UpdateContentCountMinus(helper, dbTrans, cm_storageId);
            if (val == 0) {
                throw new Exception("group update count fail");
            }
            val = AbookaSQLiteChange_StorageMasterBiz._UpdateContentCountPlus(helper, dbTrans, newStorageId);
            if (val == 0) {
                throw new Exception("group update count fail");
            }

            // content.
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + newStorageId;
            query += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(new Date());

            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;
            // Matching the old storage as well as the id means a wrong cm_storageId updates no
            // row, instead of moving the content out of some other storage.
            query += " AND " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + cm_storageId;

            // Compiled as a statement instead of going through helper.execSQL because
            // executeUpdateDelete returns the number of changed rows, which the zero check needs.
            SQLiteStatement stmt = dbTrans.compileStatement(query);
            try {
                if (stmt.executeUpdateDelete() == 0) {
                    throw new Exception("content update fail");
                }
            } finally {
                // Closed in its own finally so the statement is released even when the zero-row
                // check throws.
                stmt.close();
            }

            dbTrans.setTransactionSuccessful();
            bSuccess = true;
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        } finally {
            dbTrans.endTransaction();
            if (dbTrans.isOpen()) dbTrans.close();
        }

        return (bSuccess == true) ? 1 : 0;
    }

    /**
     * Runs on the caller's transaction and does not commit it. Contents in the storage being
     * removed are moved back to their original storage, a default storage: 0 (where imports go), 1
     * or 2.
     */
    public static int _UpdateDeleteStorage(
            InnSQLiteOpenHelper helper,
            SQLiteDatabase dbTrans,
            int cm_storageId) throws Exception {
        // One Date shared by all three updates, so every row moved here is stamped from the same
        // moment.
        Date currDate = new Date();
        int val = 0;
        try {
            // move contents back to their original storage 0
            ContentValues values0 = new ContentValues();
            // Storage 0 is written as a literal here, while the later two updates copy
            // CM_ORG_STORAGE_ID into CM_STORAGE_ID; for the rows each filter selects, both give
            // the same result.
            values0.put(DBT_CONTENT_MASTER.CM_STORAGE_ID, 0);
            values0.put(DBT_CONTENT_MASTER.CM_MOD_DATE, InnDateUtil.getDateString(currDate));
            // Only rows still in the removed storage whose original storage is 0 match. The
            // removed id is passed as a bound argument here, whereas the two later updates
            // concatenate it.
            helper.update(dbTrans, DBT_CONTENT_MASTER.TABLE_NAME, values0,
                    DBT_CONTENT_MASTER.CM_STORAGE_ID + "=? AND " + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID + "=0",
                    new String[] { String.valueOf(cm_storageId) });
            // Storage 0's total is recounted from the rows after the move rather than incremented,
            // so it comes out exact however many rows moved, including none.
            AbookaSQLiteChange_StorageMasterBiz._UpdateContentTotalCount(helper, dbTrans, 0, AbookaSQLiteView_ContentBiz._getContentCountByGroup(helper, dbTrans, 0));

            // move contents back to their original storage 1
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            // Copying the column instead of writing 1 lets this block and the next share the same
            // SET clause; only the CM_ORG_STORAGE_ID filter differs.
            query += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID;
            query += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(currDate);

            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + cm_storageId;
            query += " AND " + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID + "=1";

            // Its result is not checked, so a removed storage with no rows from storage 1 is not
            // an error.
            helper.execSQL(dbTrans, query);

            // count.
            int count = AbookaSQLiteView_ContentBiz._getContentCountByGroup(helper, dbTrans, 1);
            AbookaSQLiteChange_StorageMasterBiz._UpdateContentTotalCount(helper, dbTrans, 1, count);

            // move contents back to their original storage 2
            String query2 = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query2 += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID;
            query2 += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(currDate);

            query2 += " WHERE";
            query2 += "     " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + cm_storageId;
            // Rows whose original storage is anything but 0, 1 or 2 match none of the three
            // filters and stay under cm_storageId. The removed storage's own count is not changed
            // here.
            query2 += " AND " + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID + "=2";

            helper.execSQL(dbTrans, query2);

            // count.
            count = AbookaSQLiteView_ContentBiz._getContentCountByGroup(helper, dbTrans, 2);
            AbookaSQLiteChange_StorageMasterBiz._UpdateContentTotalCount(helper, dbTrans, 2, count);
        } catch (Exception e) {
            // Failures reach the caller after logging; the caller's transaction then decides
            // whether any of the three moves are kept.
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return val;
    }

    /**
     * Saves reading progress for image content in one UPDATE: position rate, last-read date, ebook
     * info, position and last position, plus a fresh modification date. Page index and read flag
     * are not touched. The query runs with null as the database argument. The 1 or 0 is
     * helper.execSQL's boolean rather than a count of matched rows, so an unknown cm_contentId is
     * not detected here.
     */
    public static int UpdateLastReadStatus_Image(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            Date cm_last_read_date,
            String cm_position_rate,
            String cm_ebookInfo,
            double cm_position,
            double cm_last_position
    ) throws Exception {
        boolean bVal = false;
        Date currDate = new Date();
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_POSITION_RATE + "=" + InnSQLiteQueryValueUtil.get(cm_position_rate);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_READ_DATE + "=" + InnSQLiteQueryValueUtil.get(cm_last_read_date);
            query += " \t , " + DBT_CONTENT_MASTER.CM_EBOOK_INFO + "=" + InnSQLiteQueryValueUtil.get(cm_ebookInfo);
            query += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(currDate);
            query += " \t , " + DBT_CONTENT_MASTER.CM_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_position);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_last_position);
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Replaces one content's DRM license and stamps the modification date. It starts no
     * transaction, and its 1 or 0 is the helper's boolean, with no check that the id matched a
     * row.
     */
    public static int UpdateLicense_ForMoaDrm(InnSQLiteOpenHelper helper, int cm_contentId, String cm_drmLicense) throws Exception {

        boolean bVal = false;
        Date currDate = new Date();
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_DRM_LICENSE + "=" + InnSQLiteQueryValueUtil.get(cm_drmLicense);
            query += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(currDate);
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;

    }


    /**
     * Saves reading progress for EPUB content. Unlike the image variant, it leaves position and
     * last position unchanged. The viewer's state goes to CM_LAST_READ, which nothing else
     * writes: CM_EBOOK_INFO keeps the ISBN that import stores and the shell reads.
     */
    public static int UpdateLastReadStatus_Epub(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            Date cm_last_read_date,
            String cm_position_rate,
            String cm_viewerState
    ) throws Exception {
        // Position and last position keep whatever UpdatePosition or the image variant last
        // stored. The result is helper.execSQL's boolean, with no check that cm_contentId matched
        // a row.
        boolean bVal = false;
        Date currDate = new Date();
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_POSITION_RATE + "=" + InnSQLiteQueryValueUtil.get(cm_position_rate);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_READ + "=" + InnSQLiteQueryValueUtil.get(cm_viewerState);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_READ_DATE + "=" + InnSQLiteQueryValueUtil.get(cm_last_read_date);
            query += " \t , " + DBT_CONTENT_MASTER.CM_MOD_DATE + "=" + InnSQLiteQueryValueUtil.get(currDate);
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Stores read flag, page index, positions and last-read date for one content. The modification
     * date is left unchanged here.
     */
    public static int UpdatePosition(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            int cm_isRead,
            double cm_page_index,
            double cm_position,
            double cm_last_position,
            String cm_rastRead
    ) throws Exception {
        boolean bVal = false;
        try {
            // cm_rastRead goes into CM_LAST_READ_DATE as the caller's string, whereas the two
            // UpdateLastReadStatus methods pass a Date, so its format depends entirely on the
            // caller.
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_ISREAD + "=" + InnSQLiteQueryValueUtil.get(cm_isRead);
            // Page index and positions arrive as doubles, though the table script declares these
            // columns BIGINT.
            query += " \t , " + DBT_CONTENT_MASTER.CM_PAGE_INDEX + "=" + InnSQLiteQueryValueUtil.get(cm_page_index);
            query += " \t , " + DBT_CONTENT_MASTER.CM_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_position);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_last_position);
            query += " \t , " + DBT_CONTENT_MASTER.CM_LAST_READ_DATE + "=" + InnSQLiteQueryValueUtil.get(cm_rastRead);
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }


    /**
     * Narrowest progress update: writes only position and last position, leaving read flag, page
     * index, both dates and the modification date unchanged.
     */
    public static int UpdatePosition(
            InnSQLiteOpenHelper helper,
            int cm_contentId,
            double cm_position,
            double cm_last_position) throws Exception {
        boolean bVal = false;
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_position);
            query += " , " + DBT_CONTENT_MASTER.CM_LAST_POSITION + "=" + InnSQLiteQueryValueUtil.get(cm_last_position);
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Reassigns one content's storage directly. Unlike UpdateContentChangeStorage it changes no
     * storage counts, leaves CM_MOD_DATE and CM_ORG_STORAGE_ID as they were, and does not check
     * the old storage. Callers that need correct counts must adjust them on their own.
     */
    public static int UpdateBookGroup(InnSQLiteOpenHelper helper, int cm_contentId, int cm_storage_id) throws Exception {
        boolean bVal = false;
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + cm_storage_id;
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Sends one content to storage 0 whatever storage it was in, with the same omissions as the
     * three-argument form: no count changes and no modification date.
     */
    public static int UpdateBookGroup(InnSQLiteOpenHelper helper, int cm_contentId) throws Exception {
        boolean bVal = false;
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=0";
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }

    /**
     * Moves every row currently in cm_storage_id to storage 0 regardless of CM_ORG_STORAGE_ID,
     * where _UpdateDeleteStorage would split them among 0, 1 and 2. No storage count is updated,
     * and passing 0 leaves the rows as they are.
     */
    public static int UpdateBookGroup2(InnSQLiteOpenHelper helper, int cm_storage_id) throws Exception {
        boolean bVal = false;
        try {
            String query = "UPDATE " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " SET " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=0";
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_STORAGE_ID + "=" + cm_storage_id;

            bVal = helper.execSQL(null, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }


    /**
     * Deletes one content and lowers the count of sm_storageId in one transaction, with the same
     * rollback path as the inserts. The storage id is not checked against the row's CM_STORAGE_ID,
     * so it must be the storage the content is in now, or a different storage's count drops.
     */
    public static int DeleteContent(InnSQLiteOpenHelper helper, int cm_contentId, int sm_storageId) throws Exception {

        long val;
        SQLiteDatabase dbTrans = null;
        boolean bSuccess = false;

        try {
            dbTrans = helper.getNewDatabase();
            dbTrans.beginTransaction();

            // contents.
            val = _DeleteContent(helper, dbTrans, cm_contentId);
            if (val == 0) {
                throw new Exception("delete fail");
            }

            // group count.
            AbookaSQLiteChange_StorageMasterBiz changeBiz = new AbookaSQLiteChange_StorageMasterBiz();
            // Runs after the delete on the same dbTrans, so a failed count update puts the deleted
            // row back.
            val = changeBiz._UpdateContentCountMinus(helper, dbTrans, sm_storageId);
            if (val == 0) {
                throw new Exception("group update count fail");
            }

            dbTrans.setTransactionSuccessful();
            bSuccess = true;
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        } finally {
            dbTrans.endTransaction();
            if (dbTrans.isOpen()) dbTrans.close();
        }

        return (bSuccess == true) ? 1 : 0;
    }

    /**
     * Deletes the row on the caller's transaction without committing; DeleteContent pairs it with
     * the count update. Returns 1 or 0 from helper.execSQL's boolean.
     */
    public static int _DeleteContent(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, int cm_contentId) throws Exception {

        boolean bVal = false;
        try {
            String query = "DELETE FROM " + DBT_CONTENT_MASTER.TABLE_NAME;
            query += " WHERE";
            query += "     " + DBT_CONTENT_MASTER.CM_CONTENT_ID + "=" + cm_contentId;

            bVal = helper.execSQL(dbTrans, query);
        } catch (Exception e) {
            InnExceptionLog.LogStackTrace(e);
            throw e;
        }

        return (bVal == true) ? 1 : 0;
    }


    /**************************************************
     *
     * Definition Tables
     *
     **************************************************/
    public static final class DBT_CONTENT_MASTER implements BaseColumns {
        /**
         * Column names for CONTENT_MASTER, each string equal to its constant's name, plus the
         * creation script; every query in the outer class is assembled from these constants.
         */
        public static final String TABLE_NAME                       = "CONTENT_MASTER";
        public static final String CM_CONTENT_ID                    = "CM_CONTENT_ID";
        /**
         * CM_STORAGE_ID is where the content sits now. CM_ORG_STORAGE_ID is written only by the
         * insert and afterwards only read, by _UpdateDeleteStorage.
         */
        public static final String CM_STORAGE_ID                    = "CM_STORAGE_ID";
        public static final String CM_ORG_STORAGE_ID                = "CM_ORG_STORAGE_ID";
        public static final String CM_UUID                          = "CM_UUID";
        public static final String CM_TYPE                          = "CM_TYPE";
        public static final String CM_ORG_FILE_FULL_PATH            = "CM_ORG_FILE_FULL_PATH";
        public static final String CM_DRM_TYPE                      = "CM_DRM_TYPE";
        public static final String CM_REG_DATE                      = "CM_REG_DATE";
        public static final String CM_MOD_DATE                      = "CM_MOD_DATE";
        public static final String CM_TITLE                         = "CM_TITLE";
        public static final String CM_PUBLISHER                     = "CM_PUBLISHER";
        public static final String CM_WRITER                        = "CM_WRITER";
        public static final String CM_LAST_READ_DATE                = "CM_LAST_READ_DATE";
        public static final String CM_POSITION_RATE                 = "CM_POSITION_RATE";
        public static final String CM_STORE_NAME                    = "CM_STORE_NAME";
        public static final String CM_STORE_URL                     = "CM_STORE_URL";
        public static final String CM_LICENSE_TERM                  = "CM_LICENSE_TERM";
        public static final String CM_DRM_LICENSE                   = "CM_DRM_LICENSE";
        public static final String CM_EBOOK_INFO                    = "CM_EBOOK_INFO";
        public static final String CM_MAIN_URL                      = "CM_MAIN_URL";
        public static final String CM_LIB_CD                        = "CM_LIB_CD";
        public static final String CM_ISRTN                         = "CM_ISRTN";
        public static final String CM_ISREAD                        = "CM_ISREAD";
        public static final String CM_PAGE_INDEX                    = "CM_PAGE_INDEX";
        public static final String CM_POSITION                      = "CM_POSITION";
        public static final String CM_LAST_POSITION                 = "CM_LAST_POSITION";
        public static final String CM_ISVERTICALWRITING             = "CM_ISVERTICALWRITING";
        public static final String CM_SPREAD                        = "CM_SPREAD";
        public static final String CM_ORIENTATION                   = "CM_ORIENTATION";
        public static final String CM_ISFIXEDLAYOUT                 = "CM_ISFIXEDLAYOUT";
        public static final String CM_LAST_READ                     = "CM_LAST_READ";

        /**
         * Private so this holder of constants cannot be instantiated.
         */
        private DBT_CONTENT_MASTER() {
        }

        /**
         * Returns the five statements that build the table and its indexes. They must run in array
         * order, since each CREATE INDEX needs the table from slot 0. The array is sized by hand,
         * so a new statement means growing it to match the idx increments, or the write throws
         * ArrayIndexOutOfBoundsException.
         */
        public static String[] GetTableScriptVer1() {
            String[] sql = new String[5];

            int idx = 0;
            sql[idx] = "CREATE TABLE " + DBT_CONTENT_MASTER.TABLE_NAME + " (";
            // As an INTEGER PRIMARY KEY this column is SQLite's rowid alias; the insert here
            // always supplies it explicitly, and an id already present fails the constraint.
            sql[idx] += " \"" + DBT_CONTENT_MASTER.CM_CONTENT_ID + "\" INTEGER PRIMARY KEY NOT NULL UNIQUE";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_STORAGE_ID + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ORG_STORAGE_ID + "\" INTEGER NOT NULL";
            // These NOT NULL columns, through CM_TITLE, reject NULL, so an insert that leaves any
            // of them NULL fails as a whole.
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_UUID + "\" TEXT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_TYPE + "\" TEXT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ORG_FILE_FULL_PATH + "\" TEXT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_DRM_TYPE + "\" TEXT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_REG_DATE + "\" DATETIME NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_MOD_DATE + "\" DATETIME NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_TITLE + "\" TEXT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_PUBLISHER + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_WRITER + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_LAST_READ_DATE + "\" DATETIME";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_POSITION_RATE + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_STORE_NAME + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_STORE_URL + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_LICENSE_TERM + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_DRM_LICENSE + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_EBOOK_INFO + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_MAIN_URL + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_LIB_CD + "\" TEXT";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ISRTN + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ISREAD + "\" INTEGER NOT NULL";
            // BIGINT gives INTEGER affinity: a double such as 12.0 from the position setters is
            // stored as integer 12, while 12.5 stays a REAL value.
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_PAGE_INDEX + "\" BIGINT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_POSITION + "\" BIGINT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_LAST_POSITION + "\" BIGINT NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ISVERTICALWRITING + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_SPREAD + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ORIENTATION + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_ISFIXEDLAYOUT + "\" INTEGER NOT NULL";
            sql[idx] += ",\"" + DBT_CONTENT_MASTER.CM_LAST_READ + "\" TEXT";
            sql[idx] += ")";

            idx++;
            // Indexes on title, registration date and last-read date serve lookups and ordering on
            // those columns. The CM_STORAGE_ID index in slot 4 serves the WHERE clauses on storage
            // in the moves above.
            sql[idx] = "CREATE INDEX " + DBT_CONTENT_MASTER.TABLE_NAME + "_IDX1 ON " + DBT_CONTENT_MASTER.TABLE_NAME + "(" + DBT_CONTENT_MASTER.CM_TITLE + ");";

            idx++;
            sql[idx] = "CREATE INDEX " + DBT_CONTENT_MASTER.TABLE_NAME + "_IDX2 ON " + DBT_CONTENT_MASTER.TABLE_NAME + "(" + DBT_CONTENT_MASTER.CM_REG_DATE + ");";

            idx++;
            sql[idx] = "CREATE INDEX " + DBT_CONTENT_MASTER.TABLE_NAME + "_IDX3 ON " + DBT_CONTENT_MASTER.TABLE_NAME + "(" + DBT_CONTENT_MASTER.CM_LAST_READ_DATE + ");";

            idx++;
            sql[idx] = "CREATE INDEX " + DBT_CONTENT_MASTER.TABLE_NAME + "_IDX4 ON " + DBT_CONTENT_MASTER.TABLE_NAME + "(" + DBT_CONTENT_MASTER.CM_STORAGE_ID + ");";

            return sql;
        }
    }
}
