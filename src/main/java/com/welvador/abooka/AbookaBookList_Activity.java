/*
 * Shows the books of one group, read from the local SQLite views, as either a list or a grid in a
 * chosen order, and lets the user check books to move them to another group or delete them. Both
 * adapters wrap the one items list, where each entry is a map holding the database row under "row"
 * and a checkbox mode string under "checkbox_mode_for_ui" (NONE, UNCHECK or CHECK). onCreate wires
 * every control and reads the intent extras that getIntentMaker wrote, and onResume then rebuilds
 * items through reloadItems, which runs again after each view, order, move or delete action.
 * Checkbox changes are drawn by rebinding the visible row views directly, while deletion runs file
 * and database removal in a background task that reports progress to a loading dialog and reloads
 * the list when it ends.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.ui.AbookaItemBookCover_FrameLayout;
import com.welvador.abooka.util.AbookaContentFileDeleteUtil;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnBaseAdapter;
import com.welvador.common.ui.InnBaseAdapter_LinearLayout;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnDisplayInfoUtil;
import com.welvador.common.util.InnThreadStopDataUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Book list screen for one group; the group, its title and the starting view and order options all
 * come from the launching intent.
 */
public class AbookaBookList_Activity extends InnBase_Activity {
	/**
	 * Log tag for this class's Log calls, also handed to the base activity through
	 * getDebugTagName.
	 */
	private static final String TAG = "inno";
	/** 클래스명 */
	private static String CLASS = AbookaBookList_Activity.class.getSimpleName();
	/** 디버그 여부 */
	private static boolean D = false;
	
	/** 브로드 캐스트 수신 이름 */
	public static final String BROADCAST_MY_NAME = AbookaBookList_Activity.class.getName();

	/** 	그룹번호 */
	private static final String INDENT_TYPE_GROUP_ID = "GROUP_ID";
	/** 그룹명 */
	private static final String INDENT_TYPE_GROUP_TITLE = "GROUP_TITLE";
	/** 원터치 보기 */
	private static final String INDENT_TYPE_VIEW_OPTION = "VIEW_OPTION";
	/** 원터치 정렬방법 */
	private static final String INDENT_TYPE_ORDER_OPTION = "ORDER_OPTION";
	
	/** 그룹번호 */
	private int groupId = -1;
	/** 그룹명 */
	private String title = "";
	/** 원터치 보기 */
	private int viewOption = -1;
	/** 원터치 정렬방법 */
	private int orderOption = -1;
	
	/**
	 * reloadItems and both notify methods test only for VIEW_OPTION_LIST, so any other value, 2
	 * included, takes the grid path.
	 */
	public static final int VIEW_OPTION_LIST = 1;
	public static final int VIEW_OPTION_GRID = 2;
	
	/**
	 * Each value picks an ORDER BY column and direction in reloadItems; a value outside these
	 * three leaves the list empty.
	 */
	public static final int ORDER_OPTION_NEW = 1;
	public static final int ORDER_OPTION_READ = 2;
	public static final int ORDER_OPTION_TITLE = 3;
	
	
	/** 책목록 그리드 */
	private GridView ui_gridView = null;
	/** 책목록 리스트 */
	private ListView ui_listView = null;
	/** 액션바 그룹이름 */
	private TextView ui_gnb_title = null;
	/** 로딩화면 */
	private AbookaLoading_Dialog dlgLoading = null;
	
	/** 편집 레이어 */
	private LinearLayout ui_eidt_layer = null;
	/** 편집중여부 */
	private boolean isEditMode = false;
	/** 전체선택 여부 */
	private boolean isSelectAllChecked = false;
	/** 체크박스 전체 끄기 */
	private ImageView ui_checkbox_off = null;
	/** 체크박스 전체 켜기 */
	private ImageView ui_checkbox_on = null;

	/** 뷰컨텐트: 차일드 래퍼런스  */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();	
	/** 그룹 체인지 다이얼로그 */
	private AbookaGroupChange_Dialog dlgChange = null;
	
	/** 컨텐츠 리스트  어댑터 */
	private BookList_Adapter adapter_list = null;
	/** 컨텐츠 그리드  어댑터 */
	private BookGrid_Adapter adapter_grid = null;

	/** 차일드 삭제용 AsyncTask */
	private FileDelete_AsynTask fileDeleteTask = null;

	/** 컨텐츠메뉴 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;
	
	/**
	 * Hooks for InnBase_Activity; each returns one of this class's debug constants.
	 */
	@Override
	protected String getDebugClassName() {
		return CLASS;
	}

	@Override
	protected String getDebugTagName() {
		return TAG;
	}

	@Override
	protected Boolean getDebugEnable() {
		return D;
	}

	/**
	 * Namespace is the fully qualified class name, the same string as BROADCAST_MY_NAME.
	 */
	@Override
	protected String getNamespace() {
		return AbookaBookList_Activity.class.getName();
	}
	
	/**
	 * Lets the anonymous listeners inside ContextMenu_FrameLayout pass the outer activity, since
	 * `this` there is the listener.
	 */
	protected Activity getMyActivity() {
		return this;
	}
	
	/**
	 * 그룹선택 Intent멧이커
	 * 
	 * @param c 콘택스트
	 * @param groupId	그룹번호
	 * @param title 그룹명
	 * @param viewOption 원터치 보기 (1=list, 2 = grid)
	 * @param orderOption 원터치 정렬방법 (1=new, 2=read, 3=title )
	 * @return 인텐트
	 */
	public static Intent getIntentMaker(Context c, int groupId, String title, int viewOption, int orderOption) {
		// Builds the launch intent; for example getIntentMaker(c, 5, "Novels", VIEW_OPTION_GRID,
		// ORDER_OPTION_TITLE) opens group 5 as a grid sorted by title.
		Intent intent = new Intent().setClass(c, AbookaBookList_Activity.class);
		
		intent.putExtra(INDENT_TYPE_GROUP_ID, groupId);
		intent.putExtra(INDENT_TYPE_GROUP_TITLE, title);
		intent.putExtra(INDENT_TYPE_VIEW_OPTION, viewOption);
		intent.putExtra(INDENT_TYPE_ORDER_OPTION, orderOption);
		
		return intent;
	}

	/**
	 * Copies the four extras into fields, with -1 as the default for each missing int, and throws
	 * so that onCreate can close the screen.
	 */
	private void LoadIntent() throws Exception{
		Intent intent = getIntent();
		if(intent == null) {
			throw new Exception("invalid intent");
		}
		
		groupId = intent.getIntExtra(INDENT_TYPE_GROUP_ID, -1);
		title = intent.getStringExtra(INDENT_TYPE_GROUP_TITLE);
		viewOption = intent.getIntExtra(INDENT_TYPE_VIEW_OPTION, -1);
		orderOption = intent.getIntExtra(INDENT_TYPE_ORDER_OPTION, -1);
		
		// An empty title or any int still at -1 counts as an invalid call.
		if(groupId == -1 || title.equals("") || viewOption == -1 || orderOption == -1) {
			throw new Exception("invalid intent");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds both views, the menu layer and every listener first and reads the intent last; no
		// data is loaded here, since onResume does that.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list); // attaches this layout to the acitivity
		
		//////////////////////////////// 파일목록 UI 셋업///////////////////////////////////////////////

		ui_listView = (ListView) findViewById(R.id.book_list);
		// Both adapters are built over the same items list, so every change to items must be
		// followed by notifyDataSetChanged on the adapter in use.
		adapter_list = new BookList_Adapter(getApplicationContext(), items, R.layout.list_booklist_list);
		ui_listView.setAdapter(adapter_list);
		
		ui_gridView = (GridView) findViewById(R.id.book_grid);
		adapter_grid = new BookGrid_Adapter(getApplicationContext(), items, R.layout.list_booklist_grid);
		ui_gridView.setAdapter(adapter_grid);
		
		// Both views start hidden; reloadItems shows one of them once viewOption is known, since
		// viewOption is still -1 at this point.
		ui_listView.setVisibility(View.INVISIBLE);
		ui_gridView.setVisibility(View.INVISIBLE);
		 
		////////////////////////////////  액션바 그룹이름 UI  ///////////////////////////////////////////////
		ui_gnb_title = (TextView) findViewById(R.id.gnb_title);
		
		////////////////////////////////  메뉴 컨테이너뷰 UI ///////////////////////////////////////////////
		FrameLayout ui_root = (FrameLayout) findViewById(R.id.gnb_context_menu);
		// The menu layer is created in code and added to the gnb_context_menu container before
		// InitUI inflates its contents, and it stays hidden until the menu button or menu key
		// shows it.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView(layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		layout_ContextMenu.setVisibility(View.INVISIBLE);
		

		////////////////////////////////  액션바 메뉴:보기 설정 ///////////////////////////////////////////////
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout) findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout_ContextMenu.getVisibility() == View.VISIBLE) {
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				} else {
					// The menu's top offset is 48 dp converted to pixels by screen density; at
					// density 2.0 that is 96 px.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});

		
		////////////////////////////////  액션바 왼쪽 화살표 ///////////////////////////////////////////////
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout) findViewById(R.id.gnb_prev_btn);
		ui_gnb_prev_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		////////////////////////////////  편집버튼(컨택스트버튼 대용) ///////////////////////////////////////////////
		ui_eidt_layer = (LinearLayout) findViewById(R.id.edit_layer);
		// The edit bar is hidden until the edit button turns edit mode on.
		ui_eidt_layer.setVisibility(View.GONE);
		RelativeLayout ui_edit_btn = (RelativeLayout) findViewById(R.id.gnb_menu_edit_btn);
		ui_edit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode sets every item to NONE so no checkbox is drawn, and entering
				// it sets every item to UNCHECK so each cover shows an empty checkbox.
				if (isEditMode) {
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
				} else {
					isEditMode = true;
					setItemsAll_UnChecked();
					ui_eidt_layer.setVisibility(View.VISIBLE);
				}
			}

		});

		////////////////////////////////  편집모드 UI ///////////////////////////////////////////////
		RelativeLayout ui_checkbox_all_btn = (RelativeLayout) findViewById(R.id.edit_checkbox_toggle_btn);
		ui_checkbox_off = (ImageView) findViewById(R.id.edit_checkbox_off);
		ui_checkbox_on = (ImageView) findViewById(R.id.edit_checkbox_on);
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
		// Select-all switches every item between CHECK and UNCHECK and swaps the two header icons
		// to match isSelectAllChecked.
		ui_checkbox_all_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelectAllChecked) {
					isSelectAllChecked = false;
					setItemsAll_UnChecked();
					ui_checkbox_off.setVisibility(View.VISIBLE);
					ui_checkbox_on.setVisibility(View.GONE);
				} else {
					isSelectAllChecked = true;
					setItemsAll_Checked();
					ui_checkbox_off.setVisibility(View.GONE);
					ui_checkbox_on.setVisibility(View.VISIBLE);
				}
			}
		});

		RelativeLayout ui_remove_btn = (RelativeLayout) findViewById(R.id.edit_remove_btn);
		ui_remove_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is cleared before removal; setItemsSelected_Remove then either resets
				// the UI at once when nothing is checked or starts the background delete.
				isEditMode = false;
				setItemsSelected_Remove();
			}
		});

		RelativeLayout ui_move_btn = (RelativeLayout) findViewById(R.id.edit_move_btn);
		ui_move_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is built once and reused on later clicks; show() is called before
				// InitUI and before its title, adapter and OK listener are filled in.
				if(dlgChange == null) {
					dlgChange = new AbookaGroupChange_Dialog(AbookaBookList_Activity.this);
				}
				dlgChange.show();
				dlgChange.InitUI();
				dlgChange.ui_edit_title.setText("그룹 이동");

				// The target groups are listed by storage title, ascending.
				String orderByColumnName = "SM.SM_STORAGE_TITLE";
				String orderByAscOrDesc = "ASC";
				
				
				ArrayList<AbookaSQLiteView_ContentBizRow> rows = null; 
				try {
					 rows  = AbookaSQLiteView_ContentBiz.getGroupList(
							AbookaSQLiteManager.getHelper(getApplicationContext()), 
							0, orderByColumnName, orderByAscOrDesc);
				}catch (Exception e) {
					// On a read failure the dialog closes and the click ends with a toast; edit
					// mode and the checked items stay as they were.
					dlgChange.cancel();
					Toast.makeText(getApplicationContext(), "그룹정보를 읽어오는데 실패하였습니다.", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Two parallel arrays share one index: the spinner shows the names and the
				// selected position picks the id, so names ["A","B"] with ids [3,7] and a
				// selection at position 1 move the books to group 7.
				int size = rows.size();
				final String [] arrayStorageName = new String[size];
				final int [] arrayStorageId = new int[size];
				
				for(int i=0; i<size; i++) {
					AbookaSQLiteView_ContentBizRow row = rows.get(i);
					arrayStorageName[i] = row.sm_storageTitle;
					arrayStorageId[i] = row.sm_storageId;
				}
				dlgChange.setAdapter(arrayStorageName);
				
				// The OK listener is replaced on each open, so it always reads the arrays built
				// for that opening.
				dlgChange.ui_ok_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							int position = dlgChange.ui_select_group.getSelectedItemPosition();
							int sm_storageId = arrayStorageId[position];
							
							// Updates the database for each checked item; the finally block below
							// then leaves edit mode, resets the header controls and reloads from
							// the database whether the move worked or not.
							setItemsSelected_Move(sm_storageId);
							dlgChange.cancel();
							
							Toast.makeText(getApplicationContext(), "이동하였습니다. 그룹도서에서 그룹별로 확인하실 수 있습니다", Toast.LENGTH_LONG).show();
						}catch (Exception e) {
							e.printStackTrace();
							InnExceptionLog.LogStackTrace(e);
							dlgChange.cancel();
							Toast.makeText(getApplicationContext(), "이동에 실패하였습니다.", Toast.LENGTH_LONG).show();
						}finally {
							isEditMode = false;
							onVisibleInitUI();
							reloadItems();
						}
					}
				});
			}
		});

		// Cancel first unchecks and then sets every item to NONE, ending with no checkboxes drawn,
		// and resets the header controls.
		RelativeLayout ui_cancel_btn = (RelativeLayout) findViewById(R.id.edit_cancel_btn);
		ui_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemsAll_UnChecked();
				isEditMode = false;
				setItemsAll_None();
				onVisibleInitUI();
			}
		});

		// Applies the default header state before the intent is read.
		onVisibleInitUI();

		//////////////////////////////// 인텐트 Load ///////////////////////////////////////////////

		try {
			// An invalid intent closes the screen through mErrorFinishHandler with an invalid-call
			// message.
			LoadIntent();
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
			mErrorFinishHandler.sendErrorActivityFinish("잘못된 호출입니다.");
			return;
		}
		
	}

	/**
	 * Resets the edit and select-all flags, the edit bar and the select-all icons, and closes the
	 * loading dialog if one exists; item checkbox modes are left alone, so callers reset them
	 * separately.
	 */
	private void onVisibleInitUI() {
		isEditMode = false;
		isSelectAllChecked = false;
		ui_eidt_layer.setVisibility(View.GONE);
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
		
		if (dlgLoading != null) {
			dlgLoading.cancel();
		}
	}

	@Override
	protected void onResume() {
		// The title is set and the list is rebuilt from the database on every resume, not only the
		// first.
		super.onResume();
		
		try {
			ui_gnb_title.setText(title);
			reloadItems();
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
			mErrorFinishHandler.sendErrorActivityFinish("데이터를 확인 할 수 없습니다.");
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the delete task means AsyncTask calls onCancelled instead of onPostExecute,
		// so the task does not reload or close a screen that is already destroyed.
		super.onDestroy();

		if (fileDeleteTask != null) {
			fileDeleteTask.setCancel();
			fileDeleteTask = null;
		}		
		if (dlgLoading != null) dlgLoading.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (layout_ContextMenu.getVisibility() == View.VISIBLE) {
				layout_ContextMenu.setVisibility(View.INVISIBLE);
				bResult = true;
			} else {
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
				bResult = true;
			}
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (layout_ContextMenu.getVisibility() == View.VISIBLE) {
			layout_ContextMenu.setVisibility(View.INVISIBLE);
		} else {
			finish();
		}
	}

	/*******************************************************************************
	 * 선택된 아이템을 다른 그룹으로 이동
	 ******************************************************************************/

	private void setItemsSelected_Move(int sm_storageId_move) {
		for(int i=items.size()-1;i>-1;i--) {
			HashMap<String, Object> map = items.get(i);
			String checkbox_mode_for_ui = (String)map.get("checkbox_mode_for_ui");
		
			Log.e(TAG, CLASS+", MOVE checkbox_mode_for_ui:" + checkbox_mode_for_ui);
			
			if(checkbox_mode_for_ui.equals("CHECK")) {
				AbookaSQLiteView_ContentBizRow row  = (AbookaSQLiteView_ContentBizRow)map.get("row");
				try {
					AbookaSQLiteChange_ContentMasterBiz.UpdateContentChangeStorage(
							AbookaSQLiteManager.getHelper(getApplicationContext()), row.cm_contentId, row.cm_storageId, sm_storageId_move);
				} catch (Exception e) {
					e.printStackTrace();
					InnExceptionLog.LogStackTrace(e);
					mErrorFinishHandler.sendErrorActivityFinish("컨텐츠 이동에 실패하였습니다.");
				}
				items.remove(i);
			}
		}
		
		// The adapter is not notified here; the caller's finally block reloads the whole list
		// afterwards.
		setItemsAll_UnChecked();
	}
	
	/*******************************************************************************
	 * 선택된 아이템을 삭제
	 ******************************************************************************/

	private void setItemsSelected_Remove() {
		ArrayList<AbookaSQLiteView_ContentBizRow> removeItems = new ArrayList<AbookaSQLiteView_ContentBizRow >();
		for(int i=items.size()-1;i>-1;i--) {
			HashMap<String, Object> map = items.get(i);
			String checkbox_mode_for_ui = (String)map.get("checkbox_mode_for_ui");
		
			if(checkbox_mode_for_ui.equals("CHECK")) {
				AbookaSQLiteView_ContentBizRow row  = (AbookaSQLiteView_ContentBizRow)map.get("row");
				removeItems.add(row);
				items.remove(i);
			}
		}
		adapter_list.notifyDataSetChanged();
		adapter_grid.notifyDataSetChanged();
		// With nothing checked, only the item modes and header controls are reset; otherwise any
		// earlier delete task is cancelled and a new one runs over the collected rows.
		if(removeItems.size() == 0) {
			notifyDataChangedAll();
			setItemsAll_None();
			onVisibleInitUI();
		}else {
			if (fileDeleteTask != null) {
				fileDeleteTask.setCancel();
				fileDeleteTask = null;
			}

			// The loading dialog is reused between deletes; back is blocked, the title is hidden
			// and the progress text starts empty until the task publishes its first message.
			if(dlgLoading == null) {
				dlgLoading = new AbookaLoading_Dialog(this);
			}
			dlgLoading.show();
			dlgLoading.isBlockBackPressed= true;
			dlgLoading.InitUI();
			dlgLoading.ui_title_layer.setVisibility(View.GONE);
			dlgLoading.ui_progress_text.setText("");
			
			fileDeleteTask = new FileDelete_AsynTask(this);
			fileDeleteTask.execute(removeItems);
		}
	}
	
	/*******************************************************************************
	 * 아이템 편집모드 설정 관련 함수 모음
	 ******************************************************************************/

	private void setItemsAll_None() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("checkbox_mode_for_ui", "NONE");
		}
		notifyDataChangedAll();
	}

	private void setItemsAll_UnChecked() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("checkbox_mode_for_ui", "UNCHECK");
		}
		notifyDataChangedAll();
	}

	private void setItemsAll_Checked() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).put("checkbox_mode_for_ui", "CHECK");
		}
		notifyDataChangedAll();
	}

	/**
	 * The single-item setters change one map and redraw only the row bound to that position.
	 */
	private void setItemsOne_UnChecked(int position, int cm_contentId) {
		items.get(position).put("checkbox_mode_for_ui", "UNCHECK");
		notifyDataChangedOnce(position, cm_contentId);
	}

	private void setItemsOne_Checked(int position, int cm_contentId) {
		items.get(position).put("checkbox_mode_for_ui", "CHECK");
		notifyDataChangedOnce(position, cm_contentId);
	}
	
	/**
	 * Instead of notifyDataSetChanged, this walks the child views and rebinds each one whose
	 * stored position lies between the first and last visible positions; children are cast to the
	 * row class of the current view option.
	 */
	private void notifyDataChangedAll() {
		if (viewOption == VIEW_OPTION_LIST) {
			for (int i = 0; i <= ui_listView.getChildCount(); i++) {
				BookList_LinearLayout layout = (BookList_LinearLayout) ui_listView.getChildAt(i);
	            if (layout != null) {
	                if (ui_listView.getFirstVisiblePosition() <= layout.position && layout.position <= ui_listView.getLastVisiblePosition()) { 
	                	layout.setDataAndInitUI(getApplication(), layout.position);
	                }
	            }
			}
		} else {
			for (int i = 0; i <= ui_gridView.getChildCount(); i++) {
				BookGrid_LinearLayout layout = (BookGrid_LinearLayout) ui_gridView.getChildAt(i);
				if (layout != null) {
					if (ui_gridView.getFirstVisiblePosition() <= layout.position && layout.position <= ui_gridView.getLastVisiblePosition()) {
						layout.setDataAndInitUI(getApplication(), layout.position);
					}
				}
			}
		}
	}
	
	/**
	 * Finds the on-screen child bound to the given position, rebinds it and stops at the first
	 * match; nothing is redrawn if that row is off screen.
	 */
	private void notifyDataChangedOnce(int position, int cm_contentId) {
		if (viewOption == VIEW_OPTION_LIST) {
			for (int i = 0; i < ui_listView.getChildCount(); i++) {
				BookList_LinearLayout layout = (BookList_LinearLayout) ui_listView.getChildAt(i);
				if (layout.position == position) {
					layout.setDataAndInitUI(getApplication(), position);
					break;
				}
			}
		} else {
			for (int i = 0; i < ui_gridView.getChildCount(); i++) {
				BookGrid_LinearLayout layout = (BookGrid_LinearLayout) ui_gridView.getChildAt(i);
				if (layout.position == position) {
					layout.setDataAndInitUI(getApplication(), position);
					break;
				}
			}
		}
	}

	/**
	 * 컨텐츠 목록을 다시 읽어 화면에 표시한다
	 */
	private void reloadItems() {
		// Clears items and notifies both adapters so neither keeps stale rows, shows the view that
		// viewOption selects, queries the group's content in the chosen order, and wraps each row
		// in a map. Any exception is logged and leaves the list empty, so none reaches the caller.
		try {
			items.clear();
			adapter_list.notifyDataSetChanged();
			adapter_grid.notifyDataSetChanged();
			ui_listView.setVisibility(View.INVISIBLE);
			ui_gridView.setVisibility(View.INVISIBLE);

			// Any viewOption other than VIEW_OPTION_LIST shows the grid.
			if(viewOption == VIEW_OPTION_LIST) {
				ui_listView.setVisibility(View.VISIBLE);
			}else {
				ui_gridView.setVisibility(View.VISIBLE);
			}

			String orderByColumnName;
			String orderByAscOrDesc;
			// Order 3 sorts by title ascending, 2 by last read date descending and 1 by
			// registration descending: the content id, which rises with every import
			// (CM_REG_DATE holds the licence end date). Any other value returns with an empty list.
			if(orderOption == ORDER_OPTION_TITLE) {
				orderByColumnName = "CM.CM_TITLE";
				orderByAscOrDesc = "ASC";
			}else if(orderOption == ORDER_OPTION_READ) {
				orderByColumnName = "CM.CM_LAST_READ_DATE";
				orderByAscOrDesc = "DESC";
			}else if(orderOption == ORDER_OPTION_NEW) {
				orderByColumnName = "CM.CM_CONTENT_ID";
				orderByAscOrDesc = "DESC";
			}else {
				return;
			}
			ArrayList<AbookaSQLiteView_ContentBizRow> rows = AbookaSQLiteView_ContentBiz.getContentList(
					AbookaSQLiteManager.getHelper(getApplicationContext()), groupId, orderByColumnName, orderByAscOrDesc);
			// A null result leaves the list empty.
			if(rows != null) {
				for(int i=0; i<rows.size(); i++) {
					AbookaSQLiteView_ContentBizRow row = rows.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("row", row);
					// Each fresh row starts at NONE, so a reload also drops any edit selection.
					map.put("checkbox_mode_for_ui", "NONE");
					items.add(map);
				}
				if (viewOption == VIEW_OPTION_LIST) {
					adapter_list.notifyDataSetChanged();
				}else {
					adapter_grid.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
			items.removeAll(items);
		}
	}
	
	/*******************************************************************************
	 * 컨텐츠 라이브러리  책이
	 ******************************************************************************/
	/** 책이 리스트 어댑터 */
	private class BookList_Adapter extends InnBaseAdapter {
		public BookList_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}
		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter,
				int resourceLayoutId, int position) {
			return new BookList_LinearLayout(c, adapter, resourceLayoutId, position);
		}
	}

	/** 책이  리스트 화면구성 */
	private class BookList_LinearLayout extends InnBaseAdapter_LinearLayout {
		private AbookaSQLiteView_ContentBizRow row = null;
		/**
		 * Public so the notify methods can match child views to item positions; -1 until the first
		 * bind.
		 */
		public int position = -1;
		public BookList_LinearLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId,
				int position) {
			super(c, adapter, resourceLayoutId, position);
		}

		@Override
		public void setDataAndInitUI(Context c, final int position) {
			try {
			
				// The position is stored first, so the notify methods can match this row even if
				// the rest of the bind fails.
				this.position = position;
				HashMap<String, Object> map = adapter_list.getItem(position);
				row = (AbookaSQLiteView_ContentBizRow) map.get("row");
				final String checkbox_mode_for_ui = (String)map.get("checkbox_mode_for_ui");
			
				if(D)Log.v(TAG, CLASS+", setDataAndInitUI "+row.cm_contentId+", position:"+position);
				LinearLayout ui_root_list  = (LinearLayout) findViewById(R.id.root_list);
			
				ProgressBar ui_percent_progress = (ProgressBar) findViewById(R.id.percent_progress);

				TextView ui_percent_text = (TextView) findViewById(R.id.percent_text);
			
				TextView ui_publisher_text = (TextView) findViewById(R.id.publisher_text);
				TextView ui_writer_text = (TextView) findViewById(R.id.writer_text);
				TextView ui_title_text = (TextView) findViewById(R.id.title_text);
				
				AbookaItemBookCover_FrameLayout coverUI = (AbookaItemBookCover_FrameLayout) findViewById(R.id.abooka_item_book_cover);
				coverUI.InitUI(row);
				
				ImageView ui_cover_check_off  = (ImageView)coverUI.findViewById(R.id.abooka_cover_check_off);
				ImageView ui_cover_check_on  = (ImageView)coverUI.findViewById(R.id.abooka_cover_check_on);
				ProgressBar ui_cover_progress = (ProgressBar) coverUI.findViewById(R.id.abooka_cover_progress);
				
				ui_cover_progress.setVisibility(View.INVISIBLE);
				coverUI.setCoverImage();
				// Both check icons are hidden and then at most one is shown: CHECK shows the
				// filled icon, UNCHECK the empty one and NONE neither.
				ui_cover_check_on.setVisibility(View.INVISIBLE);
				ui_cover_check_off.setVisibility(View.INVISIBLE);
				
				if(checkbox_mode_for_ui.equals("CHECK")) {
					ui_cover_check_on.setVisibility(View.VISIBLE);
				}else if(checkbox_mode_for_ui.equals("UNCHECK")) {
					ui_cover_check_off.setVisibility(View.VISIBLE);
				}
				
				// cm_positionRate holds "current/total"; an empty value hides the progress bar and
				// percent label.
				if (row.cm_positionRate.equals("")) {
					ui_percent_progress.setVisibility(View.INVISIBLE);
					ui_percent_text.setVisibility(View.INVISIBLE);
				} else {
					try {
						ui_percent_progress.setVisibility(View.VISIBLE);
						ui_percent_text.setVisibility(View.VISIBLE);
						// For "25/200" the bar gets max 199 and progress 24, and the label shows
						// 25*100/200 = 12%; the multiply is done in long, and integer division
						// truncates, so "3/7" shows 42%.
						String arrPageInfo[] = row.cm_positionRate.split("/");
						
						ui_percent_progress.setMax((Integer.valueOf(arrPageInfo[1])-1));
						ui_percent_progress.incrementProgressBy(1);
						ui_percent_progress.setProgress((Integer.valueOf(arrPageInfo[0])-1));
						String sPercent = String.valueOf((int)((Long.valueOf(arrPageInfo[0]) *100)/(Long.valueOf(arrPageInfo[1])))) + "%";
						ui_percent_text.setText(sPercent);
						
					} catch (Exception e) {
						e.printStackTrace();
						InnExceptionLog.LogStackTrace(e);
						ui_percent_progress.setVisibility(View.INVISIBLE);
						ui_percent_text.setVisibility(View.INVISIBLE);
					}
				}
				// title 설정
				ui_title_text.setText(row.cm_title);
				// writer, publisher 설정
				ui_writer_text.setText(row.cm_writer);
				ui_publisher_text.setText(row.cm_publisher);
				
				// In edit mode a tap flips the item between CHECK and UNCHECK and NONE does
				// nothing; otherwise the viewer opens for the row. The mode captured here is from
				// bind time, but the flip rebinds the row through notifyDataChangedOnce, which
				// sets a new listener holding the new mode.
				ui_root_list.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isEditMode) {
							if(checkbox_mode_for_ui.equals("CHECK")) {
								setItemsOne_UnChecked(position, row.cm_contentId);
							}else if(checkbox_mode_for_ui.equals("UNCHECK")) {
								setItemsOne_Checked(position, row.cm_contentId);
							}
						}else {
							//start activity
							AbookaActivityLauncher.startViewerActivity(AbookaBookList_Activity.this, row);
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
				InnExceptionLog.LogStackTrace(e);
			}
		}
	}

	/*******************************************************************************
	 * 컨텐츠 라이브러리  책이
	 ******************************************************************************/
	/** 책이 그리드 어댑터 */
	private class BookGrid_Adapter extends InnBaseAdapter {
		public BookGrid_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}
		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter,
				int resourceLayoutId, int position) {
			return new BookGrid_LinearLayout(c, adapter, resourceLayoutId, position);
		}
	}
	
	/** 책이 그리드 화면구성 */
	private class BookGrid_LinearLayout extends InnBaseAdapter_LinearLayout {
		private AbookaSQLiteView_ContentBizRow row = null;
		public int position = -1;

		public BookGrid_LinearLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId,
				int position) {
			super(c, adapter, resourceLayoutId, position);
		}

		@Override
		public void setDataAndInitUI(Context c, final int position) {
			try {
				this.position = position;
				// Reads through adapter_list, which was built over the same items list as
				// adapter_grid.
				HashMap<String, Object> map = adapter_list.getItem(position);
				row = (AbookaSQLiteView_ContentBizRow) map.get("row");
				final String checkbox_mode_for_ui = (String)map.get("checkbox_mode_for_ui");
			
				if(D)Log.v(TAG, CLASS+", setDataAndInitUI "+row.cm_contentId+", position:"+position);
				LinearLayout ui_root_list  = (LinearLayout) findViewById(R.id.root_list);
				
				AbookaItemBookCover_FrameLayout coverUI = (AbookaItemBookCover_FrameLayout) findViewById(R.id.abooka_item_book_cover);
				coverUI.InitUI(row);
				
				ImageView ui_cover_check_off  = (ImageView)coverUI.findViewById(R.id.abooka_cover_check_off);
				ImageView ui_cover_check_on  = (ImageView)coverUI.findViewById(R.id.abooka_cover_check_on);
				ProgressBar ui_cover_progress = (ProgressBar) coverUI.findViewById(R.id.abooka_cover_progress);
				
				ui_cover_progress.setVisibility(View.INVISIBLE);
				coverUI.setCoverImage();
				ui_cover_check_on.setVisibility(View.INVISIBLE);
				ui_cover_check_off.setVisibility(View.INVISIBLE);
				
				if(checkbox_mode_for_ui.equals("CHECK")) {
					ui_cover_check_on.setVisibility(View.VISIBLE);
				}else if(checkbox_mode_for_ui.equals("UNCHECK")) {
					ui_cover_check_off.setVisibility(View.VISIBLE);
				}
				// Same "current/total" parsing as the list row, drawn on the cover progress bar;
				// "25/200" gives max 199 and progress 24, and a malformed value hides the bar.
				if (row.cm_positionRate.equals("")) {
					ui_cover_progress.setVisibility(View.INVISIBLE);
				} else {
					try {
						ui_cover_progress.setVisibility(View.VISIBLE);
						String arrPageInfo[] = row.cm_positionRate.split("/");
						ui_cover_progress.setMax((Integer.valueOf(arrPageInfo[1])-1));
						ui_cover_progress.incrementProgressBy(1);
						ui_cover_progress.setProgress((Integer.valueOf(arrPageInfo[0])-1));
					} catch (Exception e) {
						e.printStackTrace();
						InnExceptionLog.LogStackTrace(e);
						ui_cover_progress.setVisibility(View.INVISIBLE);
					}
				}
				// Same tap rules as the list row: flip the check in edit mode, otherwise open the
				// viewer.
				ui_root_list.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(D)Log.v(TAG, CLASS+", onClick "+row.cm_contentId+", position:"+position);
						if(isEditMode) {
							if(checkbox_mode_for_ui.equals("CHECK")) {
								setItemsOne_UnChecked(position, row.cm_contentId);
							}else if(checkbox_mode_for_ui.equals("UNCHECK")) {
								setItemsOne_Checked(position, row.cm_contentId);
							}
						}else {
							//start activity
							AbookaActivityLauncher.startViewerActivity(AbookaBookList_Activity.this, row);
						}
					}
				});		
			} catch (Exception e) {
				e.printStackTrace();
				InnExceptionLog.LogStackTrace(e);
			}
		}
	}

	/*******************************************************************************
	 * 액션바 메뉴 (보기/정렬/이동)
	 ******************************************************************************/
	private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout {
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

		public ContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		private void hideLayer() {
			setVisibility(View.INVISIBLE);
		}

		/**
		 * Positions the menu panel from the right at the given top offset; it needs InitUI to have
		 * run, since ui_context_menu is null until then.
		 */
		public void setStartTopPx(int startTopPx) {
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}

		/**
		 * Inflates context_gnb into this frame and looks up every button in it; the layer's own
		 * click listener closes the menu when the area around the panel is tapped.
		 */
		public void InitUI(Context context) {
			View view = ((LayoutInflater) AbookaBookList_Activity.this.getApplication()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.context_gnb, null);
			addView(view);
			
			// 메뉴 바깥을 누르면 메뉴를 닫는다
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (layout_ContextMenu.getVisibility() == View.VISIBLE) {
						layout_ContextMenu.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			ui_context_menu = (LinearLayout) findViewById(R.id.gnb_root);
			ui_gnb_menu_view_list_btn = (RelativeLayout) findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn = (RelativeLayout) findViewById(R.id.gnb_menu_view_thumbnail_btn);
			ui_gnb_menu_order_new_btn = (RelativeLayout) findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn = (RelativeLayout) findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn = (RelativeLayout) findViewById(R.id.gnb_menu_order_title_btn);
			ui_gnb_menu_navi_home_btn = (RelativeLayout) findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout) findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn = (RelativeLayout) findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn = (RelativeLayout) findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_navi_library_btn = (RelativeLayout) findViewById(R.id.gnb_menu_navi_library_btn);
			
			// Each view or order button hides the menu, sets the option, leaves edit mode, resets
			// the item modes, hides the edit bar and reloads; the new option lives only in the
			// field, so recreating the activity from its intent brings back the launch values.
			ui_gnb_menu_view_list_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					viewOption = VIEW_OPTION_LIST;
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
					reloadItems();
				}
			});
			ui_gnb_menu_view_thumbnail_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					viewOption = VIEW_OPTION_GRID;
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
					reloadItems();
				}
			});
			ui_gnb_menu_order_new_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					orderOption = ORDER_OPTION_NEW;
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
					reloadItems();
				}
			});
			ui_gnb_menu_order_read_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					orderOption = ORDER_OPTION_READ;
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
					reloadItems();
				}
			});
			ui_gnb_menu_order_title_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					orderOption = ORDER_OPTION_TITLE;
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
					reloadItems();
				}
			});
			// Home starts the main activity; the other navigation buttons post to it with a string
			// key such as "BOOKLIST" or "SETTING".
			ui_gnb_menu_navi_home_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.startMainActivity(getMyActivity());
				}
			});
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
				}
			});
			ui_gnb_menu_navi_group_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
				}
			});
			ui_gnb_menu_navi_library_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
				}
			});
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
				}
			});
		}
	}

	/*******************************************************************************
	 * 백그라운드 파일삭제
	 ******************************************************************************/

	/**
	 * 컨텐츠 삭제작업을 위한 쓰레드 클래스
	 */
	private class FileDelete_AsynTask extends AsyncTask<ArrayList<AbookaSQLiteView_ContentBizRow>, String, Integer> {
		/**
		 * Cancel flag checked before each book, so a cancel stops the loop between books, not in
		 * the middle of one.
		 */
		private InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();
		/**
		 * Weak reference, so the task does not keep the activity alive while it runs.
		 */
		private WeakReference<Context> refContext;

		public FileDelete_AsynTask(Context context) {
			mThreadStop.Init();
			refContext = new WeakReference<Context>(context);
		}

		/**
		 * Cancels the AsyncTask itself and sets the loop's own stop flag.
		 */
		public void setCancel() {
			cancel(true);
			mThreadStop.setCancel();
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel; it only drops the context reference,
			// and the list is not reloaded.
			super.onCancelled();
			if (refContext != null) {
				refContext.clear();
				refContext = null;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On 0 the dialog closes, a toast confirms the delete, the header controls are reset
			// and the list is reloaded from the database; any other result closes the screen with
			// an error message.
			super.onPostExecute(result);
			try {
				if (result == 0) {
					if(dlgLoading != null)dlgLoading.cancel();
					Toast.makeText(getApplicationContext(), "컨텐츠를 삭제하였습니다.", Toast.LENGTH_LONG).show();
					
					onVisibleInitUI();
					reloadItems();
				} else {
					if(dlgLoading != null)dlgLoading.cancel();
					mErrorFinishHandler.sendErrorActivityFinish("컨텐츠 삭제에 실패하였습니다.");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				InnExceptionLog.LogStackTrace(e);

			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			try {
				if(dlgLoading != null) dlgLoading.ui_progress_text.setText(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
				InnExceptionLog.LogStackTrace(e);


			}
		}

		@Override
		protected Integer doInBackground(ArrayList<AbookaSQLiteView_ContentBizRow>... removeItemsArray) {
			// For each row, the loop checks the stop flag, publishes a line such as "(2/3 삭제중)
			// title", deletes the content files and then the database row. Any exception ends the
			// loop with -1, and books already handled stay deleted.
			int result = -1;
			try {
				final Context context = refContext.get();
				ArrayList<AbookaSQLiteView_ContentBizRow> removeItems = removeItemsArray[0];
				
				for(int i=0; i<removeItems.size(); i++) {
					mThreadStop.checkCancel();
					AbookaSQLiteView_ContentBizRow row = removeItems.get(i);
					publishProgress("("+(i+1)+"/" +removeItems.size()+" 삭제중) " +row.cm_title);
					
					AbookaContentFileDeleteUtil.deleteContent(getApplicationContext(), row);
					AbookaSQLiteChange_ContentMasterBiz.DeleteContent(
							AbookaSQLiteManager.getHelper(getApplicationContext()), row.cm_contentId, row.sm_storageId);
				}
				
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
				
				result = -1;
			}
			return result;
			}
	}
	
}
