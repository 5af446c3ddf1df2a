/*
 * Opens the SQLite file "smscontactdb.db" at schema version 1 and, when the file is first created,
 * builds two tables: SMSCONTACT_Table, whose contact rows carry a name, a phone number, a
 * recent-time value and a state, and SMSMSG_Table, whose message rows carry a phone number, text,
 * time, type and read state.
 */
package kr.eltaria.hider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactDBHelper extends SQLiteOpenHelper 
{
	public Context context;
	
	public ContactDBHelper(Context context) 
	{
		// Passing version 1 means SQLiteOpenHelper calls onCreate for a new file, and calls
		// onUpgrade only if this number is raised later.
		super(context, "smscontactdb.db", null, 1);
		this.context = context;
	}

     @Override
     public void onCreate(SQLiteDatabase db) 
     {
    	 // Runs only when the database file does not exist yet; AUTOINCREMENT keeps SQLite from
    	 // reusing an _id after its row is deleted.
    	 db.execSQL("CREATE TABLE SMSCONTACT_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
    			 	"DBk_name TEXT ," +
    			 	"DBk_phoneNum TEXT ," +
    			 	"DBk_recent INTEGER ," +
    			 	"DBk_phone_id TEXT ," +
    			 	"DBk_state INTEGER ," +
    			 	"DBk_ex1 TEXT , " +
    			 	"DBk_ex2 TEXT , " +
    			 	"DBk_ex3 TEXT);"); 

    	 // 메시지 테이블: DBk_type 은 OneComment.commentType, DBk_whoread 는 MsgDBHandler 의 상태값
    	 db.execSQL("CREATE TABLE SMSMSG_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
    			 	"DBk_phoneNum TEXT ," +
    			 	"DBk_msg TEXT ," +
    			 	"DBk_time INTEGER ," +
    			 	"DBk_type INTEGER ," +
    			 	"DBk_whoread INTEGER);"); 
     }
        
     /**
      * Left empty, so raising the version keeps the old tables and rows exactly as they are.
      */
     @Override
     public void onUpgrade(SQLiteDatabase db, int previousVersion, int currentVersion) 
     {
           // 데이터베이스 버전이 변경될때 특별히 할 일이 없다면 비워두어도 됩니다. 
     }
}
