/*
 * Drives the library screens as real Robolectric activities against the stub server. Each test
 * seeds the app database through the library and content DAO classes, and logs members in by
 * fetching the server's login URL directly. It then builds an activity, clicks views or calls its
 * callbacks, and uses await to spin the main looper until the background tasks have produced the
 * expected views, toasts, dialogs or started intents. Shared state lives in the database, in the
 * server's member sessions and in Robolectric's latest-dialog and latest-toast records, so every
 * wait has to finish before a test ends.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.common.util.InnCryptStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.bridalor.android.ui.dailog.LibraryLoginDialog;
import org.bridalor.android.ui.dailog.ReturnDialog;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.StubServerCase;

/**
 * The library mode against the stub server: the library list, login and logout, the catalogue,
 * the book detail and list actions in the HTML-style (lib1) and the XML-style (lib2) library, and
 * the shelf's loans and reservations. Every device here has the same empty UDID, so the member who
 * logged in last is the one each library serves.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryServerTest extends StubServerCase {
	/**
	 * The two domains the stub server lists; the tests seed LIB1 with the html tag name and LIB2
	 * with xml.
	 */
	private static final String LIB1 = "lib1.library.example";
	private static final String LIB2 = "lib2.library.example";
	/** What the XSync licence check answers on this device: the file's header and licence were read. */
	public static final String LICENCE_REFUSAL = "license key is not available on this device.";

	/**
	 * Application context, set again before every test.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Clears the manager's helpers before the test touches the database; db() then gets its
		// helper through getHelper with this test's application.
		AbookaSQLiteManager.uninitHelpers();
		// Puts the app in LIBRARY use before any screen is built.
		App_DB.setBridalorUse(context, "LIBRARY");
	}

	@Test
	public void libraryListFollowsTheServerAndSearchesByTitle() throws Exception {
		// LIB1 is stored as a logged-in main library, and library() also logs member1 in at the
		// server.
		library(LIB1, "LIB1", "First City Library", "Y", "html", "member1", "lib1pass");
		// Its domain starts with "gone", so library() makes no server login for it; the server's
		// list lacks it, which the assertions below rely on.
		library("gone.library.example", "GONE", "Closed Library", "N", "html", "member1", "x");
		// A downloaded book of that library, with a real file that has to disappear together with
		// the library.
		File goneBook = book("gone.library.example", "9", "Old Loan", new Date());
		// A bare row with only domain, title and auto-login N, also absent from the server's list.
		HashMap<String, String> old = new HashMap<String, String>();
		old.put("LM_DOMAIN", "old.library.example");
		old.put("LM_TITLE", "Old Library");
		old.put("LM_AUTO_LOGIN", "N");
		AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(db(), null, old);

		// setup() runs create, start and resume, which starts the list load.
		final LibraryActivity screen = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		final LinearLayout none = (LinearLayout) screen.findViewById(R.id.linear_none);
		LinearLayout auto = (LinearLayout) screen.findViewById(R.id.linear_auto);
		// The none list turning visible marks the end of the load.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// LIB2 has no stored login, so it lands in the none list, while LIB1 with auto-login Y
		// lands in auto.
		assertEquals("[Second Town Library]", titles(none));
		assertEquals("[First City Library]", titles(auto));
		assertEquals("member1", ((TextView) auto.getChildAt(0).findViewById(R.id.tv_id)).getText().toString());
		// Libraries the server no longer lists are deleted, together with their books' rows and
		// files.
		assertNull(AbookaSQLiteChange_LibraryMasterBiz.getLibrary(db(), "gone.library.example"));
		assertNull(AbookaSQLiteChange_LibraryMasterBiz.getLibrary(db(), "old.library.example"));
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(db(), "gone.library.example", "9"));
		assertFalse(goneBook.exists());
		// LIB2 was never seeded here, so its xml tag name comes from the server's list.
		assertEquals("xml", AbookaSQLiteChange_LibraryMasterBiz.getTagName(db(), LIB2));

		// the search comes while the server's list has changed
		App_DB.setUpdated(context, "old");
		// The search dialog is the latest dialog once the button is clicked.
		screen.findViewById(R.id.btn_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.ed_search)).setText("first");
		search.findViewById(R.id.btn_ok).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// The title search for "first" leaves nothing in the none list, and the auto list still
		// shows its match.
		assertEquals("[]", titles(none));
		assertEquals("[First City Library]", titles(auto));
		// Hiding LIB2 from the search result does not delete its row.
		assertNotNull(AbookaSQLiteChange_LibraryMasterBiz.getLibrary(db(), LIB2));
	}

	@Test
	public void accountSettingSearchDuringAListChangeKeepsTheOtherLibraries() throws Exception {
		// The account setting screen loads the same list on its own.
		final LibraryAccountSettingActivity screen = Robolectric.buildActivity(LibraryAccountSettingActivity.class).setup().get();
		final LinearLayout none = (LinearLayout) screen.findViewById(R.id.linear_none);
		Callable<Boolean> shown = new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		};
		await(shown);
		App_DB.setUpdated(context, "old");
		screen.findViewById(R.id.btn_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.ed_search)).setText("first");
		search.findViewById(R.id.btn_ok).performClick();
		await(shown);
		// No login is seeded in this test, so the match for "first" appears under none here.
		assertEquals("[First City Library]", titles(none));
		assertNotNull(AbookaSQLiteChange_LibraryMasterBiz.getLibrary(db(), LIB2));
	}

	@Test
	public void loginShowsTheServersRefusalThenOpensTheLibraryAndLogsOut() throws Exception {
		final LibraryActivity screen = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		final LinearLayout none = (LinearLayout) screen.findViewById(R.id.linear_none);
		// Waits until both server libraries are listed as not logged in; the tap below takes the
		// second one, which the assertions treat as LIB2.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.getChildCount() == 2;
			}
		});
		none.getChildAt(1).findViewById(R.id.linear_category_row).performClick();
		final LibraryLoginDialog dialog = (LibraryLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ed_id)).setText("member1");
		((EditText) dialog.findViewById(R.id.ed_password)).setText("wrong");
		// The wrong password gets the server's refusal as a toast, and the dialog stays open, so
		// it is used again below.
		dialog.findViewById(R.id.btn_login).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.ed_password)).setText("lib2pass");
		dialog.findViewById(R.id.btn_login).performClick();
		// The second login succeeds and opens the catalogue screen, because LIB2 is not the main
		// library.
		Intent opened = awaitStarted(screen);
		assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(UrlParserUtil.categoryUrl(LIB2), opened.getStringExtra("URL"));
		// The stored credentials are encrypted with one key for the id and another for the
		// password; decrypting them checks the row.
		HashMap<String, String> row = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(db(), LIB2);
		assertEquals("Y", row.get("LM_AUTO_LOGIN"));
		assertEquals("member1", InnCryptStringUtil.decrypt("idinnolibrary", row.get("LM_USER_ID")));
		assertEquals("lib2pass", InnCryptStringUtil.decrypt("pwinnolibrary", row.get("LM_USER_PASS")));

		// the library whose IS_MAIN is Y opens its web home
		screen.onActivityResult(17, 0, null);
		// After the result the lists reload: LIB2 moves to auto and LIB1 stays in none.
		final LinearLayout auto = (LinearLayout) screen.findViewById(R.id.linear_auto);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return auto.getChildCount() == 1 && none.getChildCount() == 1;
			}
		});
		none.getChildAt(0).findViewById(R.id.linear_category_row).performClick();
		LibraryLoginDialog first = (LibraryLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) first.findViewById(R.id.ed_id)).setText("member1");
		((EditText) first.findViewById(R.id.ed_password)).setText("lib1pass");
		first.findViewById(R.id.btn_login).performClick();
		// LIB1 is the main library, so its login opens the web home instead of the catalogue.
		assertEquals(WebCategoryActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());

		// the id of a logged-in library opens the same dialog, now for logout
		auto.getChildAt(0).findViewById(R.id.tv_id).performClick();
		// The dialog's login button now logs out, which sets auto-login back to N.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
		// the list reloads; a task left waiting would hold the next test's tasks
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		// After the logout only LIB1, logged in just before, stays out of the none list.
		assertEquals("[Second Town Library]", titles(none));
		assertEquals("N", AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(db(), LIB2).get("LM_AUTO_LOGIN"));
	}

	@Test
	public void catalogueLeadsToAPagedBookListWhoseRowsRentAndDownload() throws Exception {
		// Logs member2 in at the server, so the loans made below belong to member2 and not to
		// member1.
		library(LIB1, "LIB1", "First City Library", "Y", "html", "member2", "lib1pass2");
		// Passes the same extras the library screen gives the catalogue.
		Intent intent = new Intent(context, CategoryActivity.class).putExtra("URL", UrlParserUtil.categoryUrl(LIB1))
				.putExtra("MAIN_URL", LIB1).putExtra("TITLE", "First City Library");
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		final LinearLayout top = (LinearLayout) category.findViewById(R.id.linear_category);
		// Two top categories mean the catalogue has loaded.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return top.getChildCount() == 2;
			}
		});
		// A top category's title carries its book count in parentheses.
		assertEquals("Literature(5)", ((TextView) top.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// Clicking the row expands it, and its sub-categories are loaded into subLinear.
		top.getChildAt(0).findViewById(R.id.linear).performClick();
		final LinearLayout sub = (LinearLayout) top.getChildAt(0).findViewById(R.id.subLinear);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return sub.getChildCount() == 2;
			}
		});
		sub.getChildAt(0).findViewById(R.id.tv_title).performClick();
		// getNextStartedActivity returns the intent without running the activity, so the list
		// screen is built by hand below.
		Intent list = shadowOf(category).getNextStartedActivity();
		assertEquals("Literature>Novel", list.getStringExtra("SUB_TITLE"));

		// four novels, three a page: the "more" entry gives the total and the next page
		final DetailCategoryListActivity books = Robolectric.buildActivity(DetailCategoryListActivity.class, list).setup().get();
		// The list view's adapter is wrapped once the "more" footer is added; rows() unwraps it.
		final ListView listView = (ListView) books.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// At first one row shows, with the footer under it.
				return rows(listView).getCount() == 1 && listView.getFooterViewsCount() == 1;
			}
		});
		// tv_count shows the total of four novels.
		assertEquals("4", ((TextView) books.findViewById(R.id.tv_count)).getText().toString());
		// The range button loads the first full page of three.
		books.findViewById(R.id.image_right_range).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows(listView).getCount() == 3;
			}
		});
		// Reports that rows 0 to 3 of 4 are visible, so the end is reached; the idle state that
		// follows then loads the next page.
		books.onScroll(listView, 0, 4, 4);
		books.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The fourth book arrives, and the footer goes because no page is left.
				return rows(listView).getCount() == 4 && listView.getFooterViewsCount() == 0;
			}
		});

		// renting from a row: the row then offers the download, and the detail page opens
		View row = row(listView, 0);
		assertEquals("The Quiet Harbour", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// An available book's row text starts with the rental label.
		assertTrue(((TextView) row.findViewById(R.id.tv_returnuse)).getText().toString().startsWith("대여가능 : "));
		// The rent button both rents the book and opens its detail page.
		row.findViewById(R.id.image_return).performClick();
		Intent detail = awaitStarted(books);
		assertEquals("대여를 완료하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(DetailCategoryActivity.class.getName(), detail.getComponent().getClassName());
		// The detail URL starts with the book's detail URL, which leaves room for more query parts
		// after it.
		assertTrue(detail.getStringExtra("DETAIL_URL").startsWith(UrlParserUtil.detailUrl(context, LIB1, "9788900000011")));
		// After the loan the row's button tag holds the download form, checked by its prefix only.
		assertTrue(row(listView, 0).findViewById(R.id.image_return).getTag().toString().startsWith("0@12@"));

		// the download ends in the licence refusal of the DRM stand-in and registers nothing
		row(listView, 0).findViewById(R.id.image_return).performClick();
		// A second tap on the same button now asks about the download, and refusal() confirms it.
		assertEquals(LICENCE_REFUSAL, refusal());
	}

	@Test
	public void detailPageRentsReservesAndCancelsInBothLibraryStyles() throws Exception {
		// Both libraries are logged in as member1, one of each style.
		library(LIB1, "LIB1", "First City Library", "Y", "html", "member1", "lib1pass");
		library(LIB2, "LIB2", "Second Town Library", "N", "xml", "member1", "lib2pass");
		for (String[] lib : new String[][] { { LIB1, "9788900000066", "9788900000042", "Oh Jin" },
				{ LIB2, "9788900000011", "9788900000080", "Han Seo" } }) {
			// Both pages load while the book is still available, so both show the rental state.
			DetailCategoryActivity stale = detail(lib[0], lib[1], "rental");
			DetailCategoryActivity page = detail(lib[0], lib[1], "rental");
			// Checks that the author field is filled in each library style.
			assertEquals(lib[3], text(page, R.id.tv_name));
			// Renting turns the button's state into "down".
			tap(page, "down", "대여를 완료하였습니다.");
			// the page opened before the loan asks again: the server's refusal is shown
			tap(stale, "rental", "이미 대출 중인 도서입니다.");
			// The button now in "down" state asks about the download; contains is used because the
			// message may carry more text.
			page.findViewById(R.id.btn_rental).performClick();
			String refused = refusal();
			assertTrue(refused, refused.contains(LICENCE_REFUSAL));

			// Reserving turns the state into "rescancel", and cancelling turns it back into
			// "reserve".
			DetailCategoryActivity reserve = detail(lib[0], lib[2], "reserve");
			tap(reserve, "rescancel", "예약이 완료되었습니다.");
			tap(reserve, "reserve", "예약취소가 완료되었습니다.");
		}
	}

	@Test
	public void shelfMergesLoansAndReservationsReturnsAndCancels() throws Exception {
		library(LIB2, "LIB2", "Second Town Library", "N", "xml", "member1", "lib2pass");
		// Rents and reserves straight through the server's URLs, as member1, whom library() logged
		// in.
		StoreServerTest.fetch(UrlParserUtil.rentalXmlUrl(context, LIB2, "9788900000059"), null);
		StoreServerTest.fetch(UrlParserUtil.reserveUrl(context, LIB2, "9788900000080"), null);
		// The shelf needs the server's loan id to match the stored book row.
		String loanId = loanId(LIB2, "9788900000059");
		// The end date is a day ahead, so this loan stays on the shelf.
		File loaned = book(LIB2, loanId, "Counting with Cats", new Date(System.currentTimeMillis() + 86400000L));
		// a loan of a library no longer logged in, whose end date has passed
		File expired = book(LIB1, "77", "Old Loan", new Date(System.currentTimeMillis() - 2 * 86400000L));

		// the other tests may have left loans of this member here: the shelf shows every one
		final int shown = count(StoreServerTest.fetch(UrlParserUtil.rentalCheckUrl(context, LIB2), null) + StoreServerTest.fetch(UrlParserUtil.getReservationUrl(context, LIB2), null), "<entry>");
		// The shelf loads loans and reservations from the server and merges them into one list.
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		// Clicking linear_right makes the shelf show the library list that is counted against
		// shown.
		shelf.findViewById(R.id.linear_right).performClick();
		final ListView listView = (ListView) shelf.findViewById(R.id.listView);
		// The expected count comes from the server's own lists, so loans left by other tests do
		// not break it.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == shown;
			}
		});
		// The expired loan of the logged-out library is removed, both row and file, while the
		// shelf loads.
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(db(), LIB1, "77"));
		assertFalse(expired.exists());

		// A loan row's return button has a tag that starts with the book's title and "@".
		shelfRow(listView, R.id.btn_return, "Counting with Cats@").findViewById(R.id.btn_return).performClick();
		ReturnDialog ask = (ReturnDialog) ShadowDialog.getLatestDialog();
		assertEquals("Counting with Cats", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		// The returned loan leaves the list, so the count drops by one.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == shown - 1;
			}
		});
		assertEquals("반납이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		// Returning also deletes the local file and the content row.
		assertFalse(loaned.exists());
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(db(), LIB2, loanId));

		// A reservation's down button has a tag that starts with "RESERVATION@"; the alert asks
		// about cancelling and its positive button confirms.
		shelfRow(listView, R.id.btn_down, "RESERVATION@").findViewById(R.id.btn_down).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cancelled reservation leaves the list too.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return listView.getAdapter().getCount() == shown - 2;
			}
		});
		assertEquals("예약취소가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deepLinkLogsInRegistersTheLibraryAndDownloadsTheLoan() throws Exception {
		// Logs member1 in at the server first, so the rental below is member1's on this device.
		StoreServerTest.fetch(UrlParserUtil.getParseUrl(LIB1, "member1", "lib1pass", "ANDROID", App_DB.getUDID(context)), null);
		StoreServerTest.fetch(UrlParserUtil.rentalUrl(context, LIB1, "9788900000011"), null);
		// The link's lib_seq carries the loan id the server gave.
		String loanId = loanId(LIB1, "9788900000011");
		// The link carries the host, the book, the loan and the credentials, so the shelf can log
		// in and register the library from it alone.
		Uri link = Uri.parse("bridalor2://download?host=" + LIB1 + "&book_id=9788900000011&lib_seq=" + loanId
				+ "&user_id=member1&user_pass=lib1pass&type=B2B&filetype=EPUB");
		// An ACTION_VIEW intent with the link, as the system would deliver it.
		final MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
		final Dialog[] shown = new Dialog[1];
		// Waits for a showing alert, which marks the end of the login, registration and download.
		await(new Callable<Boolean>() {
			public Boolean call() {
				shown[0] = ShadowDialog.getLatestDialog();
				return shown[0] instanceof AlertDialog && shown[0].isShowing();
			}
		});
		// the protected book ends in the DRM stand-in's refusal; the library is kept as the list gives it
		assertEquals(LICENCE_REFUSAL, shadowOf((AlertDialog) shown[0]).getMessage().toString());
		// The library row is filled from the server's list: title, id and tag name, with the
		// password from the link stored encrypted.
		HashMap<String, String> library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(db(), LIB1);
		assertEquals("First City Library", library.get("LM_TITLE"));
		assertEquals("LIB1", library.get("LM_ID"));
		assertEquals("html", AbookaSQLiteChange_LibraryMasterBiz.getTagName(db(), LIB1));
		assertEquals("lib1pass", InnCryptStringUtil.decrypt("pwinnolibrary", library.get("LM_USER_PASS")));
	}

	@Test
	public void webHomeLinksAndSearchOpenTheCatalogueScreens() throws Exception {
		library(LIB1, "LIB1", "First City Library", "Y", "html", "member1", "lib1pass");
		Intent intent = new Intent(context, WebCategoryActivity.class).putExtra("URL", UrlParserUtil.webCategoryUrl(LIB1))
				.putExtra("MAIN_URL", LIB1).putExtra("TITLE", "First City Library");
		WebCategoryActivity home = Robolectric.buildActivity(WebCategoryActivity.class, intent).setup().get();
		// The web view's client is taken from its shadow so that page links can be fed to it
		// directly.
		android.webkit.WebView web = (android.webkit.WebView) home.findViewById(R.id.webView);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

		// a book link of the page opens that book's detail page
		assertTrue(client.shouldOverrideUrlLoading(web, "todetailpage:9788900000066"));
		// The "todetailpage:" link started the detail screen; building it checks that the intent
		// is complete.
		final DetailCategoryActivity page = Robolectric.buildActivity(DetailCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.btn_rental).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("River Road", text(page, R.id.tv_title1));
		// A "tolending:" link also opens the detail page, with the book's plain detail URL.
		assertTrue(client.shouldOverrideUrlLoading(web, "tolending:9788900000011"));
		assertEquals(UrlParserUtil.detailUrl(context, LIB1, "9788900000011"), shadowOf(home).getNextStartedActivity().getStringExtra("DETAIL_URL"));
		// "toapp:" leaves the web home for the catalogue of the same library.
		assertTrue(client.shouldOverrideUrlLoading(web, "toapp:"));
		Intent category = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals(UrlParserUtil.categoryUrl(LIB1), category.getStringExtra("URL"));

		// the search of the web home and of the category screen both list the books by title
		home.findViewById(R.id.btn_search).performClick();
		// Two books match "harbour".
		assertEquals("2", searched(home, "harbour"));
		CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
		final LinearLayout top = (LinearLayout) categories.findViewById(R.id.linear_category);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return top.getChildCount() == 2;
			}
		});
		// The catalogue's search opens the same dialog and list.
		categories.findViewById(R.id.btn_search).performClick();
		assertEquals("2", searched(categories, "harbour"));
	}

	/** Searches by the open dialog and waits for the list it opens: the count of books found. */
	private static String searched(android.app.Activity screen, String word) throws Exception {
		// The dialog is the one the caller's search button just opened.
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.ed_search)).setText(word);
		search.findViewById(R.id.btn_ok).performClick();
		// The list screen is built from the intent that the dialog's OK started.
		final DetailCategoryListActivity list = Robolectric.buildActivity(DetailCategoryListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.listView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Any row means the search result has loaded and tv_count is set.
				return rows(listView).getCount() > 0;
			}
		});
		return text(list, R.id.tv_count);
	}

	// ---- helpers ----

	/** The id of the member's loan of a book, as the loan list gives it. */
	private String loanId(String domain, String book) throws Exception {
		// Reads the loan list of the member currently logged in at the server for this device.
		String loans = StoreServerTest.fetch(UrlParserUtil.rentalCheckUrl(context, domain), null);
		int at = loans.indexOf("<eancode>" + book + "</eancode>");
		// Takes the nearest id before the book's eancode, so it relies on each entry's id coming
		// before its eancode: in "<id>42</id><eancode>B</eancode>" the result is "42". If the book
		// is missing, lastIndexOf is given -1 and substring throws.
		return loans.substring(loans.lastIndexOf("<id>", at) + 4, loans.lastIndexOf("</id>", at));
	}

	/** The shelf row whose button's tag starts with prefix. */
	private static View shelfRow(ListView list, int button, String prefix) {
		// Each row view is built fresh through getView, so rows off screen are found as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (row.findViewById(button).getTag().toString().startsWith(prefix)) {
				return row;
			}
		}
		// Fails the test when no row's tag matches.
		throw new AssertionError("no row " + prefix);
	}

	/**
	 * Counts occurrences, resuming one character after each match: "<entry>" occurs twice in
	 * "<entry>a<entry>".
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	/** The detail page of a book, once its button shows the book's state. */
	private DetailCategoryActivity detail(String domain, String id, String state) throws Exception {
		// Empty titles and count are enough for a page opened directly.
		Intent intent = new Intent(context, DetailCategoryActivity.class).putExtra("DETAIL_URL", UrlParserUtil.detailUrl(context, domain, id))
				.putExtra("MAIN_URL", domain).putExtra("TITLE", "").putExtra("SUB_TITLE", "").putExtra("COUNT", "");
		final DetailCategoryActivity page = Robolectric.buildActivity(DetailCategoryActivity.class, intent).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// btn_rental turns visible once the page has loaded, and its tag then names the
				// book's state.
				return page.findViewById(R.id.btn_rental).getVisibility() == View.VISIBLE;
			}
		});
		// The page must load in the expected state, or the taps below would test another path.
		assertEquals(state, page.findViewById(R.id.btn_rental).getTag());
		return page;
	}

	/** Taps the detail button and waits for the toast; the button then shows state. */
	private static void tap(final DetailCategoryActivity page, final String state, String toast) throws Exception {
		// Clears the last toast so that one from an earlier step cannot end the wait.
		ShadowToast.reset();
		page.findViewById(R.id.btn_rental).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the toast and the new button state, since the tag may change only
				// after the toast.
				return ShadowToast.getTextOfLatestToast() != null && state.equals(page.findViewById(R.id.btn_rental).getTag());
			}
		});
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Confirms the download question and waits for the import's end: the message of the refusal. */
	private static String refusal() throws Exception {
		// The latest dialog is the download question opened by the caller's tap.
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Dialog[] shown = new Dialog[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				shown[0] = ShadowDialog.getLatestDialog();
				// Waits for a different alert than the question, which is the one reporting how
				// the import ended.
				return shown[0] != confirm && shown[0] instanceof AlertDialog;
			}
		});
		return shadowOf((AlertDialog) shown[0]).getMessage().toString();
	}

	/** The list's own rows, without its "more" footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Once a footer is added, the list wraps its adapter in a HeaderViewListAdapter;
		// unwrapping it keeps the footer out of counts and positions.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	private static com.welvador.common.dao.InnSQLiteOpenHelper db() throws Exception {
		// Uses the current application, so the static helpers need no context.
		return AbookaSQLiteManager.getHelper(RuntimeEnvironment.getApplication());
	}

	/** A library row as the list keeps it, logged in with these credentials (server login done too). */
	private void library(String domain, String id, String title, String isMain, String tagName, String user, String pass) throws Exception {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("LM_DOMAIN", domain);
		hm.put("LM_TITLE", title);
		// Auto-login Y with the credentials encrypted makes the list treat the library as logged
		// in.
		hm.put("LM_AUTO_LOGIN", "Y");
		hm.put("LM_USER_ID", InnCryptStringUtil.encrypt("idinnolibrary", user));
		hm.put("LM_USER_PASS", InnCryptStringUtil.encrypt("pwinnolibrary", pass));
		hm.put("LM_LIBRARY_ID", "1");
		hm.put("LM_LIBRARY_TYPE", "B2B");
		hm.put("LM_ISMAIN", isMain);
		hm.put("LM_ID", id);
		hm.put("LM_PROVIDE_TYPE", "B2B");
		hm.put("LM_LOGO_URL", "");
		hm.put("LM_TAG_NAME", tagName);
		AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(db(), null, hm);
		// Domains starting with "gone" are unknown to the server, so no login is fetched for them.
		if (!domain.startsWith("gone")) {
			StoreServerTest.fetch(UrlParserUtil.getParseUrl(domain, user, pass, "ANDROID", App_DB.getUDID(context)), null);
		}
	}

	/** A downloaded loan on the shelf: its row and its file. */
	private File book(String domain, String libCd, String title, Date end) throws Exception {
		// An empty file named after libCd in the app's files directory stands for the downloaded
		// book.
		File file = new File(context.getFilesDir(), libCd + ".EPUB");
		file.createNewFile();
		// The content id is 100 plus libCd, so libCd must be numeric: "77" gives 177. The domain
		// and libCd tie the row to its library and loan, and end is the loan's end date.
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(db(), 100 + Integer.parseInt(libCd), "", "EPUB", file.getPath(), "OM",
				title, "Pub", "Writer", "", "", "", "", domain, libCd, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", end);
		return file;
	}

	private static String titles(LinearLayout list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Reads each child's tv_title; the result is a bracketed list such as "[First City
			// Library]".
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		}
		return titles.toString();
	}

	/**
	 * Polls the screen's next started intent; taking it removes it, so each intent is returned
	 * once.
	 */
	static Intent awaitStarted(final android.app.Activity screen) throws Exception {
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(screen).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Idles the main looper until the condition holds; the server and the app's tasks run on their own threads. */
	static void await(Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the work posted to the main thread, and the short sleep leaves time for
			// the background threads to move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
