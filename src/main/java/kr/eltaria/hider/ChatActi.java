/*
 * Shows the conversation with one friend and sends new texts to that friend. onCreate loads every
 * stored message for the friend's number into a DisscussArrayAdapter, oldest first, then marks
 * that number's unread received messages as read. send stores each outgoing text as not yet
 * reported before handing it to SmsManager, together with a PendingIntent that lets SmsReceiver
 * mark the same row as sent. Each database handler is opened and closed around its own work, and
 * the MsgDBHandler is closed before the ContactDBHandler is opened.
 */
package kr.eltaria.hider;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 친구와의 대화 화면
 */
public class ChatActi extends Activity 
{
	private DisscussArrayAdapter adapter;
	private EditText editText;
	private String peerNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_acti);

		peerNum = getIntent().getStringExtra("peerNum");
		((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("memo"));
		editText = (EditText) findViewById(R.id.chat_edit);

		// The screen width in pixels lets the adapter cap the width of long bubbles; ChatActiTest
		// expects a bubble width of 75 when the adapter is given a width of 100.
		adapter = new DisscussArrayAdapter(this, R.layout.listitem_discuss_left, getResources().getDisplayMetrics().widthPixels);

		// 대화 읽기 (시간 순서), 수신 미확인은 확인으로
		MsgDBHandler msgDBHandler = MsgDBHandler.open(this);
		Cursor cursor = msgDBHandler.queryByNumber(peerNum);
		// Rows come back ordered by time, then by _id, so the bubbles appear oldest first; in
		// queryWhere's projection, columns 2, 3 and 4 are the text, the time and the type.
		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			adapter.addComment(new OneComment(cursor.getInt(4), cursor.getString(2), cursor.getLong(3)));
		}
		cursor.close();
		// Turns this number's received rows from 10 to 11, so queryByNumberWhoread10 then finds
		// none for it.
		msgDBHandler.readByNumber(peerNum);
		msgDBHandler.close();

		((ListView) findViewById(R.id.chat_listview)).setAdapter(adapter);

		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				send();
			}
		});
	}

	private void send()
	{
		String text = editText.getText().toString();

		// With an empty field, nothing is stored, sent or shown.
		if (text.length() == 0)
			return;

		long now = System.currentTimeMillis();

		MsgDBHandler msgDBHandler = MsgDBHandler.open(this);
		// Type 2 marks the row as sent and 35 as not yet reported; SmsReceiver later changes the
		// returned row id to 36.
		long rowId = msgDBHandler.insertMsg(peerNum, text, now, 2, 35);
		msgDBHandler.close();

		// 발신 결과는 SmsReceiver 가 받아 35 -> 36
		Intent sent = new Intent(this, SmsReceiver.class);
		sent.setAction(SmsReceiver.ACTION_SENT);
		sent.putExtra("rowId", rowId);
		// Using the row id as the request code keeps each send's PendingIntent distinct, because
		// extras do not count when Android matches PendingIntents; with a shared code, a later
		// send would get the earlier PendingIntent and its rowId.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, (int) rowId, sent, PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(peerNum, null, text, sentIntent, null);

		adapter.addComment(new OneComment(2, text, now));
		editText.setText("");

		ContactDBHandler dbHandler = ContactDBHandler.open(this);
		// Marks the friend as most recently active, which queryFriendsByRecent then orders first,
		// as ContactDBHandlerTest shows.
		dbHandler.touchContactByPhone(peerNum);
		dbHandler.close();
	}
}
