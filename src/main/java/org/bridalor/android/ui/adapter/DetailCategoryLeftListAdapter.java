/*
 * Renders a list in which each row shows up to three books side by side, each drawn from one row
 * map whose keys carry the suffix 1, 2 or 3. getView fills each of the three cells in its own try
 * block, and any exception in a cell hides it and greys it out. It also picks a click code from
 * the lending, library and reservation fields and stores it in the action button's tag. The shared
 * onClcik listener handles taps. A tap on a cell is posted to the Handler as message 24. A tap on
 * a button is parsed back from its tag and passed to ReturnEventListener.categoryClick together
 * with the row map and the column number.
 */
package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;

import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class DetailCategoryLeftListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One map per list row; the keys for the left, middle and right book end in 1, 2 and 3, such
	 * as "title1", "lending_cnt2" or "lib_cd3".
	 */
	private List<HashMap<String, Object>> categoryList = null;
	private ViewHolder viewHolder = null;
	/**
	 * Cached row count returned by getCount; it changes only in the constructor and in
	 * notifyDataSetChanged, so later edits to categoryList are not seen until that method runs.
	 */
	private int size = -1;
	/**
	 * Receives cell taps as message 24 from onClcik.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Receives button taps with the decoded click code, row map, column and library code.
	 */
	private ReturnEventListener returnEventListener;
	/**
	 * Used only to size each row, at deviceHeight / 2.6.
	 */
	private int deviceHeight;
	private List<XmlDom> entries;

	// Constructor for the list
	public DetailCategoryLeftListAdapter(Context context,
			List<HashMap<String, Object>> categoryList,
			ReturnEventListener returnEventListener, Handler handler,
			int deviceHeight) {
		inflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
		this.context = context;
		this.handler = handler;
		this.returnEventListener = returnEventListener;
		this.deviceHeight = deviceHeight;
		// A null categoryList makes the constructor throw here.
		size = categoryList.size();
	}

	public void setEntriesList(List<XmlDom> entries) {
		// The list that was stored earlier is the caller's own object, since only the reference is
		// kept, so clear() empties it for every holder of that reference before the new list
		// replaces it.
		if (this.entries != null)
			this.entries.clear();

		this.entries = entries;
	}

	// This method returns the size of our list
	public int getCount() {
		// Returns the cached count, not categoryList.size(), so the adapter stays consistent with
		// the last notifyDataSetChanged.
		return size;
	}

	// This method returns the item represented by the position
	public Object getItem(int position) {
		// Returns the whole row map, which holds all three books; callers need the column number
		// to pick one.
		return categoryList.get(position);
	}

	// This method returns the index of the item represented by the position
	public long getItemId(int position) {
		return position;
	}

	// This method defines how will the elements of the list should look like
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getView reuses the shared viewHolder field. Each call points that field at the holder of
		// the view being bound, so it is only valid within this call.
		View view = convertView;

		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent leaves the row without LayoutParams, which is why they
			// are set explicitly on the next statement.
			view = inflater.inflate(R.layout.detail_category_list_row, null);

			// The row height is a fixed share of the device height; for example, 1280 / 2.6 =
			// 492.3, which the cast truncates to 492 pixels.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					(int) (deviceHeight / 2.6)));

			// One AQuery per row view, kept in the tag so recycled rows skip this setup.
			viewHolder.aq = new AQuery(view);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// One click code is shared by all three columns. Every branch below assigns it before it
		// is written into that column's button tag, so one column's code does not leak into the
		// next.
		int clickFlag = 0;

		// Any exception in this block, for example a missing key whose null value is hit by
		// toString(), or a lending count that Integer.parseInt rejects, jumps to the catch and
		// hides the left cell; rows with fewer than three books rely on this.
		try {
			// 왼쪽 열(1)
			viewHolder.aq.id(R.id.linear1).tag(categoryList.get(position));
			viewHolder.aq.id(R.id.linear1).clicked(onClcik);

			// Through AQuery's image(url, memCache, fileCache), this loads the cover with memory
			// caching off and file caching on.
			viewHolder.aq.id(R.id.image1).image(
					categoryList.get(position).get("image1").toString(), false,
					true);
			viewHolder.aq.id(R.id.tv_title1).text(
					categoryList.get(position).get("title1").toString());
			viewHolder.aq.id(R.id.tv_publisher1).text(
					categoryList.get(position).get("dc:publisher1").toString());
			viewHolder.aq.id(R.id.tv_author1).text(
					categoryList.get(position).get("name1").toString());

			// Lending is taken only when lending_yn1 is exactly "Y" and the count is above zero.
			// For example, "Y" with count "2" and lib_cd1 "" gives code 13 and the blue label with
			// count 2. "Y" with count "0" falls to the else branch.
			if (categoryList.get(position).get("lending_yn1").toString()
					.equals("Y")
					&& Integer.parseInt(categoryList.get(position)
							.get("lending_cnt1").toString()) > 0) { // 대여

				// A non-empty library code means the book is already lent from a library, so the
				// button offers download (code 12) when downcheck1 is the string "false" and view
				// (code 31) for any other value.
				if (!"".equals(categoryList.get(position).get("lib_cd1")
						.toString())) { // 도서관 대여
					if ("false".equals(categoryList.get(position)
							.get("downcheck1").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return1).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return1).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					// The status label is cleared, because a recycled row may still show text from
					// another book.
					viewHolder.aq.id(R.id.tv_returnuse1).text("");
				} else { // 도서 미대여
					// Not yet lent but available: the rental button plus the count of copies
					// available.
					clickFlag = 13; // 도서대여로 변경
					viewHolder.aq
							.id(R.id.tv_return1)
							.getTextView()
							.setBackgroundResource(R.drawable.lib_btn_rental);
					viewHolder
							.aq.id(R.id.tv_returnuse1)
							.text("대여가능 : "
									+ categoryList.get(position)
											.get("lending_cnt1").toString());
					viewHolder.aq.id(R.id.tv_returnuse1).textColor(
							context.getResources().getColor(
									R.color.return_color_blue));
				}
			} else {
				// 대여 실패시 도서관 다운인지 확인
				if (!"".equals(categoryList.get(position).get("lib_cd1")
						.toString())) { // 도서관 대여
					// This repeats the lent-from-library check from the lending branch, so a book
					// that is lent keeps its download or view button even when lending is
					// otherwise unavailable.
					if ("false".equals(categoryList.get(position)
							.get("downcheck1").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return1).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return1).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					viewHolder.aq.id(R.id.tv_returnuse1).text("");
				} else {
					// 예약
					if (categoryList.get(position).get("reserve_yn1")
							.toString().equals("N")
							&& !categoryList.get(position).get("reserve_usecnt1")
									.toString().equals("0")) {
						// In the reservation chain the order matters. "N" with a nonzero count
						// gives 34, "Y" gives 36, and a count of "0" gives 35 whenever reserve_yn1
						// is not "Y". Any other reserve_yn1 value with a nonzero count falls
						// through to 14; for example, "N" with "0" skips the first two tests and
						// ends at 35.
						clickFlag = 34; // 분리 히든(예약제출용)
						viewHolder
								.aq.id(R.id.tv_return1)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);
						viewHolder
								.aq.id(R.id.tv_returnuse1)
								.text("예약가능 : "
										+ categoryList.get(position)
												.get("reserve_usecnt1")
												.toString());
						viewHolder.aq.id(R.id.tv_returnuse1).textColor(
								context.getResources().getColor(
										R.color.return_color_blue));
					} else if (categoryList.get(position).get("reserve_yn1")
							.toString().equals("Y")) {
						// Already reserved: the button turns to cancel and the label is cleared.
						clickFlag = 36; // 분리 히든(예약취소)
						viewHolder
								.aq.id(R.id.tv_return1)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rescancel);
						viewHolder.aq.id(R.id.tv_returnuse1).text("");
					} else if (categoryList.get(position)
							.get("reserve_usecnt1").toString()
							.equals("0")) {
						// 대여,예약못함
						clickFlag = 35; // 분리 히든(대여/예약불가등록 제출용)
						// Neither lending nor reservation is possible: this shows the "not
						// available" button with a red label.
						viewHolder
								.aq.id(R.id.tv_return1)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rentalno);
						viewHolder.aq.id(R.id.tv_returnuse1)
								.text("대여 및 예약 불가능");
						viewHolder
								.aq.id(R.id.tv_returnuse1)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));
					} else {
						// This shows the reservation button with the rental_msg2 text in red.
						clickFlag = 14; // 분리 히든(예약등록 제출용)
						viewHolder
								.aq.id(R.id.tv_return1)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);
						viewHolder.aq.id(R.id.tv_returnuse1).text(
								context.getResources().getString(
										R.string.rental_msg2));
						viewHolder
								.aq.id(R.id.tv_returnuse1)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));
					}
				}

			}

			// Visibility is restored because a recycled view may have been hidden by the catch
			// block for an earlier row. The button tag then takes the form
			// "position@clickFlag@lib_cd", for example "4@13@" or "4@12@L01", and onClcik splits
			// it on "@".
			viewHolder.aq.id(R.id.linear1).visibility(View.VISIBLE);

			// tag format: position@clickFlag@lib_cd
			viewHolder.aq
					.id(R.id.tv_return1)
					.tag(position
							+ "@"
							+ clickFlag
							+ "@"
							+ categoryList.get(position).get("lib_cd1")
									.toString());
			viewHolder.aq.id(R.id.tv_return1).clicked(onClcik);
			// A white background resets any grey left on a recycled view by the catch block.
			viewHolder.aq.id(R.id.linear1).backgroundColor(
					context.getResources().getColor(R.color.white));
		} catch (Exception e) {
			// The cell is hidden but keeps its space in the row, so the other columns do not
			// shift; the grey background marks it as empty.
			viewHolder.aq.id(R.id.linear1).visibility(View.INVISIBLE);
			viewHolder.aq.id(R.id.linear1).backgroundColor(
					context.getResources().getColor(R.color.grey2));
		}

		// The middle column repeats the left column's logic against the keys ending in 2, and it
		// fails on its own without affecting the other cells.
		try {
			// 가운데 열(2)
			viewHolder.aq.id(R.id.linear2).tag(categoryList.get(position));
			viewHolder.aq.id(R.id.linear2).clicked(onClcik);

			viewHolder.aq.id(R.id.image2).image(
					categoryList.get(position).get("image2").toString(), false,
					true);
			viewHolder.aq.id(R.id.tv_title2).text(
					categoryList.get(position).get("title2").toString());
			viewHolder.aq.id(R.id.tv_publisher2).text(
					categoryList.get(position).get("dc:publisher2").toString());
			viewHolder.aq.id(R.id.tv_author2).text(
					categoryList.get(position).get("name2").toString());

			// This uses the same lending test and click codes as the left column, read from
			// lending_yn2 and lending_cnt2.
			if (categoryList.get(position).get("lending_yn2").toString()
					.equals("Y")
					&& Integer.parseInt(categoryList.get(position)
							.get("lending_cnt2").toString()) > 0) { // 대여

				if (!"".equals(categoryList.get(position).get("lib_cd2")
						.toString())) { // 도서
					if ("false".equals(categoryList.get(position)
							.get("downcheck2").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return2).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return2).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					viewHolder.aq.id(R.id.tv_returnuse2).text("");
				} else { // 도서 미대여
					clickFlag = 13; // 도서대여로 변경
					viewHolder
							.aq.id(R.id.tv_return2)
							.getTextView()
							.setBackgroundResource(R.drawable.lib_btn_rental);
					viewHolder
							.aq.id(R.id.tv_returnuse2)
							.text("대여가능 : "
									+ categoryList.get(position)
											.get("lending_cnt2").toString());
					viewHolder.aq.id(R.id.tv_returnuse2).textColor(
							context.getResources().getColor(
									R.color.return_color_blue));
				}
			} else {
				// 대여 실패시 도서관 다운인지 확인
				if (!"".equals(categoryList.get(position).get("lib_cd2")
						.toString())) { // 도서관 대여
					if ("false".equals(categoryList.get(position)
							.get("downcheck2").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return2).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return2).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					viewHolder.aq.id(R.id.tv_returnuse2).text("");
				} else {
					// 예약
					if (categoryList.get(position).get("reserve_yn2")
							.toString().equals("N")
							&& !categoryList.get(position).get("reserve_usecnt2")
									.toString().equals("0")) { // 예약가능
						clickFlag = 34; // 분리 히든제출(예약가능 제출용)
						viewHolder
								.aq.id(R.id.tv_return2)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);
						viewHolder.aq.id(R.id.tv_returnuse2).text(
								"예약가능 : "
										+ categoryList.get(position)
												.get("reserve_usecnt2")
												.toString());
						viewHolder.aq
								.id(R.id.tv_returnuse2)
								.textColor(
										context.getResources().getColor(
												R.color.return_color_blue));
					} else if (categoryList.get(position).get("reserve_yn2")
							.toString().equals("Y")) {
						clickFlag = 36; // 분리 히든(예약취소)
						viewHolder
								.aq.id(R.id.tv_return2)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rescancel);
						viewHolder.aq.id(R.id.tv_returnuse2).text("");
					} else if (categoryList.get(position)
							.get("reserve_usecnt2").toString()
							.equals("0")) {

						clickFlag = 35; // 분리 히든(대여/예약불가등록 제출용)
						viewHolder
								.aq.id(R.id.tv_return2)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rentalno);
						viewHolder.aq.id(R.id.tv_returnuse2)
								.text("대여 및 예약 불가능");
						viewHolder
								.aq.id(R.id.tv_returnuse2)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));

					} else {
						clickFlag = 14; // 분리 히든(예약등록 제출용)
						viewHolder
								.aq.id(R.id.tv_return2)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);
						viewHolder.aq.id(R.id.tv_returnuse2).text(
								context.getResources().getString(
										R.string.rental_msg2));
						viewHolder
								.aq.id(R.id.tv_returnuse2)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));
					}
				}
			}

			// This resets visibility that a failed bind on a recycled view may have turned off.
			viewHolder.aq.id(R.id.linear2).visibility(View.VISIBLE);

			// This uses the same position@code@library tag format as the left button.
			viewHolder
					.aq.id(R.id.tv_return2)
					.tag(position
							+ "@"
							+ clickFlag
							+ "@"
							+ categoryList.get(position).get("lib_cd2")
									.toString());
			viewHolder.aq.id(R.id.tv_return2).clicked(onClcik);
			viewHolder.aq.id(R.id.linear2).backgroundColor(
					context.getResources().getColor(R.color.white));
		} catch (Exception e) {
			// Only the middle cell is hidden; the left and right cells keep whatever their own
			// blocks produced.
			viewHolder.aq.id(R.id.linear2).visibility(View.INVISIBLE);
			viewHolder.aq.id(R.id.linear2).backgroundColor(
					context.getResources().getColor(R.color.grey2));
		}

		// The right column repeats the same logic against the keys ending in 3.
		try {
			// 오른쪽 열(3)
			viewHolder.aq.id(R.id.linear3).tag(categoryList.get(position));
			viewHolder.aq.id(R.id.linear3).clicked(onClcik);

			viewHolder.aq.id(R.id.image3).image(
					categoryList.get(position).get("image3").toString(), false,
					true);
			viewHolder.aq.id(R.id.tv_title3).text(
					categoryList.get(position).get("title3").toString());
			viewHolder.aq.id(R.id.tv_publisher3).text(
					categoryList.get(position).get("dc:publisher3").toString());
			viewHolder.aq.id(R.id.tv_author3).text(
					categoryList.get(position).get("name3").toString());

			// This uses the same lending test as the other columns; a non-numeric lending_cnt3
			// throws here and hides the right cell.
			if (categoryList.get(position).get("lending_yn3").toString()
					.equals("Y")
					&& Integer.parseInt(categoryList.get(position)
							.get("lending_cnt3").toString()) > 0) {
				// 대여가능

				if (!"".equals(categoryList.get(position).get("lib_cd3")
						.toString())) { // 도서
					if ("false".equals(categoryList.get(position)
							.get("downcheck3").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return3).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return3).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					viewHolder.aq.id(R.id.tv_returnuse3).text("");
				} else { // 도서 미대여
					clickFlag = 13; // 도서대여로 변경
					viewHolder
							.aq.id(R.id.tv_return3)
							.getTextView()
							.setBackgroundResource(R.drawable.lib_btn_rental);
					viewHolder
							.aq.id(R.id.tv_returnuse3)
							.text("대여가능 : "
									+ categoryList.get(position)
											.get("lending_cnt3").toString());

					viewHolder.aq.id(R.id.tv_returnuse3).textColor(
							context.getResources().getColor(
									R.color.return_color_blue));
				}
			} else {
				// 대여 실패시 도서관 다운인지 확인
				if (!"".equals(categoryList.get(position).get("lib_cd3")
						.toString())) { // 도서관 대여
					if ("false".equals(categoryList.get(position)
							.get("downcheck3").toString())) { // 도서대여+미다운로드
						viewHolder.aq.id(R.id.tv_return3).getTextView()
								.setBackgroundResource(R.drawable.my_btn_down);
						clickFlag = 12; // 분리 히든등록(다운 제출용)
					} else { // 도서대여+다운로드완료
						viewHolder.aq.id(R.id.tv_return3).getTextView()
								.setBackgroundResource(R.drawable.my_btn_view);
						clickFlag = 31; // 분리 히든제출(보기 면제용)
					}
					viewHolder.aq.id(R.id.tv_returnuse3).text("");
				} else {
					// 예약
					if (categoryList.get(position).get("reserve_yn3")
							.toString().equals("N")
							&& !categoryList.get(position).get("reserve_usecnt3")
									.toString().equals("0")) {
						clickFlag = 34; // 분리 히든(예약제출용)
						viewHolder
								.aq.id(R.id.tv_return3)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);

						viewHolder
								.aq.id(R.id.tv_returnuse3)
								.text("예약가능 : "
										+ categoryList.get(position)
												.get("reserve_usecnt3")
												.toString());
						viewHolder.aq
								.id(R.id.tv_returnuse3)
								.textColor(
										context.getResources().getColor(
												R.color.return_color_blue));
					} else if (categoryList.get(position).get("reserve_yn3")
							.toString().equals("Y")) {
						clickFlag = 36; // 분리 히든(예약취소)
						viewHolder
								.aq.id(R.id.tv_return3)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rescancel);
						viewHolder.aq.id(R.id.tv_returnuse3).text("");
					} else if (categoryList.get(position)
							.get("reserve_usecnt3").toString()
							.equals("0")) {

						clickFlag = 35; // 분리 히든(대여/예약불가등록 제출용)
						viewHolder
								.aq.id(R.id.tv_return3)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_rentalno);
						viewHolder.aq.id(R.id.tv_returnuse3)
								.text("대여 및 예약 불가능");
						viewHolder
								.aq.id(R.id.tv_returnuse3)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));

					} else {
						clickFlag = 14; // 분리 히든(예약등록 제출용)
						viewHolder
								.aq.id(R.id.tv_return3)
								.getTextView()
								.setBackgroundResource(
										R.drawable.lib_btn_reservation);

						viewHolder.aq.id(R.id.tv_returnuse3).text(
								context.getResources().getString(
										R.string.rental_msg2));
						viewHolder
								.aq.id(R.id.tv_returnuse3)
								.textColor(
										context.getResources()
												.getColor(
														R.color.return_color_red));
					}
				}
			}

			// This resets visibility that may have been turned off for this recycled view.
			viewHolder.aq.id(R.id.linear3).visibility(View.VISIBLE);

			// This uses the same tag format as the other two buttons, read back by the tv_return3
			// case of onClcik.
			viewHolder
					.aq.id(R.id.tv_return3)
					.tag(position
							+ "@"
							+ clickFlag
							+ "@"
							+ categoryList.get(position).get("lib_cd3")
									.toString());
			viewHolder.aq.id(R.id.tv_return3).clicked(onClcik);
			viewHolder.aq.id(R.id.linear3).backgroundColor(
					context.getResources().getColor(R.color.white));
		} catch (Exception e) {
			// Hiding the right cell is the normal result when a row map holds only one or two
			// books.
			viewHolder.aq.id(R.id.linear3).visibility(View.INVISIBLE);
			viewHolder.aq.id(R.id.linear3).backgroundColor(
					context.getResources().getColor(R.color.grey2));
		}

		// The same view is returned whether it was inflated or recycled; each cell has been bound
		// or hidden by this point.
		return view;
	}

	public void notifyDataSetChanged() {
		// The cached size must be refreshed before the superclass notifies the list, because the
		// list calls getCount during its refresh.
		size = categoryList.size();
		super.notifyDataSetChanged();
	}

	/**
	 * Holds only the per-row AQuery, which resolves the cell views by id on each bind.
	 */
	class ViewHolder {
		public AQuery aq = null;
	}

	/**
	 * A single listener is shared by every cell and button in every row; it tells them apart by
	 * view id, and by the tag for position and code.
	 */
	public View.OnClickListener onClcik = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Message msg = new Message();
			int position;
			int clickFlag;
			String lib_cd;

			// The view id picks both the column (1, 2 or 3) and the target: a cell goes to the
			// Handler and a button goes to the listener.
			switch (v.getId()) {
			case R.id.linear1:
				// Message 24 carries the row map in obj and the column number in arg1, so the
				// Handler can pick that column's keys.
				msg.what = 24;
				msg.obj = v.getTag();
				msg.arg1 = 1;
				handler.sendMessage(msg);
				break;
			case R.id.tv_return1:
				// The position and code come back from the tag that getView set;
				// categoryList.get(position) below therefore uses the position from the time the
				// row was bound.
				position = Integer.parseInt(v.getTag().toString().split("@")[0]);
				clickFlag = Integer.parseInt(v.getTag().toString().split("@")[1]);

				lib_cd = "";
				// String.split drops trailing empty strings, so "4@13@" splits into just ["4",
				// "13"]. Index 2 then throws ArrayIndexOutOfBoundsException, which is caught, and
				// lib_cd stays "".
				try {
					lib_cd = v.getTag().toString().split("@")[2];
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Passes the click code from getView, the whole row map, the column number 1 and
				// the library code, which may be empty.
				returnEventListener.categoryClick(clickFlag,
						categoryList.get(position), 1, lib_cd);
				break;
			// This is the same as the left cell, but arg1 is 2 to mark the middle column.
			case R.id.linear2:
				msg.what = 24;
				msg.obj = v.getTag();
				msg.arg1 = 2;
				handler.sendMessage(msg);
				break;
			// This parses the middle button's tag the same way, and an empty library code again
			// ends up as "".
			case R.id.tv_return2:
				position = Integer.parseInt(v.getTag().toString().split("@")[0]);
				clickFlag = Integer.parseInt(v.getTag().toString().split("@")[1]);

				lib_cd = "";
				try {
					lib_cd = v.getTag().toString().split("@")[2];
				} catch (Exception e) {
					e.printStackTrace();
				}

				returnEventListener.categoryClick(clickFlag,
						categoryList.get(position), 2, lib_cd);
				break;
			// This is the same as the other cells, with arg1 set to 3 for the right column.
			case R.id.linear3:
				msg.what = 24;
				msg.obj = v.getTag();
				msg.arg1 = 3;
				handler.sendMessage(msg);
				break;
			// This parses the right button's tag and forwards it with column 3.
			case R.id.tv_return3:
				position = Integer.parseInt(v.getTag().toString().split("@")[0]);
				clickFlag = Integer.parseInt(v.getTag().toString().split("@")[1]);

				lib_cd = "";
				try {
					lib_cd = v.getTag().toString().split("@")[2];
				} catch (Exception e) {
					e.printStackTrace();
				}

				returnEventListener.categoryClick(clickFlag,
						categoryList.get(position), 3, lib_cd);
				break;
			}
		}
	};

}
