package kr.eltaria.hider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class ContactDBHandler 
{
	public static final String ID_COLUMN = "_id";
	private static ReentrantLock lock = new ReentrantLock();

	private ContactDBHelper helper;
	private SQLiteDatabase database;

	/**
	 * Create a new ContactDBHandler object
	 * @param context 
	 */
	private ContactDBHandler(Context context) 
	{
		// The constructor runs after open() has taken the lock. If it throws, open() releases the
		// lock, since close() is never reached.
		helper = new ContactDBHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * 데이터베이스 열기
	 * @param context . The Context which will own the created ContactDBHandler. 
	 * @return ContactDBHandler . The new ContactDBHandler object.
	 * @throws SQLException
	 */
	public static ContactDBHandler open(Context context) throws SQLException 
	{
		// Takes a lock shared by every instance; the caller must call close() on the same thread,
		// because a ReentrantLock can only be released by the thread that holds it.
		lock.lock();
		try {
			return new ContactDBHandler(context);
		} catch (RuntimeException e) {
			lock.unlock();
			throw e;
		}
	}

	/**
	 * 데이터베이스 닫기
	 */
	public final void close() 
	{
		// The helper is closed before the lock is released, so the next open() cannot reuse a
		// database that is still being closed.
		helper.close();
		// Throws IllegalMonitorStateException if the calling thread does not hold the lock, for
		// example when close() is called twice.
		lock.unlock();
	}

	/**
	 * 연락처 & 메시지 삽입
	 * @param DBk_name - String param
	 * @param DBk_phoneNum - String param
	 * @param DBk_phone_id - String param
	 * @param DBk_state - int param
	 * @return long type Param
	 */
	public final long insertContact(String DBk_name, String DBk_phoneNum, String DBk_phone_id, int DBk_state) 
	{
		ContentValues cValues = new ContentValues();
		
		//삽입 전에 - 또는 . 기호 모두 벗기기
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String targetPhone = phoneTemp.replace(".", "");
		
		long DBk_recent = System.currentTimeMillis();

		
		cValues.put("DBk_name", DBk_name);
		cValues.put("DBk_phoneNum", targetPhone);
		cValues.put("DBk_recent", DBk_recent);
		cValues.put("DBk_phone_id", DBk_phone_id);
		cValues.put("DBk_state", DBk_state);
		// The three ex columns are always written as "1", and each write path here does the same.
		cValues.put("DBk_ex1", "1");
		cValues.put("DBk_ex2", "1");
		cValues.put("DBk_ex3", "1");
		// Returns the new row id, or -1 if the insert failed. Nothing here stops two rows from
		// having the same number.
		return database.insert("SMSCONTACT_Table", null, cValues);
	}

	/**
	 * 연락처 & 메시지 삭제
	 * @param id - long 타입 파라매터
	 * @return boolean 타입 결과값
	 */
	private boolean deleteById(long id) 
	{		
		// The id is a long concatenated into the SQL, so no quoting is needed. Returns true only
		// if at least one row was removed.
		return database.delete("SMSCONTACT_Table", ID_COLUMN + "=" + id, null) > 0;	// >0 : boolean 리턴 값 반환 변환
	}

	/**
	 * 연락처 & 메시지 Update
	 * @param rowId - long 타입 파라매터
	 * @param DBk_name - String 타입 파라매터
	 * @param DBk_phoneNum - String 타입 파라매터
	 * @param DBk_phone_id - String 타입 파라매터
	 * @param DBk_state - int 타입 파라매터
	 * @return boolean type param
	 */
	public final boolean updateContact(long rowId, String DBk_name, String DBk_phoneNum, String DBk_phone_id, int DBk_state) 
	{
		ContentValues cValues = new ContentValues();
		long    DBk_recent = System.currentTimeMillis();
		
		cValues.put("DBk_name", DBk_name);
		// insertContact 와 같이 - 또는 . 기호 모두 벗기기
		cValues.put("DBk_phoneNum", DBk_phoneNum.replace("-", "").replace(".", ""));
		cValues.put("DBk_recent", DBk_recent);
		cValues.put("DBk_phone_id", DBk_phone_id);
		cValues.put("DBk_state", DBk_state);
		cValues.put("DBk_ex1", "1");
		cValues.put("DBk_ex2", "1");
		cValues.put("DBk_ex3", "1");
		
		return database.update("SMSCONTACT_Table", cValues, ID_COLUMN + "=" + rowId, null) > 0;
	}
	
	/**
	 * 전화번호로 찾은 연락처의 최근 시간 갱신
	 * @param DBk_phoneNum - String 타입 파라매터
	 * @throws SQLException throws SQL Exception
	 */
	public final void touchContactByPhone(String DBk_phoneNum) throws SQLException 
	{
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		ContentValues cValues = new ContentValues();
		long    DBk_recent = System.currentTimeMillis();
		
		Cursor mCursor = 
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						"DBk_phoneNum = ?"	, new String[] {phoneTarget},
						null, null, null, null);
		
		
		// When several rows share a number, only the first row returned is updated. If no row
		// matches, the call does nothing.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			
			long rowId = mCursor.getLong(0);
			
			cValues.put("DBk_name", mCursor.getString(1));
			// Every column except the timestamp is written back with its current value. The update
			// only refreshes DBk_recent, and the ex columns are reset to "1".
			cValues.put("DBk_phoneNum", mCursor.getString(2));
			cValues.put("DBk_recent", DBk_recent);
			cValues.put("DBk_phone_id", mCursor.getString(4));
			cValues.put("DBk_state", mCursor.getInt(5));
			cValues.put("DBk_ex1", "1");
			cValues.put("DBk_ex2", "1");
			cValues.put("DBk_ex3", "1");
			
			database.update("SMSCONTACT_Table", cValues, ID_COLUMN + "=" + rowId, null);
		}
		if (mCursor != null)
			mCursor.close();
	}
	
	
	/**
	 * 전화번호를 이용해 연락처의 번호와 메모 수정
	 * @param oldDBk_phoneNum - String 타입 파라매터
	 * @param newDBk_phoneNum - String 타입 파라매터
	 * @param newDBk_memo - String 타입 파라매터
	 * @throws SQLException throws SQL Exception
	 */
	public final void renameContactByPhone(String oldDBk_phoneNum, String newDBk_phoneNum, String newDBk_memo) throws SQLException 
	{
		String oldPhoneTemp = oldDBk_phoneNum.replace("-", "");
		String oldPhoneTarget = oldPhoneTemp.replace(".", "");
		
		String phoneTemp = newDBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		ContentValues cValues = new ContentValues();
		long    DBk_recent = System.currentTimeMillis();
		
		Cursor mCursor = 
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						"DBk_phoneNum = ?"	, new String[] {oldPhoneTarget},
						null, null, null, null);
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			
			long rowId = mCursor.getLong(0);
			
			cValues.put("DBk_name", newDBk_memo);
			cValues.put("DBk_phoneNum", phoneTarget);
			cValues.put("DBk_recent", DBk_recent);
			cValues.put("DBk_phone_id", mCursor.getString(4));
			cValues.put("DBk_state", mCursor.getInt(5));
			cValues.put("DBk_ex1", "1");
			cValues.put("DBk_ex2", "1");
			cValues.put("DBk_ex3", "1");
			
			database.update("SMSCONTACT_Table", cValues, ID_COLUMN + "=" + rowId, null);
		}
		if (mCursor != null)
			mCursor.close();
	}
	
	/**
	 * 아이디 기반 조회 하기
	 * @param rowId long type
	 * @return Cursor
	 * @throws SQLException 
	 */
	private Cursor queryById(long rowId) throws SQLException 
	{
		
		Cursor mCursor =
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						ID_COLUMN + "=" + rowId, null,
						null, null, null, null);
		
		// moveToFirst returns false on an empty result. The caller must check getCount before
		// reading columns.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 전화번호 기반 조회 하기
	 * @param DBk_phoneNum - String param
	 * @return Cursor type param
	 * @throws 	SQLException	 
	 */
	private Cursor queryByPhone(String DBk_phoneNum) throws SQLException 
	{
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		Cursor mCursor =
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						"DBk_phoneNum = ?"	, new String[] {phoneTarget},
						null, null, null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * 테이블 조회 All  (이름 순서)
	 * @return Cursor type param
	 * @throws SQLException
	 */
	public final Cursor queryAllByName() throws SQLException 
	{
		Cursor mCursor = 
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						null, null,
						null, null, "DBk_name ASC", null);
		
		if (mCursor != null) 
			mCursor.moveToFirst();	// 오름차순 정렬 체크 필요

		return mCursor;
	}

	/**
	 * 친구 리스트 조회
	 * @return Cursor type param
	 * @throws 	SQLException
	 * @return	전화번호부 질의 반환 값 
	 */
	public final Cursor queryFriendsByName() throws SQLException 
	{
		Cursor mCursor =
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						"DBk_state" + " = " + 1, null,
						null, null, "DBk_name ASC", null);
		
		if (mCursor != null) 
			mCursor.moveToFirst();
		
		return mCursor;
	}
	
	/**
	 * 친구 리스트 조회 
	 * @return Cursor type param
	 * @throws 	SQLException
	 * @return	전화번호부 질의 반환 값 
	 */
	public final Cursor queryFriendsByRecent() throws SQLException 
	{		
		Cursor mCursor =
		database.query(true, "SMSCONTACT_Table", new String[] {
						ID_COLUMN,
						"DBk_name",
						"DBk_phoneNum",
						"DBk_recent",
						"DBk_phone_id",
						"DBk_state",
						"DBk_ex1",
						"DBk_ex2",
						"DBk_ex3"}, 
						"DBk_state" + " = " + 1 , null,
						null, null, "DBk_recent DESC", null);
		
		if (mCursor != null) 
			mCursor.moveToFirst();
		
		return mCursor;
	}	
		
	/**
	 * 전화번호를 이용해 연락처 삭제
	 * @param DBk_phoneNum - String 타입 파라매터
	 * @throws SQLException
	 * @return boolean type result param
	 */
	public final boolean deleteByPhone(String DBk_phoneNum) throws SQLException 
	{
		long rowId = 0;
		boolean result;
		
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		Cursor mCursor = database.query(true, "SMSCONTACT_Table", 
						new String[]{ID_COLUMN, "DBk_phoneNum"},  
						"DBk_phoneNum = ?"	, new String[] {phoneTarget},
						null, null, null, null);
		
		if (mCursor != null)
		{
			
			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				rowId = mCursor.getLong(0);
				// Deletes only the first row that matches. Any duplicates with the same number
				// remain.
				result = database.delete("SMSCONTACT_Table", ID_COLUMN + "=" + rowId, null) > 0;
			}
			else		// 검색 결과 없음
			{
				result = false;
			}

				mCursor.close();
				return result;
		}
		return false;
	}
	
	/**
	 * 전화번호를 이용해 연락처 상태 정보 확인
	 * @param DBk_phoneNum - String 타입 파라매터
	 * @throws SQLException
	 * @return int type result param
	 */
	public final int getStateByPhone(String DBk_phoneNum) throws SQLException 
	{
		int result = 0;
		
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		Cursor mCursor = database.query(true, "SMSCONTACT_Table", 
						new String[]{ID_COLUMN, "DBk_phoneNum","DBk_state"}, 
						"DBk_phoneNum = ?"	, new String[] {phoneTarget},
						null, null, null, null);
		
		if (mCursor != null)
		{
			
			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				// Column 2 is DBk_state because of the projection above. When nothing matches, the
				// method returns 0, which callers treat as "not registered".
				result = mCursor.getInt(2);
				mCursor.close();
				return result;
			}
			else		// 검색 결과 없음
			{
				result = 0;
			}

			mCursor.close();
			return result;
		}
		
		return result;
	}
	
	
	/**
	 * 전화번호를 이용해 연락처 존재 여부 확인
	 * @param DBk_phoneNum - String 타입 파라매터
	 * @throws SQLException
	 * @return boolean type result param
	 */
	public final boolean existsByPhone(String DBk_phoneNum) throws SQLException 
	{
		boolean result = false;
		
		String phoneTemp = DBk_phoneNum.replace("-", "");	
		String phoneTarget = phoneTemp.replace(".", "");	
		
		Cursor mCursor = database.query(true, "SMSCONTACT_Table", 
						new String[]{ID_COLUMN, "DBk_phoneNum"}, 
						"DBk_phoneNum = ?"	, new String[] {phoneTarget},
						null, null, null, null);
		
		if (mCursor != null)
		{
			
			if(mCursor.getCount() > 0)
			{
				result = true;
			}
			else		// 검색 결과 없음
			{
				result = false;
			}

			mCursor.close();
			return result;
		}
		
		return result;
	}
	
	/**
	 * 연락처 카운트 읽기
	 * @throws SQLException
	 * @return int 측정된 리코드셋의 개수 
	 */	
	public final int countContacts() throws SQLException 
	{
		// Fetches every row only to count them, then closes the cursor.
		Cursor mCursor = database.query(true, "SMSCONTACT_Table", 
						null, 
						null, null,
						null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
}
