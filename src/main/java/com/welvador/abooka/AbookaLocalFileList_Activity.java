/*
 * Lets the user browse folders under external storage and import .epub, .iebl, .pdf and .zip files
 * into the library. Each row is a HashMap in items, and its checkbox_mode_for_ui (NONE, UNCHECK or
 * CHECK) decides how the row looks and reacts. reloadItems rebuilds items from curDir, and the row
 * layouts read the maps back through the adapter. Imports go through FileImportUtil, which runs
 * one AbookaLocalFileImport_AsynTask at a time in the shared epubTask field. Its UI-thread
 * handlers drive the loading dialog and the follow-up prompts, and end with onVisibleInitUI plus
 * reloadItems.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.util.AbookaLocalFileImport_AsynTask;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnBaseAdapter;
import com.welvador.common.ui.InnBaseAdapter_LinearLayout;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.util.InnDisplayInfoUtil;
import com.welvador.common.util.InnFilePathUtil;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AbookaLocalFileList_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	private static String CLASS = AbookaLocalFileList_Activity.class.getSimpleName();
	private static boolean D = false;
	public static final String BROADCAST_MY_NAME = AbookaLocalFileList_Activity.class.getName();
	
	/**
	 * Orders rows by their "name" value, lowercased and compared with String.compareTo, so "Apple"
	 * and "apple" are treated as equal and "apple" comes before "banana". A missing name throws
	 * inside the try, and the exception is logged.
	 */
	private static final Comparator<HashMap<String, Object>> itemCompare = new Comparator<HashMap<String, Object>>() {
	    private final Collator collator = Collator.getInstance();
	    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
	    	try {
	    	    return (o1.get("name").toString().toLowerCase()).compareTo(o2.get("name").toString().toLowerCase());
	    	} catch ( Exception ex ) {
	    		ex.printStackTrace();
	    		InnExceptionLog.LogStackTrace(ex);
	    		
	    	}
	        return 1;
	    }
	};
	
	/**
	 * Set in onCreate. The click and notify helpers read the rows that are on screen from this
	 * view.
	 */
	private ListView ui_listView = null;
	private TextView ui_gnb_title = null;
	
	/* 파일 임포트 */
	private FileImportUtil mFileImport = new FileImportUtil();
	/**
	 * Loading dialog, created on the first import and reused after that. It is cancelled by
	 * onVisibleInitUI and dismissed in onDestroy.
	 */
	private AbookaLoading_Dialog dlgFileImport = null;
	
	/* 액션바 리스트 '편집' 컨테이너 */
	private LinearLayout ui_eidt_layer = null;
	/**
	 * When true, row taps toggle CHECK and UNCHECK instead of opening a folder or importing a
	 * file.
	 */
	private boolean isEditMode = false;
	
	/* 액션바 리스트 '전체 선택' 체크 버튼 */
	private boolean isSelectAllChecked = false;
	/**
	 * Only one of the two "select all" icons is visible at a time, following isSelectAllChecked.
	 */
	private ImageView ui_checkbox_off = null;
	private ImageView ui_checkbox_on = null;
	
	/* 파일임포트  */
	private AbookaLocalFileImport_AsynTask epubTask = null;
	
	/* 파일 검색  */
	private String rootDir =  Environment.getExternalStorageDirectory().toString();
	/**
	 * Empty until the first reloadItems, which replaces it with rootDir. After that it always
	 * holds the folder being listed.
	 */
	private String curDir = "";
	
	/* 리스트 데이터, 그룹 변경 다이얼로그 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch list so that folders and files can each be sorted on their own before they are
	 * appended to items.
	 */
	private List<HashMap<String, Object>> items_temp = new ArrayList<HashMap<String, Object>>();
	private AbookaGroupChange_Dialog dlgChange = null;
	/**
	 * Built over items, so any change to items must be followed by notifyDataSetChanged or by one
	 * of the row-rebinding helpers.
	 */
	private LocalFileList_Adapter adapter_list = null;
	/**
	 * Overlay menu that is opened and closed by the menu button, the hardware menu key and back.
	 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;
	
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
	
	@Override
	protected String getNamespace() {
		return AbookaBookList_Activity.class.getName();
	}

	/**
	 * Gives the inner layout classes the outer activity to launch other screens from.
	 */
	protected Activity getMyActivity(){
		return AbookaLocalFileList_Activity.this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localfile_list);
		
		ui_listView = (ListView)findViewById(R.id.book_list);
		// items is still empty at this point. It is filled on the first onResume through
		// reloadItems.
		adapter_list = new LocalFileList_Adapter(getApplicationContext(), items, R.layout.list_localfile_list);
		ui_listView.setAdapter(adapter_list);
		
		ui_gnb_title = (TextView)findViewById(R.id.gnb_title);
		
		/* 임포트 유틸 초기화 */
		mFileImport.Init();
		
		/* 컨텍스트 메뉴 초기화 */
		FrameLayout ui_root = (FrameLayout)findViewById(R.id.gnb_context_menu);
		
		// The menu is attached to the gnb_context_menu frame and then inflated by InitUI. It
		// starts INVISIBLE so that only the menu button or menu key shows it.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView(layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		layout_ContextMenu.setVisibility(View.INVISIBLE);
		
		/* GNB 메뉴 버튼 */
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout)findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				} else {
					// The menu is positioned from the top by 48 dp, converted with the screen
					// density. This is the same offset that onKeyDown uses.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/* GNB 이전 버튼 */
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout)findViewById(R.id.gnb_prev_btn);
		ui_gnb_prev_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		/* 편집 레이어 */
		ui_eidt_layer = (LinearLayout)findViewById(R.id.edit_layer);
		// The edit layer starts hidden and appears only while edit mode is on.
		ui_eidt_layer.setVisibility(View.GONE);
		
		/* 편집 버튼 */
		RelativeLayout ui_edit_btn = (RelativeLayout)findViewById(R.id.gnb_menu_edit_btn);
		ui_edit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving edit mode sets every row to NONE, so file icons come back. Entering edit
				// mode gives files UNCHECK and keeps folders at NONE, so folders can never be
				// selected.
				if ( isEditMode ) {
					isEditMode = false;
					setItemsAll_None();
					ui_eidt_layer.setVisibility(View.GONE);
				} else {
					isEditMode = true;
					// isSelectAllChecked is not reset here, so the select-all icon keeps its last
					// state until onVisibleInitUI runs.
					setItemsAll_UnChecked();
					ui_eidt_layer.setVisibility(View.VISIBLE);
				}
			}
		});
		
		/* 전체 선택/해제 버튼 */
		RelativeLayout ui_checkbox_all_btn = (RelativeLayout)findViewById(R.id.edit_checkbox_toggle_btn);
		// The select-all toggle starts in the "off" state, matching isSelectAllChecked being
		// false.
		ui_checkbox_off = (ImageView)findViewById(R.id.edit_checkbox_off);
		ui_checkbox_on = (ImageView)findViewById(R.id.edit_checkbox_on);
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
		ui_checkbox_all_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Select-all only ever changes file rows. setItemsAll_Checked and
				// setItemsAll_UnChecked keep directories at NONE.
				if ( isSelectAllChecked ) {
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
		
		/* 가져오기 버튼 */
		RelativeLayout ui_import_btn = (RelativeLayout)findViewById(R.id.edit_import_btn);
		ui_import_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Edit mode ends before the import starts. The edit layer itself is only hidden
				// later, when a finishing dialog calls onVisibleInitUI.
				isEditMode = false;
				setItemsSelected_Import();
			}
		});
		
		/* 취소 버튼 */
		RelativeLayout ui_cancel_btn = (RelativeLayout)findViewById(R.id.edit_cancel_btn);
		ui_cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Rows are first set to UNCHECK and then to NONE. The final state is NONE for
				// every row, and onVisibleInitUI then resets the flags and the layer.
				setItemsAll_UnChecked();
				isEditMode = false;
				setItemsAll_None();
				onVisibleInitUI();
			}
		});
		
		// Puts the flags and toggle icons into their default state before the first onResume.
		onVisibleInitUI();
	}
	
	/**
	 * Shared reset used after cancel and after every import outcome. cancel() on the dialog fires
	 * its dismiss listener, which stops any running epubTask and clears the field.
	 */
	private void onVisibleInitUI() {
		isEditMode = false;
		isSelectAllChecked = false;
		ui_eidt_layer.setVisibility(View.GONE);
		ui_checkbox_off.setVisibility(View.VISIBLE);
		ui_checkbox_on.setVisibility(View.GONE);
		// The dialog may never have been created if no import was started.
		if ( dlgFileImport != null ) {
			dlgFileImport.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Re-lists curDir on every resume, so files added or removed while the screen was away
			// show up.
			reloadItems();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			// Any failure here is handed to the inherited mErrorFinishHandler together with a user
			// message.
			mErrorFinishHandler.sendErrorActivityFinish("데이터를 확인 할 수 없습니다.");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the running import and closes its dialog, so nothing still refers to the destroyed
    	// activity's window.
    	if ( epubTask != null ) {
    		epubTask.setCancel();
    		epubTask = null;
    	}
    	if ( dlgFileImport != null ) {
    		dlgFileImport.dismiss();
    		dlgFileImport = null;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = true;
    	// The hardware menu key toggles the overlay exactly like the title-bar menu button. Other
    	// keys go to the default handling.
    	if ( keyCode == KeyEvent.KEYCODE_MENU ) {
    		if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			} else {
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}
    	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }

    @Override
    public void onBackPressed() {
    	// An open overlay is closed first. Otherwise back moves curDir up one level, and only at
    	// rootDir does it finish the activity.
    	super.onBackPressed();
    	if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
    		layout_ContextMenu.setVisibility(View.INVISIBLE);
    	} else {
    		if ( !curDir.equals(rootDir) ) {
        		File file = new File(curDir);
        		// getParent drops the last path component. For example, rootDir/Books/Comics
        		// becomes rootDir/Books.
        		curDir = file.getParent();
        		reloadItems();
        	} else {
        		finish();	
        	}
    	}
    }
    
	/**
	 * Collects every CHECK row into the import list, removes those rows from items, and starts the
	 * multi-file import.
	 */
	private void setItemsSelected_Import() {
		mFileImport.FileImportMultiFileInit();
		// Walking from the end means items.remove(i) never shifts a row that is still to be
		// visited. For example, with [A CHECK, B, C CHECK], C is appended and removed at i=2 and A
		// at i=0, so files are imported in reverse list order: C, then A.
		for ( int i = items.size() - 1; i > -1; i-- ) {		// 밑에서 부터
			HashMap<String, Object> tmpOldHm = items.get(i);
			String checkbox_mode_for_ui = (String)tmpOldHm.get("checkbox_mode_for_ui");
			// checkbox_mode_for_ui is set on every map by reloadItems, so this cast and equals
			// call have a value to work on.
			if ( checkbox_mode_for_ui.equals("CHECK") ) {
				String absolutePath = (String)tmpOldHm.get("absolutePath");
				try {
					mFileImport.FileImportMultiFileAppend(absolutePath);
				} catch ( Exception ex ) {
					ex.printStackTrace();
					InnExceptionLog.LogStackTrace(ex);
					mErrorFinishHandler.sendErrorActivityFinish("내서재 등록에 실패하였습니다.");
					// The loop stops at the first failed append. Paths that were already appended
					// stay in the list for FileImportMultiFileStart.
					break;
				}
				// Removing a row here hides it at once. reloadItems restores the full listing
				// after the import ends.
				items.remove(i);
			}
		}
		adapter_list.notifyDataSetChanged();
		// This returns without doing anything if no row was CHECK.
		mFileImport.FileImportMultiFileStart();
	}
    
    /**
     * NONE is the browse-mode state: no checkboxes, and file rows show their type icon.
     */
    private void setItemsAll_None() {
		for ( int i = 0; i < items.size(); i++ ) {
			HashMap<String, Object> tmpOldHm = items.get(i);
			tmpOldHm.put("checkbox_mode_for_ui", "NONE");
		}
		notifyDataChangedAll();
	}
	
	/**
	 * Directories stay NONE so that they show a folder icon and ignore edit-mode taps.
	 */
	private void setItemsAll_UnChecked() {
		for ( int i = 0; i < items.size(); i++ ) {
			HashMap<String, Object> tmpOldHm = items.get(i);
			String isDir = (String)tmpOldHm.get("isDir");
			if ( isDir.equals("Y") ) {
				tmpOldHm.put("checkbox_mode_for_ui", "NONE");
			} else {
				tmpOldHm.put("checkbox_mode_for_ui", "UNCHECK");
			}
		}
		notifyDataChangedAll();
	}
	
	private void setItemsAll_Checked() {
		for ( int i = 0; i < items.size(); i++ ) {
			HashMap<String, Object> tmpOldHm = items.get(i);
			String isDir = (String)tmpOldHm.get("isDir");
			if ( isDir.equals("Y") ) {
				tmpOldHm.put("checkbox_mode_for_ui", "NONE");
			} else {
				tmpOldHm.put("checkbox_mode_for_ui", "CHECK");
			}
		}
		notifyDataChangedAll();
	}
	
	/**
	 * Only the tapped row is rebound. That also replaces its click listener, which captured the
	 * mode value at bind time.
	 */
	private void setItemsOne_UnChecked(final int position, String absolutePath) {
		HashMap<String, Object> tmpOldHm = items.get(position);
		tmpOldHm.put("checkbox_mode_for_ui", "UNCHECK");
		notifyDataChangedOnce(position, absolutePath);
	}
	
	private void setItemsOne_Checked(final int position, String absolutePath) {
		HashMap<String, Object> tmpOldHm = items.get(position);
		tmpOldHm.put("checkbox_mode_for_ui", "CHECK");
		notifyDataChangedOnce(position, absolutePath);
	}
    
    /**
     * Rebinds only the child views that are currently on screen instead of rebuilding the list.
     * getChildAt returns null one step past the last child, and the null check skips it.
     */
    private void notifyDataChangedAll() {
    	// Each child's position field, set in setDataAndInitUI, ties the view back to its index in
    	// items.
    	for ( int i = 0; i <= ui_listView.getChildCount(); i++ ) {
     		LocalFileList_LinearLayout layout = (LocalFileList_LinearLayout)ui_listView.getChildAt(i);
     		if ( layout != null ) {
     			if ( ui_listView.getFirstVisiblePosition() <= layout.position 
     					&& layout.position <= ui_listView.getLastVisiblePosition() ) {
     				layout.setDataAndInitUI(getApplication(), layout.position);
     			}
     		}
     	}
    }
    
    /**
     * Finds the on-screen row whose bound position matches, rebinds it from items, and stops.
     */
    private void notifyDataChangedOnce(int position, String absolutePath) {
    	/* 해당 위치의 항목만 갱신 */
    	for ( int i = 0; i <= ui_listView.getChildCount(); i++ ) {
     		LocalFileList_LinearLayout layout = (LocalFileList_LinearLayout)ui_listView.getChildAt(i);
     		if ( layout.position == position ) {
     			layout.setDataAndInitUI(getApplication(), position);
     			break;
     		}
     	}
    }
    
    /**
     * Adapter that builds a LocalFileList_LinearLayout for each row. Binding itself happens in
     * setDataAndInitUI.
     */
    private class LocalFileList_Adapter extends InnBaseAdapter {

		public LocalFileList_Adapter(Context context, List<HashMap<String, Object>> items, int resourceLayoutId) {
			super(context, items, resourceLayoutId);
		}

		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context c, InnBaseAdapter adapter, int resourceLayoutId, int position) {
			LocalFileList_LinearLayout layout = new LocalFileList_LinearLayout(c, adapter, resourceLayoutId, position);
			return layout;
		}
    }

    /**
     * Row view that remembers the index of the items entry it last showed.
     */
    private class LocalFileList_LinearLayout extends InnBaseAdapter_LinearLayout {
    	/**
    	 * Stays at -1 until the first bind. The notify helpers compare it against list positions.
    	 */
    	public int position = -1;
    	public LocalFileList_LinearLayout(Context c, InnBaseAdapter adapter,
    			int resourceLayoutId, int position) {
    		super(c, adapter, resourceLayoutId, position);
    	}
    	
    	@Override
    	public void setDataAndInitUI(Context c, final int position) {
    		try {
    			// Saved first so that the notify helpers can find this row even if a later step
    			// throws.
    			this.position = position;
    			HashMap<String, Object> tmpOldHm = adapter_list.getItem(position);
    			
    			final String checkbox_mode_for_ui = (String)tmpOldHm.get("checkbox_mode_for_ui");
    			final String isDir = (String)tmpOldHm.get("isDir");
    			final String absolutePath = (String)tmpOldHm.get("absolutePath");
    			String name = (String)tmpOldHm.get("name");
    			
    			LinearLayout ui_root_list = (LinearLayout)findViewById(R.id.root_list);
    			ImageView ui_folder = (ImageView)findViewById(R.id.folder);
    			ImageView ui_file = (ImageView)findViewById(R.id.file);
    			ImageView ui_check_off = (ImageView)findViewById(R.id.check_off);
    			ImageView ui_check_on = (ImageView)findViewById(R.id.check_on);
    			TextView ui_filename_text = (TextView)findViewById(R.id.filename_text);
    			
    			ui_filename_text.setText(name);
    			
    			// Icon choice: a directory shows the folder icon, CHECK shows check_on, UNCHECK
    			// shows check_off, and NONE shows the file icon.
    			if ( isDir.equals("Y") ) {
        			ui_check_on.setVisibility(View.INVISIBLE);
        			ui_check_off.setVisibility(View.INVISIBLE);
        			ui_folder.setVisibility(View.VISIBLE);
        			ui_file.setVisibility(View.INVISIBLE);
        		} else {
        			if ( checkbox_mode_for_ui.equals("CHECK") ) {
            			ui_check_on.setVisibility(View.VISIBLE);
            			ui_check_off.setVisibility(View.INVISIBLE);
            			ui_folder.setVisibility(View.INVISIBLE);
            			ui_file.setVisibility(View.INVISIBLE);
            		} else if ( checkbox_mode_for_ui.equals("UNCHECK") ) {
            			ui_check_on.setVisibility(View.INVISIBLE);
            			ui_check_off.setVisibility(View.VISIBLE);
            			ui_folder.setVisibility(View.INVISIBLE);
            			ui_file.setVisibility(View.INVISIBLE);
            		} else {
            			ui_check_on.setVisibility(View.INVISIBLE);
            			ui_check_off.setVisibility(View.INVISIBLE);
            			ui_folder.setVisibility(View.INVISIBLE);
            			ui_file.setVisibility(View.VISIBLE);
            			
            			// .epub and .iebl files get their own file icon. The other listed
            			// extensions keep whatever background the view already has.
            			File file = new File(absolutePath);
                		String fileNameCompare = file.getName().toLowerCase();
                		if ( fileNameCompare.endsWith(".epub") ) {
                			ui_file.setBackgroundResource(R.drawable.icon_epub);
                		} else if ( fileNameCompare.endsWith(".iebl") ) {
                			ui_file.setBackgroundResource(R.drawable.icon_iebl);
                		}
            		}
        		}
    			
    			// The whole row is the tap target, and isEditMode is read at tap time rather than
    			// at bind time.
    			ui_root_list.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				// In edit mode a NONE row, such as a folder or the parent entry, matches
        				// neither branch and does nothing.
        				if ( isEditMode ) {
        					if ( checkbox_mode_for_ui.equals("CHECK") ) {
    		        			setItemsOne_UnChecked(position, absolutePath);
    		        		} else if ( checkbox_mode_for_ui.equals("UNCHECK") ) {
    		        			setItemsOne_Checked(position, absolutePath);
    		        		}
        				} else {
        					// Outside edit mode, folders (including the parent entry, whose path
        					// is the parent folder) are opened by switching curDir and relisting.
        					if ( isDir.equals("Y") ) {
		        				curDir = absolutePath;
		        				reloadItems();
		        			} else {
		        				try {
		        					// Starts the single-file import flow. Only errors thrown
		        					// synchronously land here. Failures reported by the task
		        					// arrive through ImportFail_Handler.
		        					mFileImport.FileImportOneFile(absolutePath);
		        				} catch ( Exception e ) {
		        					e.printStackTrace();
		        					Toast.makeText(getContext(), "등록에 실패하였습니다.", Toast.LENGTH_LONG).show();
		        				}
		        			}
        				}
        			}
        		});
    		} catch ( Exception ex ) {
    			ex.printStackTrace();
    			InnExceptionLog.LogStackTrace(ex);
    		}
    	}
    }

    /**
     * Rebuilds items in this order: the parent entry (except at rootDir), then folders sorted by
     * name, then .epub, .iebl, .pdf and .zip files sorted by name. Names starting with a dot are skipped
     * only in the folder pass. A file such as .a.epub still passes the extension filter.
     */
    private void reloadItems() {
    	try {
    		items.clear();
        	adapter_list.notifyDataSetChanged();
        	
        	// curDir is empty only before the first load.
        	if ( curDir.equals("") ) {
        		curDir = rootDir;
        	}
        	
        	/* 리스트 담기 */
        	File file = new File(curDir);
    		// For an unreadable folder listFiles can return null. The for loop below then throws,
    		// and the catch leaves items empty.
    		File[] childFileList = file.listFiles();
    		// The root gets the fixed "로컬파일" title. Any other folder is titled with its own name.
    		if ( curDir.equals(rootDir) ) {
    			ui_gnb_title.setText("로컬파일");
    		} else {
    			ui_gnb_title.setText(file.getName());
    		}
    		
    		// Below root, a "상위폴더" entry that points at the parent folder is always the first row.
    		if ( !curDir.equals(rootDir) ) {
    			HashMap<String, Object> hm = new HashMap<String, Object>();
    			hm.put("isDir", "Y");
    			hm.put("absolutePath", file.getParent());
    			hm.put("name", "상위폴더");
    			hm.put("checkbox_mode_for_ui", "NONE");
    			items.add(hm);
    		}
    		
    		items_temp.clear();
    		for ( File child : childFileList ) {
    			// Hidden entries are skipped in this pass. Only directories are kept.
    			if ( child.getName().startsWith(".") ) continue;
    			if ( child.isDirectory() ) {
    				HashMap<String, Object> hm = new HashMap<String, Object>();
        			hm.put("isDir", "Y");
        			hm.put("absolutePath", child.getAbsolutePath());
        			hm.put("name", child.getName());
        			hm.put("checkbox_mode_for_ui", "NONE");
        			items_temp.add(hm);
    			}
        	}
    		// Folders are sorted among themselves, then appended after the parent entry. For
    		// example, a folder holding "b.pdf", "A.epub", "Comics/", ".cache/" and "notes.txt"
    		// lists as 상위폴더, Comics, A.epub, b.pdf.
    		Collections.sort(items_temp, itemCompare);
    		items.addAll(items_temp);
    		
    		// The scratch list is reused for the file pass, so it must be cleared again here.
    		items_temp.clear();
    		for ( File child : childFileList ) {
    			if ( child.isFile() ) {
    				String fileNameCompare = child.getName().toLowerCase();
    				// The name is lowercased first, so "BOOK.EPUB" matches too. Every other file
    				// type is left out.
    				if ( fileNameCompare.endsWith(".epub") 
    						|| fileNameCompare.endsWith(".iebl")
    						|| fileNameCompare.endsWith(".pdf")
    						|| fileNameCompare.endsWith(".zip") ) {
    					HashMap<String, Object> hm = new HashMap<String, Object>();
            			hm.put("isDir", "N");
            			hm.put("absolutePath", child.getAbsolutePath());
            			hm.put("name", child.getName());
            			hm.put("checkbox_mode_for_ui", "NONE");
            			items_temp.add(hm);
    				}
    			}
        	}
    		Collections.sort(items_temp, itemCompare);
    		items.addAll(items_temp);
    		
			adapter_list.notifyDataSetChanged();
    	} catch ( Exception ex ) {
    		ex.printStackTrace();
    		InnExceptionLog.LogStackTrace(ex);
    		// On any failure the list is left empty.
    		items.removeAll(items);
    	}
    }

    /**
     * Runs AbookaLocalFileImport_AsynTask on one file at a time. The three handlers receive progress,
     * success and failure. isOneFileImport selects the dialog flow. posImportFileListIndex is the
     * index in arrImportFileList of the file in progress.
     */
    private class FileImportUtil {
    	/**
    	 * Created while the activity is being built on the main thread, so each handler's
    	 * handleMessage runs there and may touch views.
    	 */
    	private ImportFail_Handler mImportFailHandler = new ImportFail_Handler();
    	private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler();
    	private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
    	/**
    	 * Chooses between the single-file prompts and the multi-file sequencing in the success and
    	 * failure handlers.
    	 */
    	private boolean isOneFileImport = false;
    	private int posImportFileListIndex = 0;
    	private ArrayList<String> arrImportFileList = new ArrayList<String>();
    	
    	public void Init() {
    	}
    	
    	/** Imports one file; its name without the extension is its book code, as in the shell's file list. */
    	private void startImport(String absolutePath) {
    		// A new task is created for each file and stored in the shared epubTask, so that
    		// onDestroy and the dismiss listener can cancel it.
    		epubTask = new AbookaLocalFileImport_AsynTask(AbookaLocalFileList_Activity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
    		epubTask.execute(absolutePath, InnFilePathUtil.GetExtensionByFileName1(absolutePath, InnFilePathUtil.GetExtensionByFileName(absolutePath)));
    	}
    	
    	public void FileImportOneFile(String absolutePath) {
    		// Any earlier import is cancelled first, so at most one task runs.
    		if ( epubTask != null ) {
        		epubTask.setCancel();
        		epubTask = null;
        	}
        	if ( dlgFileImport == null ) {
        		dlgFileImport = new AbookaLoading_Dialog(AbookaLocalFileList_Activity.this);
        	}
        	dlgFileImport.show();
        	// Closing the loading dialog, whether by the user or by onVisibleInitUI, cancels the
        	// running task.
        	dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				if ( epubTask != null ) {
    					epubTask.setCancel();
    					epubTask = null;
    				}
    			}
    		});
        	// InitUI is called after show and before the title and progress views below are used.
        	dlgFileImport.InitUI();
        	
        	dlgFileImport.ui_title_text.setText(new File(absolutePath).getName());
        	dlgFileImport.ui_progress_text.setText("");
        	
        	// The flag is set before the task starts, so the handlers see the correct mode.
        	isOneFileImport = true;
        	startImport(absolutePath);
    	}
    	
    	/**
    	 * Expects FileImportMultiFileInit and FileImportMultiFileAppend to have been called first.
    	 * It then imports arrImportFileList[posImportFileListIndex], and the handlers move on to
    	 * the next entry.
    	 */
    	public void FileImportMultiFileStart() {
    		/* 선택된 파일이 없으면 시작하지 않음 */
    		if ( arrImportFileList.isEmpty() ) {
    			return;
    		}
    		if ( epubTask != null ) {
        		epubTask.setCancel();
        		epubTask = null;
        	}
        	if ( dlgFileImport == null ) {
        		dlgFileImport = new AbookaLoading_Dialog(AbookaLocalFileList_Activity.this);
        	}
        	dlgFileImport.show();
        	dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				if ( epubTask != null ) {
    					epubTask.setCancel();
    					epubTask = null;
    				}
    			}
    		});
        	dlgFileImport.InitUI();
        	
        	// The title shows a 1-based counter. For example, index 0 of 3 paths gives "(1/3)
        	// C.epub".
        	dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
        	dlgFileImport.ui_progress_text.setText("");
        	
        	isOneFileImport = false;
        	startImport(arrImportFileList.get(posImportFileListIndex));
    	}
    	
    	/**
    	 * Resets the index and clears the list. It must run before a new batch is appended, or old
    	 * paths would be imported again.
    	 */
    	public void FileImportMultiFileInit() {
    		posImportFileListIndex = 0;
    		arrImportFileList.clear();
    	}
    	
    	public void FileImportMultiFileAppend(String absolutePath) {
    		arrImportFileList.add(absolutePath);
    	}

    	
    	/**
    	 * Reports a failed import. In batch mode it asks whether to go on with the remaining
    	 * files.
    	 */
    	private class ImportFail_Handler extends Handler {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			try {
    				// msg.obj is shown as text, so the task is expected to send a message string
    				// there.
    				if ( isOneFileImport ) {
    					new AlertDialog.Builder(AbookaLocalFileList_Activity.this).setMessage(msg.obj.toString())
    					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							onVisibleInitUI();
    							reloadItems();
    						}
    					}).show();
    				} else {
    					// Files remain when there is a next index. With 3 paths, a failure on
    					// index 1 offers to continue (2 < 3), while a failure on index 2 shows the
    					// final message (3 < 3 is false).
    					if ( (posImportFileListIndex + 1) < arrImportFileList.size() ) {
							new AlertDialog.Builder(AbookaLocalFileList_Activity.this)
							.setMessage(msg.obj.toString() + " 내서재에 등록할 다른 파일이 있습니다. 계속 하시겠습니까?")
    						.setPositiveButton("계속", new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								// Moves past the failed file. That file is not retried.
    								posImportFileListIndex++;
    								
    								if ( dlgFileImport != null ) {
    									// The loading dialog may have been closed in the meantime,
    									// so it is shown again before the title is updated.
    									if ( !dlgFileImport.isShowing() ) {
    										dlgFileImport.show();
    									}
    									dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
    								}

    								// Any leftover task is cancelled before the next one is
    								// started.
    								if ( epubTask != null ) {
    									epubTask.setCancel();
    									epubTask = null;
    								}
    								startImport(arrImportFileList.get(posImportFileListIndex));
    							}
    						}).setNegativeButton("종료", new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								onVisibleInitUI();
    								reloadItems();
    							}
    						}).show();
    					} else {
    						new AlertDialog.Builder(AbookaLocalFileList_Activity.this).setMessage(msg.obj.toString())
        					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        							onVisibleInitUI();
        							reloadItems();
        						}
        					}).show();
    					}
    				}
    			} catch ( Exception e ) {
    				Log.e(TAG, CLASS + ", " + "ImportFail_Handler Exception, " + e.getMessage());
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	/**
    	 * Handles a finished import. Batch mode moves on to the next file without asking, and the
    	 * prompt to open the most recently registered book comes only after a single file or after
    	 * the last file of a batch.
    	 */
    	private class ImportSuccess_Handler extends Handler {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			try {
    				// Shows a completion note in the loading dialog while the follow-up prompt is
    				// built.
    				if ( dlgFileImport != null ) {
    					dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
    				}
    				// Both choices reset the UI and relist the folder, which brings back rows
    				// removed by setItemsSelected_Import. Only "확인" also opens the book viewer.
    				if ( isOneFileImport ) {
    					new AlertDialog.Builder(AbookaLocalFileList_Activity.this)
    							.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
    							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog, int which) {
    									onVisibleInitUI();
    									reloadItems();
    									AbookaActivityLauncher.startLastRegistContentViewerActivity(AbookaLocalFileList_Activity.this);
    								}
    							}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog, int which) {
    									onVisibleInitUI();
    									reloadItems();
    								}
    							}).show();
    				} else {
    					// With 2 paths, success on index 0 moves to index 1 and retitles "(2/2)
    					// ...". Success on index 1 fails 2 < 2 and shows the final prompt.
    					if ( (posImportFileListIndex + 1) < arrImportFileList.size() ) {
    						posImportFileListIndex++;
    						if ( dlgFileImport != null ) {
    							dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
    						}
    						startImport(arrImportFileList.get(posImportFileListIndex));
    					} else {
    						new AlertDialog.Builder(AbookaLocalFileList_Activity.this)
									.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
									.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											onVisibleInitUI();
											reloadItems();
											AbookaActivityLauncher.startLastRegistContentViewerActivity(AbookaLocalFileList_Activity.this);
										}
									}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											onVisibleInitUI();
											reloadItems();
										}
									}).show();
    					}
    				}
    			} catch ( Exception e ) {
    				Log.e(TAG, CLASS + ", " + "ImportSuccess_Handler Exception, " + e.getMessage());
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	/**
    	 * Copies each progress text from the task into the loading dialog, if the dialog exists.
    	 */
    	private class ProgressMessage_Handler extends Handler {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			try {
    				if ( dlgFileImport != null ) {
    					dlgFileImport.ui_progress_text.setText(msg.obj.toString());
    				}
    			} catch ( Exception e ) {
    				Log.e(TAG, CLASS + ", " + "ProgressMessage_Handler Exception, " + e.getMessage());
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Drop-down navigation overlay for this screen. Its view-mode and sort entries are hidden, so
     * only the navigation buttons remain.
     */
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
    	private LinearLayout ui_gnb_menu_view_mode_layer = null;
    	private RelativeLayout ui_gnb_menu_navi_library_btn = null;

		/**
		 * These are the three standard View constructors, for creation from code and from XML
		 * inflation.
		 */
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
		 * Places the menu panel at the given top offset, using the base class's right-aligned
		 * placement.
		 */
		public void setStartTopPx(int startTopPx) {
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}
		
		/**
		 * Must be called after construction and before setStartTopPx, because it creates
		 * ui_context_menu and all the button references.
		 */
		public void InitUI(Context context) {
			LayoutInflater inflater = (LayoutInflater)getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.context_gnb, null);
			addView(view);
			
			// A tap on the overlay outside the menu panel closes it.
			this.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if ( layout_ContextMenu.getVisibility() == View.VISIBLE ) {
		        		layout_ContextMenu.setVisibility(View.INVISIBLE);
		        	}
				}
			});
			
			ui_context_menu = (LinearLayout)findViewById(R.id.gnb_root);
			ui_gnb_menu_view_list_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_thumbnail_btn);
			ui_gnb_menu_order_new_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_title_btn);
			ui_gnb_menu_navi_home_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_view_mode_layer = (LinearLayout)findViewById(R.id.gnb_menu_view_mode_layer);
			ui_gnb_menu_navi_library_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_library_btn);
			
			// View-mode and sort controls do not apply to a file listing, so they are removed from
			// the layout.
			ui_gnb_menu_view_mode_layer.setVisibility(View.GONE);
			ui_gnb_menu_view_list_btn.setVisibility(View.GONE);
			ui_gnb_menu_view_thumbnail_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_new_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setVisibility(View.GONE);

			// Each navigation button closes the overlay before it launches. Home starts the main
			// activity, and the other buttons post a main-screen target name through
			// AbookaActivityLauncher.
			ui_gnb_menu_navi_home_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.startMainActivity(getMyActivity());
				}
			});
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
				}
			});
			ui_gnb_menu_navi_group_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
				}
			});
			ui_gnb_menu_navi_library_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
				}
			});
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
				}
			});
		}
    }
}
