/*
 * Lists the phone's contacts by display name. On a tap, it registers the tapped number as a friend
 * unless that number is already one, and then closes either way.
 */
package kr.eltaria.hider;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * 전화 주소록에서 친구 등록
 */
public class OriAddressActi extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ListView listView = new ListView(this);
		setContentView(listView);

		// The projection fixes the column indexes read on a tap: 1 is the name, 2 the number and 3
		// the contact id.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID},
				null, null, Phone.DISPLAY_NAME + " ASC");

		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, new int[] {android.R.id.text1, android.R.id.text2}, 0));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				// The number is read in the form the contacts provider gives it; as
				// ContactDBHandlerTest shows, getStateByPhone and insertContact strip dashes and
				// dots themselves.
				String number = c.getString(2);

				ContactDBHandler dbHandler = ContactDBHandler.open(OriAddressActi.this);

				// A state above 0 means the number is already a registered friend.
				if (dbHandler.getStateByPhone(number) > 0)
					Toast.makeText(OriAddressActi.this, getResources().getString(R.string.friend_already_error), Toast.LENGTH_LONG).show();
				else
					dbHandler.insertContact(c.getString(1), number, c.getString(3), 1);

				dbHandler.close();
				finish();
			}
		});
	}
}
