/*
 * Builds SQL text for the content, storage-group and book-group tables and runs it through the
 * helper's select, which hands back each result row as a map of column name to string. The worker
 * methods shape those maps: getContentListImpl returns the raw map list, _getContentListImpl wraps
 * each map in an AbookaSQLiteView_ContentBizRow, and _getContentImpl and _setFillInfoImpl use only
 * the first row. Most public queries build their statement and then call one of these workers, so
 * an empty result comes back as null rather than an empty list, and callers must test for null.
 * Every method logs a caught exception and rethrows it, so a failure inside a worker is logged
 * there and again by the calling method.
 */
package com.welvador.abooka.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welvador.common.dao.InnSQLiteOpenHelper;
import com.welvador.common.dao.InnSQLiteView_BaseBiz;
import com.welvador.common.debug.InnExceptionLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AbookaSQLiteView_ContentBiz extends InnSQLiteView_BaseBiz{
	private static String CLASS = "DbView_ContentBiz";
	private static boolean D = false;
	private static final String TAG = "inno";

	/** 한건의 리스트 조회 */
	private static void _setFillInfoImpl(InnSQLiteOpenHelper helper, String a_sql, AbookaSQLiteView_ContentBizRow out_info ) throws Exception{

		try {
			ArrayList<HashMap<String, String>> tmpList = helper.select(null, a_sql);

			// With no matching row, out_info is left exactly as the caller passed it, so in
			// getGroupList a group with no contents keeps its plain STORAGE_MASTER columns.
			if(tmpList.size() == 0){
				return;
			}

			ArrayList<AbookaSQLiteView_ContentBizRow> retList = new ArrayList<AbookaSQLiteView_ContentBizRow>();

			// 첫 번째 데이터만 가져와서 처리함
			out_info.reset(tmpList.get(0));

		}catch(Exception e){
			// Rethrows the same exception object, so the caller still sees the original type and
			// message.
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}
	//------------------------------------------------
	/** 리스트 조회 */
	public static ArrayList<HashMap<String,String>> getContentListImpl(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, String a_sql) throws Exception{

		try {
			ArrayList<HashMap<String, String>> tmpList = helper.select(dbTrans, a_sql);

			// An empty result is reported as null, not as an empty list; isDownCheck, getInfo and
			// getGroupCount rely on this and treat any non-null list as holding at least one row.
			if(tmpList.size() == 0){
				return null;
			}
			return tmpList;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}

	/** 리스트 조회 */
	public static ArrayList<AbookaSQLiteView_ContentBizRow> _getContentListImpl(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, String a_sql) throws Exception{

		try {
			ArrayList<HashMap<String, String>> tmpList = helper.select(dbTrans, a_sql);

			// Same null-for-empty rule as getContentListImpl, which lets getInfo(int) call get(0)
			// on any non-null list.
			if(tmpList.size() == 0){
				return null;
			}

			ArrayList<AbookaSQLiteView_ContentBizRow> retList = new ArrayList<AbookaSQLiteView_ContentBizRow>();

			// One row object is built per map in result order, so the returned list keeps the
			// statement's ORDER BY.
			for(int i=0; i < tmpList.size(); i++){
				HashMap<String,String> aRowMap = tmpList.get(i);
				AbookaSQLiteView_ContentBizRow aRow = new AbookaSQLiteView_ContentBizRow(aRowMap);
				retList.add(aRow);
			}

			return retList;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}

	/** 한건의 리스트 조회 */
	public static AbookaSQLiteView_ContentBizRow _getContentImpl(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, String a_sql) throws Exception{

		try {
			ArrayList<HashMap<String, String>> tmpList = helper.select(dbTrans, a_sql);

			// Rows after the first are ignored, so a caller wanting a particular row needs an
			// ORDER BY or LIMIT in a_sql.
			if(tmpList.size() == 0){
				return null;
			}

			HashMap<String,String> aRowMap = tmpList.get(0);
			
			AbookaSQLiteView_ContentBizRow aRow = new AbookaSQLiteView_ContentBizRow(aRowMap);
			return aRow;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}

	/** 다운로드 상태 체크용 중복체크 */
	public static boolean isDownCheck(InnSQLiteOpenHelper helper, String cm_mainurl, String cm_libcd) throws Exception{
		try {
			// The join is INNER against BOOKGROUP_MASTER, so a content whose CM_STORAGE_ID matches
			// no BM_GROUP_ID is never reported as downloaded.
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// Single quotes are doubled to keep the value inside the SQL literal, e.g. O'Neil
			// becomes 'O''Neil'; String.valueOf turns a null argument into the text null, which is
			// then matched literally.
			a_sql +=" WHERE CM_MAIN_URL='"+String.valueOf(cm_mainurl).replace("'", "''")+"'";
			a_sql +=" AND CM_LIB_CD='"+String.valueOf(cm_libcd).replace("'", "''")+"'";
			a_sql +=" LIMIT 1";

			ArrayList<HashMap<String,String>> row = getContentListImpl(helper, null , a_sql );

			// Only the presence of a row matters, which is why LIMIT 1 is enough: any non-null
			// list means a match.
			if(row != null){
				return true;
			}

			return false;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}

	public static ArrayList<AbookaSQLiteView_ContentBizRow> getContentList(InnSQLiteOpenHelper helper, int sm_storageId, String orderByColumnName, String orderByAscOrDesc ) throws Exception{
		try {
			String a_sql = "SELECT SM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN STORAGE_MASTER SM ON CM.CM_STORAGE_ID = SM.SM_STORAGE_ID ";

			// A storage id of 0 selects every group with an empty password instead of one group,
			// e.g. 0 lists the contents of all open groups, while 5 lists only group 5 whatever
			// its password.
			if(sm_storageId != 0){
				a_sql +=" WHERE SM.SM_STORAGE_ID = " + sm_storageId; //가독성용
			}else{
				// 전체선택 case 공개그룹만 포함.
				a_sql +=" WHERE SM.SM_STORAGE_PASSWORD = ''" ;
			}
			// The column name and direction are inserted verbatim, so callers must pass a column
			// of one of the joined tables and ASC or DESC.
			a_sql +=" ORDER BY " + orderByColumnName + " " + orderByAscOrDesc ;

			return _getContentListImpl(helper, null, a_sql );
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}
	
	public static int _getContentCountByGroup(InnSQLiteOpenHelper helper, SQLiteDatabase dbTrans, int sm_storageId ) throws Exception{
		try {
			String a_sql = "SELECT count(*) CNT FROM CONTENT_MASTER ";
			a_sql +=" WHERE CM_STORAGE_ID = " + sm_storageId;
			
			ArrayList<HashMap<String, String>> tmpList = helper.select(dbTrans, a_sql);

			int ret = 0;
			if(tmpList.size() == 0){
				throw new Exception("unknown storageId");
			}else{
				// count(*) comes back under the alias CNT as a string and is parsed here; three
				// contents arrive as 3 in text and become the int 3.
				ret = Integer.valueOf(tmpList.get(0).get("CNT"));
			}

			return ret;
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	public static ArrayList<AbookaSQLiteView_ContentBizRow> getGroupList(InnSQLiteOpenHelper helper, int sm_storageId, String orderByColumnName, String orderByAscOrDesc ) throws Exception{
		try {
			// The first pass reads groups only, and a storage id of 0 here means every group, with
			// no password filter.
			String a_sql = "SELECT SM.* FROM STORAGE_MASTER SM ";

			if(sm_storageId != 0){
				a_sql +=" WHERE SM.SM_STORAGE_ID = " + sm_storageId; //가독성용
			}
			
			a_sql +=" ORDER BY " + orderByColumnName + " " + orderByAscOrDesc ;
			
			ArrayList<AbookaSQLiteView_ContentBizRow> items = _getContentListImpl(helper, null, a_sql );

			// 책의 최신읽은 정렬: 그룹마다 가장 최근에 읽은 콘텐츠 정보로 채움
			for(int i=0; items != null && i<items.size(); i++){
				AbookaSQLiteView_ContentBizRow row = items.get(i);
				a_sql = "SELECT SM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN STORAGE_MASTER SM ON CM.CM_STORAGE_ID = SM.SM_STORAGE_ID ";
				a_sql +=" WHERE SM.SM_STORAGE_ID = " + row.sm_storageId; //가독성용
				// Only the first row of this ordering reaches _setFillInfoImpl, so contents with
				// equal CM_LAST_READ_DATE values are picked in whatever order SQLite returns them.
				a_sql +=" ORDER BY CM.CM_LAST_READ_DATE DESC";
				
				_setFillInfoImpl(helper, a_sql, row);
			}


			return items;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}

	public static ArrayList<AbookaSQLiteView_ContentBizRow> getNewContents_ForHome(InnSQLiteOpenHelper helper, int limit ) throws Exception{
		try {

			// The shelf's groups are STORAGE_MASTER rows; books of locked groups stay off the home
			// screen. CM_REG_DATE holds the licence end date, so newly added books sort by their
			// content id, which rises with every import.
			String a_sql = "SELECT SM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN STORAGE_MASTER SM ON CM.CM_STORAGE_ID = SM.SM_STORAGE_ID ";
			// An empty SM_STORAGE_PASSWORD is what marks a group as open here; a group with any
			// password text is excluded.
			a_sql +=" WHERE SM.SM_STORAGE_PASSWORD = ''" ;
			// CM_LAST_READ_DATE decides the order first, and CM_CONTENT_ID orders only books with
			// equal read dates, highest id first; limit caps the list, e.g. 6 gives at most six
			// rows.
			a_sql +=" ORDER BY CM_LAST_READ_DATE DESC, CM_CONTENT_ID DESC LIMIT "+ limit;

			return _getContentListImpl(helper, null , a_sql );

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}

	public static ArrayList<AbookaSQLiteView_ContentBizRow> getNewContent(InnSQLiteOpenHelper helper) throws Exception{

		try {
			// Only the most recently registered content is returned, as a list of at most one
			// element: the highest content id, since CM_REG_DATE holds the licence end date. The
			// group join is LEFT, so a book moved into a shelf group is still found.
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM LEFT JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// BM columns are filled only when CM_STORAGE_ID matches a BM_GROUP_ID; otherwise the
			// row carries the CM columns with no group values.
			a_sql +=" ORDER BY CM_CONTENT_ID DESC LIMIT 1";

			return _getContentListImpl(helper, null, a_sql );
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e; 
		}

	}

	public static ArrayList<AbookaSQLiteView_ContentBizRow> getNewContent(InnSQLiteOpenHelper helper, String cm_mainUrl, String cm_libCd) throws Exception{
		try {

			// Unlike the one-argument overload, the join here is INNER and there is no LIMIT, so
			// every matching content inside a book group is returned.
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			a_sql +=" WHERE CM.CM_MAIN_URL = '"+ String.valueOf(cm_mainUrl).replace("'", "''") + "'";
			a_sql +=" AND CM.CM_LIB_CD = '"+ String.valueOf(cm_libCd).replace("'", "''") + "'";

			return _getContentListImpl(helper, null, a_sql );
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e; 
		}
	}

	/**전체조회*/
	public static ArrayList<HashMap<String, String>> getContentList(InnSQLiteOpenHelper helper) throws Exception{
		try {
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// Rows come back as raw maps, newest CM_REG_DATE first, rather than as row objects.
			a_sql+=" ORDER BY CM_REG_DATE DESC";

			return getContentListImpl(helper, null, a_sql );

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e; 
		}

	}
	
	/**cm_storage_id기로 조회*/
	public static ArrayList<HashMap<String, String>> getContentList(InnSQLiteOpenHelper helper, int groupId) throws Exception{
		try {
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			a_sql+=" WHERE BM_GROUP_ID ='"+groupId+"'";
			a_sql+=" ORDER BY CM_REG_DATE DESC";
			return getContentListImpl(helper, null, a_sql );
		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e; 
		}


	}
	
	/* cm_contentId 기반으로 조회 */
	public static AbookaSQLiteView_ContentBizRow getInfo(InnSQLiteOpenHelper helper, int cm_contentid) throws Exception{

		try {
			// LEFT join: the viewers find a book whichever group table (shelf STORAGE_MASTER or
			// BOOKGROUP_MASTER) its group id comes from.
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM LEFT JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// LIMIT 1 keeps at most one row, and a non-null list from _getContentListImpl always
			// holds it, so get(0) below never runs on an empty list.
			a_sql +=" WHERE CM_CONTENT_ID=" + cm_contentid;
			a_sql +=" LIMIT 1";

			ArrayList<AbookaSQLiteView_ContentBizRow> row = _getContentListImpl(helper, null , a_sql );

			if(row != null){
				return row.get(0);
			}

			return null;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}
	
	/** cm_mainurl 기반으로 조회 */
	public static ArrayList<HashMap<String, String>> getInfo(InnSQLiteOpenHelper helper, String cm_mainurl) throws Exception{

		try {
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// There is no LIMIT, so every content with this main URL is returned, across library
			// codes and book groups.
			a_sql +=" WHERE CM_MAIN_URL='"+String.valueOf(cm_mainurl).replace("'", "''")+"'";

			ArrayList<HashMap<String, String>> items = getContentListImpl(helper, null , a_sql ); 

			if(items == null){
				return null;
			}
			return items;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}


	}
	/**전용뷰어입력을 위한 조회.*/
	public static HashMap<String, String> getInfo(InnSQLiteOpenHelper helper, String cm_mainurl, String cm_libcd) 
		throws Exception{

		try {
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			// Same match as isDownCheck, but the first matching row's map is returned instead of a
			// flag, or null when none matches.
			a_sql +=" WHERE CM_MAIN_URL='"+String.valueOf(cm_mainurl).replace("'", "''")+"'";
			a_sql +=" AND CM_LIB_CD='"+String.valueOf(cm_libcd).replace("'", "''")+"'";
			a_sql +=" LIMIT 1";

			ArrayList<HashMap<String,String>> row = getContentListImpl(helper, null , a_sql );

			if(row != null){
				return row.get(0);
			}

			return null;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}


	}
	/**전용뷰어입력을 위한 조회.*/
	public static HashMap<String, String> getInfo(InnSQLiteOpenHelper helper, String cm_mainurl, String cm_libcd, int groupId) 
			throws Exception{

		try {
			String a_sql = "SELECT BM.*, CM.* FROM CONTENT_MASTER CM INNER JOIN BOOKGROUP_MASTER BM ON CM.CM_STORAGE_ID = BM.BM_GROUP_ID ";
			a_sql +=" WHERE CM_MAIN_URL='"+String.valueOf(cm_mainurl).replace("'", "''")+"'";
			a_sql +=" AND CM_LIB_CD='"+String.valueOf(cm_libcd).replace("'", "''")+"'";

			// The group id narrows the match to one book group, so a URL and library code stored
			// in two groups yield only the row in groupId.
			a_sql +=" AND BM_GROUP_ID=" + groupId;

			a_sql +=" LIMIT 1";

			ArrayList<HashMap<String,String>> row = getContentListImpl(helper, null , a_sql );

			if(row != null){
				return row.get(0);
			}

			return null;

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}

	}
	public static String getGroupCount(InnSQLiteOpenHelper helper, int groupId) throws Exception{
		try {
			// The count is aliased as CM_STORAGE_ID, so it is read back under that key; e.g. four
			// contents in group 2 give the string 4.
			String a_sql = "SELECT COUNT(*) CM_STORAGE_ID FROM CONTENT_MASTER";
			a_sql += " WHERE CM_STORAGE_ID="+groupId;
			a_sql +=" LIMIT 1";

			ArrayList<HashMap<String,String>> row = getContentListImpl(helper, null , a_sql );

			if(row != null){
				return row.get(0).get("CM_STORAGE_ID");
			}

			return "0";

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
		
	}
	
	public static String getGroupCount(InnSQLiteOpenHelper helper) throws Exception{

		try {
			// Every content row is fetched and the list size is used as the count; an empty table
			// makes getContentListImpl return null, which gives the string 0.
			String a_sql = "SELECT * FROM CONTENT_MASTER";

			ArrayList<HashMap<String,String>> row = getContentListImpl(helper, null , a_sql );

			if(row != null){
				return (new StringBuilder(String.valueOf(row.size()))).toString();
			}

			return "0";

		}catch(Exception e){
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}


	}

}
