/*
 * A file-picker activity, launched by a GET_CONTENT intent whose "getContentType" extra selects
 * one of two modes. In "getFile" mode the user browses and the chosen file's URI is returned as
 * the result. In "saveFile" mode the user picks a directory and a name, and the content at the
 * "uri" extra is copied there. update() starts each directory load on a low-priority listUpdate
 * thread, and listHandler swaps in the finished list and adapter. Background work reaches the
 * screen through numbered ToastHandler messages, which show or close the progress dialog and end a
 * save with message 3 or 4.
 */
package com.android.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class getContent extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Source URI and suggested file name from the "saveFile" intent; "" until onCreate fills them.
     */
    private String attachmentUri = "";
    private String attachmentName = "";
    private String getType = "";
    private TextView path_edit;
    private ListView listview;

    /**
     * Entries shown by listview, each a map with "filename", "filepath" and "filesize" keys;
     * onItemClick indexes it by adapter position, so it must always be the same list the adapter
     * was built from.
     */
    private List<Map<String, Object>> list = null;
    private List<Map<String, Object>> tempList = null;

    private boolean mbListItemClicked = false;

    private ProgressDialog mProDlg;

    /**
     * Ends the picker on the home-key broadcast; set to null whenever onCreate bails out before
     * registering it, which is how onDestroy knows whether to unregister.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {        
        @Override        
        public void onReceive(Context context, Intent intent) {            
            if(intent.getAction().equals("android.intent.action.HOME_KEY_PRESSED")){
                finish();
            }        
        }    
    };  

    /**
     * Runs on the thread that built the activity and receives the list built by listUpdate.run, so
     * both the adapter and list are replaced together from one object.
     */
    Handler listHandler = new Handler() {
        public void handleMessage(Message msg) {
            tempList = (List<Map<String, Object>>) msg.obj;
            listview.setVisibility(ListView.VISIBLE);
            listview.setAdapter(new FileListAdapter(getContent.this, tempList, true));
            super.handleMessage(msg);
            list = tempList;
            mbListItemClicked = false;
            System.gc();
            closeProDlg();
        }
    };

    /**
     * Codes: 0 shows the loading dialog, 1 closes it, 2 closes it and warns about the name length
     * (arg1 is the bytes left), 3 finishes a good save, 4 finishes a failed one.
     */
    Handler ToastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                showProDlg(0);
                break;
            case 1:
                closeProDlg();
                break;
            case 2:
                closeProDlg();
                int len = msg.arg1;                
                String toastInfo = getString(R.string.toast_maxLengthFile) + "\n" + String.valueOf(len) + getString(R.string.toast_remainLength);
                Toast.makeText(getContent.this, toastInfo, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                NotifyMediaStore(mAttachmentFile);
                Toast.makeText(getContent.this, R.string.toast_saveOK, Toast.LENGTH_LONG).show();
                closeProDlg();
                getContent.this.finish();
                break;
            case 4:
                Toast.makeText(getContent.this, R.string.toast_saveFail, Toast.LENGTH_LONG).show();
                closeProDlg();
                getContent.this.finish();
                break;
            default:
                closeProDlg();
                break;
            }
        }
    };

    /**
     * Dialog kind last recorded by showProDlg: 0 loading, 1 saving.
     */
    private int oldShowType = -1;

    /**
     * Target of the current save; written on the UI thread before the save thread starts and read
     * by message 3 to notify the media scanner.
     */
    private File mAttachmentFile = null;    
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            getType = intent.getStringExtra("getContentType");
            if (getType == null || !(getType.equals("getFile") || getType.equals("saveFile"))) { //not start by getContent app
                // Cleared so onDestroy does not unregister a receiver that was never registered.
                receiver = null;// not registered
                finish();
                return;
            }
            IntentFilter filter = new IntentFilter();//注册监听home key
            filter.addAction("android.intent.action.HOME_KEY_PRESSED");
            registerReceiver(receiver, filter);
            setContentView(R.layout.sys_apk);
            path_edit = (EditText) findViewById(R.id.path_edit);
            listview = (ListView) findViewById(R.id.list);
            listview.setOnItemClickListener(this);
            mProDlg = null;
            list = new ArrayList<Map<String, Object>>();
            if (getType.equals("saveFile")) {
                attachmentUri = intent.getStringExtra("uri");
                attachmentName = intent.getStringExtra("name");
                // Both extras are needed, since saveAttachmentFileThread parses the URI and the
                // name seeds the rename dialog.
                if (attachmentUri == null || attachmentName == null) {
                    Toast.makeText(this, "attachmentUri or attachmentName illegal argument!", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            // Starting directory; onResume loads whatever path_edit holds.
            path_edit.setText("/sdcard");
        } else {
            receiver = null;
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        if ( receiver != null ) {
          unregisterReceiver(receiver); 
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("getContent", "onConfigurationChanged");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (getType.equals("saveFile")) {
            // Item id 1 is the one onOptionsItemSelected handles to open the name dialog.
            menu.add(0, 1, 0, R.string.save).setIcon(R.drawable.save);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (getType.equals("saveFile")) {
            switch (item.getItemId()) {
            case 1:
                editFileNameBeforeStore(attachmentName);
                break;
            default:
                break;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current directory each time the activity returns to the foreground, so the
        // listing reflects files changed meanwhile.
        update(path_edit.getText().toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            File file = new File(path_edit.getText().toString());
            // At "/" the default handling applies; anywhere else back moves up one level, for
            // example "/sdcard" goes to "/".
            if (file.getPath().equals("/")) {
                value = super.onKeyDown(keyCode, event);
            } else {
                // While a progress dialog is up, back is consumed but does not navigate, so no
                // second load or save overlaps the running one.
                if (mProDlg == null) {
                    path_edit.setText(file.getParent());
                    update(file.getParent());
                }
                value = true;
            }
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mbListItemClicked) {
            mbListItemClicked = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            mbListItemClicked = false;
            // Directories open in place; a file only ends the activity in "getFile" mode, and in
            // "saveFile" mode tapping a file does nothing.
            File file = new File((String)list.get(position).get("filepath"));
            if (file.isDirectory()) {
                update(file.getPath());
            } else {
                if (getType.equals("getFile")) {
                    Intent intent = new Intent();
                    // The file URI is returned both as the "getFile" extra and as the intent data.
                    intent.putExtra("getFile", Uri.fromFile(file).toString());
                    intent.setData(Uri.fromFile(file));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    private void update(String filePath) {
        path_edit.setText(filePath);
        // The loading dialog is requested by message, so it is shown from the handler queue while
        // the listing thread already runs.
        ToastHandler.sendEmptyMessage(0);
        new listUpdate("listdata", filePath);
    }

    private void showProDlg(int showtype) {
        // A dialog of a different kind is dismissed and rebuilt with the matching message; a
        // dialog of the same kind is left as it is.
        if (oldShowType != showtype && mProDlg != null && mProDlg.isShowing()) {
            mProDlg.dismiss();
            mProDlg = null;
            oldShowType = showtype;
        }
        if (mProDlg == null) {
            mProDlg = new ProgressDialog(this);
            mProDlg.setCancelable(false);
            mProDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProDlg.setTitle(R.string.waiting);
            switch (showtype) {
            case 0:
                mProDlg.setMessage(getString(R.string.loading));
                break;
            case 1:
                mProDlg.setMessage(getString(R.string.saving));
                break;
            default:
                mProDlg.setMessage(getString(R.string.loading));
                break;
            }
            mProDlg.show();
        }
    }

    private void closeProDlg() {
        if (mProDlg != null && mProDlg.isShowing()) {
            mProDlg.dismiss();
        }
        mProDlg = null;
    }

    private void editFileNameBeforeStore(String fileName) {
        // "/" lists only the fixed mount entries, so saving directly into it is refused.
        if (path_edit.getText().toString().equals("/")) {
            Toast.makeText(this, R.string.toast_invalidDir, Toast.LENGTH_LONG).show();
            return;
        }
        myView = LayoutInflater.from(getContent.this).inflate(R.layout.rename_alert, null);
        myEditText = (EditText) myView.findViewById(R.id.rename_edit);
        myEditText.setText(fileName);
        myEditText.addTextChangedListener(mTextWatcher);

        DialogInterface.OnClickListener listenerEditConfirm = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String filePath = path_edit.getText().toString();                
                String fileNewName = myEditText.getText().toString().trim();
                // Checks run in order: empty name, leading or trailing dot (".txt" or "a." are
                // refused), characters MyUtil rejects, then an existing file, so an existing file
                // is never overwritten from here.
                if (fileNewName.length() == 0) {
                    Toast.makeText(getContent.this, R.string.toast_nullName, Toast.LENGTH_LONG).show();
                } else if (fileNewName.substring(0, 1).equals(".") || fileNewName.endsWith(".")) {
                    Toast.makeText(getContent.this, R.string.toast_badName, Toast.LENGTH_LONG).show();
                } else if (MyUtil.checkBadFileName(fileNewName)) {
                    Toast.makeText(getContent.this, R.string.toast_illegalChar, Toast.LENGTH_LONG).show();
                } else {
                    File f = new File(filePath, fileNewName);
                    if (f.exists()) {
                        Toast.makeText(getContent.this, R.string.toast_fileExist, Toast.LENGTH_LONG).show();
                    } else {
                        saveAttachmentFile(f);                        
                        // The dialog is dismissed only after the save has started; every rejected
                        // name leaves it open with a toast.
                        dialog.dismiss();
                    }
                }
            }
        };
        
        AlertDialog renameDialog = new AlertDialog.Builder(this).create();
        renameDialog.setView(myView);
        renameDialog.setButton(getString(R.string.confirm), listenerEditConfirm);
        try {// replace the dialog's internal button handler via reflection
            Field field = renameDialog.getClass().getDeclaredField("mAlert");
            field.setAccessible( true );
            Object obj = field.get(renameDialog);
            field = obj.getClass().getDeclaredField("mHandler");
            field.setAccessible( true );
            field.set(obj, new ButtonHandler(renameDialog));
        } catch (Exception e) {
        }
        renameDialog.show();
        // Brings up the keyboard for the name field once the dialog is on screen.
        showSoftInput();
    }
    
    private void saveAttachmentFile(File f) {    
        if (f == null) {
            return;
        }
        mAttachmentFile = f;// for finally notify MS
        showProDlg(1);
        new saveAttachmentFileThread().start();
    }
    
    /**
     * The constructor starts its own worker thread, so creating an instance is enough to begin a
     * load.
     */
    private class listUpdate implements Runnable {
        String filePath = null;
        Map<String, Object> map = new HashMap<String, Object>();

        listUpdate(String name, String filepath) {
            filePath = filepath;
            Thread t = new Thread(null, this, name);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

        public void run() {
            List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();// each load fills its own list
            // The root shows only two fixed entries, each only if that path exists, rather than
            // listing "/".
            if (filePath.equals("/")) {
                File f = new File("/data/media");
                if (f.exists()) {
                    map = new HashMap<String, Object>();
                    map.put("filename", "media");
                    map.put("filepath", "/data/media");
                    map.put("filesize", "");
                    tempList.add(map);
                }
                File f1 = new File("/sdcard");
                if (f1.exists()) {
                    map = new HashMap<String, Object>();
                    map.put("filename", "sdcard");
                    map.put("filepath", "/sdcard");
                    map.put("filesize", "");
                    tempList.add(map);
                }
            } else {
                File f = new File(filePath);
                File[] files = f.listFiles();
                files = FilesSort.filesArraySort(files);                
                // listFiles gives null when the path cannot be listed, and then the resulting list
                // is empty.
                if (files != null) {
                    int size = files.length;
                    // Save mode offers only directories as targets; pick mode also shows files,
                    // with a size text from MyUtil.
                    if (getType.equals("saveFile")) {
                        for (int i = 0; i < size; i++) {
                            if (files[i] != null && files[i].isDirectory()) {
                                // Names longer than 255 bytes in the default charset are left out
                                // of the list.
                                if (files[i].getName().getBytes().length > 255) {
                                    continue;
                                }
                                map = new HashMap<String, Object>();
                                map.put("filename", files[i].getName());
                                map.put("filepath", files[i].getPath());
                                map.put("filesize", "");
                                tempList.add(map);
                            }
                        }
                    } else if (getType.equals("getFile")) {
                        for (int i = 0; i < size; i++) {
                            if (files[i] != null) {
                                if (files[i].isDirectory()) {
                                    if (files[i].getName().getBytes().length > 255) { //名称太长不显示
                                        continue;
                                    }
                                    map = new HashMap<String, Object>();
                                    map.put("filename", files[i].getName());
                                    map.put("filepath", files[i].getPath());
                                    map.put("filesize", "");
                                    tempList.add(map);
                                } else if (files[i].isFile()) {
                                    if (files[i].getName().getBytes().length > 255) {
                                        continue;
                                    }
                                    map = new HashMap<String, Object>();
                                    map.put("filename", files[i].getName());
                                    map.put("filepath", files[i].getPath());
                                    map.put("filesize", MyUtil.fileSizeMsg(files[i]));
                                    tempList.add(map);
                                }
                            }
                        }
                    }
                }
            }
            // Hands the finished list to listHandler so the adapter is replaced on the UI thread.
            listHandler.obtainMessage(0, tempList).sendToTarget();
        }
    }    
    
    private View myView;
    private EditText myEditText;
    /**
     * Keeps the typed name within 255 bytes: back, backLength and backCount hold the last accepted
     * text, its char length and its byte count. For example, if 250 bytes were accepted and a
     * paste makes 260, the text and cursor are restored and the toast reports 255 - 250 = 5 bytes
     * left.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private String back = "";
        private int backLength = 0;
        private int backCount = 0;

        public void afterTextChanged(Editable s) {
            int count = s.toString().getBytes().length;
            if (count > 255) {
                // Setting the text calls this watcher again with the restored value, which is
                // within the limit and is simply stored again.
                myEditText.setText(back);
                myEditText.setSelection(backLength);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 255 - backCount;
                ToastHandler.sendMessage(msg);
            } else {
                back = s.toString();
                backLength = s.length();
                backCount = count;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void showSoftInput() {
        // The toggle waits 100 ms on a timer thread so it acts after the dialog has been shown.
        Timer timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) myEditText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        timer.schedule(tt, 100);
    }
    
    private void NotifyMediaStore(File f) {
        String uriStr = "file://" + f.getAbsolutePath().replaceFirst("^(/mnt)?/sdcard/", "/mnt/sdcard/");//compatible 4 "/sdcard" and "/mnt/sdcard"
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uriStr)));        
    }
    
    class saveAttachmentFileThread extends Thread {    
        @Override
        public void run() {
            // Gives this thread a looper so Toast.makeText can be called on it in the failure
            // branch.
            Looper.prepare();
            try {
                Uri uri = Uri.parse(attachmentUri);
                // Both canonical paths get a trailing "/" so that a data directory "/x/app" does
                // not match "/x/app2/f" by prefix; a file URI inside the app's own data directory
                // goes to the failure path.
                if ("file".equals(uri.getScheme()) && (new File(uri.getPath()).getCanonicalPath() + "/")
                        .startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + "/")) {
                    throw new IOException("this app's own data is not saved out: " + attachmentUri);
                }
                // Creates the empty target first, so a failed copy leaves a file that the catch
                // block removes.
                mAttachmentFile.createNewFile();
                // Both streams are closed by the try-with-resources block before the success
                // message is sent.
                try (InputStream in = getContentResolver().openInputStream(uri);
                        OutputStream out = new FileOutputStream(mAttachmentFile)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while (-1 != (n = in.read(buffer))) {// no need to schedule the progress
                        out.write(buffer, 0, n);
                    }
                    out.flush();                                
                }
                ToastHandler.sendEmptyMessage(3);
                Looper.myLooper().quit();// no toast was raised on this thread, so it may end
            } catch (IOException e) {
                // Any IOException, including the refused path, deletes the partial file, clears
                // mAttachmentFile and sends message 4, which finishes the activity.
                if (mAttachmentFile.exists())
                    mAttachmentFile.delete();
                mAttachmentFile = null;
                ToastHandler.sendEmptyMessage(4);
                Toast.makeText(getContent.this, R.string.toast_SDCardNoEnoughMEM, Toast.LENGTH_LONG).show();
            }
            Looper.loop();
        }
    }
}
