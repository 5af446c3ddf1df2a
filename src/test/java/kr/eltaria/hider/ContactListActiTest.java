/*
 * Drives ContactListActi from MainActi's buttons in both modes. The tests check ordering, adding,
 * editing, deleting, calling and leaving with the back key. The static helpers are shared with
 * ChatActiTest and OriAddressActiTest: startList goes through the real launcher, addFriend writes
 * a friend straight to the database, and row reads a visible child of the list.
 */
package kr.eltaria.hider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactListActiTest
{
	/** Starts the launcher from the manifest and taps the button that opens the list in mode from. */
	static ContactListActi startList(int from)
	{
		// The launch intent comes from the manifest, so the cast also checks that MainActi is the
		// launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kr.eltaria.hider");
		MainActi main = (MainActi) Robolectric.buildActivity(MainActi.class, launch).setup().get();
		// Mode 1 uses the friend button, and any other value uses the recent button.
		main.findViewById(from == 1 ? R.id.main_friend : R.id.main_recent).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactListActi.class.getName(), started.getComponent().getClassName());
		ContactListActi list = Robolectric.buildActivity(ContactListActi.class, started).setup().get();
		// Idling runs work posted during setup, so the rows exist before the list is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static void addFriend(String memo, String number)
	{
		ContactDBHandler db = ContactDBHandler.open(RuntimeEnvironment.getApplication());
		// State 1 makes the contact a friend, and the contact id is left empty.
		db.insertContact(memo, number, "", 1);
		db.close();
	}

	static View row(ContactListActi list, int index)
	{
		// getChildAt counts only visible rows, so this works while all rows fit on screen.
		return ((ListView) list.findViewById(R.id.contact_listview)).getChildAt(index);
	}

	static String rowText(ContactListActi list, int index, int id)
	{
		return ((TextView) row(list, index).findViewById(id)).getText().toString();
	}

	static int rows(ContactListActi list)
	{
		// Counts the adapter's rows, including any that are off screen.
		return ((ListView) list.findViewById(R.id.contact_listview)).getAdapter().getCount();
	}

	private static String title(ContactListActi list)
	{
		return ((TextView) list.findViewById(R.id.contact_title)).getText().toString();
	}

	@Test
	public void startOpensBothModesAndAsksPermissions()
	{
		ContactListActi recent = startList(0);
		assertEquals(recent.getString(R.string.recent), title(recent));
		// Recent mode hides the friend input; friend mode shows both the invite and the input
		// buttons.
		assertEquals(View.GONE, recent.findViewById(R.id.friend_input).getVisibility());

		ContactListActi friends = startList(1);
		assertEquals(friends.getString(R.string.friend_register), title(friends));
		assertEquals(View.VISIBLE, friends.findViewById(R.id.friend_invite).getVisibility());
		assertEquals(View.VISIBLE, friends.findViewById(R.id.friend_input).getVisibility());

		MainActi main = Robolectric.buildActivity(MainActi.class).setup().get();
		// READ_CONTACTS is the fourth of MainActi's requested permissions.
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[3]);
	}

	@Test
	public void recentListNewestFirstAndFriendListByName() throws Exception
	{
		addFriend("Bora", "0101");
		Thread.sleep(5);
		addFriend("Cheol", "0102");
		Thread.sleep(5);
		// With pauses between them, the inserts give Bora, Cheol and Ahn increasing times.
		addFriend("Ahn", "0103");

		ContactListActi recent = startList(0);
		// Recent order is newest first (Ahn, Cheol, Bora), while friend mode sorts by name.
		assertEquals("Ahn", rowText(recent, 0, R.id.friend_memo));
		assertEquals("Cheol", rowText(recent, 1, R.id.friend_memo));
		assertEquals("0101", rowText(recent, 2, R.id.friend_number));

		ContactListActi friends = startList(1);
		assertEquals("Ahn", rowText(friends, 0, R.id.friend_memo));
		assertEquals("Bora", rowText(friends, 1, R.id.friend_memo));
		assertEquals("Cheol", rowText(friends, 2, R.id.friend_memo));
	}

	private static AlertDialog fillDialog(String number, String memo)
	{
		// This is the dialog opened by the last click; its fields are filled before a button is
		// pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.friend_edit_num)).setText(number);
		((EditText) dialog.findViewById(R.id.friend_edit_memo)).setText(memo);
		return dialog;
	}

	private static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Idling lets the list refresh after the button's handler has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addFriendByHand()
	{
		ContactListActi list = startList(1);
		list.findViewById(R.id.friend_input).performClick();
		// An empty number adds nothing.
		press(fillDialog("", "Nobody"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(list));

		list.findViewById(R.id.friend_input).performClick();
		// Dashes and dots are stripped before storing, so "010-1234.5678" is shown as
		// "01012345678".
		press(fillDialog("010-1234.5678", "Dana"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(list));
		assertEquals("01012345678", rowText(list, 0, R.id.friend_number));

		list.findViewById(R.id.friend_input).performClick();
		// Entering the same number again shows the duplicate error and adds no row.
		press(fillDialog("01012345678", "Again"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.friend_already_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));
	}

	@Test
	public void rowTapEditsAndDeletesFriend()
	{
		addFriend("Eun", "0201");
		addFriend("Fred", "0202");
		ContactListActi list = startList(1);
		ListView listView = list.findViewById(R.id.contact_listview);

		// Tapping a row opens the edit dialog, prefilled with that friend's number and memo.
		listView.performItemClick(row(list, 0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0201", ((EditText) dialog.findViewById(R.id.friend_edit_num)).getText().toString());
		assertEquals("Eun", ((EditText) dialog.findViewById(R.id.friend_edit_memo)).getText().toString());
		// Saving Eun as Gina with 0203 re-sorts the list to Fred, then Gina.
		press(fillDialog("0203", "Gina"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Fred", rowText(list, 0, R.id.friend_memo));
		assertEquals("0203", rowText(list, 1, R.id.friend_number));

		listView.performItemClick(row(list, 0), 0, 0);
		// With the number field emptied, the neutral button removes nothing.
		press(fillDialog("", "Fred"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, rows(list));

		listView.performItemClick(row(list, 0), 0, 0);
		// With the fields left unchanged, the neutral button deletes Fred, leaving Gina.
		press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, rows(list));
		assertEquals("Gina", rowText(list, 0, R.id.friend_memo));
	}

	@Test
	public void callButtonCallsAndClosesList()
	{
		addFriend("Hana", "0301");
		ContactListActi list = startList(0);
		row(list, 0).findViewById(R.id.btn_phone).performClick();

		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight to the friend's stored number, and the list finishes.
		assertEquals("tel:0301", call.getDataString());
		assertTrue(list.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves()
	{
		ContactListActi list = startList(0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first press only shows a toast.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(list.getString(R.string.press_back_button_oncemore), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());

		// After 2.1 seconds the first press has expired, so this press again only shows the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(list.isFinishing());

		// A press right after the previous one finishes the list.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(list.isFinishing());
	}
}
