/*
 * Lists contacts whose state is 1, ordered by name when the "from" extra is 1 (friend
 * registration, with invite and manual-entry buttons) or by most recent time otherwise. Every
 * database step opens ContactDBHandler, runs its query, closes the handler and hands the new
 * cursor to the adapter; open takes a static lock that only close releases, so each open is paired
 * with a close. Each row shows memo, number and an unread badge counted through MsgDBHandler, plus
 * buttons to open ChatActi or place a call. Tapping a row opens an edit/delete dialog, and the
 * back key must be pressed twice within two seconds to leave.
 */
package kr.eltaria.hider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 연락처 목록 액티비티 클래스 모듈
 */
public class ContactListActi extends Activity 
{

	/** 
	 * 리스트 뷰  
	 */
	private ListView listView;
	
	/** 
	 * 텍스트 카운트 변경용 뷰
	 */	
	private TextView countView;
	
	/** 
	 * 타이틀 변경용 뷰
	 */	
	private TextView titleView;	
	
	/**
	 * Rebuilt as a new RecentAdapter in every onResume; the dialog handlers swap its data through
	 * changeCursor.
	 */
	CursorAdapter adapter;
	/**
	 * The list's current cursor, owned by this activity: closed before each requery in onResume
	 * and in onDestroy.
	 */
	Cursor cursor;
	/**
	 * 1 selects the friend-registration screen and name ordering; any other value, including the
	 * default 0, selects the recent screen ordered by time.
	 */
	int from;
	
	/**
	 * ContactDBHandler 설정
	 */
	ContactDBHandler dbHandler;
	
	/* 친구초대 */
	private ImageButton inviteButton;
	/* 친구입력 */
	private ImageButton inputButton;

	/** 
	 * 리스트 뷰  ( 터치 포인트 )
	 * int type param
	 */
	private int position;
	
	/**
	 * Activity 작동 후 초기화 메소드 
	 * @param savedInstanceState - Bundle param
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_acti);
	
		// 창 생성 호출 시 화면 초기화 시점
		this.listView = (ListView) findViewById(R.id.contact_listview);
		// Last tapped row, restored with setSelection in onResume so the list returns to the same
		// place.
		position = 0;
		
		// 행 터치: 터치 포인트 기록, 친구 수정/삭제 다이얼로그 (mode 1)
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				position = pos;
				// Columns follow the handler's projection: 0 is _id, 1 is the name used as memo, 2
				// is the phone number.
				Cursor c = (Cursor) parent.getItemAtPosition(pos);
				showFriendDialog(1, c.getString(2), c.getString(1));
			}
		});
		
		// Read once here; onResume and both dialog handlers use it to pick the query.
		from = getIntent().getIntExtra("from", 0);
		titleView = (TextView) findViewById(R.id.contact_title);
		
		if (from == 1) // 친구등록
		{
			titleView.setText(getResources().getString(R.string.friend_register));
			
			// 친구 초대 버튼
			this.inviteButton = (ImageButton) findViewById(R.id.friend_invite);               
			inviteButton.setVisibility(View.VISIBLE);                                   
			inviteButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(ContactListActi.this, OriAddressActi.class);
					startActivity(intent);
				}
				
			});
			
			// 친구 수기 입력 버튼
			this.inputButton = (ImageButton) findViewById(R.id.friend_input);               
			inputButton.setVisibility(View.VISIBLE);                                   
			inputButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) 
				{
					// Mode 0 opens an empty dialog for adding a new friend.
					showFriendDialog(0, "", "");
				}				
			});
		}
		else                            														// 최근대화
		{
			titleView.setText(getResources().getString(R.string.recent));
		}
		
		/*
		 * Toast 처리
		 */
		backPressed = false;
		
		// Message 0, posted 2000 ms after the first back press, clears the flag so a later press
		// counts as a new first press again.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(msg.what == 0)
					backPressed = false;
			}
		};		
	}
	
	/**
	 * Mode 0 adds a contact, mode 1 edits one; phone is the stored number of the tapped row and is
	 * what locates the row, whatever the user types.
	 */
	private void showFriendDialog(final int mode, final String phone, String memo)
	{
		// 친구 입력 다이얼로그 레이아웃
    	LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	LinearLayout friendAddLayout = (LinearLayout) layoutInflater.inflate(R.layout.friend_add, null);    	    	

    	final EditText numEdit = (EditText) friendAddLayout.findViewById(R.id.friend_edit_num);
    	final EditText memoEdit = (EditText) friendAddLayout.findViewById(R.id.friend_edit_memo);
    	
    	if(mode == 1)
    	{
    		numEdit.setText(phone);
    		memoEdit.setText(memo);
    	}
    	
		new AlertDialog.Builder(ContactListActi.this)
		.setTitle(getResources().getString(R.string.friend_input_direct))
		.setView(friendAddLayout)
		.setCancelable(true)
		.setNeutralButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Deletion applies only in edit mode and only while the number field is non-empty;
				// the row is found by the original phone, not by the edited text.
				if(numEdit.getText().toString().length() > 0 && mode == 1)
				{
					dbHandler = ContactDBHandler.open(ContactListActi.this);
					dbHandler.deleteByPhone(phone);
					
					if (from == 1) //친구등록
						cursor = dbHandler.queryFriendsByName();
					else
						cursor = dbHandler.queryFriendsByRecent();
					
					dbHandler.close();
					// changeCursor closes the cursor the adapter held before, so the old list
					// cursor needs no separate close.
					adapter.changeCursor(cursor);
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), null)
		.setPositiveButton(getResources().getString(R.string.ok_txt), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String numEdtStr = numEdit.getText().toString();
				String memoStr = memoEdit.getText().toString();

				// An empty number field makes the OK button do nothing, in both modes.
				if(numEdit.getText().toString().length() > 0)
				{
					if(mode == 0) 
					{
						dbHandler = ContactDBHandler.open(ContactListActi.this);
		
						// getStateByPhone returns 0 when no row has this number; a friend saved
						// with state 1 returns 1, so the toast is shown and nothing is inserted.
						if(dbHandler.getStateByPhone(numEdtStr) > 0)
						{
							Toast.makeText(ContactListActi.this, getResources().getString(R.string.friend_already_error), Toast.LENGTH_LONG).show();
							
						}
						else
						{
							// Saved with an empty phone_id and state 1, which is the state both
							// friend queries filter on, so the new entry shows in the list.
							dbHandler.insertContact(memoStr, numEdtStr,"",1);
							
							if(from == 1)
								cursor = dbHandler.queryFriendsByName();
							else
								cursor = dbHandler.queryFriendsByRecent();	 
						}
						
						dbHandler.close();	
						// When the duplicate toast path ran, cursor was not requeried and still
						// holds the list already shown.
						adapter.changeCursor(cursor);
					}
					else if(mode == 1)
					{
						dbHandler = ContactDBHandler.open(ContactListActi.this);
						// Finds the row by the old number, then writes the new number and memo
						// while keeping its phone_id and state and updating its recent time.
						dbHandler.renameContactByPhone(phone,numEdtStr,memoStr);
	
						if (from == 1) //친구등록
							cursor = dbHandler.queryFriendsByName();
						else
							cursor = dbHandler.queryFriendsByRecent();
						
						dbHandler.close();
						adapter.changeCursor(cursor);	
					}
				}
			}
		})
		.show();
	}
	
	/**
	 * Binds one friend row per cursor position; column 1 is the memo and column 2 the phone
	 * number.
	 */
	public class RecentAdapter extends CursorAdapter
	{
		private TextView memoView;
		private TextView numberView;

		private ImageButton textButton;
		private ImageButton callButton;

		public RecentAdapter(Context context, Cursor c) 
		{
			super(context, c);			
		}

		// CursorAdapter 에서 자동으로 불러주는 부분임
		// Adapter 자체가 자동으로 getCursor.moveToPosition 을 증가 시키며 호출하는 부분이다.
		
		@Override 
		public void bindView(View view, Context context, Cursor cursor) 
		{
			memoView = (TextView) view.findViewById(R.id.friend_memo);
			numberView = (TextView) view.findViewById(R.id.friend_number);
			
			textButton = (ImageButton) view.findViewById(R.id.btn_textonly);
			callButton = (ImageButton) view.findViewById(R.id.btn_phone);

			memoView.setText(cursor.getString(1));
			numberView.setText(cursor.getString(2));
			
			final String number = cursor.getString(2);	
			final String memo = cursor.getString(1);
			
			int UnReadCount;
	        
            countView = (TextView) view.findViewById(R.id.chat_count);
            
            // 미 읽음 카운트 처리
            MsgDBHandler msgDBHandler = MsgDBHandler.open(ContactListActi.this);
            
            // Two message queries for this number, whose cursor counts are summed as the unread
            // badge.
            Cursor cursor_read_rev = msgDBHandler.queryByNumberWhoread10(number);       // 상태 조회, 아직 확인 안된것들
            Cursor cursor_read_send = msgDBHandler.queryByNumberWhoread35(number);      // 상태 조회, 아직 확인 안된것들
            
            msgDBHandler.close();
            
            // For example 2 rows from the first query and 1 from the second give a badge of 3.
            UnReadCount = cursor_read_rev.getCount() + cursor_read_send.getCount();
            cursor_read_rev.close();
            cursor_read_send.close();

			if(UnReadCount > 0)
			{
				countView.setTextSize(10);
				countView.setText(Integer.toString(UnReadCount));
                countView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
				// count line up.
				countView.setVisibility(View.INVISIBLE);
			}

			// 메시지 화면 연결 
			final TextView rowCountView = countView;
			
			// number and memo are final copies taken while the cursor sits on this row, so the
			// listener keeps them after the cursor moves on.
			textButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					
					Intent intMsg;
					intMsg = new Intent(ContactListActi.this, ChatActi.class);
				
					// putExtra 해당 화면에 데이터 인자값을 던져주는 형태의 함수
					intMsg.putExtra("peerNum", number);
					intMsg.putExtra("memo",memo);
					
					// FLAG_ACTIVITY_REORDER_TO_FRONT 이 플래그는 이미 생성되 Activity 가 존재할경우 새롭게 생성하는것이 아닌
					// 기존에 있던 것으로 대체한다.
					// 즉 메시지화면이 수신 또는 주소록에 의해 한개 이상 존재하게되는것에 대한 문제 해결
					intMsg.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					
					// 즉시 메시지 호출 합니다.
					startActivity(intMsg);
					
					// countView is a shared field that each bindView overwrites, so this row's
					// own badge is kept in rowCountView.
					rowCountView.setVisibility(View.GONE);
				}
			});
			
			callButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Intent intPhone = new Intent();
					intPhone.setAction(Intent.ACTION_CALL);
					// ACTION_CALL places the call directly with a "tel:" URI rather than opening
					// the dialer.
					intPhone.setData(Uri.parse("tel:" + number));
					startActivity(intPhone);
					// The list activity finishes once the call has started.
					finish();
				}
			});
		}

	   @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) 
	    {
	        LayoutInflater inflater = LayoutInflater.from(context);
	        
	        // Inflated with the parent but not attached, so the row's layout parameters are kept
	        // and the ListView adds the row itself.
	        View v = inflater.inflate(R.layout.contact_list, parent, false);

			return v;
	    }    	    
	}
	
	// 리스트 새로 고침
	@Override
	protected void onResume() 
	{
		// onResume also runs on every return to this screen, so the list is requeried after a
		// chat, a call or an address-book visit.
		if (cursor != null)
			cursor.close();	// 이전 커서 닫기
		dbHandler = ContactDBHandler.open(this);

		// 커서 기반 어뎁터 초기화
		if(from==1) // 친구 등록
			cursor = dbHandler.queryFriendsByName();
		else // 최근 대화
			cursor = dbHandler.queryFriendsByRecent();
			
		dbHandler.close();
		
		// The adapter and selection are set only when a cursor came back.
		if(cursor != null)
		{
			adapter = new RecentAdapter(this, cursor);
			listView.setAdapter(adapter);
			listView.setSelection(position);	// 터치포인트
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

	/**
	 * Back 버튼 정책을 오버라이드 처리하는 부분
	 */
	private boolean backPressed;
	private static Handler handler;
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press shows the toast, sets the flag and schedules message 0 for 2000 ms
        // later, consuming the key; a second press before then calls finish.
        int action = event.getAction();
        int keyCheck = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCheck) {
            case KeyEvent.KEYCODE_BACK:

        			if(!backPressed){
        				Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_back_button_oncemore), Toast.LENGTH_LONG).show();
        				backPressed = true;
        				handler.sendEmptyMessageDelayed(0, 2000);	
        				return true;
        			}

        			finish();
        			break;

            }
        }
        // Other keys, and key-up events, return false so the default key handling still runs.
        return false;
    }
}
