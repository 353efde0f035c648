package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.skytree.epub.PageInformation;

import java.util.ArrayList;

import org.bridalor.android.ui.R;

/**
 * Adapter Class for showing the bookmark list with a thumbnail for each
 * bookmarked page.
 */
public class BookMarkListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<PageInformation> bookmarkList = null;
    private ViewHolder viewHolder = null;
    private int size;
    private Context mContext;
    private int bookCode;
    private int deviceWidth;

    public BookMarkListAdapter(Context mContext, ArrayList<PageInformation> data, int bookCode, int width) {
        this.inflater = LayoutInflater.from(mContext);
        bookmarkList = data;
        this.mContext = mContext;
        // The count is snapshotted here; a null list fails at this line.
        this.size = data.size();
        this.bookCode = bookCode;
        this.deviceWidth = width;
    }

    /**
     * Returns the size of the list.
     */
    public int getCount() {

        return size;
    }

    /**
     * Returns the item position.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the item at the current position.
     */
    public Object getItem(int position) {

        return bookmarkList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The row count is cached, so getCount only reflects additions or removals to the list
        // after this method runs.
        this.size = bookmarkList.size();
        super.notifyDataSetChanged();
    }

    /**
     * Returns the view for the corresponding position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.bookmarklist_row, parent, false);

            /* AndroidQuery instance to get rid of findViewById method */
            viewHolder.aq = new AQuery(rowView);

            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The label and thumbnail are in separate try blocks, so a failure in one still lets the
        // other fill in and the row is returned.
        try {
            // chapterIndex is the 1-based page, so index 0 is stored as 1 and labelled "Page 1".
            viewHolder.aq.id(R.id.tv_bookmark).text("Page " + bookmarkList.get(position).chapterIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            /* build the thumbnail image path of the bookmarked page and display it */
            viewHolder.aq.id(R.id.imageview).image(
                    AbookaFilePathUtil.CheckAndBaseTalsaRaTempImagePath(mContext, String.valueOf(bookCode)) + "/"
                            + bookmarkList.get(position).chapterIndex + ".png");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewHolder.aq.id(R.id.imageview)
                    .getImageView().getLayoutParams());
            layoutParams.width = (deviceWidth / 2) ;
            // Integer halving happens first: a width of 1080 gives 540 wide by 360 high, and 1081
            // gives the same.
            layoutParams.height = (int) (((deviceWidth / 2)) / 1.5);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            viewHolder.aq.id(R.id.imageview).getImageView().setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }

    class ViewHolder {
        public AQuery aq = null;
    }
}
