/*
 * Start screen that asks for the phone, SMS and contacts permissions and opens ContactListActi in
 * one of two modes: the recent button passes from 0 and the friend button passes 1.
 */
package kr.eltaria.hider;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 시작 화면: 최근대화(from 0) 와 친구등록(from 1) 으로 ContactListActi 를 연다
 */
public class MainActi extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_acti);

		// A null saved state means a first creation, so the permission request is not repeated
		// when the activity is recreated.
		if (savedInstanceState == null)
		{
			requestPermissions(new String[] {
					Manifest.permission.CALL_PHONE,
					Manifest.permission.SEND_SMS,
					Manifest.permission.RECEIVE_SMS,
					Manifest.permission.READ_CONTACTS}, 0);
		}

		findViewById(R.id.main_recent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startContactList(0);
			}
		});

		findViewById(R.id.main_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				startContactList(1);
			}
		});
	}

	private void startContactList(int from)
	{
		Intent intent = new Intent(this, ContactListActi.class);
		// ContactListActi reads this "from" extra to choose its mode.
		intent.putExtra("from", from);
		startActivity(intent);
	}
}
