/*
 * Robolectric tests of the message path. They cover SMS broadcasts through SmsReceiver, the recent
 * list's unread badge, opening ChatActi from a list row, and sending with the sent result fed
 * back. They also check DisscussArrayAdapter's choice of bubble for each comment type. receiveSms
 * builds a real PDU so that the platform's parsing runs, and the list helpers come from
 * ContactListActiTest.
 */
package kr.eltaria.hider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ChatActiTest
{
	/** Delivers a 3gpp SMS-DELIVER PDU (UCS-2 text) from number as the phone's SMS service does. */
	private static void receiveSms(String number, String text)
	{
		// The PDU is assembled byte by byte in a stream and then wrapped in the broadcast intent.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);	// no SMSC
		pdu.write(4);	// SMS-DELIVER
		// The address length counts digits, not bytes, so "0101" gives 4.
		pdu.write(number.length());
		pdu.write(0x81);
		// An odd number of digits is padded with F so the digits pair up; for example, "123"
		// becomes "123F".
		String digits = number.length() % 2 == 0 ? number : number + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0);	// PID
		pdu.write(8);	// UCS-2
		pdu.writeBytes(new byte[] {0x62, 0x21, 0x21, 0x70, 0, 0, 0});
		// UTF-16BE writes each character of this text as two bytes, so "Hi" gives a length byte of
		// 4.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);

		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// getMessagesFromIntent reads the PDUs from "pdus" and their encoding from "format".
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper lets SmsReceiver store the message before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View badge(ContactListActi list, int row)
	{
		return ContactListActiTest.row(list, row).findViewById(R.id.chat_count);
	}

	private static ChatActi openChat(ContactListActi list, int row)
	{
		ContactListActiTest.row(list, row).findViewById(R.id.btn_textonly).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActi.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ChatActi.class, intent).setup().get();
	}

	@Test
	public void friendsSmsIsKeptBadgedAndOpenedInChat() throws Exception
	{
		ContactListActiTest.addFriend("Ari", "0101");
		// The pause gives Bo a later timestamp than Ari, so the recent order does not depend on
		// how fast the inserts run.
		Thread.sleep(5);
		ContactListActiTest.addFriend("Bo", "0102");
		receiveSms("0101", "Hi");
		// A non-friend's SMS must leave no row behind.
		receiveSms("0999", "Spam");

		MsgDBHandler msg = MsgDBHandler.open(RuntimeEnvironment.getApplication());
		assertEquals(0, msg.queryByNumber("0999").getCount());
		msg.close();

		ContactListActi list = ContactListActiTest.startList(0);
		// Ari's message touched her contact, which moves her ahead of Bo even though Bo was added
		// later.
		assertEquals("Ari", ContactListActiTest.rowText(list, 0, R.id.friend_memo));
		// One unread message gives a badge of 1; Bo has no messages, so his badge stays invisible.
		assertEquals("1", ((TextView) badge(list, 0)).getText().toString());
		assertEquals(View.VISIBLE, badge(list, 0).getVisibility());
		assertEquals(View.INVISIBLE, badge(list, 1).getVisibility());

		ChatActi chat = openChat(list, 0);
		assertEquals("Ari", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		DisscussArrayAdapter adapter = (DisscussArrayAdapter) ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals(1, adapter.getComment(0).commentType);
		assertEquals("Hi", adapter.getComment(0).commentText);

		// Opening the chat marked the message as read, so a freshly started list hides the badge.
		assertEquals(View.INVISIBLE, badge(ContactListActiTest.startList(0), 0).getVisibility());
	}

	@Test
	public void sendRecordsStoresShowsAndCountsUntilSent() throws Exception
	{
		ContactListActiTest.addFriend("Ari", "0101");
		Thread.sleep(5);
		ContactListActiTest.addFriend("Bo", "0102");
		// Bo was added last, so in the recent list row 1 is Ari.
		ChatActi chat = openChat(ContactListActiTest.startList(0), 1);
		TextView edit = chat.findViewById(R.id.chat_edit);
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());

		// With the field empty, send returns before anything reaches SmsManager.
		chat.findViewById(R.id.chat_send).performClick();
		assertNull(sms.getLastSentTextMessageParams());

		edit.setText("Yo");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("0101", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Yo", sms.getLastSentTextMessageParams().getText());
		assertEquals("", edit.getText().toString());
		DisscussArrayAdapter adapter = (DisscussArrayAdapter) ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter();
		assertEquals(2, adapter.getComment(0).commentType);
		assertEquals("Yo", adapter.getComment(0).commentText);

		// The send touched Ari, so she is row 0, and the unreported message (state 35) shows as a
		// badge of 1.
		ContactListActi list = ContactListActiTest.startList(0);
		assertEquals("Ari", ContactListActiTest.rowText(list, 0, R.id.friend_memo));
		assertEquals("1", ((TextView) badge(list, 0)).getText().toString());

		// Firing the sent PendingIntent with RESULT_OK runs SmsReceiver's sent branch, which sets
		// the row to 36 and so clears the badge.
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, badge(ContactListActiTest.startList(0), 0).getVisibility());
	}

	private static View bubble(DisscussArrayAdapter adapter, int type, String text)
	{
		// A fixed time keeps the rendered time text independent of the clock; each call appends
		// one comment and renders only that newest one.
		adapter.addComment(new OneComment(type, text, 1700000000000L));
		return adapter.getView(adapter.getCount() - 1, null, new FrameLayout(adapter.getContext()));
	}

	private static int gravity(View row, int id)
	{
		// Masking keeps only the horizontal part of the wrapper's gravity.
		return ((LinearLayout) row.findViewById(id)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@Test
	public void adapterGivesEachKindItsBubble()
	{
		DisscussArrayAdapter adapter = new DisscussArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.listitem_discuss_left, 100);

		// Type 0 is a system line on the left and type 3 is a system line on the right.
		View system = bubble(adapter, 0, "joined");
		assertEquals("joined", ((TextView) system.findViewById(R.id.systemstatus)).getText().toString());
		assertEquals(Gravity.LEFT, gravity(system, R.id.systemwraper));
		assertEquals(Gravity.RIGHT, gravity(bubble(adapter, 3, "left"), R.id.systemwraper));

		View received = bubble(adapter, 1, "Hi");
		assertEquals(Gravity.LEFT, gravity(received, R.id.wrapper));
		// The time text is two digits, a dot and a space, then hours and minutes.
		assertTrue(((TextView) received.findViewById(R.id.time)).getText().toString().matches("\\d\\d\\. \\d\\d:\\d\\d"));
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, received.findViewById(R.id.comment).getLayoutParams().width);

		// With a width of 100, a long sent text is capped at a bubble width of 75.
		View sent = bubble(adapter, 2, "W".repeat(100));
		assertEquals(Gravity.RIGHT, gravity(sent, R.id.wrapper));
		assertEquals(75, sent.findViewById(R.id.comment).getLayoutParams().width);

		// Types 5 and 6 are call entries with no comment view, placed on the left and on the
		// right.
		View callLeft = bubble(adapter, 5, null);
		assertEquals(Gravity.LEFT, gravity(callLeft, R.id.wrapper));
		assertNull(callLeft.findViewById(R.id.comment));
		assertFalse(((TextView) callLeft.findViewById(R.id.time)).getText().toString().isEmpty());
		assertEquals(Gravity.RIGHT, gravity(bubble(adapter, 6, null), R.id.wrapper));
	}
}
