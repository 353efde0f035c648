/*
 * Shows the storage groups returned for one parent group id as a list or a grid, sorted by
 * registration date or title. It lets the user open, create, rename, lock, unlock and delete
 * groups. A caller builds the launching intent with getIntentMaker. onCreate wires views and
 * listeners and then LoadIntent reads the three extras, while onResume calls reloadItems to query
 * getGroupList and refill the shared items list. Both adapters are built over that list; each
 * entry holds a "row" and a "checkbox_mode_for_ui" string that the edit helpers rewrite before
 * rebinding visible rows. isEditMode, viewOption and orderOption are fields shared by the
 * listeners, the context menu and the row layouts, so setting one changes how later taps and
 * reloads behave.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.dao.AbookaSQLiteChange_StorageMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.ui.AbookaItemGroupCover_FrameLayout;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnBaseAdapter;
import com.welvador.common.ui.InnBaseAdapter_LinearLayout;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnCryptStringUtil;
import com.welvador.common.util.InnDisplayInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AbookaBookGroup_Activity extends InnBase_Activity {
	
	//인텐트변수
	private static final String INDENT_TYPE_GROUP_ID = "GROUP_ID";
	/**
	 * Extra keys written by getIntentMaker and read back by LoadIntent; the two methods must use
	 * the same keys or every launch fails validation.
	 */
	private static final String INDENT_TYPE_VIEW_OPTION = "VIEW_OPTION";
	private static final String INDENT_TYPE_ORDER_OPTION = "ORDER_OPTION";
	
	//디버그용 변수
	private static String CLASS = "AbookaBookGroup_Activity";
	private static final String TAG = "inno";
	/**
	 * When true, the row layouts write Log.v traces; getDebugEnable reports this flag to the base
	 * activity.
	 */
	private static boolean D = false;
	@Override protected String getDebugClassName() {return CLASS;}
	@Override protected String getDebugTagName() {return TAG;}
	@Override protected Boolean getDebugEnable() {return D;}
	
	//namespace
	@Override protected String getNamespace() {return AbookaBookGroup_Activity.class.getName();}
	
	//BroadCast
	public static final String BROADCAST_MY_NAME = AbookaBookGroup_Activity.class.getName();
	
	//상수
	public static final int VIEW_OPTION_LIST = 1;
	/**
	 * reloadItems and both notify helpers test only for VIEW_OPTION_LIST, so any other value, GRID
	 * included, selects the grid view.
	 */
	public static final int VIEW_OPTION_GRID = 2;
	/**
	 * reloadItems maps NEW and TITLE to ORDER BY columns; any other order value makes it return
	 * with an empty list.
	 */
	public static final int ORDER_OPTION_NEW = 1;
	public static final int ORDER_OPTION_TITLE = 3;
	
	//변수
	private int groupId = -1;
	/**
	 * -1 marks "not supplied"; LoadIntent throws if any of these three fields is still -1 after
	 * reading the intent.
	 */
	private int viewOption = -1;
	private int orderOption = -1;
	
	//UI 변수
	private GridView ui_gridView = null;
	private ListView ui_listView = null;
	/**
	 * Edit toolbar; it is visible only while isEditMode is true and is hidden again by
	 * onVisibleInitUI.
	 */
	private LinearLayout ui_eidt_layer = null;
	/**
	 * Decides whether a row tap toggles that row's checkbox or opens the group, and whether
	 * binding a row attaches the long-press menu.
	 */
	private boolean isEditMode = false;
	/**
	 * Tracks the select-all toggle so the next tap flips every item to the opposite state;
	 * onVisibleInitUI resets it to false.
	 */
	private boolean isSelectAllChecked = false;
	private ImageView ui_checkbox_off = null;
	private ImageView ui_checkbox_on = null;
	

	//리스트 데이터 및 Adapter
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Both adapters are constructed over this one list; each map has "row" (the query row) and
	 * "checkbox_mode_for_ui", which is one of "NONE", "UNCHECK" or "CHECK".
	 */
	private BookList_Adapter adapter_list = null;
	private BookGrid_Adapter adapter_grid = null;
	
	//Dialog
	private AbookaGroupMenu_Dialog dlgMenu = null;
	/**
	 * Each dialog is created on first use and then reused; every use reassigns its OK listener so
	 * that the listener captures the current row.
	 */
	private AbookaGroupEdit_Dialog dlgEdit = null;
	private AbookaGroupEditPassword_Dialog dlgEditPwd = null;
	
	//기타 UI 객체
	private ContextMenu_FrameLayout layout_ContextMenu = null;

	/**
	 * Lets listeners inside the inner menu class pass the activity to AbookaActivityLauncher,
	 * where `this` would mean the listener.
	 */
	protected Activity getMyActivity()
	{
		return this;
	}
	
	
	//===================================================
	//onCreate
	//===================================================
	public static Intent getIntentMaker(Context context, final int groupId, final int viewOption, final int orderOption) {
		// Packs the parent group id and the view and order options that LoadIntent requires; pass
		// the VIEW_OPTION_ and ORDER_OPTION_ constants, never -1.
		Intent intent = new Intent().setClass(context, AbookaBookGroup_Activity.class );
		intent.putExtra(INDENT_TYPE_GROUP_ID, groupId);	//폴더 id
		intent.putExtra(INDENT_TYPE_VIEW_OPTION, viewOption);
		intent.putExtra(INDENT_TYPE_ORDER_OPTION, orderOption);
		return intent;
	}
	/**
	 * Throws when there is no intent or when any extra is missing; getIntExtra returns the -1
	 * default in that case, so a missing extra and an explicit -1 are treated alike.
	 */
	private void LoadIntent() throws Exception
	{
		Intent intent = getIntent();
		if( intent == null ){
			throw new Exception("invalid intent");
		}
		
		groupId = intent.getIntExtra(INDENT_TYPE_GROUP_ID, -1);
		viewOption = intent.getIntExtra(INDENT_TYPE_VIEW_OPTION, -1);
		orderOption = intent.getIntExtra(INDENT_TYPE_ORDER_OPTION, -1);
		
		if(groupId == -1 || viewOption == -1 || orderOption == -1){
			throw new Exception("invalid intent");
		}
	}
	/**
	 * The views, the context menu and the edit controls are set up before the intent is read. Data
	 * is not loaded here; onResume, which runs after onCreate, calls reloadItems.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_book_group);
		
		//메인 컨텐츠 리스트 설정
		ui_listView = (ListView)findViewById(R.id.book_list);
		adapter_list = new BookList_Adapter(this.getApplicationContext(), items, R.layout.list_grouplist_list) ;
		ui_listView.setAdapter(adapter_list);
		ui_gridView = (GridView)findViewById(R.id.book_grid);
		adapter_grid = new BookGrid_Adapter(this.getApplicationContext(), items, R.layout.list_grouplist_grid) ;
		ui_gridView.setAdapter(adapter_grid);
		// Both views start hidden; reloadItems later shows only the one that viewOption selects.
		ui_listView.setVisibility(View.INVISIBLE);
		ui_gridView.setVisibility(View.INVISIBLE);
		
		//컨텍스트 메뉴
		{
			FrameLayout ui_root = (FrameLayout)findViewById(R.id.gnb_context_menu);
			// The menu is a child of the gnb_context_menu frame. InitUI inflates the panel and
			// wires its buttons, and it must run before setStartTopPx, which needs the panel root.
			this.layout_ContextMenu = new ContextMenu_FrameLayout(this.getApplicationContext());
			ui_root.addView(this.layout_ContextMenu);
			this.layout_ContextMenu.InitUI(getApplicationContext());
			this.layout_ContextMenu.setVisibility(View.INVISIBLE);
		}
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout)findViewById(R.id.gnb_menu_menu_btn); //메뉴버튼
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(layout_ContextMenu.getVisibility() == View.VISIBLE) {
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				}else{
					// Positions the panel 48 dp down, converted to pixels with the screen density,
					// and then shows it.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout)findViewById(R.id.gnb_prev_btn); // 이전
		ui_gnb_prev_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				AbookaBookGroup_Activity.this.finish();
			}
		});
		
		//편집기능들
		ui_eidt_layer = (LinearLayout)findViewById(R.id.edit_layer);
		ui_eidt_layer.setVisibility(View.GONE);
		RelativeLayout ui_edit_btn = (RelativeLayout)findViewById(R.id.gnb_menu_edit_btn); //편집버튼
		// Entering edit mode marks every item UNCHECK so empty checkboxes appear; leaving it marks
		// every item NONE so the checkboxes disappear.
		ui_edit_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if(isEditMode == true){	
				isEditMode = false;
				setItemsAll_None();
				ui_eidt_layer.setVisibility(View.GONE);
			}else{
				isEditMode = true;
				setItemsAll_UnChecked();
				ui_eidt_layer.setVisibility(View.VISIBLE);
			}
		} });
		RelativeLayout ui_checkbox_all_btn = (RelativeLayout)findViewById(R.id.edit_checkbox_toggle_btn); //편집 모드 전체 선택
		ui_checkbox_off = (ImageView)findViewById(R.id.edit_checkbox_off); //편집 모드 체크박스 off
		ui_checkbox_on = (ImageView)findViewById(R.id.edit_checkbox_on); //편집 모드 체크박스 on
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
		// Flips every item at once and swaps the two toolbar checkbox images to match
		// isSelectAllChecked.
		ui_checkbox_all_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if(isSelectAllChecked == true){	
				isSelectAllChecked = false;
				setItemsAll_UnChecked();
				ui_checkbox_off.setVisibility(View.VISIBLE);
				ui_checkbox_on.setVisibility(View.GONE);
			}else{
				isSelectAllChecked = true;
				setItemsAll_Checked();
				ui_checkbox_off.setVisibility(View.GONE);
				ui_checkbox_on.setVisibility(View.VISIBLE);
			}
		} });
		RelativeLayout ui_remove_btn = (RelativeLayout)findViewById(R.id.edit_remove_btn); //편집 모드 삭제
		// Deletes the checked groups, clears all checkbox marks and then resets the edit flags and
		// the toolbar.
		ui_remove_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			setItemsSelected_Remove();
			isEditMode = false;
			setItemsAll_None();
			onVisibleInitUI();
		} });
		RelativeLayout ui_new_btn = (RelativeLayout)findViewById(R.id.edit_new_btn); //편집 모드 새 그룹
		// Opens the shared edit dialog as a new-group form; its OK listener is replaced on every
		// open.
		ui_new_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			{
				if(dlgEdit == null){dlgEdit = new AbookaGroupEdit_Dialog(AbookaBookGroup_Activity.this);}
				dlgEdit.show();
				dlgEdit.InitUI();
				dlgEdit.ui_edit_title.setText("새 그룹명");
				dlgEdit.ui_edit_value.setText("");
				dlgEdit.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					try{
						String groupName = dlgEdit.ui_edit_value.getText().toString();
						if(groupName != null && !groupName.equals("")){ //그룹명 입력
							// A fresh storage id comes from the unique-key table and is then used
							// for the insert, so the two calls must stay in this order.
							int sm_storageId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(getApplicationContext()));
							AbookaSQLiteChange_StorageMasterBiz.InsertStorage(AbookaSQLiteManager.getHelper(getApplicationContext()), sm_storageId, groupName);
							Toast.makeText(getApplicationContext(), "그룹을 생성하였습니다.", Toast.LENGTH_LONG).show();
							InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(dlgEdit.ui_edit_value.getWindowToken(), 0);
							// Clears the edit state and requeries, so the new group appears and
							// every row comes back as NONE.
							onVisibleInitUI();
							reloadItems();
							// The dialog closes only on success or after an exception; an empty
							// name shows a toast and leaves the dialog open for another try.
							dlgEdit.cancel();
						} else { //그룹명 미 입력
							Toast.makeText(getApplicationContext(), "그룹명을 입력하세요", Toast.LENGTH_LONG).show();
						}
					}catch(Exception ex){
						ex.printStackTrace();
						InnExceptionLog.LogStackTrace(ex);
						Toast.makeText(getApplicationContext(), "그룹 생성에 실패하였습니다.", Toast.LENGTH_LONG).show();
						dlgEdit.cancel();
					}
				} });
			}
			// Runs right after the dialog opens, not after OK, so edit mode and the toolbar are
			// already cleared while the dialog is up.
			onVisibleInitUI();
		} });
		RelativeLayout ui_cancel_btn = (RelativeLayout)findViewById(R.id.edit_cancel_btn); //편집 모드 취소
		// Leaves edit mode without deleting anything: items go to UNCHECK and then to NONE, and
		// the toolbar is reset.
		ui_cancel_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			setItemsAll_UnChecked();
			isEditMode = false;
			setItemsAll_None();
			onVisibleInitUI();
		} });
		
		//초기화
		onVisibleInitUI();
		
		//파라미터 로딩
		try{
			// If validation fails, the error handler receives a message and is expected to end the
			// activity; execution still continues past this block.
			LoadIntent();
		} catch(Exception ex){
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			mErrorFinishHandler.sendErrorActivityFinish("잘못된 호출입니다.");
		}
	}
	/**
	 * Resets only the flags and the toolbar visuals, not each item's checkbox mode; callers pair
	 * it with setItemsAll_None or reloadItems.
	 */
	private void onVisibleInitUI()
	{
		isEditMode = false;
		isSelectAllChecked = false;
		ui_eidt_layer.setVisibility(View.GONE);
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
	}
	
	/* ON_RESUME */
	@Override protected void onResume() {
		// Runs on every return to the foreground, so groups changed on other screens are
		// requeried.
		super.onResume();
		try{
			reloadItems();
		}catch(Exception ex){
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			mErrorFinishHandler.sendErrorActivityFinish("데이터를 확인 할 수 없습니다.");
		}
	}
	@Override protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The hardware menu key toggles the context panel just like the menu button and consumes the
	 * event; other keys go to the base class.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(layout_ContextMenu.getVisibility() == View.VISIBLE) {
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			}else{
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}
			isProcessed = true;
		}else{
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
	@Override public void onBackPressed() {
		super.onBackPressed();
		// A visible context panel is hidden; otherwise the activity finishes.
		if(layout_ContextMenu.getVisibility() == View.VISIBLE) {
			layout_ContextMenu.setVisibility(View.INVISIBLE);
		}else{
			finish();
		}
	}
	
	
	//===================================================
	//Panel Menu
	//===================================================
	private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout
	{
		/**
		 * Panel root that setStartTopPx positions; it stays null until InitUI looks it up.
		 */
		private LinearLayout ui_context_menu = null;
		private RelativeLayout ui_gnb_menu_view_list_btn = null;
		private RelativeLayout ui_gnb_menu_view_thumbnail_btn = null;
		private RelativeLayout ui_gnb_menu_order_new_btn = null;
		private RelativeLayout ui_gnb_menu_order_read_btn = null;
		private RelativeLayout ui_gnb_menu_order_title_btn = null;
		private RelativeLayout ui_gnb_menu_navi_home_btn = null;
		private RelativeLayout ui_gnb_menu_navi_mybooks_btn = null;
		private RelativeLayout ui_gnb_menu_navi_group_btn = null;
		private RelativeLayout ui_gnb_menu_navi_setting_btn = null;
		private RelativeLayout ui_gnb_menu_navi_library_btn = null;
		
		public ContextMenu_FrameLayout(Context context) {
			super(context);
		}

		public ContextMenu_FrameLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ContextMenu_FrameLayout(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Hides this whole overlay, panel included.
		 */
		private void hideLayer() {
			setVisibility(View.INVISIBLE);
		}
		public void setStartTopPx(final int startTopPx)
		{
			// Delegates to the base class to right-align the panel with its top at the given pixel
			// offset.
			this.setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}

		public void InitUI(Context context)
		{
			// The menu layout is inflated and added as a child, so every findViewById below
			// searches inside it.
			View view = ((LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_gnb, null);
			addView(view);
			
			//바탕 클릭 시 메뉴 숨김
			this.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View v) {
					// A tap that reaches the overlay itself closes the menu, letting the user
					// dismiss it by tapping the background.
					if(layout_ContextMenu.getVisibility() == View.VISIBLE) {
						layout_ContextMenu.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			//컨텍스트 메뉴 연결
			ui_context_menu = (LinearLayout)findViewById(R.id.gnb_root);
			// These ids must exist in context_gnb; a missing one leaves a null field, and setting
			// its listener below would throw.
			ui_gnb_menu_view_list_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_thumbnail_btn);
			ui_gnb_menu_order_new_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_title_btn);
			ui_gnb_menu_navi_home_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_navi_library_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_library_btn);

			// The view and order buttons share one pattern: hide the panel, store the option,
			// leave edit mode, clear checkbox marks and requery with the new setting. The stored
			// options are also passed on whenever a group is opened.
			ui_gnb_menu_view_list_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				viewOption = VIEW_OPTION_LIST;
				isEditMode = false;
				setItemsAll_None();
				ui_eidt_layer.setVisibility(View.GONE);
				reloadItems();
			} });
			ui_gnb_menu_view_thumbnail_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				viewOption = VIEW_OPTION_GRID;
				isEditMode = false;
				setItemsAll_None();
				ui_eidt_layer.setVisibility(View.GONE);
				reloadItems();
			} });
			ui_gnb_menu_order_new_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				orderOption = ORDER_OPTION_NEW;
				isEditMode = false;
				setItemsAll_None();
				ui_eidt_layer.setVisibility(View.GONE);
				reloadItems();
			} });
			// The read-order entry is hidden, so this screen offers only the NEW and TITLE orders.
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				orderOption = ORDER_OPTION_TITLE;
				isEditMode = false;
				setItemsAll_None();
				ui_eidt_layer.setVisibility(View.GONE);
				reloadItems();
			} });
			// Home goes through startMainActivity; the other navigation buttons call
			// postMainActivity with a screen key string.
			ui_gnb_menu_navi_home_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				AbookaActivityLauncher.startMainActivity(getMyActivity());
			} });
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
			} });
			ui_gnb_menu_navi_group_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
			} });
			ui_gnb_menu_navi_library_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
			} });
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				hideLayer();
				AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
			} });
		}
	}

	//===================================================
	//리스트 어댑터 핸들링
	//===================================================
	private void OnLongClickItemGroup(final AbookaSQLiteView_ContentBizRow row, final int position)
	{
		{
			// Long-press menu for one group. Each menu button first closes this menu and then
			// opens a follow-up dialog whose OK listener captures the same row.
			if(dlgMenu == null){dlgMenu = new AbookaGroupMenu_Dialog(this);}
			dlgMenu.show();
			dlgMenu.InitUI();
			dlgMenu.ui_menu_title.setText(row.sm_storageTitle);
			// Rename: the shared edit dialog is prefilled with the current title; an empty value
			// is refused and the dialog stays open.
			dlgMenu.ui_group_name_change_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				dlgMenu.cancel();
				{
					if(dlgEdit == null){dlgEdit = new AbookaGroupEdit_Dialog(AbookaBookGroup_Activity.this);}
					dlgEdit.show();
					dlgEdit.InitUI();
					dlgEdit.ui_edit_title.setText("그룹명 변경");
					dlgEdit.ui_edit_value.setText(row.sm_storageTitle);
					dlgEdit.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
						try{
							String groupName = dlgEdit.ui_edit_value.getText().toString();
							if(groupName != null && !groupName.equals("")){ //그룹명 입력
								// Updates the title by storage id, hides the keyboard and
								// requeries so the new name shows.
								AbookaSQLiteChange_StorageMasterBiz.UpdateGroupName(AbookaSQLiteManager.getHelper(getApplicationContext()), row.sm_storageId, groupName);
								Toast.makeText(getApplicationContext(), "그룹명을 변경하였습니다.", Toast.LENGTH_LONG).show();
								InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(dlgEdit.ui_edit_value.getWindowToken(), 0);
								reloadItems();
								dlgEdit.cancel();
							} else { //그룹명 미 입력
								Toast.makeText(getApplicationContext(), "그룹명을 입력하세요", Toast.LENGTH_LONG).show();
							}
						}catch(Exception ex){
							ex.printStackTrace();
							InnExceptionLog.LogStackTrace(ex);
							Toast.makeText(getApplicationContext(), "그룹명 변경에 실패하였습니다.", Toast.LENGTH_LONG).show();
							dlgEdit.cancel();
						}
					} });
				}
			} });
			
			// A non-null, non-empty stored password means the group is locked; the lock state
			// decides whether the enable button or the disable button is shown.
			if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
				dlgMenu.ui_group_password_enable_btn.setVisibility(View.GONE);
				dlgMenu.ui_group_password_disable_btn.setVisibility(View.VISIBLE);
				dlgMenu.ui_group_password_disable_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					dlgMenu.cancel();
					{
						if(dlgEditPwd == null){dlgEditPwd = new AbookaGroupEditPassword_Dialog(AbookaBookGroup_Activity.this);}
						dlgEditPwd.show();
						dlgEditPwd.InitUI();
						dlgEditPwd.ui_edit_title.setText("해제 비밀번호 확인");
						// Unlock uses only the re-entry field; the first password layer is hidden.
						dlgEditPwd.ui_pwd_layer.setVisibility(View.GONE);
						dlgEditPwd.ui_pwd_re_value.setText("");
						dlgEditPwd.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
							try{
								String groupPwdRe = dlgEditPwd.ui_pwd_re_value.getText().toString();
								if(groupPwdRe != null && !groupPwdRe.equals("")){ //비밀번호 입력
									// The typed text is run through InnCryptStringUtil.encrypt
									// with the same "PASSWORD" key used when the lock was set and
									// then compared with the stored value; a mismatch shows a
									// toast and keeps the dialog open.
									if(!row.sm_storagePassword.equals(InnCryptStringUtil.encrypt("PASSWORD", groupPwdRe))) {
										Toast.makeText(getApplicationContext(), "비밀번호가 다릅니다.", Toast.LENGTH_LONG).show();
									}else{
										// Unlocking stores an empty string, which every lock check
										// in this file treats as unlocked.
										AbookaSQLiteChange_StorageMasterBiz.UpdatePassword(AbookaSQLiteManager.getHelper(getApplicationContext()), row.sm_storageId, "");
										Toast.makeText(getApplicationContext(), "그룹 잠금 해제하였습니다.", Toast.LENGTH_LONG).show();
										InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_value.getWindowToken(), 0);
										imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_re_value.getWindowToken(), 0);
										reloadItems();
										dlgEditPwd.cancel();
									}
								} else { //비밀번호 미 입력
									Toast.makeText(getApplicationContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
								}
							}catch(Exception ex){
								ex.printStackTrace();
								InnExceptionLog.LogStackTrace(ex);
								Toast.makeText(getApplicationContext(), "그룹잠김 해제에 실패하였습니다.", Toast.LENGTH_LONG).show();
								dlgEditPwd.cancel();
							}
						} });
					}
				} });
			}else{ //암호가 없음
				dlgMenu.ui_group_password_disable_btn.setVisibility(View.GONE);
				dlgMenu.ui_group_password_enable_btn.setVisibility(View.VISIBLE);
				dlgMenu.ui_group_password_enable_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					dlgMenu.cancel();
					// The default ids 0, 1 and 2 cannot be locked; the dialog is not even opened for them.
					if(row.sm_storageId != 0 && row.sm_storageId != 1 && row.sm_storageId != 2){
						// Lock setup uses both fields and clears them first, so earlier text does
						// not carry over.
						if(dlgEditPwd == null){dlgEditPwd = new AbookaGroupEditPassword_Dialog(AbookaBookGroup_Activity.this);}
						dlgEditPwd.show();
						dlgEditPwd.InitUI();
						dlgEditPwd.ui_edit_title.setText("잠금 비밀번호 설정");
						dlgEditPwd.ui_pwd_value.setText("");
						dlgEditPwd.ui_pwd_re_value.setText("");
						dlgEditPwd.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
							try{
								// Both fields must be non-empty and equal; each failure shows a
								// toast and leaves the dialog open.
								String groupPwd = dlgEditPwd.ui_pwd_value.getText().toString();
								String groupPwdRe = dlgEditPwd.ui_pwd_re_value.getText().toString();
								if(groupPwd != null && !groupPwd.equals("")){ //비밀번호 입력
									if(groupPwdRe != null && !groupPwdRe.equals("")){
										if(!groupPwd.equals(groupPwdRe)) { //재입력 검사
											Toast.makeText(getApplicationContext(), "입력된 비밀번호가 다릅니다.", Toast.LENGTH_LONG).show();
										}else{
											// Only the encrypted form of the password is passed to
											// UpdatePassword; later checks compare against that
											// form.
											AbookaSQLiteChange_StorageMasterBiz.UpdatePassword(AbookaSQLiteManager.getHelper(getApplicationContext()), row.sm_storageId
													, InnCryptStringUtil.encrypt("PASSWORD", groupPwd));
											Toast.makeText(getApplicationContext(), "그룹 잠금을 설정하였습니다.", Toast.LENGTH_LONG).show();
											InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_value.getWindowToken(), 0);
											imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_re_value.getWindowToken(), 0);
											reloadItems();
											dlgEditPwd.cancel();
										}
									} else {
										Toast.makeText(getApplicationContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
									}
								} else { //비밀번호 미 입력
									Toast.makeText(getApplicationContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
								}
							}catch(Exception ex){
								ex.printStackTrace();
								InnExceptionLog.LogStackTrace(ex);
								Toast.makeText(getApplicationContext(), "그룹 잠금 설정에 실패하였습니다.", Toast.LENGTH_LONG).show();
								dlgEditPwd.cancel();
							}
						} });
					} else {
						Toast.makeText(getApplicationContext(), "기본 그룹은 잠금기능을 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
					}
				} });
			}
			
			// Single delete refuses locked groups first and then ids 0, 1 and 2; only the other
			// groups reach DeleteStorage.
			dlgMenu.ui_group_del_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				dlgMenu.cancel();
				if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) {
					Toast.makeText(getApplicationContext(), "잠금 그룹은 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
				}else if(row.sm_storageId != 0 && row.sm_storageId != 1 && row.sm_storageId != 2){
					try{
						// A failure here only shows a toast; the list is requeried only after a
						// successful delete.
						AbookaSQLiteChange_StorageMasterBiz.DeleteStorage(AbookaSQLiteManager.getHelper(getApplicationContext()), row.sm_storageId);
						Toast.makeText(getApplicationContext(), "그룹을 삭제하였습니다.", Toast.LENGTH_LONG).show();
						reloadItems();	
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "그룹을 삭제에 실패하였습니다.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "기본 그룹은 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			} });
		}
	}

	/**
	 * Walks backward so that items.remove(i) cannot shift entries not yet visited. For example,
	 * with three items where indexes 0 and 2 are checked, index 2 is removed first and index 0 is
	 * still correct.
	 */
	private void setItemsSelected_Remove()
	{
		for(int i=items.size()-1; i>-1; --i){
			HashMap<String, Object> item = items.get(i);
			String checkbox_mode_for_ui = (String) item.get("checkbox_mode_for_ui");
			// Every entry built by reloadItems carries a mode string, so this cast and equals
			// expect that key to be present.
			if(checkbox_mode_for_ui.equals("CHECK")){
				final AbookaSQLiteView_ContentBizRow row = (AbookaSQLiteView_ContentBizRow) item.get("row");
				
				//암호 처리
				if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
					{
						// Locked groups stay in the list, and each checked locked group shows its
						// own toast.
						Toast.makeText(getApplicationContext(), "잠금 그룹은 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
						continue;
					}
				}
				
				//기본 그룹은 삭제할 수 없음
				if(row.sm_storageId == 0 || row.sm_storageId == 1 || row.sm_storageId == 2)
				{
					// Ids 0, 1 and 2 stay in the list and are never passed to DeleteStorage.
					Toast.makeText(getApplicationContext(), "기본 그룹은 삭제할 수 없습니다.", Toast.LENGTH_LONG).show();
				} else {
					//삭제 로직
					try{
						// Deletes by storage id; the entry is removed from items only after this
						// call succeeds, so the list matches the database.
						AbookaSQLiteChange_StorageMasterBiz.DeleteStorage(AbookaSQLiteManager.getHelper(getApplicationContext()), row.sm_storageId);
					}catch(Exception ex){
						ex.printStackTrace();
						InnExceptionLog.LogStackTrace(ex);
						// The first database failure stops the loop and hands a message to the
						// error handler, leaving later checked items untouched.
						mErrorFinishHandler.sendErrorActivityFinish("컨텐츠 삭제에 실패하였습니다.");
						break;
					}
					items.remove(i);
				}
			}
		}

		// Rebinds the rows on screen so that removed and remaining items show their current state.
		notifyDataChangedAll();
	}
	/**
	 * NONE hides both cover checkboxes when a row is bound.
	 */
	private void setItemsAll_None()
	{
		for(int i=0; i<items.size(); ++i){
			HashMap<String, Object> item = items.get(i);
			item.put("checkbox_mode_for_ui", "NONE");
		}
		notifyDataChangedAll();
	}
	private void setItemsAll_UnChecked()
	{
		for(int i=0; i<items.size(); ++i){
			HashMap<String, Object> item = items.get(i);
			item.put("checkbox_mode_for_ui", "UNCHECK");
		}
		notifyDataChangedAll();
	}
	private void setItemsAll_Checked()
	{
		for(int i=0; i<items.size(); ++i){
			HashMap<String, Object> item = items.get(i);
			item.put("checkbox_mode_for_ui", "CHECK");
		}
		notifyDataChangedAll();
	}
	/**
	 * Changes one item's mode and rebinds only its visible row, so a single tap does not repaint
	 * the whole view.
	 */
	private void setItemsOne_UnChecked(int position, int cm_contentId)
	{
		HashMap<String, Object> item = items.get(position);
		item.put("checkbox_mode_for_ui", "UNCHECK");
		notifyDataChangedOnce(position, cm_contentId);
	}
	private void setItemsOne_Checked(int position, int cm_contentId)
	{
		HashMap<String, Object> item = items.get(position);
		item.put("checkbox_mode_for_ui", "CHECK");
		notifyDataChangedOnce(position, cm_contentId);
	}
	
	/**
	 * Rebinds the visible children in place instead of resetting the adapter. getChildAt returns
	 * null for an index past the last child, and the null check skips it; a child is rebound only
	 * when its recorded position lies between the first and last visible positions.
	 */
	private void notifyDataChangedAll()
	{
		if(viewOption == VIEW_OPTION_LIST){
			 for(int i=0; i<=ui_listView.getChildCount(); i++) { 
				 BookList_LinearLayout layout = (BookList_LinearLayout) ui_listView.getChildAt(i);
				 // The cast assumes every child came from BookList_Adapter.getNewLayout; the grid
				 // branch makes the same assumption for BookGrid_LinearLayout.
				 if(layout != null && ui_listView.getFirstVisiblePosition() <= layout.position && layout.position <= ui_listView.getLastVisiblePosition())
				 {
					 layout.setDataAndInitUI(getApplication(), layout.position);
				 }
			 }
		}else{
			for(int i=0; i<=ui_gridView.getChildCount(); i++) { 
				BookGrid_LinearLayout layout = (BookGrid_LinearLayout) ui_gridView.getChildAt(i);
				if(layout != null && ui_gridView.getFirstVisiblePosition() <= layout.position && layout.position <= ui_gridView.getLastVisiblePosition())
				{
					layout.setDataAndInitUI(getApplication(), layout.position);
				}
			 }
		}
	}
	/**
	 * Finds the first visible child bound to the given position and rebinds it; if that row is
	 * scrolled off screen, nothing is redrawn until it is bound again.
	 */
	private void notifyDataChangedOnce(int position, int cm_contentId)
	{
		if(viewOption == VIEW_OPTION_LIST){
			 for(int i=0; i<ui_listView.getChildCount(); i++) { 
				 BookList_LinearLayout layout = (BookList_LinearLayout) ui_listView.getChildAt(i);
				 // Matches on the position the layout recorded in setDataAndInitUI, not on the
				 // child index.
				 if(layout.position == position){
					 layout.setDataAndInitUI(getApplication(), position);
					 break;
				 }
			 }
		}else{
			for(int i=0; i<ui_gridView.getChildCount(); i++) { 
				BookGrid_LinearLayout layout = (BookGrid_LinearLayout) ui_gridView.getChildAt(i);
				if(layout.position == position){
					layout.setDataAndInitUI(getApplication(), position);
					break;
				}
			 }
		}
	}
	
	/**
	 * Clears and notifies both adapters before the query so neither shows stale rows, then shows
	 * only the view chosen by viewOption. Items are rebuilt from the query with every checkbox
	 * mode set to NONE.
	 */
	private void reloadItems()
	{
		//초기화
		try{
			items.clear();
			
			//전체 갱신
			adapter_list.notifyDataSetChanged();
			adapter_grid.notifyDataSetChanged();
			ui_listView.setVisibility(View.INVISIBLE);
			ui_gridView.setVisibility(View.INVISIBLE);
			// Showing the chosen view before the query means the user sees an empty view if the
			// query fails or returns no rows.
			if(viewOption == VIEW_OPTION_LIST){
				ui_listView.setVisibility(View.VISIBLE);
			}else{
				ui_gridView.setVisibility(View.VISIBLE);
			}

			//컨텐츠 로딩
			String orderby_column = null;
			String orderby_asc_or_desc = null;
			if(orderOption == ORDER_OPTION_NEW)
			{
				// NEW sorts by SM_REG_DATE and TITLE by SM_STORAGE_TITLE, both ascending.
				orderby_column = "SM.SM_REG_DATE";
				orderby_asc_or_desc = "ASC";
			}
			else if(orderOption == ORDER_OPTION_TITLE)
			{
				orderby_column = "SM.SM_STORAGE_TITLE";
				orderby_asc_or_desc = "ASC";
			}
			else{
				// An unknown order option leaves the list empty and visible.
				return;
			}
			
			// Groups belonging to groupId are fetched through the shared SQLite helper.
			ArrayList<AbookaSQLiteView_ContentBizRow> rows = AbookaSQLiteView_ContentBiz.getGroupList(AbookaSQLiteManager.getHelper(getApplicationContext())
					, groupId, orderby_column, orderby_asc_or_desc);
			// A null result leaves the list empty, and both adapters were already notified above.
			if(rows != null){
				for(int i=0; i<rows.size(); ++i ) {
					AbookaSQLiteView_ContentBizRow row = rows.get(i);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("row", row);
					// Every reloaded row starts as NONE, so a reload always ends any checkbox
					// display.
					item.put("checkbox_mode_for_ui", "NONE");
					items.add(item);
				}

				// Only the adapter of the view currently shown is notified with the filled list.
				if(viewOption == VIEW_OPTION_LIST){
					adapter_list.notifyDataSetChanged();
				}else{
					adapter_grid.notifyDataSetChanged();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			// Any failure while loading empties the list; nothing reaches the user here.
			items.removeAll(items);
		}
	}
	
	
	//===================================================
	//리스트 아이템
	//===================================================

	private class BookList_Adapter extends InnBaseAdapter
	{
		/**
		 * getNewLayout supplies BookList_LinearLayout as the row view, which the notify helpers
		 * cast back to.
		 */
		public BookList_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}
		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			return new BookList_LinearLayout(c, adapter, resourceLayoutId, position);
		}
	}
	
	private class BookList_LinearLayout extends InnBaseAdapter_LinearLayout
	{
		/**
		 * Row this view was last bound to; the click and long-press listeners capture it at bind
		 * time.
		 */
		private AbookaSQLiteView_ContentBizRow row = null;
		/**
		 * Position recorded on each bind; the notify helpers match on it, and -1 means not yet
		 * bound.
		 */
		public int position = -1;
		
		public BookList_LinearLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			super(c, adapter, resourceLayoutId, position);
		}

		@Override
		public void setDataAndInitUI(Context c, int position)
		{
			// Binds one list row from items. The listeners capture the row, the position and the
			// checkbox mode as read now, so after a mode change the row must be rebound, which the
			// setters do, before taps act on the new mode.
			try{
				this.position = position;
				HashMap<String, Object> item = adapter_list.getItem(position);
				this.row = (AbookaSQLiteView_ContentBizRow) item.get("row");
				final String checkbox_mode_for_ui = (String) item.get("checkbox_mode_for_ui");
				if(D) {Log.v(TAG, CLASS + ", setDataAndInitUI " + row.cm_contentId + ", position:" + position);}
				
				//UI 참조변수
				LinearLayout ui_root_list = (LinearLayout) findViewById(R.id.root_list);
				// These views come from the list_grouplist_list layout this adapter inflates.
				TextView ui_group_title_text = (TextView) findViewById(R.id.group_title_text);
				TextView ui_count_text = (TextView) findViewById(R.id.count_text);
				TextView ui_title_text = (TextView) findViewById(R.id.title_text);
				
				// The long-press group menu is attached only when the row is bound outside edit
				// mode.
				if(isEditMode == false) {
					ui_root_list.setOnLongClickListener(new OnLongClickListener(){ @Override public boolean onLongClick(View v) {
						OnLongClickItemGroup(row, position);
						return true;
					}});
				}

				//암호 처리
				AbookaItemGroupCover_FrameLayout coverUI = (AbookaItemGroupCover_FrameLayout) findViewById(R.id.abooka_item_book_cover);
				// The cover is initialised with the row first, so the background, labels and image
				// set below override its defaults.
				coverUI.InitUI(row);
				final ImageView ui_cover_check_off = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_off);
				final ImageView ui_cover_check_on = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_on);
				final TextView ui_cover_title = (TextView) coverUI.findViewById(R.id.abooka_cover_title);
				final TextView ui_cover_count = (TextView) coverUI.findViewById(R.id.abooka_cover_count);
				final LinearLayout ui_cover_bg = (LinearLayout) coverUI.findViewById(R.id.abooka_cover_bg);
				// Locked groups get the lock background and no cover image. In list rows, the
				// cover's own title and count stay hidden either way, because the text goes in the
				// row's TextViews.
				if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
					ui_cover_bg.setBackgroundResource(R.drawable.book_case_lock);
					ui_cover_title.setVisibility(View.INVISIBLE);
					ui_cover_count.setVisibility(View.INVISIBLE);
					coverUI.setCoverImageNone();
				}else{ //암호가 없음
					ui_cover_bg.setBackgroundResource(R.drawable.book_case);
					ui_cover_title.setVisibility(View.INVISIBLE);
					ui_cover_count.setVisibility(View.INVISIBLE);
					coverUI.setCoverImage();
				}
				
				//편집모드 체크 버튼
				ui_cover_check_on.setVisibility(View.INVISIBLE);
				ui_cover_check_off.setVisibility(View.INVISIBLE);
				if(checkbox_mode_for_ui.equals("CHECK")){
					ui_cover_check_on.setVisibility(View.VISIBLE);
				}else if(checkbox_mode_for_ui.equals("UNCHECK")){
					ui_cover_check_off.setVisibility(View.VISIBLE);
				}
				
				if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
					ui_group_title_text.setText(row.sm_storageTitle);
					ui_count_text.setText("");
					ui_title_text.setText("잠긴 그룹입니다.");
				}else{ //암호가 없음
					ui_group_title_text.setText(row.sm_storageTitle);
					// The count is HTML-coloured; for example, sm_contentCount 5 puts "5" in
					// #ff6666 between grey labels.
					ui_count_text.setText(Html.fromHtml("<font color=#666666>총 </font> <font color=\"#ff6666\">"+Integer.toString(row.sm_contentCount)+"</font><font color=#666666>권</font>"));
					if(row.sm_contentCount != 0){
						// For a non-empty group, the row's cm_title is followed by a suffix; an
						// empty group shows no title line.
						ui_title_text.setText(row.cm_title + "외..");
					}else{
						ui_title_text.setText("");
					}
				}

				//항목 클릭
				ui_root_list.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					// In edit mode a tap flips the mode captured at bind time; a NONE row ignores
					// the tap.
					if(isEditMode == true){	
						if(checkbox_mode_for_ui.equals("CHECK")){
							setItemsOne_UnChecked(position, row.cm_contentId);
						}else if(checkbox_mode_for_ui.equals("UNCHECK")){
							setItemsOne_Checked(position, row.cm_contentId);
						}
					}else{
						try{
							// A locked group asks for its password before opening; an unlocked
							// group opens its book list directly with the current view and order
							// options.
							if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
								if(dlgEditPwd == null){dlgEditPwd = new AbookaGroupEditPassword_Dialog(AbookaBookGroup_Activity.this);}
								dlgEditPwd.show();
								dlgEditPwd.InitUI();
								dlgEditPwd.ui_edit_title.setText("잠금 비밀번호 확인");
								dlgEditPwd.ui_pwd_layer.setVisibility(View.GONE);
								dlgEditPwd.ui_pwd_re_value.setText("");
								dlgEditPwd.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
									try{
										String groupPwdRe = dlgEditPwd.ui_pwd_re_value.getText().toString();
										if(groupPwdRe != null && !groupPwdRe.equals("")){ //비밀번호 입력
											if(!row.sm_storagePassword.equals(InnCryptStringUtil.encrypt("PASSWORD", groupPwdRe))) {
												Toast.makeText(getApplicationContext(), "비밀번호가 다릅니다.", Toast.LENGTH_LONG).show();
											}else{
												// On a match, the book list is started, the keyboard
												// is hidden for both fields and the dialog closes;
												// on a mismatch the dialog stays open.
												AbookaActivityLauncher.startBookListActivity(AbookaBookGroup_Activity.this, row.sm_storageId, row.sm_storageTitle, viewOption, orderOption);
												InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_value.getWindowToken(), 0);
												imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_re_value.getWindowToken(), 0);
												dlgEditPwd.cancel();
											}
										} else { //비밀번호 미 입력
											Toast.makeText(getApplicationContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
										}
									}catch(Exception ex){
										ex.printStackTrace();
										InnExceptionLog.LogStackTrace(ex);
										Toast.makeText(getApplicationContext(), "비밀번호확인에 실패하였습니다.", Toast.LENGTH_LONG).show();
										dlgEditPwd.cancel();
									}
								} });
							}else{ //암호가 없음
								AbookaActivityLauncher.startBookListActivity(AbookaBookGroup_Activity.this, row.sm_storageId, row.sm_storageTitle, viewOption, orderOption);
							}
						}catch(Exception e){
							// A failure to open the group is shown only as a toast.
							e.printStackTrace();
							Toast.makeText(getContext(), "그룹 목록 보기에 실패하였습니다.", Toast.LENGTH_LONG).show();
						}
					}
				} });
			}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	}
	
	
	//===================================================
	//그리드 아이템
	//===================================================

	private class BookGrid_Adapter extends InnBaseAdapter
	{
		/**
		 * getNewLayout supplies BookGrid_LinearLayout, which the grid branches of the notify
		 * helpers cast back to.
		 */
		public BookGrid_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}
		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			return new BookGrid_LinearLayout(c, adapter, resourceLayoutId, position);
		}
	}
	
	private class BookGrid_LinearLayout extends InnBaseAdapter_LinearLayout
	{
		/**
		 * Row this grid cell was last bound to; its listeners capture it at bind time.
		 */
		private AbookaSQLiteView_ContentBizRow row = null;
		/**
		 * Position recorded on each bind so the notify helpers can find this cell.
		 */
		public int position = -1;
		
		public BookGrid_LinearLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			super(c, adapter, resourceLayoutId, position);
		}

		@Override
		public void setDataAndInitUI(Context c, int position)
		{
			try{
				this.position = position;
				// Reads through adapter_list; both adapters were constructed over the same items
				// list in onCreate.
				HashMap<String, Object> item = adapter_list.getItem(position);
				this.row = (AbookaSQLiteView_ContentBizRow) item.get("row");
				final String checkbox_mode_for_ui = (String) item.get("checkbox_mode_for_ui");
				if(D) {Log.v(TAG, CLASS + ", setDataAndInitUI " + row.cm_contentId + ", position:" + position);}
				
				//UI 참조변수
				LinearLayout ui_root_list = (LinearLayout) findViewById(R.id.root_list);
				AbookaItemGroupCover_FrameLayout coverUI = (AbookaItemGroupCover_FrameLayout) findViewById(R.id.abooka_item_book_cover);
				
				// As in list rows, the long-press menu is attached only when the cell is bound
				// outside edit mode.
				if(isEditMode == false) {
					ui_root_list.setOnLongClickListener(new OnLongClickListener(){ @Override public boolean onLongClick(View v) {
						OnLongClickItemGroup(row, position);
						return true;
					}});
				}
				
				//암호 처리
				coverUI.InitUI(row);
				final ImageView ui_cover_check_off = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_off);
				final ImageView ui_cover_check_on = (ImageView) coverUI.findViewById(R.id.abooka_cover_check_on);
				final TextView ui_cover_title = (TextView) coverUI.findViewById(R.id.abooka_cover_title);
				final TextView ui_cover_count = (TextView) coverUI.findViewById(R.id.abooka_cover_count);
				final LinearLayout ui_cover_bg = (LinearLayout) coverUI.findViewById(R.id.abooka_cover_bg);
				// Grid cells show the title on the cover itself. A locked cell gets the lock
				// background, a blank count and no image; an unlocked cell gets the coloured count
				// and the cover image.
				if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
					ui_cover_bg.setBackgroundResource(R.drawable.book_case_lock);
					ui_cover_title.setText(row.sm_storageTitle);
					ui_cover_count.setText("");
					coverUI.setCoverImageNone();
				}else{ //암호가 없음
					ui_cover_bg.setBackgroundResource(R.drawable.book_case);
					ui_cover_title.setText(row.sm_storageTitle);
					ui_cover_count.setText(Html.fromHtml("<font color=#666666>총 </font> <font color=\"#ff6666\">"+Integer.toString(row.sm_contentCount)+"</font><font color=#666666>권</font>"));
					coverUI.setCoverImage();
				}
				
				//편집 모드 버튼
				ui_cover_check_on.setVisibility(View.INVISIBLE);
				// Same rule as list rows: CHECK shows the filled mark, UNCHECK the empty one, and
				// NONE neither.
				ui_cover_check_off.setVisibility(View.INVISIBLE);
				if(checkbox_mode_for_ui.equals("CHECK")){
					ui_cover_check_on.setVisibility(View.VISIBLE);
				}else if(checkbox_mode_for_ui.equals("UNCHECK")){
					ui_cover_check_off.setVisibility(View.VISIBLE);
				}
				
				//항목 클릭
				ui_root_list.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					// Traces the tap when D is true; it is handy for checking that the captured
					// position matches the row tapped.
					if(D) {Log.v(TAG, CLASS + ", onClick " + row.cm_contentId + ", position:" + position);}

					// The edit-mode toggle and the open path below follow the list row's rules,
					// including the password check for locked groups.
					if(isEditMode == true){	
						if(checkbox_mode_for_ui.equals("CHECK")){
							setItemsOne_UnChecked(position, row.cm_contentId);
						}else if(checkbox_mode_for_ui.equals("UNCHECK")){
							setItemsOne_Checked(position, row.cm_contentId);
						}
					}else{
						try{
							// The locked-group check uses the same non-null, non-empty password
							// test as every other lock check in this file.
							if(row.sm_storagePassword != null && !row.sm_storagePassword.equals("")) { //암호가 있음
								if(dlgEditPwd == null){dlgEditPwd = new AbookaGroupEditPassword_Dialog(AbookaBookGroup_Activity.this);}
								dlgEditPwd.show();
								dlgEditPwd.InitUI();
								dlgEditPwd.ui_edit_title.setText("잠금 비밀번호 확인");
								dlgEditPwd.ui_pwd_layer.setVisibility(View.GONE);
								dlgEditPwd.ui_pwd_re_value.setText("");
								dlgEditPwd.ui_ok_btn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
									try{
										String groupPwdRe = dlgEditPwd.ui_pwd_re_value.getText().toString();
										if(groupPwdRe != null && !groupPwdRe.equals("")){ //비밀번호 입력
											if(!row.sm_storagePassword.equals(InnCryptStringUtil.encrypt("PASSWORD", groupPwdRe))) {
												Toast.makeText(getApplicationContext(), "비밀번호가 다릅니다.", Toast.LENGTH_LONG).show();
											}else{
												// Opens the group with the activity's current view
												// and order options so the book list starts with the
												// same settings.
												AbookaActivityLauncher.startBookListActivity(AbookaBookGroup_Activity.this, row.sm_storageId, row.sm_storageTitle, viewOption, orderOption);
												InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_value.getWindowToken(), 0);
												imm.hideSoftInputFromWindow(dlgEditPwd.ui_pwd_re_value.getWindowToken(), 0);
												dlgEditPwd.cancel();
											}
										} else { //비밀번호 미 입력
											Toast.makeText(getApplicationContext(), "비밀번호를 입력하세요", Toast.LENGTH_LONG).show();
										}
									}catch(Exception ex){
										ex.printStackTrace();
										InnExceptionLog.LogStackTrace(ex);
										Toast.makeText(getApplicationContext(), "비밀번호확인에 실패하였습니다.", Toast.LENGTH_LONG).show();
										dlgEditPwd.cancel();
									}
								} });
							}else{ //암호가 없음
								AbookaActivityLauncher.startBookListActivity(AbookaBookGroup_Activity.this, row.sm_storageId, row.sm_storageTitle, viewOption, orderOption);
							}
						}catch(Exception e){
							// A failure to open the group is shown only as a toast.
							e.printStackTrace();
							Toast.makeText(getContext(), "그룹 목록 보기에 실패하였습니다.", Toast.LENGTH_LONG).show();
						}
					}
				} });
			}catch(Exception ex){
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
	}
	
}
