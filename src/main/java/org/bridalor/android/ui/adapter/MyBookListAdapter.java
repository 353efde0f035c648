/*
 * Binds a list of book records, each a map of string fields, to list rows and turns taps on those
 * rows into calls on a ReturnEventListener. getView fills each row from the map at its position
 * and picks the button image and progress display by the CM_GUBN state. It also stores
 * "STATE@position" tags on the tappable views so the one shared click handler can recover the row.
 * In edit mode, a tap on any of the four tappable views toggles the row's CHECK flag through the
 * listener instead of opening or returning the book. The caller owns the list and must call
 * notifyDataSetChanged after changing it so the cached count follows.
 */
package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class MyBookListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> myBookList = null;
	/**
	 * Scratch holder reused by each getView call; it only points at the row currently being bound.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * When true, taps toggle selection and DOWN rows show their check box; setEditMode does not
	 * redraw by itself, so the caller must call notifyDataSetChanged afterwards.
	 */
	private boolean isEditMode = false;

	private ReturnEventListener myBookClickListener = null;

	/**
	 * Row count cached from the list; getCount returns this, so it changes only when
	 * notifyDataSetChanged runs.
	 */
	private int size = 0;

	/**
	 * Per-row view references, kept as the row view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ProgressBar progress_ing = null;
		public TextView tv_ing = null;
		public ImageView image = null;
		public TextView tv_title = null;
		public TextView tv_name = null;
		public TextView tv_filetype = null;
		public TextView tv_updated = null;
		public Button btn_down = null;
		public Button btn_return = null;
		public TextView tv_libraryname = null;
		public LinearLayout linear = null;
		public ImageButton btn_check = null;
		public LinearLayout linear_check = null;
	}

	public MyBookListAdapter(Context context, ArrayList<HashMap<String, String>> myBookList,
			ReturnEventListener myBookClickListener) {
		this.inflater = LayoutInflater.from(context);
		this.myBookList = myBookList;
		this.myBookClickListener = myBookClickListener;
		size = myBookList.size();
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return myBookList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refresh the cached count before the list view asks for it again.
		size = myBookList.size();
		super.notifyDataSetChanged();
	}

	/**
	 * Shared click handler for every row; it finds the row from the view's tag rather than a
	 * captured position, since recycled views change position.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int _position = 0;
			switch (v.getId()) {
			case R.id.linear:
				if (isEditMode) {
					// Tags have the form "STATE@position", and the part after "@" is the row
					// index, so "DOWN@3" gives 3.
					_position = Integer.parseInt(v.getTag().toString().split("@")[1]);
					boolean _value = false;
					// Only the exact string "false" counts as unchecked; any other value is
					// treated as checked, and the listener receives the flipped value.
					if (myBookList.get(_position).get("CHECK").equals("false")) {
						_value = false;
					} else {
						_value = true;
					}
					myBookClickListener.checked(!_value, _position);
					// Redraw so the check mark shows the CHECK value in the list as it stands
					// after the listener has run.
					notifyDataSetChanged();
				} else {
					// Outside edit mode, tapping the row body passes the state prefix and index to
					// downBook, except for reservations, where it does nothing.
					if (!"RESERVATION".equals(v.getTag().toString().split("@")[0])) {
						myBookClickListener.downBook(v.getTag().toString().split("@")[0], Integer.parseInt(v.getTag()
								.toString().split("@")[1]));
					}
				}
				break;
			case R.id.btn_down:
				if (isEditMode) {
					_position = Integer.parseInt(v.getTag().toString().split("@")[1]);
					boolean _value = false;
					if (myBookList.get(_position).get("CHECK").equals("false")) {
						_value = false;
					} else {
						_value = true;
					}
					myBookClickListener.checked(!_value, _position);
					notifyDataSetChanged();
				} else {
					// Unlike the row body, the button passes any state, including RESERVATION, on
					// to downBook.
					myBookClickListener.downBook(v.getTag().toString().split("@")[0], Integer.parseInt(v.getTag()
							.toString().split("@")[1]));
				}
				break;
			case R.id.btn_return:
				if (isEditMode) {
					_position = Integer.parseInt(v.getTag().toString().split("@")[1]);
					boolean _value = false;
					if (myBookList.get(_position).get("CHECK").equals("false")) {
						_value = false;
					} else {
						_value = true;
					}
					myBookClickListener.checked(!_value, _position);
					notifyDataSetChanged();
				} else {
					// The return button's tag is "CM_TITLE@position" and is handed to the dialog
					// whole.
					myBookClickListener.showReturnBookDialog(v.getTag().toString());
				}
				break;
			case R.id.btn_check:
				// btn_check holds its position as an Integer rather than a string tag, and it
				// toggles whether or not edit mode is on.
				_position = (Integer) v.getTag();
				boolean _value = false;
				if (myBookList.get(_position).get("CHECK").equals("false")) {
					_value = false;
				} else {
					_value = true;
				}
				myBookClickListener.checked(!_value, _position);
				notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflate and attach listeners only for new rows; a recycled view already has them and
		// carries its holder as its tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.mybook_list_row, parent, false);

			viewHolder.linear = (LinearLayout) v.findViewById(R.id.linear);
			viewHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);
			viewHolder.image = (ImageView) v.findViewById(R.id.image);
			viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			viewHolder.tv_filetype = (TextView) v.findViewById(R.id.tv_filetype);
			viewHolder.tv_updated = (TextView) v.findViewById(R.id.tv_updated);
			viewHolder.btn_down = (Button) v.findViewById(R.id.btn_down);
			viewHolder.btn_return = (Button) v.findViewById(R.id.btn_return);
			viewHolder.tv_libraryname = (TextView) v.findViewById(R.id.tv_libraryname);
			viewHolder.progress_ing = (ProgressBar) v.findViewById(R.id.progress_ing);
			viewHolder.tv_ing = (TextView) v.findViewById(R.id.tv_ing);
			viewHolder.linear_check = (LinearLayout) v.findViewById(R.id.linear_check);
			viewHolder.btn_check = (ImageButton) v.findViewById(R.id.btn_check);
			viewHolder.btn_check.setOnClickListener(onClick);
			viewHolder.linear.setOnClickListener(onClick);
			viewHolder.btn_down.setOnClickListener(onClick);
			viewHolder.btn_return.setOnClickListener(onClick);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// A missing key yields null and toString throws; the exception is printed and binding
		// stops there, leaving the rest of the recycled row as it was.
		try {
			viewHolder.tv_libraryname.setText(myBookList.get(position).get("LM_TITLE").toString());
			viewHolder.tv_title.setText(myBookList.get(position).get("CM_TITLE").toString());
			viewHolder.btn_return.setTag(myBookList.get(position).get("CM_TITLE").toString() + "@" + position);
			viewHolder.tv_name.setText(myBookList.get(position).get("CM_WRITER").toString());
			viewHolder.tv_updated.setText("이용종료일 : " + myBookList.get(position).get("CM_REG_DATE").toString());
			viewHolder.tv_filetype.setText("파일타입 | " + myBookList.get(position).get("CM_TYPE").toString());
			// 이용 상태별 버튼 표시
			if ("DOWN".equals(myBookList.get(position).get("CM_GUBN").toString())) {
				viewHolder.progress_ing.setVisibility(View.VISIBLE);
				viewHolder.tv_ing.setVisibility(View.VISIBLE);
				viewHolder.btn_down.setBackgroundResource(R.drawable.my_btn_view);
				viewHolder.btn_down.setTag("DOWN@" + position);
				viewHolder.linear.setTag("DOWN@" + position);
				// The percentage is CM_POSITION / (CM_LAST_POSITION - 1) * 100, truncated; for
				// example 49 and 101 give 49 / 100 * 100 = 49%.
				double _cur = Double.parseDouble(myBookList.get(position).get("CM_POSITION"));
				double _total_count = Double.parseDouble(myBookList.get(position).get("CM_LAST_POSITION")) - 1;
				int _pcnt = (int) (((double) _cur / (double) _total_count) * 100d);
				// A negative position, for example -1 with a last position of 101, gives -1% and
				// is clamped to 0.
				if (_pcnt < 0) {
					_pcnt = 0;
				}
				viewHolder.tv_ing.setText(_pcnt + "%");
				viewHolder.progress_ing.setProgress(_pcnt);
			} else if ("RESERVATION".equals(myBookList.get(position).get("CM_GUBN").toString())) {
				viewHolder.progress_ing.setVisibility(View.INVISIBLE);
				viewHolder.tv_ing.setVisibility(View.INVISIBLE);
				viewHolder.btn_down.setBackgroundResource(R.drawable.lib_btn_rescancel);
				viewHolder.btn_down.setTag("RESERVATION@" + position);
				viewHolder.linear.setTag("RESERVATION@" + position);
			} else {
				viewHolder.progress_ing.setVisibility(View.INVISIBLE);
				viewHolder.tv_ing.setVisibility(View.INVISIBLE);
				viewHolder.btn_down.setBackgroundResource(R.drawable.my_btn_down);
				viewHolder.btn_down.setTag("NONE@" + position);
				viewHolder.linear.setTag("NONE@" + position);
			}

			// Loads the cover from the CM_IMAGE string into the row's image view through AQuery.
			AQuery aq = new AQuery(v);
			aq.id(R.id.image).image(myBookList.get(position).get("CM_IMAGE").toString());
			// 편집
			viewHolder.btn_check.setTag(position);
			// The check box shows only in edit mode and only for DOWN rows; its image is set in
			// both branches so a recycled row never keeps the previous book's mark.
			if (isEditMode && "DOWN".equals(myBookList.get(position).get("CM_GUBN").toString())) {
				viewHolder.linear_check.setVisibility(View.VISIBLE);
				if (myBookList.get(position).get("CHECK").equals("false")) {
					// An unchecked row gets a fixed background color in place of the check
					// drawable.
					viewHolder.btn_check.setBackgroundColor(0x08000000);
				} else {
					viewHolder.btn_check.setBackgroundResource(R.drawable.check);
				}
			} else {
				viewHolder.linear_check.setVisibility(View.GONE);
				if (myBookList.get(position).get("CHECK").equals("false")) {
					viewHolder.btn_check.setBackgroundColor(0x08000000);
				} else {
					viewHolder.btn_check.setBackgroundResource(R.drawable.check);
				}
			}
			// The return button and the end date show only for B2B library rows that are not
			// reservations.
			if (myBookList.get(position).get("LM_LIBRARY_TYPE").equals("B2B")
					&& !"RESERVATION".equals(myBookList.get(position).get("CM_GUBN").toString())) {
				viewHolder.btn_return.setVisibility(View.VISIBLE);
				viewHolder.tv_updated.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btn_return.setVisibility(View.GONE);
				viewHolder.tv_updated.setVisibility(View.GONE);
				aq.id(R.id.image).image(myBookList.get(position).get("CM_IMAGE").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
}
