/*
 * Browses device storage one folder at a time in a list or grid, and lets the user create, rename,
 * copy, move, delete, search, send and inspect files and folders. Every listing is held in list as
 * maps with the keys filename, filepath and filesize, and item positions always index into it.
 * Navigation calls update(), which builds tempList and posts LIST_QUERY_FILES, so listHandler
 * swaps it into list and binds the adapter. Copy, move, delete and property work runs on worker
 * threads that post result codes to ToastHandler, which shows toasts, rescans media, relists and
 * closes the progress dialog. The flags selectUI, search, BackState, ResumeState and isDelCopyMov
 * are shared by these paths and steer how clicks, back presses and resumes behave.
 */
package com.android.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the item click and long-click listener for listview, gridview and the
 * destination chooser's filelistview, so onItemClick uses selectUI to tell which of them was
 * tapped.
 */
public class MyFile extends Activity implements AdapterView.OnItemClickListener,
												AdapterView.OnItemLongClickListener {

	/**
	 * This is the folder now shown, and update() sets it. Back at "/" outside a search leaves the
	 * activity, and the search back logic compares this value with openSearchFilePath.
	 */
	private  String currentPath = "";
	private ListView listview;
	/**
	 * These are the entries the visible adapter shows. Directories get an empty filesize string.
	 * The list is replaced as a whole by listHandler or by a search, and is edited in place by
	 * rename, delete and the sort methods.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	// destination dir chooser
	private ListView filelistview;
	/**
	 * Entries for the copy and move destination chooser. It holds directories only and is cleared
	 * on every fileListGetFileDir call.
	 */
	private List<Map<String, Object>> filepathlist = new ArrayList<Map<String, Object>>();
	/**
	 * update() builds the new listing here and does not touch list. LIST_QUERY_FILES then makes it
	 * the shown list after the adapter is bound.
	 */
	private List<Map<String, Object>> tempList = null;

	//view
	private GridView gridview;
	private EditText myEditText;
	private EditText path_edit;
	private TextView new_textView;
	private ProgressDialog mProDlg;
	private TextView fileproperty;
	private View myView;
	private RadioButton name_radio;
	private RadioButton size_radio;
	private RadioButton time_radio;
	private RadioButton list_radio;
	private RadioButton icon_radio;
	/**
	 * A shared field that queryFiles and the rename code reassign. A fresh HashMap is created
	 * before each add or set, so entries already stored in list never share one map.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private ListView propertyview;

	//button
	private ImageButton rb_dirChange;
	private ImageButton rb_back;
	private ImageButton rb_list;
	private ImageButton rb_new;
	private ImageButton rb_query;
	private ImageButton rb_file_list_back;

	/**
	 * The value 0 means normal browsing, where a tap opens and a long press shows the item menu.
	 * The other two values reroute onItemClick and onItemLongClick.
	 */
	private int selectUI = 0; //0 default; 1 select path ; 2 select multiple selection
	private boolean ishome = true;
	/**
	 * The _ID of the settings row read in onCreate. set() passes it back to db.updateFileSet.
	 */
	private int id = 0;
	private int isZoom = 0;
	/**
	 * Loaded from the settings row in onCreate. listener_rb_list changes it only for this session,
	 * while set() also writes it to the database.
	 */
	private int islist = 1; // 1 :list; 0 : icon
	/**
	 * This also picks the Select all or Select none label in onPrepareOptionsMenu. selectAll flips
	 * it, and outMultSelect resets it to 0.
	 */
	private int isSelectAll = 0; // 0:select all; 1:select none
	/**
	 * This is 1 from the start of searchQueryFiles until KEYBACK_IN_SEARCH or message 13 reset it.
	 * onResume reruns the search while it is 1.
	 */
	private int isSearching = 0;
	/**
	 * A position to scroll to after the next LIST_GET_FILE_DIR rebind. The value -1 means no
	 * scroll, and the handler resets it to -1 after using it.
	 */
	private int setSelection = -1;
	/**
	 * When going up a level, childPath holds the folder being left and setPosition asks
	 * LIST_QUERY_FILES to scroll to that entry in the parent listing. The handler clears
	 * setPosition once it has been used.
	 */
	private boolean setPosition = false;
	private String childPath = "";

	static private final int SELECT_PATH_UI = 1; // 0 default; 1 select path ; 2 select multiple selection
	static private final int SELECT_MULT_SELECT_UI = 2; // 0 default; 1 select path ; 2 select multiple selection

	static private final int MENU_SET = Menu.FIRST + 1;
	static private final int MENU_ABOUT = Menu.FIRST + 2;
    static private final int MENU_MULTI_SELECT = Menu.FIRST;
    static private final int MENU_ORDER = Menu.FIRST + 4;
    static private final int MENU_SELECT_ALL = Menu.FIRST + 5;
    static private final int MENU_OUT_MULT_SELECT = Menu.FIRST + 6;

	private Cursor myCursor;
	private MyAdb db;

	/**
	 * Sort mode for the shown list. update(), the back handlers and entering a folder reset it to
	 * 0, because a fresh listing comes back in FilesSort order.
	 */
	private int order = 0; // 0: order by name, 1: order by size, 2: order by time.
	/**
	 * Set by the FileCopy, FileMove and FileDelete constructors and cleared by LIST_QUERY_FILES.
	 * While it is set, the root/home toggle does nothing.
	 */
	private boolean busy = false;
	/**
	 * True while list holds search results. It removes Multi-select from the menu and changes what
	 * back does.
	 */
	private boolean search = false;
	/**
	 * searchFilePath is the folder the search walks. openSearchFilePath is the folder it started
	 * from, and back presses return to the results from there.
	 */
	private File searchFilePath = null;
	private String searchName;
	/**
	 * queryFiles sets this to true after reading the search term into searchName. Recursive calls
	 * and reruns from onResume or back then reuse that term. Starting a new search, copy, move or
	 * add resets it.
	 */
	private String openSearchFilePath;
	private boolean searchState = false;
	/**
	 * Set by a tap in normal mode so further taps are ignored. It is cleared when LIST_QUERY_FILES
	 * rebinds the list or when a file is opened.
	 */
	private boolean mbListItemClicked = false;
	/**
	 * showProDlg sets this for copy, move and delete. While it is true, update() posts no UPDATE
	 * and LIST_QUERY_FILES posts no RELEASE_UPDATE, so the operation's own result handler closes
	 * the dialog.
	 */
	private boolean isDelCopyMov = false;

	static private final int KEYBACK_IN_SEARCH = 12;
	/**
	 * Destination folders the workers record before they post TOAST_COPY_OK or TOAST_MOVE_OK. The
	 * handler lists that folder and then sets the field to null.
	 */
	private String m_copy = "";
	private String m_move = "";

	/**
	 * ToastHandler codes. UPDATE shows the loading dialog, and RELEASE_UPDATE closes it and clears
	 * BackState.
	 */
	static private final int UPDATE = 0;
	static private final int RELEASE_UPDATE = 1;

	/**
	 * showProDlg uses these to pick its message. COPY, MOVE and DEL also set isDelCopyMov.
	 */
	static private final int ACTION_COPY = 1;
	static private final int ACTION_MOVE = 2;
	static private final int ACTION_DEL = 3;
	static private final int ACTION_SEARCH = 4;
	static private final int ACTION_SCAN = 5;

    //ToastHandler message.what
    static private final int TOAST_COPY_OK = 4;
    static private final int TOAST_COPY_FAIL = 5;
    static private final int TOAST_MOVE_OK = 6;
    static private final int TOAST_MOVE_FAIL = 7;
    static private final int TOAST_DEL_OK = 8;
    static private final int TOAST_DEL_FAIL = 9;
    static private final int TOAST_INVALID_DIR = 10;
    static private final int TOAST_MAX_LENGTH_FILE = 14;
    static private final int TOAST_FILE_CONFLICT = 17;

    //listHandler message.what
    static private final int LIST_QUERY_FILES = 0;
    static private final int LIST_GET_FILE_DIR= 1;

	/**
	 * A short tap sets this to false. The next long press then only sets it back to true and shows
	 * no menu. onResume and entering a folder also reset it to true.
	 */
	private boolean chooseitem = true;

	/**
	 * The position of the last tapped file. It is stored in setSelection so the list scrolls back
	 * to it after the file viewer returns.
	 */
	private int m_listview_position = 0;
	/**
	 * Set before another activity is started to open or send a file. onResume then rebinds the
	 * existing list instead of rescanning the folder.
	 */
	private boolean ResumeState = false;

	/**
	 * True from the start of a back navigation until RELEASE_UPDATE. While it is true, onKeyDown
	 * swallows every key and the toolbar back button does nothing, so a second back press cannot
	 * start during a relist.
	 */
	private boolean BackState = false;
	/**
	 * The list index of the long-pressed item. Rename uses it to replace or remove that entry, and
	 * the delete handler clamps it when entries are removed.
	 */
	private int m_listview_position_longClick = -1;

	/**
	 * Destinations chosen in the multi-select chooser, read by the copy and move worker threads.
	 */
	String multSelectCopyDest = "";
	String multSelectMoveDest = "";

	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Storage shared over USB cannot be browsed, so the user is told at startup. onResume
        // repeats the same check.
        String state = Environment.getExternalStorageState();
        Log.d("MyFile.java", "oncreate state = "+state);
        if(Environment.MEDIA_SHARED.equals(state)){
           		Toast.makeText(MyFile.this,
						R.string.toast_USBMassStorageMode,
						Toast.LENGTH_LONG).show();
        }
        // Media broadcasts carry a file: URI, and an IntentFilter with data but no matching scheme
        // would not receive them, so the "file" scheme is added.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

        filter.addDataScheme("file");

        registerReceiver(receiver, filter);

        setContentView(R.layout.main);

        // Loads the saved display settings. When there is no row yet, a default row is inserted
        // with isZoom 0 and islist 1, then read back to get its _ID.
        db = new MyAdb(MyFile.this);
        myCursor = db.getFileSet();
        if (myCursor.moveToFirst()) {
            id = myCursor.getInt(myCursor.getColumnIndex("_ID"));
            isZoom = myCursor.getInt(myCursor.getColumnIndex("ISZOOM"));
            islist = myCursor.getInt(myCursor.getColumnIndex("ISLIST"));
        } else {
            myCursor.close();
            db.insertFileSet(isZoom, islist);
            myCursor = db.getFileSet();
            myCursor.moveToFirst();
            id = myCursor.getInt(myCursor.getColumnIndex("_ID"));
        }
		myCursor.close();
        path_edit = (EditText) this.findViewById(R.id.path_edit);
        rb_dirChange = (ImageButton) this.findViewById(R.id.dir_change_button);
        rb_back=(ImageButton)this.findViewById(R.id.back_button);
        rb_list=(ImageButton)this.findViewById(R.id.list_button);
        rb_new=(ImageButton)this.findViewById(R.id.new_button);
        rb_query=(ImageButton)this.findViewById(R.id.qry_button);

        rb_dirChange.setOnClickListener(listener_rb_dirChange);
        rb_back.setOnClickListener(listener_rb_back);
        rb_list.setOnClickListener(listener_rb_list);
        // The toolbar button shows the mode a press would switch to, so list mode shows the
        // icon-mode image.
        if(islist == 0){
        	rb_list.setImageResource(R.drawable.toolbar_mode_list);
        }else{
        	rb_list.setImageResource(R.drawable.toolbar_mode_icon);
        }
        rb_new.setOnClickListener(listener_rb_new);
        rb_query.setOnClickListener(listener_rb_query);

        listview = (ListView)findViewById(R.id.list);
		listview.setOnItemLongClickListener(this);
		listview.setOnItemClickListener(this);

		gridview = (GridView)findViewById(R.id.gridlist);
		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);

        mProDlg = null;
        Log.d("MyFile.java", "path_edit.setText");
        // With no search or resume state set, the first onResume calls update() on this text, so
        // the app opens at the root listing.
        path_edit.setText("/");
	}

	@Override
    protected void onDestroy() {
      // Unregisters the receiver registered in onCreate so it does not outlive the activity.
      unregisterReceiver(receiver);
      if (db != null) {
        db.close();
        db = null;
      }

      super.onDestroy();
	  if (db != null) {
        db.close();
        db = null;
	  }
    }

	/**
	 * The menu is rebuilt every time it opens. Multi-select mode gets Select all or Select none
	 * and Exit, search mode leaves out Multi-select, and normal mode gets all four entries.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("MyFile.java","selectUI = "+selectUI);
		if(SELECT_MULT_SELECT_UI == selectUI){
			menu.clear();
			super.onCreateOptionsMenu(menu);
			Log.d("MyFile.java","onCreateOptionsMenu SELECT_MULT_SELECT_UI");
			if(isSelectAll == 0){
		        menu.add(0,MENU_SELECT_ALL,0,R.string.select_all).setIcon(R.drawable.select_all);
			}else{
		        menu.add(0,MENU_SELECT_ALL,0,R.string.select_none).setIcon(R.drawable.select_none);
			}
		    menu.add(0, MENU_OUT_MULT_SELECT, 0, R.string.outmult).setIcon(R.drawable.out_multiple);
        }else if(search){
        	menu.clear();
			super.onCreateOptionsMenu(menu);
        	Log.d("MyFile.java","search == true");
	        menu.add(0, MENU_ORDER, 0, R.string.order).setIcon(R.drawable.order);
	        menu.add(0, MENU_SET, 0, R.string.set).setIcon(R.drawable.set);
	        menu.add(0,MENU_ABOUT,0,R.string.about).setIcon(R.drawable.info);
		}else{
			Log.d("MyFile.java","onCreateOptionsMenu");
		   	menu.clear();
			super.onCreateOptionsMenu(menu);
	        menu.add(0, MENU_ORDER, 0, R.string.order).setIcon(R.drawable.order);
	        menu.add(0, MENU_SET, 0, R.string.set).setIcon(R.drawable.set);
	        menu.add(0, MENU_MULTI_SELECT, 0, R.string.select).setIcon(R.drawable.select);
	        menu.add(0, MENU_ABOUT, 0, R.string.about).setIcon(R.drawable.info);
		}
		return true;
	}

	//Menu option
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Set, About and Order first leave multi-select mode. Select all updates checkedItemIds
		// and then pushes them into the adapter so the check marks redraw.
		switch (item.getItemId()) {
            case MENU_MULTI_SELECT:
            	inMultSelect();
                break;
            case MENU_SET:
                if (SELECT_MULT_SELECT_UI == selectUI) {
                    outMultSelect();
                }
                set();
                break;
            case MENU_ABOUT:
                if (SELECT_MULT_SELECT_UI == selectUI) {
                    outMultSelect();
                }
                about();
                break;
            case MENU_ORDER:
                if (SELECT_MULT_SELECT_UI == selectUI) {
                    outMultSelect();
                }
                order();
                break;
            case MENU_SELECT_ALL:
                selectAll();
                MultSelectAdapter.setSelectItems(checkedItemIds);
                MultSelectAdapter.notifyDataSetChanged();
                break;
            case MENU_OUT_MULT_SELECT:
                outMultSelect();
            	break;
			default:
        }
		return true;
	}

	/**
	 * After resuming, a search in progress is rerun. After opening or sending a file, or while
	 * showing search results, the existing list is rebound without rescanning. In multi-select
	 * mode the adapter and its selections are reattached. Otherwise the path in path_edit is
	 * listed again.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        String state = Environment.getExternalStorageState();
        Log.e("MyFile.java", "onResume state = "+state);
        if(Environment.MEDIA_SHARED.equals(state)){
          	Toast.makeText(MyFile.this,
						R.string.toast_USBMassStorageMode,
						Toast.LENGTH_LONG).show();
        }
        chooseitem = true;
        if (isSearching == 1) {
        	Log.e("MyFile.java", "onResume isSearching == 1 ");
        	searchQueryFiles();
        }else if(ResumeState||search){
        	Log.e("MyFile.java", "onResume ResumeState || search");
			path_edit.setText(currentPath);
			listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
		}else{
        	if (SELECT_MULT_SELECT_UI == selectUI) {
        		Log.e("MyFile.java", "onResume SELECT_MULT_SELECT_UI == selectUI");
				listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				MultSelectAdapter .setSelectItems(checkedItemIds);
				MultSelectAdapter.notifyDataSetChanged();
				listview.setAdapter(MultSelectAdapter);
		    }else{
				Log.e("MyFile.java",path_edit.getText().toString());
				update(path_edit.getText().toString());
			}
        }
	}

	/**
	 * Back leaves the activity only at the root outside a search. In any other case it goes up one
	 * level or returns to the search results. The press is ignored while the progress dialog
	 * exists.
	 */
	@Override//press back key
	public boolean onKeyDown(int keyCode, KeyEvent event){
	 	boolean b = true;
	 	Log.d("MyFile.java", "onKeyDown "+event);
   		// A back navigation is still being relisted, so the event is swallowed until
   		// RELEASE_UPDATE clears BackState.
   		if(BackState){
			Log.d("MyFile.java", "BackState "+BackState);
   			return b;
   		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SELECT_MULT_SELECT_UI == selectUI) {
				outMultSelect();
			}
			order = 0;
			if (currentPath.equals("/") && !search) {
				b=super.onKeyDown(keyCode, event);
			} else {
			    if(null == mProDlg){
				    File  file = new File(currentPath);
					// Search started at "/sdcard" gives split length 2. From a result folder
					// "/sdcard/Music", length 3, back reruns the search. Back at "/sdcard" itself
					// leaves the search and lists that folder. Any other case lists the parent and
					// scrolls to the child.
					if (file.isDirectory() && search
							&& openSearchFilePath.split("/").length == currentPath.split("/").length-1) {
						path_edit.setText(openSearchFilePath);
						currentPath = openSearchFilePath;
						searchQueryFiles();
					}
					else if (file.isDirectory() && search
							&& openSearchFilePath.equalsIgnoreCase(currentPath)) {
						search = false;
						searchState = false;
						BackState = true;
						update(file.getPath());
					}
					else{
						// The parent of "/sdcard" or "/emmc" is "/", which update() turns into the
						// root listing.
						BackState = true;
						setPosition = true;
						childPath = file.getPath();
						update(file.getParent());
					}

			    }
			}
		} else {
			b=super.onKeyDown(keyCode, event);
		}

		return b;
	}

 	/**
 	 * A rotation rebuilds the progress dialog with the type stored in oldShowType, so it keeps its
 	 * message.
 	 */
 	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("MyFile.java", "onConfigurationChanged");
        if ((mProDlg != null) && mProDlg.isShowing()) {
        	Log.d("MyFile.java", "oldShowType = "+oldShowType);
        	showProDlg(oldShowType);
        }
    }

 //dir
    View.OnClickListener listener_rb_dirChange = new View.OnClickListener(){
         // Each press swaps between the root listing and home. Home is "/sdcard" when the card is
         // mounted and "/emmc" otherwise, and the icon shows where the next press goes.
         public void onClick(View arg0) {
         	search = false;
     		if (SELECT_MULT_SELECT_UI == selectUI) {
				outMultSelect();
			}
			// busy is true while a copy, move or delete thread runs, and taps are ignored then.
			if(!busy){
	                if(ishome){
	                	ishome = false;
		            	rb_dirChange.setImageResource(R.drawable.toolbar_root);
			   	 		update("/");
	                  }else{
		                  	ishome = true;
			              	rb_dirChange.setImageResource(R.drawable.toolbar_home);
			               if (MyUtil.checkTCardisMounted()) {
							update("/sdcard");
			               }else{
							update("/emmc");
			               }
	                  }
			}
    	}
     };

//back
    View.OnClickListener listener_rb_back = new View.OnClickListener(){
         // Does the same as the hardware back key, but reads the path from path_edit instead of
         // currentPath. At the root outside a search it calls onBackPressed.
         public void onClick(View arg0) {
	 		if (SELECT_MULT_SELECT_UI == selectUI) {
			    outMultSelect();
			}
		    if(!BackState){
			    path_edit = (EditText) findViewById(R.id.path_edit);
				order = 0;
			    if (path_edit.getText().toString().equals("/") && !search) {
					onBackPressed();
			    } else {
			    	if(null == mProDlg){
					    File  file = new File(path_edit.getText().toString());
						if (file.isDirectory() && search
								&& openSearchFilePath.split("/").length == file.getPath().split("/").length-1) {
							path_edit.setText(openSearchFilePath);
							currentPath = openSearchFilePath;
							searchQueryFiles();
						}
						else if (file.isDirectory() && search
								&& openSearchFilePath.equalsIgnoreCase(file.getPath())) {
							search = false;
							searchState = false;
							BackState = true;
							update(file.getPath());
						}
						else{
							BackState = true;
							setPosition = true;
							childPath = file.getPath();
							update(file.getParent());
						}

				    }
			    }
			}
	   	 }
	};

 //list
    View.OnClickListener listener_rb_list = new View.OnClickListener(){
        // Changes the view mode for this session only and rebinds the same list. The adapter flag
        // true builds list rows, false builds grid cells.
        public void onClick(View arg0) {
	 		if (SELECT_MULT_SELECT_UI == selectUI) {
			    outMultSelect();
			}
			path_edit = (EditText) findViewById(R.id.path_edit);
           if(1== islist){
          	 islist=0;
           	 rb_list.setImageResource(R.drawable.toolbar_mode_list);
		     listview.setVisibility(ListView.INVISIBLE);
		     gridview.setVisibility(GridView.VISIBLE);
		     gridview.setAdapter(new FileListAdapter(MyFile.this,list,false));
           }else{
          	 islist=1;
         	  rb_list.setImageResource(R.drawable.toolbar_mode_icon);
		     listview.setVisibility(ListView.VISIBLE);
		     gridview.setVisibility(GridView.INVISIBLE);
		     listview.setAdapter(new FileListAdapter(MyFile.this,list,true));
           }
    	 }
    };

//new
    View.OnClickListener listener_rb_new = new View.OnClickListener(){
        public void onClick(View arg0) {
	 		if (SELECT_MULT_SELECT_UI == selectUI) {
			    outMultSelect();
			}
        	add();
    	 }
    };
//query
    View.OnClickListener listener_rb_query = new View.OnClickListener(){
         // The search covers the folder shown in path_edit. That folder is also recorded as
         // openSearchFilePath so back can return to the results.
         public void onClick(View arg0) {
     		if (SELECT_MULT_SELECT_UI == selectUI) {
			    outMultSelect();
			}
      	  	File file = new File(path_edit.getText().toString());
      	  	searchFilePath = file;
      		openSearchFilePath = file.getPath();
      		query();
    	 }
    };
	/**
	 * The up button in the destination chooser. At "/" it relists the root, and from a folder it
	 * lists the parent. The parent of "/sdcard" is "/", which becomes the synthetic root.
	 */
	View.OnClickListener file_list_back_change = new View.OnClickListener(){
		public void onClick(View arg0) {
			File file = new File( myEditText.getText().toString());
      	  	if(myEditText.getText().toString().equals("/"))
      	  		fileListGetFileDir("/");
      	  	else if(file.isDirectory())
      	  		fileListGetFileDir(file.getParent());
		   	 }
	};

	// listener TextWatcher
	TextWatcher mTextWatcher = new TextWatcher() {

		// One watcher is shared by the new, search and rename dialogs. These fields remember the
		// last accepted text, its char length and its byte count.
		private String back = "";
		private int backLength = 0;
		private int backCount = 0;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// getBytes uses the platform default charset, which is UTF-8 on Android, so one CJK
			// character counts as 3 bytes toward the 255 limit.
			int count = s.toString().getBytes().length;
			//Utf-8
			if(count > 255){
				Log.e("MyFile.java" , "count > back " + back);
				// If the last accepted text was 250 bytes and a paste makes it 260, the text
				// reverts to the 250-byte version and the toast reports 5 remaining. The setText
				// call runs this watcher again, this time through the accept branch.
				myEditText.setText(back);
				myEditText.setSelection(backLength);
				//255 is max length
				Message msg = new Message();
				msg.what = TOAST_MAX_LENGTH_FILE;
				msg.arg1 = 255 - backCount;
				ToastHandler.sendMessage(msg);
			}else{
				Log.e("MyFile.java" , "back " + back);
				back = s.toString();
				backLength = s.length();
				backCount = count;
			}
		}
	};

    //listHandler start
	 Handler listHandler = new Handler(){
	        // Runs on the main thread. LIST_QUERY_FILES publishes a fresh scan from update().
	        // LIST_GET_FILE_DIR rebinds the current list after a sort, rename, delete or resume
	        // without reading the disk.
	        @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what){//query files from thread update UI
	            case LIST_QUERY_FILES:
					if(1==islist){
				         listview.setVisibility(ListView.VISIBLE);
					     gridview.setVisibility(GridView.INVISIBLE);
				         listview.setAdapter(new FileListAdapter(MyFile.this,tempList,true));

				         // keep the position of the dir we came back from
						if(setPosition)
						{
							// Looks for the entry whose path equals childPath, the folder just
							// left, so the parent listing opens scrolled to it.
							setPosition  = false;
							int i;
							for(i = 0 ; i < tempList.size() ; ++i)
							if(childPath.equals(tempList.get(i).get("filepath")))
								break;
				    		listview.setSelection(i);
			    		}
					}else{
						listview.setVisibility(ListView.INVISIBLE);
					    gridview.setVisibility(GridView.VISIBLE);
						gridview.setAdapter(new FileListAdapter(MyFile.this,tempList,false));
						// keep the position of the dir we came back from
                  		if(setPosition)
						{
							setPosition  = false;
							int i;
							for(i = 0 ; i < tempList.size() ; ++i)
							if(childPath.equals(tempList.get(i).get("filepath")))
								break;
				    		gridview.setSelection(i);
			    		}
					}
					// The scan has finished, so the root/home toggle works again.
					busy = false;
					super.handleMessage(msg);
		            // The shown list becomes the bound tempList, so list indices match adapter
		            // positions. Clearing mbListItemClicked then allows taps again.
		            list = tempList;
		            mbListItemClicked = false;
		            System.gc();
		            // During copy, move or delete the dialog stays open, and the TOAST_*_OK or
		            // TOAST_*_FAIL handler closes it.
		            if(!isDelCopyMov){
						ToastHandler.sendEmptyMessage(RELEASE_UPDATE);
		            }
	            	break;
	            // The only path that closes the progress dialog after order(), rename, delete and
	            // resume rebinds. ResumeState is cleared here because the rebind it asked for has
	            // now happened.
	            case LIST_GET_FILE_DIR:
				    if(1==islist){
				         listview.setVisibility(ListView.VISIBLE);
					     gridview.setVisibility(GridView.INVISIBLE);
				         listview.invalidate();
				         Log.d("MyFile.java","listHandler listview.setAdapter");
				         listview.setAdapter(new FileListAdapter(MyFile.this,list,true));
				         Log.d("MyFile.java","setSelection="+setSelection);
				         ResumeState = false;
				         if(setSelection != -1){
					         listview.setSelection(setSelection);
					         setSelection = -1;
				         }
					}else{
						listview.setVisibility(ListView.INVISIBLE);
					    gridview.setVisibility(GridView.VISIBLE);
				         listview.invalidate();
						 gridview.setAdapter(new FileListAdapter(MyFile.this,list,false));
				         Log.d("MyFile.java","setSelection="+setSelection);
				         ResumeState = false;
				         if(setSelection != -1){
					         gridview.setSelection(setSelection);
					         setSelection = -1;
						}
					}
				  	Log.d("MyFile.java","listHandler closeProDlg()");
				 	closeProDlg();
	            	break;
	            }
	        }
	 };
	//listHandler end

	//ToastHandler start
	 Handler ToastHandler = new Handler(){

	        // All worker threads report here, so every UI change they need runs on the main
	        // thread. The numbered cases match the TOAST_* constants, and 13, 15 and 16 are used
	        // as bare numbers.
	        @Override
	        public void handleMessage(Message msg) {
				switch(msg.what){
	            case UPDATE:
	            	showProDlg(0);
	                break;
	            case RELEASE_UPDATE:
					closeProDlg();
					BackState = false;
		            break;
	            case TOAST_COPY_OK://4
					// m_copy is set by the worker before it posts this code. The destination
					// folder is listed, so the copied item can be seen.
					if(m_copy.length()!=0){
                        update(m_copy);
                        m_copy = null;
					}
					Log.d("MyFile.java","TOAST_COPY_OK");
					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_copyOK, Toast.LENGTH_SHORT).show();
	            	break;
	            case TOAST_COPY_FAIL://5
					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_copyFail, Toast.LENGTH_SHORT).show();
	                break;
	            case TOAST_MOVE_OK://6
					if(m_move.length()!=0){
                        update(m_move);
                        m_move = null;
					}
					Log.d("MyFile.java","TOAST_MOVE_OK");
					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_moveOK, Toast.LENGTH_SHORT).show();
	                break;
	            case TOAST_MOVE_FAIL://7
	                Log.e("MyFile.java", "TOAST_MOVE_FAIL currentPath = "+currentPath);
	                // After a failed batch move some items may already be gone, so selection ends
	                // and the current folder is rescanned.
	                if(selectUI == SELECT_MULT_SELECT_UI&& currentPath!=null){
	                	Log.e("MyFile.java", "TOAST_MOVE_FAIL currentPath != null ");
	                	outMultSelect();
						update(currentPath);
                    }

					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_moveFail, Toast.LENGTH_SHORT).show();
	                break;
	            case TOAST_DEL_OK://8
					Log.d("MyFile.java","TOAST_DEL_OK");
					// This runs only for a single delete; the multi-select delete thread has
					// already removed its own entries from list. Matching takes the deleted path
					// and the paths inside it, so in search results the entries inside a deleted
					// folder are removed too. Outside search, the loop stops after the first match.
					if (selectUI == 0) {
					for (int i = 0; i < list.size(); i++) {
						String listFilePath = (String)(list.get(i).get("filepath"));
						Log.d("MyFile.java","listFilePath "+listFilePath);
						if (listFilePath.equals(delFilePath) || listFilePath.contains(delFilePath.concat("/"))) {
							Log.d("MyFile.java","list.remove(i)");
							list.remove(i);
							i--;
							if(m_listview_position_longClick>list.size()){
								m_listview_position_longClick = list.size();
							}
							if (!search) {
								break;
							}
						}

					}
					}
					listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_delOK, Toast.LENGTH_SHORT).show();
		            if(selectUI == SELECT_MULT_SELECT_UI){
		            	Log.e("MyFile.java", "selectUI == SELECT_MULT_SELECT_UI");
	                	outMultSelect();
					}
	                break;
	            case TOAST_DEL_FAIL://9
					forceScanTCard();
					closeProDlg();
					isDelCopyMov = false;
					Toast.makeText(MyFile.this, R.string.toast_delFail, Toast.LENGTH_SHORT).show();
	                break;
	            case TOAST_INVALID_DIR:
					closeProDlg();
					Toast.makeText(MyFile.this, R.string.toast_invalidDir, Toast.LENGTH_SHORT).show();
		            break;
	            // Posted by searchQueryFiles once list holds the results. It binds them in the
	            // current view mode.
	            case KEYBACK_IN_SEARCH://12
					isSearching = 0;
					if(1==islist){
			         	listview.setVisibility(ListView.VISIBLE);
						gridview.setVisibility(GridView.INVISIBLE);
				        listview.setAdapter(new FileListAdapter(MyFile.this,list,true));
					}else{
						listview.setVisibility(ListView.INVISIBLE);
						gridview.setVisibility(GridView.VISIBLE);
						gridview.setAdapter(new FileListAdapter(MyFile.this,list,false));
					}
		        	break;
	            // arg1 carries the number of bytes left, as computed by mTextWatcher.
	            case TOAST_MAX_LENGTH_FILE://14
					closeProDlg();
					int len = msg.arg1;
					String toastInfo = getString(R.string.toast_maxLengthFile)+"\n"+String.valueOf(len)+getString(R.string.toast_remainLength);
	            	Toast.makeText(MyFile.this, toastInfo, Toast.LENGTH_SHORT).show();
	                break;

	            // Posted when a search finds nothing.
	            case 13:
					isSearching = 0;
					closeProDlg();
					Toast.makeText(MyFile.this, R.string.toast_noQueryFile, Toast.LENGTH_SHORT).show();
	                break;
	            case 15:
					showProDlg(ACTION_SCAN);
		            break;
				// outMultSelect posts this so the ListView is changed on the main thread even when
				// a worker thread called it.
				case 16://!MULT_SELECT
					listview.setChoiceMode(ListView.CHOICE_MODE_NONE);
					listview.setAdapter(new FileListAdapter(MyFile.this,list,true));//refresh UI
					Toast.makeText(MyFile.this, R.string.toast_outSelect, Toast.LENGTH_SHORT).show();
					break;
	            case TOAST_FILE_CONFLICT:
     	            Toast.makeText(MyFile.this, R.string.toast_fileConflict, Toast.LENGTH_SHORT).show();
     	            closeProDlg();
					break;
	            default:
					closeProDlg();
		            break;
	            }
	        }
	 };
	//ToastHandler end

    //show wait Dialog
    private int oldShowType = -1;
 	/**
 	 * Any dialog already showing is dismissed first, so at most one progress dialog exists. It is
 	 * not cancelable, so only closeProDlg removes it.
 	 */
 	private void showProDlg(int showtype){
	 	Log.e("MyFile.java" , "showProDlg showtype = " + showtype);

	 	if ((mProDlg != null) && mProDlg.isShowing()) {
	 		mProDlg.dismiss();
	 		mProDlg = null;
	 	}
	 	// Storing it lets onConfigurationChanged rebuild the dialog with the same message.
	 	oldShowType = showtype;
        if (mProDlg == null) {
            mProDlg = new ProgressDialog(this);
            mProDlg.setCancelable(false);
            mProDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProDlg.setTitle(R.string.waiting);

            switch(showtype)
            {
            	case 0:
            		mProDlg.setMessage(getString(R.string.loading));
            		break;
            	case ACTION_COPY:
         	       Log.e("MyFile.java" , "showProDlg ACTION_COPY ");
            		isDelCopyMov = true;
		            mProDlg.setMessage(getString(R.string.copying));
            		break;
            	case ACTION_MOVE:
            		isDelCopyMov = true;
            		mProDlg.setMessage(getString(R.string.moving));
            		break;
            	case ACTION_DEL:
            		isDelCopyMov = true;
            		mProDlg.setMessage(getString(R.string.deleting));
            		break;
            	case ACTION_SEARCH:
            		mProDlg.setMessage(getString(R.string.searching));
            		break;
            	case ACTION_SCAN:
            		mProDlg.setMessage(getString(R.string.scanning));
            		break;
            	default:
            		mProDlg.setMessage(getString(R.string.loading));
            		break;
            }

            mProDlg.show();
        }
	 }

	 //close wait Dialog
	 private void  closeProDlg(){
     	// dismiss throws IllegalArgumentException when the dialog's window is no longer attached.
     	// The exception is logged and mProDlg is cleared in every case, so the next showProDlg
     	// builds a new dialog.
     	if ((mProDlg!= null) && mProDlg.isShowing()) {
     		Log.d("MyFile.java", "closeProDlg mProDlg.dismiss()");
		    try{
				mProDlg.dismiss();
		    }catch(java.lang.IllegalArgumentException e  ){
		    		Log.e("MyFile.java", "closeProDlg() "+e);
		    }
        }
       	mProDlg = null;
	  }

     /**
      * The keyboard toggle runs on a Timer thread 100 ms later. Callers invoke this right after
      * alertDialog.show(), so the dialog is already up when the toggle fires.
      */
     private void showSoftInput() {
         Timer timer = new Timer();
         TimerTask tt = new TimerTask() {
             @Override
                 public void run() {
                 InputMethodManager m = (InputMethodManager) myEditText.getContext().
                 getSystemService(Context.INPUT_METHOD_SERVICE);
                 m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
             }
         };
            timer.schedule(tt, 100);//delay 100ms
     }

    //force update sdcard media database
    private void forceScanTCard(){
        // Sent after copy, move and delete results whether they succeeded or failed, after every
        // rename attempt, and after a successful create.
        sendBroadcast(new Intent (Intent.ACTION_MEDIA_MOUNTED,  Uri.parse("file:///mnt/sdcard")));
     }

	 /**
	  * Only the exact string "/" counts as invalid. The root listing is built in code from fixed
	  * entries, so creating, copying, moving or multi-selecting there is refused.
	  */
	 private boolean checkInvalidDir(String path){
		 boolean ret = false;
		 if (path.equals("/")) {
 			ret = true;
 		}
		 return ret;
	 }

	//multi select start
	private void inMultSelect(){
 		// Multi-select works only in list mode. Calling this while already selecting leaves
 		// selection mode instead.
 		if (checkInvalidDir(path_edit.getText().toString())) {
 			ToastHandler.sendEmptyMessage(TOAST_INVALID_DIR);
 		}else if(SELECT_MULT_SELECT_UI == selectUI){
 			outMultSelect();
 		}else if(1 == islist){
            selectUI = SELECT_MULT_SELECT_UI;
            checkedItemIds = new ArrayList<Integer>();
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			MultSelectAdapter = new FileListAdapter(MyFile.this,list,true);
			listview.setAdapter(MultSelectAdapter);
			Toast.makeText(MyFile.this, R.string.toast_inSelect, Toast.LENGTH_SHORT).show();
 		}else{
 			Toast.makeText(MyFile.this, R.string.toast_select_gridList, Toast.LENGTH_SHORT).show();
 		}
	}

	/**
	 * Reads checkedItemIds and MultSelectAdapter, which exist only after inMultSelect has run. The
	 * ListView change is posted as message 16 because worker threads also call this.
	 */
	private void outMultSelect(){
		selectUI = 0;
        if(!checkedItemIds.isEmpty()){
        	checkedItemIds.clear();
        }
        MultSelectAdapter.clearSelectItems();
        isSelectAll = 0;
    	ToastHandler.sendEmptyMessage(16);
	}

	/**
	 * Item indices 0, 1 and 2 map to copy, move and delete of every checked entry.
	 */
	private void multSelectHandle(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which) {
				 if(which == 0){//copy
				 	multSelectCopyorMove(ACTION_COPY);
				 }else if(which == 1){//move
				 	multSelectCopyorMove(ACTION_MOVE);
				 }else if(which == 2){//del
					 delMultFileOrDir();
				 }
	         }
		};
		String[] ss ={getString(R.string.copy), getString(R.string.move),getString(R.string.delete)};
	        new AlertDialog.Builder(this)
			.setTitle(R.string.select)
			.setIcon(R.drawable.select)
			.setItems(ss,listener)
			.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int which) {
	         }
	        }).show();
	}

	/**
	 * Opens the destination chooser at the current folder. selectUI is switched to SELECT_PATH_UI
	 * so taps in filelistview enter folders, and both buttons switch it back to
	 * SELECT_MULT_SELECT_UI.
	 */
	public void multSelectCopyorMove(final int action){
		 myView = LayoutInflater.from(this).inflate(R.layout.pathfilelistview, null);

		 myEditText = (EditText) myView.findViewById(R.id.path_edit);
		 myEditText.setText(path_edit.getText().toString());
		 myEditText.setSelection(myEditText.length());
		 rb_file_list_back=(ImageButton)myView.findViewById(R.id.list_back_button);
		 rb_file_list_back.setOnClickListener(file_list_back_change);

		 filelistview = (ListView) myView.findViewById(R.id.file_list);
			selectUI = SELECT_PATH_UI;
			filelistview.setOnItemClickListener(this);
		 fileListGetFileDir(path_edit.getText().toString());

		search = false;
		searchState = false;
		 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which) {
	         	// The chosen path is stored in a field before the worker starts, and the worker
	         	// thread reads it from there.
	         	selectUI = SELECT_MULT_SELECT_UI;
	         	String new_path = myEditText.getText().toString();
	         	if (checkInvalidDir(new_path)) {
	     			ToastHandler.sendEmptyMessage(TOAST_INVALID_DIR);
	     		}else if(ACTION_COPY == action){
					dialog.dismiss();
					showProDlg(ACTION_COPY);
					multSelectCopyDest  = new_path;
	    			new multSelectCopyThread().start();
				}else if(ACTION_MOVE == action){
					dialog.dismiss();
					showProDlg(ACTION_MOVE);
					multSelectMoveDest = new_path;
	    			new multSelectMoveThread().start();
				}
	         }
	      };


		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setView(myView);
		 alertDialog.setButton(getString(R.string.confirm), listener);
		 alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which) {
					selectUI = SELECT_MULT_SELECT_UI;
		         }
		 });

		 alertDialog.show();
		 // With cancel turned off, back cannot close the chooser, so one of the two buttons always
		 // runs and restores selectUI.
		 alertDialog.setCancelable(false);
	}

	/**
	 * Toggles between selecting every entry and none. Starting from isSelectAll 0 with three
	 * entries, checkedItemIds becomes [2, 1, 0]. Starting from 1, it is left empty.
	 */
	private void selectAll(){
		if (!checkedItemIds.isEmpty()) {
			checkedItemIds.clear();
		}
		if(isSelectAll==1){
			isSelectAll=0;
		}else if(isSelectAll==0){
			for(int i=0;i<list.size();i++){
				setSelectItemState(i);
			}
			isSelectAll=1;
		}
	}

	// keeps checkedItemIds in descending order
	private void setSelectItemState(int pos){
		// Descending order lets multSelectDeleteThread remove list entries by position: removing
		// the higher index first leaves the lower indices valid. Tapping 3 with [5, 2] inserts it
		// before 2, giving [5, 3, 2]. Tapping 1 appends it at the end.
		if (isSelectedItem(pos)){
			checkedItemIds.remove(Integer.valueOf(pos));
        } else{
           if(!checkedItemIds.isEmpty()){
                int size = checkedItemIds.size();
                int i = 0;
                while(i<size){
                    if(pos > checkedItemIds.get(i)){
                        checkedItemIds.add(i,Integer.valueOf(pos));
                        break;
                    }
                    ++i;
                }
                if(i==size){
                    checkedItemIds.add(Integer.valueOf(pos));
                }
            }else{
                checkedItemIds.add(Integer.valueOf(pos));
            }
        }
	}

	/**
	 * A linear scan that reports whether pos is among the checked positions.
	 */
	private boolean isSelectedItem(int pos){
		for (int i: checkedItemIds){
		    if(i == pos){
		        return true;
		    }
		}
		return false;
	}
	/**
	 * Both are created by inMultSelect, and the adapter is given checkedItemIds after every
	 * change.
	 */
	private ArrayList<Integer> checkedItemIds = null;
	private FileListAdapter MultSelectAdapter = null;
    //multi select end

	private File propertyFile = null;

// media mount and scanner events
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only logs the media events. The shown listing is not refreshed when storage mounts or
        // unmounts.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Log.v("MyFile.java onReceive() ", "SD card mounted.");
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.v("MyFile.java onReceive() ", "SD card unmounted.");
			} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				Log.v("file_Myfile.java ", "ACTION_MEDIA_SCANNER_STARTED.");
			}else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				Log.v("file_Myfile.java ", "ACTION_MEDIA_SCANNER_FINISHED.");
		    }else
		     Log.v("MyFile.java onReceive() ", action);
        }
    };

    public boolean newFile(File file) {
        boolean bRet = false;
        String path = file.getPath();
        try{
            // createNewFile returns false when the file already exists. The storage-full toast
            // picks eMMC or SD card from the path prefix.
            bRet = file.createNewFile();
        }catch (IOException e) {
            //If System has no enough memory, one Eexception would be raised.
            if(path.startsWith("/emmc")){
           		Toast.makeText(MyFile.this,
					R.string.toast_EmmcNoEnoughMEM,
					Toast.LENGTH_LONG).show();
            }else{
           		Toast.makeText(MyFile.this,
					R.string.toast_SDCardNoEnoughMEM,
					Toast.LENGTH_LONG).show();
            }
            Log.e("MyFile.java", " createNewFile() IOException:"+e);
        }catch (SecurityException e) {
            //The App does not have write permission
            //if the App has permission to write data, this Exception wonot be raised.
            Toast.makeText(MyFile.this,
                                        R.string.toast_readOnly,
                                        Toast.LENGTH_LONG).show();
            Log.e("MyFile.java", " createNewFile() SecurityException:"+e);
        }
        return bRet;
    }

    //add file and dir start
    private void newFileorDir(final boolean bFolder){
		 // Builds the name dialog for a new file or folder. The confirm button checks the name in
		 // order: empty, leading or trailing dot, characters MyUtil rejects, then existing path.
		 // Only a name that passes all four opens a second confirm.
		 myView = LayoutInflater.from(this).inflate(R.layout.new_alert, null);
		 new_textView = (TextView) myView.findViewById(R.id.new_view);
		 if (bFolder) {
			 new_textView.setText(R.string.new_dir);
		 } else {
			 new_textView.setText(R.string.new_file);
		 }
		 path_edit = (EditText) findViewById(R.id.path_edit);
		 myEditText = (EditText) myView.findViewById(R.id.new_edit);
		 myEditText.addTextChangedListener(mTextWatcher);
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setView(myView);
		 alertDialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which) {
					String newName = myEditText.getText().toString().trim();
					// With path_edit "/sdcard/docs" and name "a.txt", the new path is
					// "/sdcard/docs/a.txt".
					final String newPath = path_edit.getText().toString()+File.separator+newName;
					final File f_new = new File(newPath);
					if(newName.length()==0){
		                Toast.makeText(MyFile.this, R.string.toast_nullName, Toast.LENGTH_LONG).show();
					}else if(newName.substring(0,1).equals(".")||newName.endsWith(".")){
						Toast.makeText(MyFile.this, R.string.toast_badName, Toast.LENGTH_LONG).show();
					}else if(MyUtil.checkBadFileName(newName)){
						Toast.makeText(MyFile.this,R.string.toast_illegalChar ,Toast.LENGTH_LONG).show();
					}else if(f_new.exists()){
						Toast.makeText(MyFile.this, R.string.toast_fileExist, Toast.LENGTH_LONG).show();
					}else{
						dialog.dismiss();
		                new AlertDialog.Builder(MyFile.this)
						.setTitle(R.string.confirm_notify)
		                .setIcon(R.drawable.alert)
		                .setMessage((bFolder?getString(R.string.confirm_addFolder):getString(R.string.confirm_addFile))
										+" '" + newName + "' ?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
						     			public void onClick(DialogInterface dialog, int which) {
						     				boolean bRet = false;
											// Free space is checked only for paths starting with
											// /emmc or /sdcard. Any other prefix goes straight to
											// creation.
											if(newPath.startsWith("/emmc")&&MyUtil.checkEmmcisFull()){
						                   		Toast.makeText(MyFile.this,
															R.string.toast_EmmcNoEnoughMEM,
															Toast.LENGTH_LONG).show();

											}else if(newPath.startsWith("/sdcard")&&MyUtil.checkTCardisFull()){
						                   		Toast.makeText(MyFile.this,
															R.string.toast_SDCardNoEnoughMEM,
															Toast.LENGTH_LONG).show();
											}else{
						                     	if(bFolder){
													// create dir
													try{
														bRet = f_new.mkdirs();
													}catch(SecurityException sce){
							                           Toast.makeText(MyFile.this,
																			R.string.toast_readOnly,
																			Toast.LENGTH_LONG).show();
							                           Log.e("MyFile.java newFileorDir()", "mkdirs() SecurityException:"+sce);
													}
												}else{
													// create file
													bRet = newFile(f_new);
												}
											}

					                       // On success the parent folder is rescanned so the new
					                       // entry appears.
					                       if(bRet){
								               	forceScanTCard();
					                        	update(f_new.getParent());
					                        	Toast.makeText(MyFile.this, R.string.toast_addOK, Toast.LENGTH_SHORT).show();
					                       }else{
						                        Toast.makeText(MyFile.this, R.string.toast_addFail, Toast.LENGTH_SHORT).show();
					                       }
					             }

					    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					           public void onClick(DialogInterface dialog, int which) {
					     	 	}
					    }).show();
				      }

		          }
		 });
		 alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which) {
		         	dialog.dismiss();
		         }
		 });

		// Replaces the platform AlertDialog's private mAlert.mHandler with a ButtonHandler. If
		// those fields do not exist, the exception is only logged and the default handler stays.
		// Both listeners above call dismiss themselves.
		try{
			// replace the dialog's button handler via reflection
			Field f = alertDialog.getClass().getDeclaredField("mAlert");
			f.setAccessible(true);
			Object alert = f.get(alertDialog);
			Field h = alert.getClass().getDeclaredField("mHandler");
			h.setAccessible(true);
			h.set(alert, new ButtonHandler(alertDialog));

		}catch (Exception e1){
		   Log.e("MyFile.java", " Exception: "+e1);
		}
		 alertDialog.show();
		showSoftInput();
       }
     //add file and dir end
    private void openFile(File file) {
		// Paths under /sdcard and /emmc are rewritten under /mnt before the URI is built, so
		// "/sdcard/a.mp3" becomes "/mnt/sdcard/a.mp3". After the first rewrite the path starts
		// with /mnt, so the second check no longer matches it.
		Intent intent = new Intent();
		String mntPath = "";
        if(file.getPath().substring(0,7).equalsIgnoreCase("/sdcard")){
		  	mntPath = "/mnt" + file.getPath();
			file = new File(mntPath);
        }
		if(file.getPath().substring(0,5).equalsIgnoreCase("/emmc")){
			Log.d("MyFile.java", "/emmc");
		  	mntPath = "/mnt" + file.getPath();
			file = new File(mntPath);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type =MyUtil.getMIMEType(file);
		Log.e("MyFile.java", "getMIMEType = " +type);
		intent.setDataAndType(Uri.fromFile(file),type);
		try {
			startActivity(intent);
		} catch (Exception e1){
			Log.d("MyFile.java", "openfile Exception ex"+e1);
			// When no activity takes the intent, the toast depends on whether MyUtil recognises
			// the file type.
			if(MyUtil.checkKnowType(file)) {
				Toast.makeText(MyFile.this, R.string.toast_cannotOpen, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(MyFile.this, R.string.toast_noActivity, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The parameter hides the field, and the field is set from it. The home or root icon changes
	 * only for "/", "/sdcard" and "/emmc".
	 */
	private void update(String currentPath) {
		 path_edit.setText(currentPath);
		 this.currentPath =currentPath;
		 if(currentPath.equals("/")){
		    ishome=false;
	     rb_dirChange.setImageResource(R.drawable.toolbar_root);
        } else if ( currentPath.equals("/sdcard") || currentPath.equals("/emmc")) {
		   ishome = true;
		   rb_dirChange.setImageResource(R.drawable.toolbar_home);
	    }
		// Queue order on the main looper is UPDATE, which shows the dialog, then LIST_QUERY_FILES,
		// which binds and posts RELEASE_UPDATE to close it. Both are handled after update returns.
		if(!isDelCopyMov){
			ToastHandler.sendEmptyMessage(UPDATE);
		}

    	 tempList = new ArrayList<Map<String, Object>>();

    	// The root is not read from disk. It lists media, emmc and a mounted sdcard, and only
    	// those that exist.
    	if (currentPath.equals("/")) {
			if (new File("/data/media").exists()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filename", "media");
				map.put("filepath", "/data/media");
				map.put("filesize", "");
				tempList.add(map);
			}
			if (new File("/emmc").exists()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("filename", "emmc");
				map.put("filepath", "/emmc");
				map.put("filesize", "");
				tempList.add(map);
			}
			if(MyUtil.checkTCardisMounted()) {
				if(new File("/sdcard").exists()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("filename", "sdcard");
					map.put("filepath", "/sdcard");
					map.put("filesize", "");
					tempList.add(map);
				}
			}
    	}
    	else {
    		File[] files = new File(currentPath).listFiles();
    		// A fresh listing comes back in FilesSort order, so it counts as name order.
    		order = 0;
    	    File[]  sortFiles  =  FilesSort.filesArraySort(files);
    	    if(sortFiles!=null)
    	    {
    	        for (int i = 0, len = sortFiles.length; i < len; i++) {
					if (sortFiles[i] != null) {

						// Names longer than 255 bytes are skipped. Directories get an empty
						// filesize, and files get MyUtil's size text. A null sorted array leaves
						// the listing empty.
						if (sortFiles[i].isDirectory()
								&& (sortFiles[i].getName().getBytes().length <= 255)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("filename", sortFiles[i].getName());
							map.put("filepath", sortFiles[i].getPath());
							map.put("filesize", "");
							tempList.add(map);
						} else if (sortFiles[i].isFile() && sortFiles[i].getName().getBytes().length <= 255) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("filename", sortFiles[i].getName());
							map.put("filepath", sortFiles[i].getPath());
							map.put("filesize", MyUtil.fileSizeMsg(sortFiles[i]));
							tempList.add(map);
						}
					}
				}

    	    }
		}
    	listHandler.sendEmptyMessage(LIST_QUERY_FILES);
	}

    private void add() {
     	// Creating is refused in the root listing.
     	if (checkInvalidDir(path_edit.getText().toString())) {
 			ToastHandler.sendEmptyMessage(TOAST_INVALID_DIR);
 		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					search = false;
					searchState = false;
					if (which == 0) {
					    // create one file
						newFileorDir(false);
					} else if (which == 1) {
					    // create one dir
					    newFileorDir(true);
					}
				}
			};
			String[] ss = { getString(R.string.file), getString(R.string.dir) };
			new AlertDialog.Builder(this).setTitle(R.string.add).setIcon(
					R.drawable.list).setItems(ss, listener).setPositiveButton(
					R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
 		}
    }

    public void order() {
    	Log.d("MyFile.java", "order "+Thread.currentThread().getId());
		 myView = LayoutInflater.from(this).inflate(R.layout.orderview, null);
		 path_edit = (EditText) findViewById(R.id.path_edit);
		 name_radio = (RadioButton) myView.findViewById(R.id.name_radio);
		 size_radio = (RadioButton) myView.findViewById(R.id.size_radio);
		 time_radio = (RadioButton) myView.findViewById(R.id.time_radio);
		 if(order==0){
			name_radio.setChecked(true);
		 }else if(order==1){
			size_radio.setChecked(true);
		 }else {
			time_radio.setChecked(true);
		 }

		// The chosen order is applied to list in place and rebound through LIST_GET_FILE_DIR,
		// without rescanning the folder.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (name_radio.isChecked()) {
					Log.d("MyFile.java", "name_radio.isChecked");
					order = 0;
					filesArray();
					listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
				} else if (size_radio.isChecked()) {
					Log.d("MyFile.java", "size_radio.isChecked");
					order = 1;
					filesSizeArray();
					listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
				} else {
					Log.d("MyFile.java", "Time_radio.isChecked");
					order = 2;
					filesTimeArray();
					listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
				}

			}
		};
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(myView);
		alertDialog.setButton(getString(R.string.confirm), listener);
		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();

	}

    /**
     * The mode change asks for a second confirmation. It is then written to the settings row, and
     * only when updateFileSet reports a changed row is the new mode applied to the views.
     */
    public void set() {
		 myView = LayoutInflater.from(this).inflate(R.layout.setview, null);
				 path_edit = (EditText) findViewById(R.id.path_edit);
				 list_radio = (RadioButton) myView.findViewById(R.id.list_radio);
				 icon_radio = (RadioButton) myView.findViewById(R.id.icon_radio);
				 if(islist==1){
					 list_radio.setChecked(true);
				 }else{
					 icon_radio.setChecked(true);
				 }

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int which) {
				         	new AlertDialog.Builder(MyFile.this)
							.setTitle(R.string.confirm_notify)
							.setIcon(R.drawable.alert)
							.setMessage(R.string.confirm_save)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
								     public void onClick(DialogInterface dialog, int which) {
											if(list_radio.isChecked()){
												islist=1;
											}else if(icon_radio.isChecked()){
												islist=0;
											}

								     		// updateFileSet's return value is compared with 0.
								     		// Nonzero counts as saved.
								     		if(0 != db.updateFileSet(id, isZoom, islist)){
												Toast.makeText(MyFile.this, R.string.toast_setOK, Toast.LENGTH_SHORT).show();

												path_edit = (EditText) findViewById(R.id.path_edit);
												if(islist==0){
									            	 rb_list.setImageResource(R.drawable.toolbar_mode_list);
												     listview.setVisibility(ListView.INVISIBLE);
												     gridview.setVisibility(GridView.VISIBLE);
											          gridview.setAdapter(new FileListAdapter(MyFile.this,list,false));
												}else{
											          rb_list.setImageResource(R.drawable.toolbar_mode_icon);
												     listview.setVisibility(ListView.VISIBLE);
												     gridview.setVisibility(GridView.INVISIBLE);
												     listview.setAdapter(new FileListAdapter(MyFile.this,list,true));
												}
							     		   	}else{
							     		   	  	 Toast.makeText(MyFile.this, R.string.toast_setFail, Toast.LENGTH_SHORT).show();
							     		   	}
							   }

					      }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					           public void onClick(DialogInterface dialog, int which) {
					     	 }
					      }).show();
				      }

				 };

				 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				 alertDialog.setView(myView);
				 alertDialog.setButton(getString(R.string.confirm), listener);
				 alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
				         public void onClick(DialogInterface dialog, int which) {

				           }
				  });
				  alertDialog.show();

    }

    private void about() {
			 new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.version).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
			           public void onClick(DialogInterface dialog, int which) {
			     	 }
			   }).show();
    }

    // show file property
    private void showProperty(File f){
    	// getPropertyInfo runs on showPropertyThread, which reads propertyFile, so the file is
    	// stored in this field first.
    	propertyFile = f;
    	ToastHandler.sendEmptyMessage(UPDATE);
    	new showPropertyThread().start();
    }

    // qurey files
    public void query(){
		 myView = LayoutInflater.from(this).inflate(R.layout.query, null);

		 myEditText = (EditText) myView.findViewById(R.id.query_edit);
		 myEditText.addTextChangedListener(mTextWatcher);
		 DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which) {
		         	// Empty input only shows a toast. Otherwise searchState is cleared so
		         	// queryFiles reads the new term, and the search runs on the main thread.
		         	String searchName = myEditText.getText().toString().trim();
		        	if(searchName.length()==0){
		                        Toast.makeText(MyFile.this, R.string.toast_nullName, Toast.LENGTH_LONG).show();
		                }else{
		                     search = true;
		                     searchState = false;
		                     dialog.dismiss();
		                     showProDlg(ACTION_SEARCH);
		                     searchQueryFiles();
		                    }
		              }


		 };

		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setView(myView);
		 alertDialog.setButton(getString(R.string.confirm), listener);
		 alertDialog.setButton2(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// override alertDialog button listener
		try {
			// The same private handler swap as in newFileorDir. Both buttons dismiss the dialog
			// themselves.
			Field f = alertDialog.getClass().getDeclaredField("mAlert");
			f.setAccessible(true);
			Object alert = f.get(alertDialog);
			Field h = alert.getClass().getDeclaredField("mHandler");
			h.setAccessible(true);
			h.set(alert, new ButtonHandler(alertDialog));
		} catch (Exception e1) {
			Log.e("MyFile.java", " Exception: " + e1);
		}

		alertDialog.show();
		showSoftInput();
    }

	 //get property info
	 private List<Map<String, Object>> getPropertyInfo(File f){
    	// Rows use the keys name and property, which match the SimpleAdapter mapping in
    	// showPropertyThread.
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_style));
    	if(f.isDirectory()){
			map.put("property", getString(R.string.dir));
    	}else if(f.isFile()){
			map.put("property", getString(R.string.file));
    	}else{
	        	map.put("property", getString(R.string.property_unknow));
    	}
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_location));
    	map.put("property",f.getPath());
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_including));
    	// The text is built as count + "file" label + "," + count + "dir" label, with the counts
    	// from MyUtil.getNumOfFiles.
    	map.put("property", String.valueOf(MyUtil.getNumOfFiles(f, false)) + getString(R.string.file) + "," + String.valueOf(MyUtil.getNumOfFiles(f, true)) + getString(R.string.dir));
    	list.add(map);
    	// Total size is shown only for the two storage roots.
    	if(f.getPath().equals("/sdcard") || f.getPath().equals("/emmc")){
        	map = new HashMap<String, Object>();
        	map.put("name", getString(R.string.property_totalsize));
        	map.put("property", MyUtil.totalSize(f));
        	list.add(map);
    	}
    	map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_size));
		map.put("property", MyUtil.fileSizeMsg(f));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.property_readable));
		if(f.canRead()){
		 		map.put("property", getString(R.string.property_yes));
		}else{
		 		map.put("property", getString(R.string.property_no));
		}
		list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_writable));
    	if(f.canWrite()){
        		map.put("property", getString(R.string.property_yes));
    	}else{
         		map.put("property", getString(R.string.property_no));
    	}
    	list.add(map);

    	map = new HashMap<String, Object>();
    	map.put("name", getString(R.string.property_hide));
    	if(f.isHidden()){
        		map.put("property", getString(R.string.property_yes));
    	}else{
        		map.put("property", getString(R.string.property_no));
    	}
    	list.add(map);

		return list;
	}

	public boolean copyFile(File srcFile, File destDir) {
		String path = destDir.getPath();
		File destFile = new File(destDir, srcFile.getName());
		boolean bSucceed = false;
		try {
			// The result comes from createNewFile. The callers first check that the destination
			// does not exist.
			bSucceed = destFile.createNewFile();
			if (srcFile.exists()) {
				try (InputStream input = new FileInputStream(srcFile);
						FileOutputStream output = new FileOutputStream(destFile)) {
					byte[] buffer = new byte[1444];
					int read = 0;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);

					}
				}
			}
		} catch (IOException e) {
			// A partly written file is removed before the failure is reported. The toast works on
			// worker threads because they call Looper.prepare.
			if (destFile.exists()){
				destFile.delete();
			}

			if(path.startsWith("/emmc")){
				Log.d("MyFile.java", "destDirPath.startsWith(MyUtil.EMMCPATH)");
           		Toast.makeText(MyFile.this,
					R.string.toast_EmmcNoEnoughMEM,
					Toast.LENGTH_LONG).show();
            }else{
           		Toast.makeText(MyFile.this,
					R.string.toast_SDCardNoEnoughMEM,
					Toast.LENGTH_LONG).show();

            }
			Log.e("MyFile.java", "copyFile() IOException:",e);
			bSucceed = false;
		}
		return bSucceed;
	}

	public boolean copyDir(File srcDir, File destDir) {
		boolean bSucceed = false;
		String destPath = destDir.getPath().concat("/");
		File destSubDir = new File(destDir, srcDir.getName());
		// The trailing "/" stops the copy into the source itself or below it. Source "/sdcard/a"
		// with destination "/sdcard/a/b" matches and returns false, while "/sdcard/ab" does not
		// match.
		if (!destPath.contains(srcDir.getPath().concat("/"))) {
			if (destPath.startsWith("/emmc")
					&& MyUtil.checkEmmcisFull()) {
				Toast.makeText(MyFile.this, R.string.toast_EmmcNoEnoughMEM,
						Toast.LENGTH_LONG).show();
			} else if (destPath.startsWith("/sdcard")
					&& MyUtil.checkTCardisFull()) {
				Toast.makeText(MyFile.this, R.string.toast_SDCardNoEnoughMEM,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					// mkdirs returns false if destSubDir already exists. In that case an empty
					// source folder reports failure.
					bSucceed = destSubDir.mkdirs();
				} catch (SecurityException e) {
					Toast.makeText(MyFile.this, R.string.toast_readOnly,
							Toast.LENGTH_LONG).show();
					Log.e("MyFile.javacopyDir()",
							"mkdirs() SecurityException:" + e);
				}

				// The copy stops at the first failing child, leaving a partial copy behind. An
				// empty folder returns the mkdirs result, one that cannot be listed false.
				File[] files = srcDir.listFiles();
				if (files == null) {
					return false;
				}
				for (int i = 0; i < files.length; i++) {
					File temp = new File(srcDir, files[i].getName());
					if (files[i].isFile()) {
						Log.d("MyFile.java", "files[i].isFile()!=null ");
						bSucceed = copyFile(temp, destSubDir);
					} else {
						bSucceed = copyDir(temp, destSubDir);
					}
					if (!bSucceed) {
						break;
					}
				}
			}
		}

		return bSucceed;
	}

	/**
	 * The source is deleted only after a successful copy. A failed copy leaves the source
	 * untouched.
	 */
	public boolean moveFile(File srcFile, File destDir) {
		boolean bSucceed = false;

		if (copyFile(srcFile, destDir)) {
			bSucceed = delFile(srcFile);
		}
		return bSucceed;
	}

	/**
	 * Moves by copying then deleting. A partial copy from a failed copyDir is not removed.
	 */
	public boolean moveDir(File srcDir, File destDir) {
		boolean bSucceed = false;
		if (copyDir(srcDir, destDir)) {
			bSucceed = delDir(srcDir);
		}

		return bSucceed;
	}

	/**
	 * Returns false for a path that no longer exists.
	 */
	public boolean delFile(File file) {
		boolean bSucceed = false;
		try {
			if (file.exists()) {
				bSucceed = file.delete();
			}
		} catch (SecurityException e) {
			Toast.makeText(MyFile.this, R.string.toast_readOnly,
			Toast.LENGTH_LONG).show();
			Log.e("MyFile.java", "delFile() SecurityException:", e);
		}
		return bSucceed;
	}

	/**
	 * Deletes depth-first and stops at the first child that fails, returning false. The folder
	 * itself is deleted only after all its contents are gone.
	 */
	public boolean delDir(File f) {
		boolean bSucceed = false;
		if (f.exists()) {
			File[] files = f.listFiles();
			// a folder that cannot be listed is deleted only if it is empty
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isDirectory())
					bSucceed = delDir(files[i]);
				else
					bSucceed = delFile(files[i]);
				if (!bSucceed)
					return false;
			}
			bSucceed = delFile(f);
		}
		return bSucceed;

	}

	/**
	 * Matches under file are appended to list, recursing into subfolders. On the first call of a
	 * search, the term is read from myEditText into searchName; searchState then makes
	 * recursive calls reuse it.
	 */
	public void queryFiles(File file) {
		// A folder that cannot be listed adds nothing.
		File[] files = file.listFiles();
		if (files != null) {
			if (!searchState) {
				searchName = myEditText.getText().toString().trim();
				searchState = true;
			}

			for (int i = 0, len = files.length; i < len; i++) {

				// Names starting with a dot are neither matched nor descended into. Matching
				// ignores case, so "mu" finds "Music".
				if (!files[i].getName().substring(0, 1)
						.equalsIgnoreCase(".")
						&& (searchName.length() <= files[i].getName().length())) {
					if (files[i].getName().toLowerCase().contains(
							searchName.toLowerCase())) {
						// A matching folder is listed and then searched further, so both the
						// folder and its matching contents appear.
						if (files[i].isDirectory()) {

							map = new HashMap<String, Object>();
							map.put("filename", files[i].getName());
							map.put("filepath", files[i].getPath());
							map.put("filesize", "");
							list.add(map);
							queryFiles(files[i]);
						} else {

							map = new HashMap<String, Object>();
							map.put("filename", files[i].getName());
							map.put("filepath", files[i].getPath());
							map.put("filesize", MyUtil.fileSizeMsg(files[i]));
							list.add(map);
						}
					} else if (files[i].isDirectory()) {
						queryFiles(files[i]);
					}
				}
			}
		}
	}

	/**
	 * Folders sort before files. Names of the same kind compare ignoring case. Only when both
	 * first characters are multi-byte are the names passed through FilesSort.translateToPinyin
	 * first.
	 */
	public void filesArray() {
	    try {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> object1,
						Map<String, Object> object2) {
					int compare;
					String str1 = (String) object1.get("filename");
					String str2 = (String) object2.get("filename");

					File file1 = new File((String) object1.get("filepath"));
					File file2 = new File((String) object2.get("filepath"));

					if ((file1.isDirectory() && file2.isDirectory())
							|| (file1.isFile() && file2.isFile())) {
						// A first character whose byte length equals its char length is
						// single-byte, as with ASCII. If either name starts that way, the raw
						// names are compared.
						if((str1.substring(0,1).getBytes().length==str1.substring(0,1).length())
								||(str2.substring(0,1).getBytes().length==str2.substring(0,1).length())){
							compare = str1.compareToIgnoreCase(str2);
						}else{
							str1 = FilesSort.translateToPinyin(str1);
							str2 = FilesSort.translateToPinyin(str2);
							compare = str1.compareToIgnoreCase(str2);
						}
					} else if (file1.isDirectory()) {
						compare = -1;
					} else if (file2.isDirectory()) {
						compare = 1;
					} else {
						compare = str1.compareToIgnoreCase(str2);
					}
					return compare;
				}
			});
		} catch (Exception e1) {
			Log.e("MyFile.java", "filesArray() Exception ERROR!" + e1);
		}
	}

	/**
	 * Folders sort first and in name order. Files sort by byte length, smallest first.
	 */
	public void filesSizeArray() {
		Log.d("MyFile.java", "filesSizeArray "+Thread.currentThread().getId());
		try {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> map1,
						Map<String, Object> map2) {
					int compare;
					String str1 = (String) map1.get("filename");
					String str2 = (String) map2.get("filename");

					File f1 = new File((String) map1.get("filepath"));
					File f2 = new File((String) map2.get("filepath"));
					if (f1.isFile() && f2.isFile()) {
						compare = Long.compare(f1.length(), f2.length());
					}else if( f1.isDirectory() && f2.isDirectory()){
						if((str1.substring(0,1).getBytes().length==str1.substring(0,1).length())
								||(str2.substring(0,1).getBytes().length==str2.substring(0,1).length())){
							compare = str1.compareToIgnoreCase(str2);
						}else{
							str1 = FilesSort.translateToPinyin(str1);
							str2 = FilesSort.translateToPinyin(str2);
							compare = str1.compareToIgnoreCase(str2);
						}
					}else if (f1.isDirectory()) {
						compare = -1;
					} else if (f2.isDirectory()) {
						compare = 1;
					} else {
						compare = str1.compareToIgnoreCase(str2);
					}

					return compare;
				}
			});
		} catch (Exception e1) {
			Log.e("MyFile.java", "filesSizeArray() Exception ERROR!" + e1);
		}

	}

	/**
	 * Folders sort first. Items of the same kind sort newest first by lastModified, because f2 is
	 * compared with f1.
	 */
	public void filesTimeArray() {
		try {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> map1,
						Map<String, Object> map2) {
					int compare;
					String str1 = (String) map1.get("filename");
					String str2 = (String) map2.get("filename");

					File f1 = new File((String) map1.get("filepath"));
					File f2 = new File((String) map2.get("filepath"));

					if (f1.isDirectory() && f2.isFile()) {
						compare = -1;
					} else if (f2.isDirectory() && f1.isFile()) {
						compare = 1;
					} else {

						compare = Long.compare(f2.lastModified(), f1.lastModified());
					}
					return compare;
				}

			});
		} catch (Exception e1) {
			Log.e("MyFile.java", "filesTimeArray() Exception ERROR!" + e1);
		}
	}

	// search
	public void searchQueryFiles() {
		// Runs on the main thread. UPDATE is queued now, and the result messages are queued at the
		// end, so they run in order after the search returns.
		isSearching = 1;
		ToastHandler.sendEmptyMessage(UPDATE);
		list = new ArrayList<Map<String, Object>>();

		// Searching from the root walks the three storage locations instead of the whole file
		// system.
		if (searchFilePath.toString().equals("/")) {
			queryFiles(new File("/data/media"));
			queryFiles(new File("/sdcard"));
			queryFiles(new File("/emmc"));
		} else {
			queryFiles(searchFilePath);
		}

        // Queue order is 13 when nothing matched, then KEYBACK_IN_SEARCH to bind the results, then
        // RELEASE_UPDATE to close the dialog.
        if(list.isEmpty()){
            ToastHandler.sendEmptyMessage(13);
        }else if (order == 0) {
			filesArray();
		} else if (order == 1) {
			filesSizeArray();
		} else {
			filesTimeArray();
		}

		ToastHandler.sendEmptyMessage(KEYBACK_IN_SEARCH);
		ToastHandler.sendEmptyMessage(RELEASE_UPDATE);

	}

    //file list get file or dir for copy or move
    private void fileListGetFileDir(String path){
		 // The chooser's path field follows every navigation, so the confirm buttons read the
		 // folder now shown.
		 myEditText.setText(path);
		 filepathlist.clear();
    	 ToastHandler.sendEmptyMessage(UPDATE);
    	 Map<String, Object> map;
    	if (path.equals("/")) {
			if (new File("/data/media").exists()) {
				map = new HashMap<String, Object>();
				map.put("filename", "media");
				map.put("filepath", "/data/media");
				map.put("filesize", "");
				filepathlist.add(map);
			}
			if (new File("/emmc").exists()) {
				map = new HashMap<String, Object>();
				// In the chooser the emmc root is labelled "phone", while the main root listing
				// labels it "emmc".
				map.put("filename", "phone");
				map.put("filepath", "/emmc");
				map.put("filesize", "");
				filepathlist.add(map);
			}
			if (MyUtil.checkTCardisMounted()) {
				if (new File("/sdcard").exists()) {
					map = new HashMap<String, Object>();
					map.put("filename", "sdcard");
					map.put("filepath", "/sdcard");
					map.put("filesize", "");
					filepathlist.add(map);
				}
			}

    	}else{
    		// Only folders are offered as destinations, with the same 255-byte name limit as
    		// update().
    		File[] files  =  FilesSort.filesArraySort(new File(path).listFiles());
    	    if(files!=null)
    	    	{
    	    		for(int i =0 ,len = files.length ; i < len ;i++) {
						if (files[i] != null) {
							if (files[i].isDirectory()
									&& files[i].getName().getBytes().length <= 255) {
								map = new HashMap<String, Object>();
								map.put("filename", files[i].getName());
								map.put("filepath", files[i].getPath());
								map.put("filesize", "");
								filepathlist.add(map);
							}
						}
					}
    	    	}
    	}
    	 ToastHandler.sendEmptyMessage(RELEASE_UPDATE);
    	 filelistview.setAdapter(new FileListAdapter(MyFile.this,filepathlist,true));
    }
    //file list get file or dir for copy or move

	// copy file or dir
	public void copyFileOrDir(final File srcFile) {
		// The chooser opens at the source's parent. selectUI is SELECT_PATH_UI while it is open,
		// and every button resets it to 0.
		myView = LayoutInflater.from(this).inflate(R.layout.pathfilelistview,
				null);

		myEditText = (EditText) myView.findViewById(R.id.path_edit);
		myEditText.setText(srcFile.getParent());
		myEditText.setSelection(myEditText.length());
		rb_file_list_back = (ImageButton) myView.findViewById(R.id.list_back_button);
		rb_file_list_back.setOnClickListener(file_list_back_change);

		filelistview = (ListView) myView.findViewById(R.id.file_list);
		selectUI = SELECT_PATH_UI;
		filelistview.setOnItemClickListener(this);
		fileListGetFileDir(srcFile.getParent());

		search = false;
		searchState = false;
		AlertDialog alertDialog;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				selectUI = 0;
				String new_path = myEditText.getText().toString();

				if (checkInvalidDir(new_path)) {
					ToastHandler.sendEmptyMessage(TOAST_INVALID_DIR);
				} else {
					final File destDir = new File(new_path);
					final File destFile = new File(new_path,srcFile.getName());
					// A same-named item in the destination stops the copy with a toast. Nothing is
					// overwritten.
					if(destFile.exists()){
						Toast.makeText(MyFile.this, R.string.toast_fileConflict, Toast.LENGTH_SHORT).show();
					}else{
						new AlertDialog.Builder(MyFile.this)
								.setTitle(R.string.confirm_notify)
								.setIcon(R.drawable.alert)
								.setMessage(getString(R.string.confirm_copy)+(srcFile.isDirectory()?getString(R.string.dir):getString(R.string.file)) + " '" + srcFile.getName() + "' "+getString(R.string.confirm_to)+" '" + new_path + "' ?")
								.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												showProDlg(ACTION_COPY);
												// The FileCopy constructor starts its worker thread.
												new FileCopy("filecopy",srcFile,destDir);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												selectUI = 0;
											}
										}).show();
					}

				}
			}
		};

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(myView);
		alertDialog.setButton(getString(R.string.confirm), listener);
		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectUI = 0;
					}
				});
		alertDialog.show();
		alertDialog.setCancelable(false);
	}
// copy file or dir end

	// move File or dir  start
	public void moveFileOrDir(final File srcFile) {
		// Works the same as copyFileOrDir, but starts FileMove. The source is removed only after
		// its copy succeeds.
		myView = LayoutInflater.from(this).inflate(R.layout.pathfilelistview,
				null);

		myEditText = (EditText) myView.findViewById(R.id.path_edit);
		myEditText.setText(srcFile.getParent());
		myEditText.setSelection(myEditText.length());
		rb_file_list_back = (ImageButton) myView.findViewById(R.id.list_back_button);
		rb_file_list_back.setOnClickListener(file_list_back_change);

		filelistview = (ListView) myView.findViewById(R.id.file_list);
		selectUI = SELECT_PATH_UI;
		filelistview.setOnItemClickListener(this);
		fileListGetFileDir(srcFile.getParent());

		search = false;
		searchState = false;
		AlertDialog alertDialog;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				selectUI = 0;
				String new_path = myEditText.getText().toString();

				if (checkInvalidDir(new_path)) {
					ToastHandler.sendEmptyMessage(TOAST_INVALID_DIR);
				} else {
					final File destDir = new File(new_path);
					final File destFile = new File(new_path,srcFile.getName());
					if(destFile.exists()){
						Toast.makeText(MyFile.this, R.string.toast_fileConflict, Toast.LENGTH_SHORT).show();
					}else{
						new AlertDialog.Builder(MyFile.this)
								.setTitle(R.string.confirm_notify)
								.setIcon(R.drawable.alert)
								.setMessage(getString(R.string.confirm_move)+(srcFile.isDirectory()?getString(R.string.dir):getString(R.string.file)) + " '" + srcFile.getName() + "' "+getString(R.string.confirm_to)+" '" + destDir.getPath() + "' ?")
								.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												showProDlg(ACTION_MOVE);
												new FileMove("FileMove",srcFile,destDir);
											}
										})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												selectUI = 0;
											}
										}).show();
					}

				}
			}
		};

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(myView);
		alertDialog.setButton(getString(R.string.confirm), listener);
		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectUI = 0;
					}
				});
		alertDialog.show();
		alertDialog.setCancelable(false);
	}
	// move File or dir end

	private void modifyFileOrDir(final File f_old) {
		// Opens a rename dialog with the old name selected. The checks for empty, dot, illegal
		// character and existing name match newFileorDir.
		final String oldFileName = f_old.getName();
		myView = LayoutInflater.from(this).inflate(R.layout.rename_alert, null);

		myEditText = (EditText) myView.findViewById(R.id.rename_edit);
		myEditText.addTextChangedListener(mTextWatcher);
		myEditText.setText(f_old.getName());
		myEditText.setSelection(myEditText.length());

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String modName = myEditText.getText().toString().trim();
				String strpath = f_old.getParent();
				final File f_new = new File(strpath, modName);
				boolean modifySuffix = false;
				if (modName.length() == 0) {
					Toast.makeText(MyFile.this, R.string.toast_nullName,
							Toast.LENGTH_LONG).show();
				} else if(modName.substring(0,1).equals(".")||modName.endsWith(".")){
					Toast.makeText(MyFile.this, R.string.toast_badName, Toast.LENGTH_LONG).show();

				} else if (MyUtil.checkBadFileName(modName)) {
					Toast.makeText(MyFile.this, R.string.toast_illegalChar,
							Toast.LENGTH_LONG).show();
				} else {
					// Flags an extension change to warn about. "a.txt" to "a" and "a" to "a.txt"
					// both count, and so does "a.txt" to "a.doc", while "a.txt" to "b.TXT" does
					// not because the check ignores case.
					if ((oldFileName.lastIndexOf(".") != -1)
							&& ((modName.lastIndexOf(".") == -1))
							|| (oldFileName.lastIndexOf(".") == -1)
							&& (modName.lastIndexOf(".") != -1))
						modifySuffix = true;
					if ((oldFileName.lastIndexOf(".") != -1)
							&& (modName.lastIndexOf(".") != -1)) {
						String oldsuffix = oldFileName
								.substring(oldFileName.lastIndexOf("."));
						String suffix = modName.substring(modName
								.lastIndexOf("."));
						if (!oldsuffix.equalsIgnoreCase(suffix))
							modifySuffix = true;
					}
					// An unchanged name reports no change, and a different name that already
					// exists reports a conflict.
					if (f_new.exists()) {

						if (modName.equals(f_old.getName())) {
							Toast.makeText(MyFile.this,
									R.string.toast_noChange,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyFile.this,
									R.string.toast_fileExist,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.dismiss();
						new AlertDialog.Builder(MyFile.this).setTitle(
								R.string.confirm_notify).setIcon(
								R.drawable.alert).setMessage(
								(modifySuffix ? getString(R.string.file_extension)
										: "")
										+ " "
										+ getString(R.string.confirm_rename)
										+ (f_old.isDirectory() ? getString(R.string.dir)
												: getString(R.string.file))
										+ " '"
										+ f_old.getName()
										+ "' "
										+ getString(R.string.confirm_renameTo)
										+ " '" + modName + "' ?")
								.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Keeps the list scrolled to the renamed entry after
												// the rebind.
												setSelection = m_listview_position_longClick;
												if (f_old.renameTo(f_new)) {
													// The renamed item gets the current time as its
													// last-modified time, so in time order it sorts as
													// newest.
													f_new.setLastModified(System.currentTimeMillis());
													forceScanTCard();
													// update the renamed entry in place
													if(search && openSearchFilePath.equalsIgnoreCase(currentPath)){
														// Inside the search's start folder, results are
														// patched in place instead of searching again.
														// Entries below a renamed folder get the new prefix,
														// and the renamed entry stays only if its new name
														// still contains searchName.
														if (f_new.isDirectory()){
															String oldFilePath = (String)(list.get(m_listview_position_longClick).get("filepath"));
															Log.d("MyFile.java","oldFilePath = " +oldFilePath);
															for(int i =0;i<list.size();i++){
																String pathList = (String)(list.get(i).get("filepath"));
																Log.d("MyFile.java","pathList = " +pathList);
																if(pathList.contains(oldFilePath.concat("/"))){
																	Log.d("MyFile.java","oldFilePath.concat(MyUtil.ROOTPATH) = " +oldFilePath.concat("/"));
																	// Renaming "/sdcard/music" to "/sdcard/tunes" turns
																	// "/sdcard/music/a.mp3" into "/sdcard/tunes/a.mp3".
																	// Quoting makes regex characters in paths literal.
																	String pathListNew = pathList.replaceFirst(Pattern.quote(oldFilePath), Matcher.quoteReplacement(f_new.getPath()));
																	Log.d("MyFile.java","pathListNew = " +pathListNew);
																	File fListNew = new File(pathListNew);
																	map = new HashMap<String, Object>();
																	map.put("filename", fListNew.getName());
																	map.put("filepath", fListNew.getPath());
																	map.put("filesize", "");
																	list.set(i,map);
																}
															}
															if(f_new.getName().toLowerCase().contains(searchName.toLowerCase())){
																map = new HashMap<String, Object>();
																map.put("filename", f_new.getName());
																map.put("filepath", f_new.getPath());
																map.put("filesize", "");
																list.set(m_listview_position_longClick,map);
															}else{
																list.remove(m_listview_position_longClick);
															}
														} else{
															if(f_new.getName().toLowerCase().contains(searchName.toLowerCase())){
																map = new HashMap<String, Object>();
																map.put("filename", f_new.getName());
																map.put("filepath", f_new.getPath());
																map.put("filesize", MyUtil.fileSizeMsg(f_new));
																list.set(m_listview_position_longClick,map);
											    			}else{
											    				list.remove(m_listview_position_longClick);
											    			}
														}
													}else{
														// Outside a search, the entry at the long-pressed
														// position is replaced by the new name and path.
														if (f_new.isDirectory()){
									                    	map = new HashMap<String, Object>();
														    map.put("filename", f_new.getName());
														    map.put("filepath", f_new.getPath());
														    map.put("filesize", "");
										    			} else{
										                	map = new HashMap<String, Object>();
														    map.put("filename", f_new.getName());
														    map.put("filepath", f_new.getPath());
														    map.put("filesize", MyUtil.fileSizeMsg(f_new));
										    			}
														list.set(m_listview_position_longClick, map);
													}

													Log.d("MyFile.java","order="+order);
													// A rename does not change sizes, so size order
													// needs no re-sort.
													if(order==0){
														filesArray();
													}else if(order==2){
														filesTimeArray();
													}
													listHandler.sendEmptyMessage(LIST_GET_FILE_DIR);
													Toast.makeText(MyFile.this,
															R.string.toast_renameOK,
															Toast.LENGTH_SHORT).show();
												} else {
													forceScanTCard();
													Toast.makeText(MyFile.this,
															R.string.toast_renameFail,
															Toast.LENGTH_SHORT).show();
												}
											}

										}).setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					}

				}
			}
		};

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(myView);
		alertDialog.setButton(getString(R.string.confirm), listener);
		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		try {
			Field f = alertDialog.getClass().getDeclaredField("mAlert");
			f.setAccessible(true);
			Object alert = f.get(alertDialog);
			Field h = alert.getClass().getDeclaredField("mHandler");
			h.setAccessible(true);
			h.set(alert, new ButtonHandler(alertDialog));
		} catch (Exception e1){
			Log.e("MyFile.java", " Exception: " + e1);
		}

		alertDialog.show();
		showSoftInput();
	}
	//modify end

	//del file start
	private String delFilePath = null;
	/**
	 * Deletes one item on a low-priority thread and reports TOAST_DEL_OK or TOAST_DEL_FAIL. The
	 * TOAST_DEL_OK handler uses delFilePath to drop entries from list.
	 */
	private class FileDelete implements Runnable{
		File m_f_del = null;

		/**
		 * Starting the thread in the constructor means a plain new FileDelete(...) runs the
		 * delete. busy is set before the thread starts.
		 */
		FileDelete(String name,File f_del)
		{
			m_f_del = f_del;
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			busy = true;
			t.start();
		}

		public void run()
		{
			// The Looper lets delFile show its toast from this thread. Looper.loop at the end
			// blocks, so the thread stays alive afterwards.
			Looper.prepare();
			boolean bDel;
			// Set before the result is posted, so the main thread reads the right path.
			delFilePath = m_f_del.getPath();
			if (m_f_del.isDirectory()) {
				bDel = delDir(m_f_del);
			} else {
				bDel = delFile(m_f_del);
			}

			Log.d("MyFile.java", "DEL list.size "+list.size());
			if (bDel) {
				closeProDlg();
				Log.d("MyFile.java", "FileDelete ToastHandler.sendEmptyMessage(TOAST_DEL_OK)");
				ToastHandler.sendEmptyMessage(TOAST_DEL_OK);
			} else {
				closeProDlg();
				Log.d("MyFile.java", "FileDelete ToastHandler.sendEmptyMessage(TOAST_DEL_FAIL)");
				ToastHandler.sendEmptyMessage(TOAST_DEL_FAIL);
			}

			Looper.loop();
		}
	}

	/**
	 * Asks for confirmation, then shows the deleting dialog and starts the worker.
	 */
	private void delFileOrDir(final File f_del){

		new AlertDialog.Builder(MyFile.this)
			.setTitle(R.string.confirm_notify)
			.setIcon(R.drawable.alert)
			.setMessage(getString(R.string.confirm_delete)+" "+(f_del.isDirectory()?getString(R.string.dir):getString(R.string.file))+" '" + f_del.getName() + "' ?")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showProDlg(ACTION_DEL);
					new FileDelete("FileDelete",f_del);
		     	}
			 })
	         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	           public void onClick(DialogInterface dialog, int which) {}
			 })
	         .show();
	 }
	 //del file end

	 private void delMultFileOrDir(){
		// Deletes every checked entry on multSelectDeleteThread after one confirmation.
		new AlertDialog.Builder(MyFile.this)
			.setTitle(R.string.confirm_notify)
			.setIcon(R.drawable.alert)
			.setMessage(getString(R.string.confirm_delete)+" ?")
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showProDlg(ACTION_DEL);
					new multSelectDeleteThread().start();
		     	}
			 })
	         .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {}
			 })
	         .show();
	 }

     //dialog start
	 private void fileOrDirHandle(final File file,final String type){
		// The which values follow the item arrays built below. Storage roots offer only Property
		// at index 0, folders offer five items, and files add Send to at index 4 and move Property
		// to 5.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
	         public void onClick(DialogInterface dialog, int which) {
				// The storage roots are matched first, the same way as when the menu was built, so
				// which 0 means Property there.
				if(file.getPath().equalsIgnoreCase("/data/media")||file.getPath().equalsIgnoreCase("/sdcard")||file.getPath().equalsIgnoreCase("/emmc")){
					if(which == 0){//property
						showProperty(file);
					}
		  		}else if(file.isDirectory()){//dir
					if(which == 0){//copy
						copyFileOrDir(file);
					}else if(which == 1){//move
						moveFileOrDir(file);
					}else if(which == 2){//modify
						modifyFileOrDir(file);
					}else if(which == 3){//delete
						delFileOrDir(file);
					}else if(which == 4){//property
						showProperty(file);
					}
				}else{//file
					if(which == 0){//copy
						copyFileOrDir(file);
					}else if(which == 1){//move
						moveFileOrDir(file);
					}else if(which == 2){//modify
						modifyFileOrDir(file);
					}else if(which == 3){//delete
						delFileOrDir(file);
					}else if(which == 4) {// send to
						// Sends the file with its /mnt path. ResumeState and setSelection make the
						// list come back unchanged and scrolled to the same entry.
						File m_file = file;
						ResumeState = true;
						setSelection = m_listview_position_longClick;
						String filePath = null;
						if(file.getPath().substring(0,7).equalsIgnoreCase("/sdcard")){
							filePath = "/mnt"+file.getPath();
							m_file = new File(filePath);
						}
						if(file.getPath().substring(0,5).equalsIgnoreCase("/emmc")){
							filePath = "/mnt"+file.getPath();
							m_file = new File(filePath);
						}
						String opentype = MyUtil.getMIMEType(m_file);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_SEND);
						intent.setType(opentype);
						// The file URI is decoded before parsing, so the extra holds the path
						// without percent escapes.
						Uri uri = Uri.parse(Uri.decode(Uri.fromFile(m_file).toString()));
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						try {
							startActivity(intent);
						}catch (ActivityNotFoundException e) {
							Toast.makeText(MyFile.this, R.string.toast_noActivity, Toast.LENGTH_LONG).show();
							Log.e("MyFile.java", " startActivity(intent) ActivityNotFoundException:"+e);
						}
					}else if(which == 5){//property
						showProperty(file);
					}
				}

	         }
		};
		 // "long" shows the item menu. Any other type acts as a tap, entering a folder or opening
		 // a file.
		 if(type.equals("long")){
	         if(file.getPath().equalsIgnoreCase("/data/media")||file.getPath().equalsIgnoreCase("/sdcard")||file.getPath().equalsIgnoreCase("/emmc")){
					String[] ss ={getString(R.string.property)};
					new AlertDialog.Builder(this)
						.setTitle(file.getName())
						.setIcon(R.drawable.list)
						.setItems(ss,listener)
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
						}
						}).show();
			 	}else if(file.isDirectory()){
					String[] ss ={getString(R.string.copy), getString(R.string.move),getString(R.string.rename),getString(R.string.delete),getString(R.string.property)};
		        	new AlertDialog.Builder(this)
					.setTitle(file.getName())
					.setIcon(R.drawable.list)
					.setItems(ss,listener)
					.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
					}
					}).show();
			  	} else{
		        	String[] ss ={getString(R.string.copy), getString(R.string.move),getString(R.string.rename),getString(R.string.delete),getString(R.string.sendTo),getString(R.string.property)};
		 	       	new AlertDialog.Builder(this)
					.setTitle(file.getName())
					.setIcon(R.drawable.list)
					.setItems(ss,listener)
					.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
					}
					}).show();
			 	}
		  }else{
		 		 if (file.isDirectory()) {//dir
					chooseitem = true;
					order = 0;//order by name default
			   	 	update(file.getPath());
		  		} else {//file
					// Opening starts another activity, so onResume rebinds the list at
					// m_listview_position instead of rescanning.
					ResumeState = true;
					setSelection = m_listview_position;
					mbListItemClicked = false;
					openFile(file);
		   		}
	      }

	 }
     //dialog end


	class showPropertyThread extends Thread{
		/**
		 * Builds the property dialog on its own Looper thread. RELEASE_UPDATE closes the loading
		 * dialog only after getPropertyInfo has finished counting files.
		 */
		public void run(){
			Looper.prepare();

        	LayoutInflater factory = LayoutInflater.from(MyFile.this);
		 	myView = factory.inflate(R.layout.property,null);
        	fileproperty = (TextView)myView.findViewById(R.id.property);
        	propertyview = (ListView)myView.findViewById(R.id.propertylist);
        	fileproperty.setText(R.string.property_title);

	        SimpleAdapter adapter = new SimpleAdapter(MyFile.this, getPropertyInfo(propertyFile), R.layout.propertylist_items,new String[] {"name", "property" },new int[] { R.id.name, R.id.property });
			ToastHandler.sendEmptyMessage(RELEASE_UPDATE);
	      propertyview.setAdapter(adapter);

        	 AlertDialog propertyDialog = new AlertDialog.Builder(MyFile.this).create();
        	  propertyDialog.setView(myView);
	        propertyDialog.setButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
		         public void onClick(DialogInterface dialog, int which) {
		          }
	      	  });
        		propertyDialog.show();

			Looper.loop();
		}
	}

	 /**
	  * Copies the checked entries in descending position order. The first name conflict or failure
	  * ends the batch, and items copied before it stay in the destination.
	  */
	 class multSelectCopyThread extends Thread{
		public void run(){
			Looper.prepare();

			boolean bRet = false;
			for (Integer pos: checkedItemIds) {

				File srcFile = new File((String)(list.get(pos).get("filepath")));
				File destDir = new File(multSelectCopyDest);
				File destFile = new File(multSelectCopyDest, srcFile.getName());
				// A conflict ends the thread without starting its Looper loop.
				if (destFile.exists()) {
					ToastHandler.sendEmptyMessage(TOAST_FILE_CONFLICT);
					isDelCopyMov = false;
					return;
				} else if (srcFile.isFile()) {
						bRet = copyFile(srcFile,destDir);
				} else {
					Log.d("MyFile.java", "copyDir");
					bRet = copyDir(srcFile,destDir);
				}

				if(!bRet){
					Log.d("MyFile.java", "!bRet  outMultSelect");
					ToastHandler.sendEmptyMessage(TOAST_COPY_FAIL);
					outMultSelect();
					return;
				}
			}
			if(bRet){
		        // The destination is stored for TOAST_COPY_OK, which lists that folder.
		        m_copy = multSelectCopyDest;
				ToastHandler.sendEmptyMessage(TOAST_COPY_OK);
				outMultSelect();
			}
			Looper.loop();
		  }
	}

	 /**
	  * Moves the checked entries the same way as the copy thread. On failure, TOAST_MOVE_FAIL
	  * leaves selection mode and rescans the current folder.
	  */
	 class multSelectMoveThread extends Thread{
        public void run(){
        	Looper.prepare();

        	boolean bRet = false;
			for (Integer pos: checkedItemIds) {
				File srcFile = new File((String)(list.get(pos).get("filepath")));
				File destDir = new File(multSelectMoveDest);
				File destFile = new File(multSelectMoveDest, srcFile.getName());
				if (destFile.exists()) {
					ToastHandler.sendEmptyMessage(TOAST_FILE_CONFLICT);
					isDelCopyMov = false;
					return;
				} else if (srcFile.isFile()) {
					bRet = moveFile(srcFile,destDir);
				} else {
					bRet = moveDir(srcFile,destDir);
				}

				if (!bRet) {
					ToastHandler.sendEmptyMessage(TOAST_MOVE_FAIL);
					return;
				}
			}

			if(bRet){
		        m_move = multSelectMoveDest;
				ToastHandler.sendEmptyMessage(TOAST_MOVE_OK);
				outMultSelect();
			}
			Looper.loop();
		  }
	}

	 /**
	  * Deletes the checked entries in descending position order and removes each one from list
	  * right after it is deleted.
	  */
	 class multSelectDeleteThread extends Thread{
       public void run(){
     	  Looper.prepare();
				boolean bRet = false;
				for (Integer pos: checkedItemIds) {
					File f = new File((String)(list.get(pos).get("filepath")));
					if(f.isFile()){
         				bRet = delFile(f);
					}else{
         				bRet = delDir(f);
       				}

					if (!bRet){
						ToastHandler.sendEmptyMessage(TOAST_DEL_FAIL);
						outMultSelect();
						return;
					}
					// With checkedItemIds [4, 1], index 4 is removed before 1, so 1 still refers
					// to the same entry. The cast calls remove(int), not remove(Object).
					list.remove((int)pos);
				}

				if(bRet){
         			ToastHandler.sendEmptyMessage(TOAST_DEL_OK);
         		}
				Looper.loop();
		  }
	}


	//class copy
	private class FileCopy implements Runnable
	{
		/**
		 * The source and destination a copy worker reads on its thread.
		 */
		File srcFile = null;
		File destDir = null;


		FileCopy(String name,File file1,File dir)
		{
			srcFile = file1;
			destDir = dir;
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			busy = true;
			t.start();
		}

		public void run()
		{
			Looper.prepare();
			boolean bSucceed = false;
			String destPath = destDir.getPath().concat("/");
			String srcPath = srcFile.getPath().concat("/");
			if (srcFile.isDirectory()) {
				// The same self-copy guard as in copyDir: a folder cannot be copied into itself or
				// any folder below it.
				if(destPath.contains(srcPath)){
					ToastHandler.sendEmptyMessage(TOAST_COPY_FAIL);
					return;
				}
				bSucceed = copyDir(srcFile,destDir);
			} else {
				bSucceed = copyFile(srcFile,destDir);
			}
            if(bSucceed){
            	m_copy = destDir.getPath();
				ToastHandler.sendEmptyMessage(TOAST_COPY_OK);
            }else{
            	ToastHandler.sendEmptyMessage(TOAST_COPY_FAIL);
            }
			Looper.loop();
	   	}
	}
	// //class copy end

	private class FileMove implements Runnable {

        File srcFile = null;
  		File destDir = null;

        /**
         * Starts the move thread at minimum priority and sets busy, like FileCopy.
         */
        FileMove(String name, File file1,File dir) {

             srcFile = file1;
             destDir = dir;

             Thread t = new Thread(null, this, name);
             t.setPriority(Thread.MIN_PRIORITY);
             busy = true;
             t.start();
        }

        /**
         * A folder moved into itself fails before any copying starts. On success, m_move lets the
         * handler list the destination.
         */
        public void run() {
     	   	Looper.prepare();
            boolean bSucceed = false;
            String destPath = destDir.getPath().concat("/");
            String srcPath = srcFile.getPath().concat("/");
            if (srcFile.isDirectory()) {
    		   Log.e("MyFile.java", "destPath="+destPath);
    		   Log.e("MyFile.java", "srcPath ="+srcPath);
                if(destPath.contains(srcPath)){
					ToastHandler.sendEmptyMessage(TOAST_MOVE_FAIL);
					return;
                }
                bSucceed = moveDir(srcFile, destDir);
            } else {
                bSucceed = moveFile(srcFile, destDir);
            }
            if(bSucceed){
            	m_move = destDir.getPath();
            	ToastHandler.sendEmptyMessage(TOAST_MOVE_OK);
            } else {
               ToastHandler.sendEmptyMessage(TOAST_MOVE_FAIL);
            }
         	Looper.loop();
      }
	}

	/**
	 * selectUI decides what a tap does. Normal mode opens the item. Path selection navigates the
	 * chooser's filelistview. Multi-select toggles the entry and redraws its check mark.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,long id) {
	    switch (selectUI) {

	    case 0:
	    	// Taps are ignored until the list is rebound or a file is opened, so repeated taps do
	    	// not stack up navigations.
	    	if (!mbListItemClicked) {
	    		mbListItemClicked = true;
				if (chooseitem) {
				    chooseitem = false;
				}
		        //onsingleclick start
		        try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e("MyFile.java", " Thread.sleep() InterruptedException:" + e);
			    }
		        //onsingleclick end

				if (position < list.size()) {
				    // The position is kept so the list can scroll back to it after the opened
				    // file's activity returns.
				    File file = new File((String) list.get(position).get("filepath"));
				    m_listview_position = position;
	                fileOrDirHandle(file, "short");
	            }
			}
	    	break;

		case SELECT_PATH_UI:// enter the chosen destination dir
			if (position < filepathlist.size()) {
				fileListGetFileDir((String) filepathlist.get(position).get("filepath"));
		    }
	    	break;
	    case SELECT_MULT_SELECT_UI:

		   	if (position < list.size()) {
				setSelectItemState(position);
				MultSelectAdapter.setSelectItems(checkedItemIds);
				MultSelectAdapter.notifyDataSetChanged();
		    }
			break;
	    }


	}

	/**
	 * In multi-select mode, a long press on a checked entry opens the batch menu and presses on
	 * unchecked entries do nothing. Returning true consumes the press, so no tap follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position,long id) {
		if (SELECT_MULT_SELECT_UI == selectUI) {
            if (isSelectedItem(position)){
				multSelectHandle();
            }
		} else {
	        File file = new File((String) list.get(position).get("filepath"));
			if (!chooseitem) {
			    chooseitem = true;
			} else {
				m_listview_position_longClick = position;
		    	fileOrDirHandle(file,"long");
			}
		}
		return true;
	}

}
