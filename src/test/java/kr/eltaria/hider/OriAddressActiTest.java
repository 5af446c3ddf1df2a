/*
 * Tests registering a friend from the phone's contacts. A provider registered under the contacts
 * authority returns two fixed rows. tap opens OriAddressActi from the friend list's invite button
 * and taps one row, and each test then checks the contact database and the toast.
 */
package kr.eltaria.hider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OriAddressActiTest
{
	/** Android's contacts provider, as a test's stand-in: two phone numbers. */
	public static class PhoneContacts extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		/**
		 * The rows follow the projection OriAddressActi asks for (id, name, number, contact id),
		 * and selection and sort are ignored.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "Ahn", "010-555", 11});
			c.addRow(new Object[] {2, "Bae", "010-666", 12});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void registerContacts()
	{
		// Registering under ContactsContract.AUTHORITY routes Phone.CONTENT_URI queries to this
		// provider.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	private static OriAddressActi tap(ContactListActi list, int position)
	{
		list.findViewById(R.id.friend_invite).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		OriAddressActi address = Robolectric.buildActivity(OriAddressActi.class, intent).setup().get();
		// setContentView placed the ListView as the first child of the content frame.
		ListView listView = (ListView) ((ViewGroup) address.findViewById(android.R.id.content)).getChildAt(0);
		// A null view is enough because the listener reads the row from the adapter by position.
		listView.performItemClick(null, position, position);
		// OriAddressActi finishes after any tap, whether or not it added a friend.
		assertTrue(address.isFinishing());
		return address;
	}

	@Test
	public void tapRegistersThePhoneContact()
	{
		// Position 1 is Bae; a new list is started so that it reads the database after the insert.
		tap(ContactListActiTest.startList(1), 1);
		ContactListActi list = ContactListActiTest.startList(1);

		assertEquals(1, ContactListActiTest.rows(list));
		assertEquals("Bae", ContactListActiTest.rowText(list, 0, R.id.friend_memo));
		// "010-666" is stored as "010666", and the contact id 12 lands in column 4.
		assertEquals("010666", ContactListActiTest.rowText(list, 0, R.id.friend_number));
		ContactDBHandler db = ContactDBHandler.open(RuntimeEnvironment.getApplication());
		assertEquals("12", db.queryFriendsByName().getString(4));
		db.close();
	}

	@Test
	public void tapOnRegisteredNumberShowsErrorAndAddsNothing()
	{
		// The stored 010555 matches Ahn's "010-555" after stripping, so tapping row 0 shows the
		// error and the count stays at 1.
		ContactListActiTest.addFriend("Mine", "010555");
		OriAddressActi address = tap(ContactListActiTest.startList(1), 0);

		assertEquals(address.getString(R.string.friend_already_error), ShadowToast.getTextOfLatestToast());
		ContactDBHandler db = ContactDBHandler.open(RuntimeEnvironment.getApplication());
		assertEquals(1, db.countContacts());
		db.close();
	}
}
