/*
 * Checks rules the library screens depend on. The login dialog must decrypt a stored id and
 * password, each made with its own key string, into its two fields. MyBookActivity.getStringValue
 * must choose a map key by layout index, and checkDate must report whether a loan's end day is
 * past. The catalogue adapter must clear a reused row's availability label. Both MyBookActivity
 * tests store the "LIBRARY" use through App_DB before building the activity.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvador.common.util.InnCryptStringUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.bridalor.android.ui.adapter.DetailCategoryRightListAdapter;
import org.bridalor.android.ui.dailog.LibraryLoginDialog;
import org.bridalor.android.ui.util.App_DB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the library jobs rest on: stored credentials, the catalogue row values and the loan
 * end date.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginDialogPrefillsTheStoredCredentials() throws Exception {
		HashMap<String, String> library = new HashMap<String, String>();
		library.put("LM_TITLE", "City Library");
		library.put("LM_AUTO_LOGIN", "Y");
		// The id and the password are encrypted with different key strings, so the dialog must use
		// the matching key for each field.
		library.put("LM_USER_ID", InnCryptStringUtil.encrypt("idinnolibrary", "reader1"));
		library.put("LM_USER_PASS", InnCryptStringUtil.encrypt("pwinnolibrary", "secret"));
		LibraryLoginDialog dialog = new LibraryLoginDialog(context, null, library, "udid");
		assertEquals("reader1", ((EditText) dialog.findViewById(R.id.ed_id)).getText().toString());
		assertEquals("secret", ((EditText) dialog.findViewById(R.id.ed_password)).getText().toString());
	}

	@Test
	public void catalogueRowsGivePublisherAndDescriptionInBothLayouts() {
		// Set before buildActivity so that setup already runs in library mode.
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity screen = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		HashMap<String, Object> listRow = new HashMap<String, Object>();
		listRow.put("dc:publisher", "Press");
		listRow.put("description", "Not for loan");
		// Index 0 reads the bare key; index 2 appends the index, so "dc:publisher" reads
		// "dc:publisher2".
		assertEquals("Press", screen.getStringValue(listRow, "dc:publisher", 0));
		assertEquals("Not for loan", screen.getStringValue(listRow, "description", 0));

		HashMap<String, Object> gridRow = new HashMap<String, Object>();
		gridRow.put("dc:publisher2", "Second Press");
		gridRow.put("description2", "Reserved");
		assertEquals("Second Press", screen.getStringValue(gridRow, "dc:publisher", 2));
		assertEquals("Reserved", screen.getStringValue(gridRow, "description", 2));
		// Index 3 looks for "description3", which the row lacks, and gets an empty string rather
		// than null.
		assertEquals("", screen.getStringValue(gridRow, "description", 3));
	}

	/**
	 * Every other key the adapter reads is set to empty, so the rows differ only in the lending
	 * flag, the lending count and the library code.
	 */
	private static HashMap<String, Object> bookRow(String lendingYn, String lendingCnt, String libCd) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		for (String key : new String[] { "image", "title", "dc:publisher", "name", "downcheck", "reserve_yn", "reserve_usecnt" }) {
			row.put(key, "");
		}
		row.put("lending_yn", lendingYn);
		row.put("lending_cnt", lendingCnt);
		row.put("lib_cd", libCd);
		return row;
	}

	@Test
	public void aRecycledCatalogueRowDropsTheEarlierRowsAvailability() {
		// Row 0 is on loan offer with a count of 2 and no library code; row 1 has flag N, count 0
		// and code "L1".
		DetailCategoryRightListAdapter adapter = new DetailCategoryRightListAdapter(context,
				Arrays.asList(bookRow("Y", "2", ""), bookRow("N", "0", "L1")), null, null);
		View row = adapter.getView(0, null, new FrameLayout(context));
		assertEquals("대여가능 : 2", ((TextView) row.findViewById(R.id.tv_returnuse)).getText().toString());
		// Passing row 0's view as convertView reuses it, so the availability label must be set to
		// "" instead of keeping the count from row 0.
		adapter.getView(1, row, new FrameLayout(context));
		assertEquals("", ((TextView) row.findViewById(R.id.tv_returnuse)).getText().toString());
	}

	@Test
	public void loansExpireAfterTheirEndDate() {
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity screen = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		// Locale.US keeps the formatted digits ASCII whatever the default locale is.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, -1);
		// Yesterday's date counts as expired. Adding 2 days then gives tomorrow, which does not;
		// today itself is not tested.
		assertTrue(screen.checkDate(day.format(when.getTime())));
		when.add(Calendar.DATE, 2);
		assertFalse(screen.checkDate(day.format(when.getTime())));
	}
}
