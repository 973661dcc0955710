/*
 * Tests the getContent picker activity under Robolectric in its getFile and saveFile modes. Each
 * test builds the activity from a GET_CONTENT intent whose getContentType extra chooses the mode.
 * It then points the path field at a temporary folder and waits for the listing, which is built on
 * a worker thread. After that it taps rows or the save menu item and checks the result intent, the
 * written file and the toasts. Dialog and looper helpers come from MyFileTest, and @After tears
 * down whichever controller the last start left in c.
 */
package com.android.filebrowser;

import static com.android.filebrowser.MyFileTest.dialog;
import static com.android.filebrowser.MyFileTest.idle;
import static com.android.filebrowser.MyFileTest.names;
import static com.android.filebrowser.MyFileTest.ok;
import static com.android.filebrowser.MyFileTest.str;
import static com.android.filebrowser.MyFileTest.type;
import static com.android.filebrowser.MyFileTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetContentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<getContent> c;
    private getContent a;
    private File dir;
    private File pick;

    @Before
    public void files() throws Exception {
        // The fixture folder holds one empty subfolder and one five-byte text file.
        dir = tmp.newFolder("files");
        new File(dir, "sub").mkdir();
        pick = new File(dir, "pick.txt");
        Files.write(pick.toPath(), "hello".getBytes());
    }

    @After
    public void stop() {
        // c is null when a test has already torn down its own controllers.
        if (c != null) c.pause().stop().destroy();
    }

    @Test
    public void getFileReturnsTheTappedFile() throws Exception {
        start(picker("getFile"));
        // getFile starts in /sdcard before any path is typed.
        assertEquals("/sdcard", path());
        open(dir, List.of("sub", "pick.txt"));
        // Folders are listed first, so position 1 is pick.txt.
        list().performItemClick(null, 1, 1);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Uri.fromFile(pick), result.getData());
        // The chosen file comes back twice: as the data Uri and as that Uri's string in the
        // 'getFile' extra.
        assertEquals(Uri.fromFile(pick).toString(), result.getStringExtra("getFile"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveFileListsFoldersAndWritesTheAttachmentIntoTheChosenOne() throws Exception {
        // saveFile takes the source Uri and the suggested name as extras.
        start(picker("saveFile").putExtra("uri", Uri.fromFile(pick).toString())
                .putExtra("name", "att.txt"));
        File sub = new File(dir, "sub");
        // Save mode lists only folders, so pick.txt is absent.
        open(dir, List.of("sub"));
        list().performItemClick(null, 0, 0);
        // Entering sub changes the path and empties the list. Both happen on a worker, so the test
        // polls.
        waitFor(() -> path().equals(sub.getPath()) && list().getAdapter().getCount() == 0);

        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals(str("save"), menu.getItem(0).getTitle().toString());
        a.onOptionsItemSelected(menu.getItem(0));
        idle();
        AlertDialog named = dialog();
        // The name dialog opens already filled with the 'name' extra.
        assertEquals("att.txt", ((EditText) named.findViewById(R.id.rename_edit)).getText().toString());
        type(R.id.rename_edit, "a|b");
        ok();
        // A name containing '|' is refused with a toast, and the dialog stays up for another try.
        assertEquals(str("toast_illegalChar"), ShadowToast.getTextOfLatestToast());
        assertTrue(named.isShowing());
        type(R.id.rename_edit, "att.txt");
        ok();
        File saved = new File(sub, "att.txt");
        waitFor(() -> a.isFinishing());
        // The saved file holds the bytes read from the source Uri.
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(str("toast_saveOK"), ShadowToast.getTextOfLatestToast());
        // The save thread can outlive finish(). Waiting for it keeps it from overlapping the next
        // activity.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof getContent.saveAttachmentFileThread));

        // this app's own files are not copied out
        File own = new File(a.getFilesDir(), "own.txt");
        Files.write(own.toPath(), "own".getBytes());
        // A second activity replaces c. This time the source lies under the app's own files
        // folder.
        start(picker("saveFile").putExtra("uri", Uri.fromFile(own).toString()).putExtra("name", "own.txt"));
        open(dir, List.of("sub"));
        // The item from the first activity's menu is reused. The OK below accepts the prefilled
        // name, saving into dir.
        a.onOptionsItemSelected(menu.getItem(0));
        idle();
        ok();
        waitFor(() -> a.isFinishing());
        assertEquals(str("toast_saveFail"), ShadowToast.getTextOfLatestToast());
        // The refusal is reported with the fail toast, and no file is written.
        assertFalse(new File(dir, "own.txt").exists());
    }

    @Test
    public void startedWithoutAKnownTypeFinishesAndCloses() {
        for (Intent intent : List.of(picker("other"), new Intent(Intent.ACTION_MAIN))) {
            // An unknown mode, or a plain MAIN intent without the extra, makes onCreate finish at
            // once.
            c = Robolectric.buildActivity(getContent.class, intent).create();
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
        // Cleared so that @After does not tear down the already destroyed controller again.
        c = null;
    }

    @Test
    public void homeKeyBroadcastFinishesThePicker() {
        start(picker("getFile"));
        // The picker finishes when it receives this broadcast action.
        a.sendBroadcast(new Intent("android.intent.action.HOME_KEY_PRESSED"));
        idle();
        assertTrue(a.isFinishing());
    }

    private static Intent picker(String type) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra("getContentType", type);
    }

    private void start(Intent intent) {
        c = Robolectric.buildActivity(getContent.class, intent).setup();
        a = c.get();
    }

    // onResume lists what the path field holds, from a worker thread
    private void open(File folder, List<String> rows) throws Exception {
        ((EditText) a.findViewById(R.id.path_edit)).setText(folder.getPath());
        // Pausing and then resuming reruns onResume, which reads the path field.
        c.pause().resume();
        waitFor(() -> rows.equals(names(list().getAdapter())));
    }

    private ListView list() {
        return a.findViewById(R.id.list);
    }

    private String path() {
        return ((EditText) a.findViewById(R.id.path_edit)).getText().toString();
    }
}
