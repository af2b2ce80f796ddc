/*
 * Tests DatabaseHelper against the database that Robolectric gives each test. Every use follows
 * the same order: createDataBase, then openDataBase, then the queries, then close. The tests check
 * that rows survive a close and reopen, and that insert, select, update and delete return the
 * expected ids and counts, including for a row that is missing.
 */
package com.peldevia.photocollagelite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * createDataBase must run before openDataBase; a reopened helper calls it again, which the
	 * first test relies on.
	 */
	private DatabaseHelper open() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		helper.openDataBase();
		return helper;
	}

	@Test
	public void createDataBaseCopiesOnceAndKeepsRows() throws Exception {
		DatabaseHelper helper = open();
		long id = helper.insertNewRow(1, 2, 3, new byte[] {9}, "/a");
		assertTrue(id > 0);
		helper.close();

		// Reopening calls createDataBase again, and the row is still there, so that call does not
		// replace the existing database.
		helper = open();
		assertEquals(id, helper.getLastRowId());
		helper.close();
	}

	@Test
	public void rowsAreInsertedSelectedUpdatedAndDeleted() throws Exception {
		DatabaseHelper helper = open();
		// Each test starts with an empty table, so there is no last row id yet and 0 is returned.
		assertEquals(0, helper.getLastRowId());
		long first = helper.insertNewRow(10, 20, 30, new byte[] {1, 2}, "/first");
		long second = helper.insertNewRow(40, 50, 60, new byte[] {3}, "/second");
		assertEquals(second, helper.getLastRowId());

		Cursor all = helper.selectAllViewBitmap();
		assertEquals(2, all.getCount());
		all.moveToFirst();
		// Rows come back in insert order: the first row of the cursor is the one inserted first.
		assertEquals(first, all.getInt(all.getColumnIndex(DatabaseHelper.KEY_ROWID)));
		assertEquals("/first", all.getString(all.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_DRAWABLE_PATH)));
		all.close();

		// updateRow and deleteRow return the number of rows they changed, which is 1 for an
		// existing id.
		assertEquals(1, helper.updateRow(first, 11, 21, 31, new byte[] {7}, "/changed"));
		Cursor row = helper.selectRow(first);
		assertTrue(row.moveToFirst());
		assertEquals(11, row.getInt(row.getColumnIndex(DatabaseHelper.KEY_SEEKR)));
		assertEquals(31, row.getInt(row.getColumnIndex(DatabaseHelper.KEY_SEEKB)));
		assertArrayEquals(new byte[] {7}, row.getBlob(row.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_BYTES)));
		assertEquals("/changed", row.getString(row.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_DRAWABLE_PATH)));
		row.close();

		assertEquals(1, helper.deleteRow(second));
		// After the newest row is deleted, getLastRowId falls back to the remaining row, so it
		// follows the rows that are left and not the last insert.
		assertEquals(first, helper.getLastRowId());
		Cursor gone = helper.selectRow(second);
		assertFalse(gone.moveToFirst());
		gone.close();

		// An id that is gone changes nothing and gives 0, even with a null blob and a null path.
		assertEquals(0, helper.deleteRow(second));
		assertEquals(0, helper.updateRow(second, 0, 0, 0, null, null));
		helper.close();
	}
}
