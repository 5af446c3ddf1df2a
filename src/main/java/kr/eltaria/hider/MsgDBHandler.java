package kr.eltaria.hider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 메시지 테이블 (SMSMSG_Table) 핸들러
 * DBk_whoread: 10 수신 미확인, 11 수신 확인, 35 발신 미보고, 36 발신 완료
 */
public class MsgDBHandler 
{
	public static final String ID_COLUMN = "_id";
	/**
	 * Static, so one lock covers every handler, held from open() to close(); close() must run on
	 * the opening thread, since a ReentrantLock only releases for its owner.
	 */
	private static ReentrantLock lock = new ReentrantLock();

	private ContactDBHelper helper;
	private SQLiteDatabase database;

	private MsgDBHandler(Context context) 
	{
		helper = new ContactDBHelper(context);
		database = helper.getWritableDatabase();
	}

	/**
	 * 데이터베이스 열기
	 * @param context . The Context which will own the created MsgDBHandler.
	 * @return MsgDBHandler . The new MsgDBHandler object.
	 * @throws SQLException
	 */
	public static MsgDBHandler open(Context context) throws SQLException 
	{
		// Taken before opening, so the receiver and the screens never use the table at the same
		// time.
		lock.lock();
		try {
			return new MsgDBHandler(context);
		} catch (RuntimeException e) {
			// Without this, a failed open would keep the lock and block every later open from
			// other threads.
			lock.unlock();
			throw e;
		}
	}

	/**
	 * 데이터베이스 닫기
	 */
	public final void close() 
	{
		// The lock is released only after the helper has closed.
		helper.close();
		lock.unlock();
	}

	/**
	 * 메시지 삽입
	 * @return long type param, the new row id
	 */
	public final long insertMsg(String DBk_phoneNum, String DBk_msg, long DBk_time, int DBk_type, int DBk_whoread) 
	{
		ContentValues cValues = new ContentValues();

		cValues.put("DBk_phoneNum", stripPhone(DBk_phoneNum));
		cValues.put("DBk_msg", DBk_msg);
		cValues.put("DBk_time", DBk_time);
		cValues.put("DBk_type", DBk_type);
		cValues.put("DBk_whoread", DBk_whoread);

		// SQLiteDatabase.insert returns -1 when the row is not written.
		return database.insert("SMSMSG_Table", null, cValues);
	}

	/**
	 * 전화번호의 대화 조회 (시간 순서)
	 */
	public final Cursor queryByNumber(String DBk_phoneNum) throws SQLException 
	{
		return queryWhere("DBk_phoneNum = ?", new String[] {stripPhone(DBk_phoneNum)});
	}

	/**
	 * 전화번호의 수신 미확인 메시지 조회
	 */
	public final Cursor queryByNumberWhoread10(String DBk_phoneNum) throws SQLException 
	{
		return queryWhere("DBk_phoneNum = ? AND DBk_whoread = ?", new String[] {stripPhone(DBk_phoneNum), "10"});
	}

	/**
	 * 전화번호의 발신 미보고 메시지 조회
	 */
	public final Cursor queryByNumberWhoread35(String DBk_phoneNum) throws SQLException 
	{
		return queryWhere("DBk_phoneNum = ? AND DBk_whoread = ?", new String[] {stripPhone(DBk_phoneNum), "35"});
	}

	/**
	 * 전화번호의 수신 미확인 메시지를 확인으로 (10 -> 11)
	 */
	public final void readByNumber(String DBk_phoneNum) 
	{
		ContentValues cValues = new ContentValues();
		cValues.put("DBk_whoread", 11);

		// Only rows at 10 change; sent rows at 35 or 36 stay as they are.
		database.update("SMSMSG_Table", cValues, "DBk_phoneNum = ? AND DBk_whoread = ?",
				new String[] {stripPhone(DBk_phoneNum), "10"});
	}

	/**
	 * 메시지 하나의 상태 변경
	 */
	public final void updateWhoread(long rowId, int DBk_whoread) 
	{
		ContentValues cValues = new ContentValues();
		cValues.put("DBk_whoread", DBk_whoread);

		// A rowId matching no row, such as -1, updates nothing.
		database.update("SMSMSG_Table", cValues, ID_COLUMN + " = ?", new String[] {Long.toString(rowId)});
	}

	private Cursor queryWhere(String selection, String[] selectionArgs) 
	{
		// Ties on time fall back to _id, so messages in the same millisecond keep insert order.
		Cursor mCursor = 
		database.query("SMSMSG_Table", new String[] {
						ID_COLUMN,
						"DBk_phoneNum",
						"DBk_msg",
						"DBk_time",
						"DBk_type",
						"DBk_whoread"}, 
						selection, selectionArgs,
						null, null, "DBk_time ASC, " + ID_COLUMN + " ASC");

		// The caller reads the cursor after close(), so its window is filled here.
		if (mCursor != null) 
			mCursor.moveToFirst();

		return mCursor;
	}

	/**
	 * Only '-' and '.' are removed: "010-11.22" becomes "0101122"; spaces and '+' stay. A null
	 * number throws.
	 */
	private static String stripPhone(String DBk_phoneNum) 
	{
		return DBk_phoneNum.replace("-", "").replace(".", "");
	}
}
