/*
 * Tests ContactDBHandler against the real SQLite file. Numbers are stored without dashes or dots
 * and found by either form, friends (state 1) are kept apart from other contacts, and recent order
 * follows the last touch. A fresh handler is opened before each test and closed after it, and the
 * last test checks that a failed open does not keep other threads out.
 */
package kr.eltaria.hider;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDBHandlerTest
{
	private ContactDBHandler db;

	@Before
	public void open()
	{
		db = ContactDBHandler.open(RuntimeEnvironment.getApplication());
	}

	@After
	public void close()
	{
		db.close();
	}

	private static String numbers(Cursor c)
	{
		StringBuilder sb = new StringBuilder();
		// Column 2 holds the stored number.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			sb.append(c.getString(2)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void insertStripsAndLookupsMatchEitherForm()
	{
		// The number is stored as "0101122".
		db.insertContact("Ari", "010-11.22", "", 1);
		db.insertContact("Zed", "0300", "", 0);

		// queryAllByName lists contacts of both states by name, while queryFriendsByName keeps
		// only state 1.
		assertEquals("0101122 0300", numbers(db.queryAllByName()));
		assertEquals("0101122", numbers(db.queryFriendsByName()));
		assertEquals(1, db.getStateByPhone("01011.22"));
		assertEquals(1, db.getStateByPhone("010-11-22"));
		assertEquals(0, db.getStateByPhone("0300"));
		assertEquals(0, db.getStateByPhone("0999"));
		assertTrue(db.existsByPhone("010.11.22"));
		assertTrue(db.existsByPhone("0300"));
		assertFalse(db.existsByPhone("0999"));
		assertEquals(2, db.countContacts());
	}

	@Test
	public void touchRenameUpdateAndDeleteByPhone() throws Exception
	{
		db.insertContact("Ari", "0101", "", 1);
		// The pauses give each insert and touch a distinct time.
		Thread.sleep(5);
		long bo = db.insertContact("Bo", "0102", "", 1);
		assertEquals("0102 0101", numbers(db.queryFriendsByRecent()));

		Thread.sleep(5);
		db.touchContactByPhone("01-01");
		assertEquals("0101 0102", numbers(db.queryFriendsByRecent()));

		// The row is found by its stripped phone number, and both the number and the memo are
		// replaced.
		db.renameContactByPhone("0-101", "01.05", "Ari2");
		Cursor c = db.queryFriendsByName();
		assertEquals("Ari2", c.getString(1));
		assertEquals("0105", c.getString(2));
		assertFalse(db.existsByPhone("0101"));

		// Updating by row id to state 0 removes Bo from the friend lists while his row stays in
		// the table.
		assertTrue(db.updateContact(bo, "Bo2", "01-0.6", "9", 0));
		assertTrue(db.existsByPhone("0106"));
		assertEquals("0105", numbers(db.queryFriendsByName()));
		assertEquals(0, db.getStateByPhone("0106"));

		assertFalse(db.deleteByPhone("0999"));
		assertTrue(db.deleteByPhone("01-05"));
		assertEquals(1, db.countContacts());
	}

	@Test
	public void failedOpenLeavesTheDatabaseOpenableByOtherThreads() throws Exception
	{
		db.close();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("smscontactdb.db");
		// A directory where the database file should be makes open throw.
		assertTrue(file.delete() && file.mkdir());
		try {
			ContactDBHandler.open(RuntimeEnvironment.getApplication());
			fail();
		} catch (SQLiteException expected) {
		}
		assertTrue(file.delete());

		// If the failed open had left this thread holding a lock, the other thread would block and
		// get would time out after 10 seconds.
		Executors.newSingleThreadExecutor().submit(() -> ContactDBHandler.open(RuntimeEnvironment.getApplication()).close())
				.get(10, TimeUnit.SECONDS);
		// Reopening leaves @After a handler to close.
		db = ContactDBHandler.open(RuntimeEnvironment.getApplication());
	}
}
