/*
 * Binds each string map in myBookList to a fixed-height row of the user's book list, showing
 * library name, title, writer, file type, end date and cover. CM_GUBN sorts each row into DOWN,
 * RESERVATION or other, which sets the down button image and the kind@position tags that the
 * shared click listener decodes. In edit mode, taps on the row, down or return button report the
 * opposite of the row's CHECK value to ReturnEventListener.checked, then redraw. Outside edit mode
 * they call downBook or showReturnBookDialog instead. The item count is cached and refreshed only
 * in notifyDataSetChanged.
 */
package org.bridalor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class MyBookLeftListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> myBookList = null;
    private ViewHolder viewHolder = null;
    private ReturnEventListener myBookClickListener;
    /**
     * Read on every bind and every tap; setEditMode does not redraw, so rows change only after
     * notifyDataSetChanged is called.
     */
    private boolean isEditMode = false;
    /**
     * Cached row count returned by getCount; updated only in notifyDataSetChanged.
     */
    private int size;
    /**
     * Used only to size each row to a fixed fraction of this height.
     */
    private int deviceHeight;

    public MyBookLeftListAdapter(Context c, ArrayList<HashMap<String, String>> myBookList, ReturnEventListener myBookClickListener, int deviceHeight) {
        this.inflater = LayoutInflater.from(c);
        this.myBookList = myBookList;
        this.myBookClickListener = myBookClickListener;
        this.size = myBookList.size();
        this.deviceHeight = deviceHeight;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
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
        return myBookList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the count before redrawing, so items the listener added or removed through
        // checked are picked up.
        this.size = myBookList.size();
        super.notifyDataSetChanged();
    }

    @SuppressWarnings("static-access")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View v = convertview;

        if(v == null){
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.mybook_left_row, parent, false);
            // Row height is deviceHeight / 2.6 cut to an int, for example 1300 gives 500 pixels.
            v.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT,
                    (int) (deviceHeight / 2.6)));

            viewHolder.linear = (LinearLayout)v.findViewById(R.id.linear);
            viewHolder.tv_title = (TextView)v.findViewById(R.id.tv_title);
            viewHolder.image = (ImageView)v.findViewById(R.id.image);
            viewHolder.tv_name = (TextView)v.findViewById(R.id.tv_name);
            viewHolder.tv_filetype = (TextView)v.findViewById(R.id.tv_filetype);
            viewHolder.tv_updated = (TextView)v.findViewById(R.id.tv_updated);
            viewHolder.btn_down = (Button)v.findViewById(R.id.btn_down);
            viewHolder.btn_return = (Button)v.findViewById(R.id.btn_return);
            viewHolder.tv_libraryname = (TextView)v.findViewById(R.id.tv_libraryname);
            viewHolder.btn_check = (ImageButton)v.findViewById(R.id.btn_check);
            viewHolder.linear_check = (LinearLayout)v.findViewById(R.id.linear_check);

            // Listeners are attached once per inflated row; it is the tags, rewritten on each
            // bind, that tie a recycled view to its current position.
            viewHolder.btn_check.setOnClickListener(onClick);
            viewHolder.linear.setOnClickListener(onClick);
            viewHolder.btn_down.setOnClickListener(onClick);
            viewHolder.btn_return.setOnClickListener(onClick);

            v.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)v.getTag();
        }

        try{
            viewHolder.tv_libraryname.setText(myBookList.get(position).get("LM_TITLE").toString());
            viewHolder.tv_title.setText(myBookList.get(position).get("CM_TITLE").toString());
            // The return button's tag is "title@position", and the whole string is passed to
            // showReturnBookDialog.
            viewHolder.btn_return.setTag(myBookList.get(position).get("CM_TITLE").toString() + "@" + position);
            viewHolder.tv_name.setText(myBookList.get(position).get("CM_WRITER").toString());
            viewHolder.tv_updated.setText("이용종료일 : " + myBookList.get(position).get("CM_REG_DATE").toString());
            viewHolder.tv_filetype.setText("파일타입" + " | " + myBookList.get(position).get("CM_TYPE").toString());

            // CM_GUBN picks the button image and the tag prefix: "DOWN" gives the view image,
            // "RESERVATION" gives the reservation-cancel image, and any other value gives the
            // download image with the prefix "NONE".
            if("DOWN".equals(myBookList.get(position).get("CM_GUBN").toString())){
            	viewHolder.btn_down.setBackgroundResource(R.drawable.my_btn_view);
            	viewHolder.btn_down.setTag("DOWN" + "@" + position);
            	viewHolder.linear.setTag("DOWN" + "@" + position);
            } else if("RESERVATION".equals(myBookList.get(position).get("CM_GUBN").toString())){
            	viewHolder.btn_down.setBackgroundResource(R.drawable.lib_btn_rescancel);
            	viewHolder.btn_down.setTag("RESERVATION" + "@" + position);
            	viewHolder.linear.setTag("RESERVATION" + "@" + position);
            	
            }else {
            	viewHolder.btn_down.setBackgroundResource(R.drawable.my_btn_down);
            	viewHolder.btn_down.setTag("NONE" + "@" + position);
            	viewHolder.linear.setTag("NONE" + "@" + position);
            }

            // A new AQuery wraps the row on every bind, separate from the holder's views.
            AQuery aq = new AQuery(v);
            aq.id(R.id.image).image(myBookList.get(position).get("CM_IMAGE").toString());
            // Stored as an Integer, which the btn_check case casts back.
            viewHolder.btn_check.setTag(position);
            // The check area shows only for DOWN rows in edit mode. Both branches still set the
            // check background from CHECK, so it is right when the area is shown again. A missing
            // CHECK value throws and is caught below.
            if (isEditMode && "DOWN".equals(myBookList.get(position).get("CM_GUBN").toString())) {
                viewHolder.linear_check.setVisibility(View.VISIBLE);

                if(myBookList.get(position).get("CHECK").equals("false")){
                    viewHolder.btn_check.setBackgroundColor(0x20000000);
                } else {
                    viewHolder.btn_check.setBackgroundResource(R.drawable.check);
                }
            } else {
                viewHolder.linear_check.setVisibility(View.GONE);

                if(myBookList.get(position).get("CHECK").equals("false")){
                    viewHolder.btn_check.setBackgroundColor(0x20000000);
                } else {
                    viewHolder.btn_check.setBackgroundResource(R.drawable.check);
                }
            }

            // The return button and end-date line appear only for rows whose library type is "B2B"
            // and that are not reservations.
            if(myBookList.get(position).get("LM_LIBRARY_TYPE").equals("B2B") && !"RESERVATION".equals(myBookList.get(position).get("CM_GUBN").toString())){
                viewHolder.btn_return.setVisibility(View.VISIBLE);
                viewHolder.tv_updated.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.btn_return.setVisibility(View.GONE);
                viewHolder.tv_updated.setVisibility(View.GONE);
                aq.id(R.id.image).image(myBookList.get(position).get("CM_IMAGE").toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shared by the row container and the check, down and return buttons of every row; position
     * always comes from the tapped view's tag.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isCheck = false;
            int position = 0;
            switch(v.getId()){
                case R.id.linear:
                    if(isEditMode){
                        // For a tag such as "DOWN@3" the second field gives position 3.
                        position = Integer.parseInt(v.getTag().toString().split("@")[1]);

                        if(myBookList.get(position).get("CHECK").equals("false")){
                            isCheck = false;
                        }else{
                            isCheck = true;
                        }

                        // Reports the opposite of the stored value: CHECK "false" sends
                        // checked(true, 3). The redraw then shows whatever the listener stored.
                        myBookClickListener.checked(!isCheck, position);
                        notifyDataSetChanged();
                    } else {
                        // Outside edit mode, row taps on reservation rows do nothing; other rows
                        // call downBook with the kind ("DOWN" or "NONE") and position.
                        if(!"RESERVATION".equals(v.getTag().toString().split("@")[0])){
                            myBookClickListener.downBook(v.getTag().toString().split("@")[0], Integer.parseInt(v.getTag().toString().split("@")[1]));
                        }
                    }
                    break;
                case R.id.btn_down:
                	if(isEditMode){
                        position = Integer.parseInt(v.getTag().toString().split("@")[1]);

                        if(myBookList.get(position).get("CHECK").equals("false")){
                            isCheck = false;
                        }else{
                            isCheck = true;
                        }

                        myBookClickListener.checked(!isCheck, position);
                        notifyDataSetChanged();
                    } else {
                    	// Unlike a row tap, the down button also forwards "RESERVATION" rows to
                    	// downBook, leaving the listener to tell the kinds apart.
                    	myBookClickListener.downBook(v.getTag().toString().split("@")[0], Integer.parseInt(v.getTag().toString().split("@")[1]));
                    }
                    break;
                case R.id.btn_return:
                    if(isEditMode){
                        position = Integer.parseInt(v.getTag().toString().split("@")[1]);

                        if(myBookList.get(position).get("CHECK").equals("false")){
                            isCheck = false;
                        }else{
                            isCheck = true;
                        }

                        myBookClickListener.checked(!isCheck, position);
                        notifyDataSetChanged();
                    } else {
                        // Sends the full "title@position" tag set in getView.
                        myBookClickListener.showReturnBookDialog(v.getTag().toString());
                    }
                    break;
                case R.id.btn_check:
                    // The check button toggles in or out of edit mode, since its area is hidden
                    // outside edit mode.
                    position = ((Integer)v.getTag()).intValue();

                    if(myBookList.get(position).get("CHECK").equals("false")){
                        isCheck = false;
                    }else{
                        isCheck = true;
                    }

                    myBookClickListener.checked(!isCheck, position);
                    notifyDataSetChanged();

                    break;
            }
        }
    };

    /**
     * Child views are looked up once at inflation and kept here as the row's tag, so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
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

}
