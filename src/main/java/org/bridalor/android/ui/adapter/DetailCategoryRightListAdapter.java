/*
 * Binds each map in categoryList to one row of the right-hand category list. Each row shows a
 * cover image, title, publisher and author, and picks an action button image, a status line and a
 * numeric click flag from the lending_yn, lending_cnt, lib_cd, downcheck and reserve fields. Row
 * taps and action-button taps share one listener. A row tap posts a Handler message carrying the
 * row's map, while an action tap decodes a position@flag@lib_cd tag and calls
 * ReturnEventListener.categoryClick. The item count is cached at construction and refreshed only
 * in notifyDataSetChanged.
 */
package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;

import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class DetailCategoryRightListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<HashMap<String, Object>> categoryList = null;
    private ViewHolder viewHolder = null;
    private ReturnEventListener returnEventListener;
    /**
     * Cached row count that getCount returns, so edits to categoryList are not seen until
     * notifyDataSetChanged runs.
     */
    private int size = -1;
    private Context c;
    private List<XmlDom> entries;
    private Handler handler;

    /**
     * Every map value read in getView has toString called on it, so a missing key throws a
     * NullPointerException; the catch there leaves the row partly bound.
     */
    public DetailCategoryRightListAdapter(Context c, List<HashMap<String, Object>> categoryList, ReturnEventListener returnEventListener, Handler handler){
        this.inflater = LayoutInflater.from(c);
        this.categoryList = categoryList;
        this.c = c;
        this.handler = handler;
        this.returnEventListener = returnEventListener;
        this.size = categoryList.size();
    }

    /**
     * The previous entries list is cleared before it is replaced, so any other holder of that same
     * list object sees it emptied.
     */
    public void setEntriesList(List<XmlDom> entries) {
        if(this.entries != null) {
            this.entries.clear();
        }
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View v = convertview;

        // A null convertview means a new row must be inflated; otherwise the recycled row's holder
        // is reused and every field below is rebound.
        if(v == null){
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.detail_category_list_right_row, null);

            viewHolder.aq = new AQuery(v);
            v.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)v.getTag();
        }

        // Start value only; each branch of the lending/reservation decision below assigns its own
        // flag before the tag is built.
        int clickFlag = 0;

        try{
            // The row carries its whole map as a tag, which the listener sends as the Handler
            // message object.
            viewHolder.aq.id(R.id.linear).tag((HashMap)categoryList.get(position));
            viewHolder.aq.id(R.id.linear).clicked(onClcik);

            // AQuery's image(url, memCache, fileCache) form: the cover is kept in the file cache
            // but not the memory cache.
            viewHolder.aq.id(R.id.image).image(categoryList.get(position).get("image").toString(), false, true);

            viewHolder.aq.id(R.id.tv_title).text(categoryList.get(position).get("title").toString());
            viewHolder.aq.id(R.id.tv_publisher).text(categoryList.get(position).get("dc:publisher").toString());
            viewHolder.aq.id(R.id.tv_author).text(categoryList.get(position).get("name").toString());

            // Lendable only when lending_yn is "Y" and lending_cnt parses above zero; a
            // non-numeric count throws NumberFormatException, which stops binding for this row.
            if(categoryList.get(position).get("lending_yn").toString().equals("Y") && Integer.parseInt(categoryList.get(position).get("lending_cnt").toString())>0){
                //대출가능
                if(!"".equals(categoryList.get(position).get("lib_cd").toString())){
                        // A non-empty lib_cd selects the down/view pair: downcheck "false" gives
                        // flag 12 and the down button, anything else gives 31 and the view button.
                        if("false".equals(categoryList.get(position).get("downcheck").toString())){
                            clickFlag = 12;
                            viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.my_btn_down);
                        } else {
                            clickFlag = 31;
                            viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.my_btn_view);
                        }
                        viewHolder.aq.id(R.id.tv_returnuse).text("");
                } else {
                    // With an empty lib_cd the rental button is shown, flag 13, with the lending
                    // count in blue.
                    clickFlag = 13;
                    viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.lib_btn_rental);
                    viewHolder.aq.id(R.id.tv_returnuse).text("대여가능 : " + categoryList.get(position).get("lending_cnt").toString());
                    viewHolder.aq.id(R.id.tv_returnuse).textColor(c.getResources().getColor(R.color.return_color_blue));
                }
            } else {
                // Same down/view choice as in the lendable branch, applied when the book is not
                // currently lendable.
                if(!"".equals(categoryList.get(position).get("lib_cd").toString())){
                    if("false".equals(categoryList.get(position).get("downcheck").toString())){
                        clickFlag = 12;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.my_btn_down);
                    } else {
                        clickFlag = 31;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.my_btn_view);
                    }
                    viewHolder.aq.id(R.id.tv_returnuse).text("");
                } else {
                    // Checked in order: reserve_yn "N" with reserve_usecnt not "0" gives 34,
                    // reserve_yn "Y" gives 36, reserve_usecnt "0" gives 35, and anything else
                    // gives 14. For example, "N" with "0" fails the first two tests and lands on
                    // 35.
                    if(categoryList.get(position).get("reserve_yn").toString().equals("N") && !categoryList.get(position).get("reserve_usecnt").toString().equals("0")){
                        clickFlag = 34;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.lib_btn_reservation);
                        viewHolder.aq.id(R.id.tv_returnuse).text("예약가능 : " + categoryList.get(position).get("reserve_usecnt").toString());
                        viewHolder.aq.id(R.id.tv_returnuse).textColor(c.getResources().getColor(R.color.return_color_blue));
                    } else if(categoryList.get(position).get("reserve_yn").toString().equals("Y")){
                        clickFlag = 36;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.lib_btn_rescancel);
                        viewHolder.aq.id(R.id.tv_returnuse).text("");
                    }
                    else if(categoryList.get(position).get("reserve_usecnt").toString().equals("0")){
                        clickFlag = 35;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.lib_btn_rentalno);
                        viewHolder.aq.id(R.id.tv_returnuse).text("대여 및 예약불가능");
                        viewHolder.aq.id(R.id.tv_returnuse).textColor(c.getResources().getColor(R.color.return_color_red));
                    }
                    else {
                        clickFlag = 14;
                        viewHolder.aq.id(R.id.image_return).getImageView().setBackgroundResource(R.drawable.lib_btn_reservation);
                        viewHolder.aq.id(R.id.tv_returnuse).text(c.getResources().getString(R.string.rental_msg2));
                        viewHolder.aq.id(R.id.tv_returnuse).textColor(c.getResources().getColor(R.color.return_color_red));
                    }

                }
            }

            // Set on every bind so a recycled row is always shown.
            viewHolder.aq.id(R.id.linear).visibility(View.VISIBLE);

            // tag format: position@clickFlag@lib_cd
            viewHolder.aq.id(R.id.image_return).tag(position + "@" + clickFlag + "@" + categoryList.get(position).get("lib_cd").toString());
            // The listener splits the tag set just above; for position 5, flag 12 and lib_cd "L1"
            // it reads "5@12@L1".
            viewHolder.aq.id(R.id.image_return).clicked(onClcik);
        }catch(Exception e){
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the cached count before the base call, since the list view asks getCount again
        // during the redraw.
        this.size = categoryList.size();
        super.notifyDataSetChanged();
    }

    /**
     * Shared by the row container and the action button of every row; v.getId() tells them apart.
     */
    public View.OnClickListener onClcik = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            switch(v.getId()){
                case R.id.linear:
                    // Row tap: what is 24, obj is the row's map, and arg1 is 0.
                    msg.what = 24;
                    msg.obj = v.getTag();
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                        break;
                case R.id.image_return :
                    // Position and flag come from the first two fields of the tag, for example
                    // "5@12@L1" gives 5 and 12.
                    int position = Integer.parseInt(v.getTag().toString().split("@")[0]);
                    int clickFlag = Integer.parseInt(v.getTag().toString().split("@")[1]);
                    String lib_cd = "";
                    try{
                        // With an empty lib_cd the tag ends in "@", and String.split drops the
                        // trailing empty piece, so index 2 is out of range; the catch leaves
                        // lib_cd as "".
                        lib_cd = v.getTag().toString().split("@")[2];
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Position is used to index categoryList as it is now, so the map matches the
                    // row only while the list is unchanged since binding.
                    returnEventListener.categoryClick(clickFlag, (HashMap)categoryList.get(position), 0, lib_cd);

                    break;
            }
        }
    };

    /**
     * Holds one AQuery bound to the row view, created once per inflated row and stored as its tag.
     */
    class ViewHolder {
        public AQuery aq = null;
    }

}
