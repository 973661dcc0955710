/*
 * Drives the MyFile browser activity under Robolectric the way a user would. Each test writes
 * files into a temporary folder, points the path field at it and reopens the activity. It then
 * taps rows, presses keys and buttons, and picks menu and dialog items. Finally it checks the rows
 * shown, the files on disk and the toasts. Private helpers read the visible list or grid through
 * each row's 'filename' entry, while the static helpers at the end, shared with GetContentTest,
 * find the newest dialog, press its buttons and pump the main looper. Copies, moves and deletes
 * finish in the background and report through toasts, so those tests poll with waitFor.
 */
package com.android.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.ToLongFunction;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MyFile> c;
    private MyFile a;
    private File dir;

    @Before
    public void start() throws IOException {
        dir = tmp.newFolder("files");
        // Built fresh for each test from a plain MAIN intent. setup runs create through resume, so
        // the first listing exists before the test body.
        c = Robolectric.buildActivity(MyFile.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = c.get();
    }

    @After
    public void stop() {
        c.pause().stop().destroy();
    }

    @Test
    public void startListsRootsThenFoldersFirstAsciiBeforeChineseWithIconAndSize() throws Exception {
        // With no path set, only the storage roots present on this host are listed, so the
        // expected rows depend on the machine.
        List<String> roots = new ArrayList<>();
        if (new File("/data/media").exists()) roots.add("media");
        if (new File("/emmc").exists()) roots.add("emmc");
        assertEquals(roots, rows());

        make("中文.mp3", 10);
        make("b.txt", 1536);
        make(".hidden", 1);
        folder("山");
        folder("sub");
        make("sub/in.pdf", 1);
        open(dir);
        // Folders come before files. Within each group ASCII names come before Chinese ones, and
        // the dot-prefixed file is left out.
        assertEquals(List.of("sub", "山", "b.txt", "中文.mp3"), rows());
        View row = shown().getAdapter().getView(2, null, shown());
        // 1536 bytes / 1024 = 1.5, shown with two decimals as 1.50KB.
        assertEquals("1.50KB", ((TextView) row.findViewById(R.id.f_text)).getText().toString());
        // Icons are compared pixel by pixel with the decoded resources: a .txt row gets the txt
        // image, not the folder image.
        assertTrue(icon(row).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.txt)));
        assertFalse(icon(row).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.folder)));
        tap("sub");
        assertEquals(new File(dir, "sub").getPath(), path());
        assertEquals(List.of("in.pdf"), rows());
    }

    @Test
    public void backGoesToParentSelectingFolderLeftAndLeavesAtRoot() throws Exception {
        folder("a");
        File sub = folder("sub");
        open(sub);
        // Back from sub returns to dir and selects sub, the folder just left, which sorts at index
        // 1 after 'a'.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(dir.getPath(), path());
        assertEquals(List.of("a", "sub"), rows());
        assertEquals(1, shown().getSelectedItemPosition());
        // The on-screen back button also goes up one level, here out of the temporary folder.
        click(R.id.back_button);
        assertEquals(dir.getParent(), path());
        open(new File("/"));
        // The root has no parent, so back closes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void dirChangeButtonTogglesRootAndHome() {
        assertEquals("/", path());
        // While external storage is unmounted the button switches between '/' and '/emmc'. Once
        // storage is mounted it goes to '/sdcard' instead.
        click(R.id.dir_change_button);
        assertEquals("/emmc", path());
        click(R.id.dir_change_button);
        assertEquals("/", path());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.dir_change_button);
        assertEquals("/sdcard", path());
    }

    @Test
    public void listButtonSwitchesBetweenListAndGrid() throws Exception {
        make("a.txt", 1);
        open(dir);
        click(R.id.list_button);
        GridView grid = a.findViewById(R.id.gridlist);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The list is hidden with INVISIBLE rather than GONE, and both views are filled from the
        // same rows.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.list).getVisibility());
        assertEquals(List.of("a.txt"), names(grid.getAdapter()));
        click(R.id.list_button);
        assertEquals(View.VISIBLE, a.findViewById(R.id.list).getVisibility());
        assertEquals(List.of("a.txt"), rows());
    }

    @Test
    public void newFolderChecksTheNameThenCreatesAfterConfirmation() throws Exception {
        folder("old");
        open(dir);
        click(R.id.new_button);
        // Item 1 of the new-item dialog makes a folder. Item 0, used further down, makes a file.
        choose(1);
        AlertDialog named = dialog();
        // Each refused name is paired with its toast: empty, leading dot, a ':' and an existing
        // name. The dialog must stay open after each refusal so that it can be retyped.
        String[][] refused = {{"", "toast_nullName"}, {".x", "toast_badName"},
                {"a:b", "toast_illegalChar"}, {"old", "toast_fileExist"}};
        for (String[] r : refused) {
            type(R.id.new_edit, r[0]);
            ok();
            assertEquals(r[1], str(r[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(named.isShowing());
        }
        type(R.id.new_edit, "made");
        ok();
        // An accepted name closes the name dialog and shows a confirmation. Only the
        // confirmation's OK creates the folder, which then sorts before 'old'.
        assertFalse(named.isShowing());
        assertEquals("Create the folder 'made' ?", message());
        ok();
        assertTrue(new File(dir, "made").isDirectory());
        assertEquals(List.of("made", "old"), rows());
        assertEquals(str("toast_addOK"), ShadowToast.getTextOfLatestToast());

        click(R.id.new_button);
        choose(0);
        type(R.id.new_edit, "n.txt");
        ok();
        // The second OK confirms, and the new file lists after both folders.
        ok();
        assertTrue(new File(dir, "n.txt").isFile());
        assertEquals(List.of("made", "old", "n.txt"), rows());
    }

    @Test
    public void searchMatchesRecursivelyIgnoringCaseAndBackLeavesResults() throws Exception {
        folder("subfolder");
        make("subfolder/Match.TXT", 1);
        folder("xmatchy");
        make("other.txt", 1);
        make(".match", 1);
        open(dir);
        click(R.id.qry_button);
        AlertDialog query = dialog();
        // A query of a single space counts as empty.
        type(R.id.query_edit, " ");
        ok();
        assertEquals(str("toast_nullName"), ShadowToast.getTextOfLatestToast());
        assertTrue(query.isShowing());
        type(R.id.query_edit, "match");
        ok();
        // The search walks subfolders and ignores case. 'xmatchy' and subfolder/Match.TXT match,
        // '.match' is skipped as hidden, and the folder still comes first.
        assertEquals(List.of("xmatchy", "Match.TXT"), rows());
        // Back from the results restores the folder listing instead of going to the parent.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("subfolder", "xmatchy", "other.txt"), rows());

        click(R.id.qry_button);
        type(R.id.query_edit, "zzz");
        ok();
        // A query with no hits still replaces the rows with an empty list, and back restores them.
        assertEquals(str("toast_noQueryFile"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("subfolder", "xmatchy", "other.txt"), rows());
    }

    @Test
    public void tapOnFileViewsItWithItsTypeOrToastsWhenNothingOpensIt() throws Exception {
        File f = make("a.txt", 3);
        open(dir);
        tap("a.txt");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(f), view.getData());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. The activity turns that into a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        tap("a.txt");
        assertEquals(str("toast_cannotOpen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyRefusesNameClashThenCopiesIntoChosenFolder() throws Exception {
        File src = make("a.txt", 5);
        File dest = folder("dest");
        open(dir);
        longPress("a.txt");
        choose(0);
        // The destination chooser lists only folders, so a.txt is absent.
        assertEquals(List.of("dest"), names(chooser().getAdapter()));
        // OK without entering a folder targets the current folder, where a.txt already exists.
        ok();
        assertEquals(str("toast_fileConflict"), ShadowToast.getTextOfLatestToast());

        longPress("a.txt");
        choose(0);
        into("dest");
        ok();
        // The confirmation names the destination by its full path.
        assertEquals("Copy file 'a.txt' to '" + dest + "' ?", message());
        ok();
        // The copy runs off the main thread, and its toast is the sign that it has finished.
        waitFor(() -> ShadowToast.showedToast(str("toast_copyOK")));
        assertEquals(5, new File(dest, "a.txt").length());
        assertTrue(src.exists());
        // After the copy the browser shows the destination folder.
        assertEquals(dest.getPath(), path());
        assertEquals(List.of("a.txt"), rows());

        // a link to nothing inside the folder cannot be listed: the copy fails
        Files.createSymbolicLink(folder("broken").toPath().resolve("gone"), dir.toPath().resolve("none"));
        open(dir);
        longPress("broken");
        choose(0);
        into("dest");
        ok();
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_copyFail")));
    }

    @Test
    public void moveRefusesFolderIntoItselfThenMovesIt() throws Exception {
        File src = folder("src");
        make("src/in.txt", 1);
        File dest = folder("dest");
        open(dir);
        longPress("src");
        choose(1);
        // Choosing the moved folder itself as destination passes the chooser and the confirmation.
        // The failure appears only in the worker, and the contents stay in place.
        into("src");
        ok();
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_moveFail")));
        assertTrue(new File(src, "in.txt").exists());

        longPress("src");
        choose(1);
        into("dest");
        ok();
        assertEquals("Move folder 'src' to '" + dest + "' ?", message());
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_moveOK")));
        assertFalse(src.exists());
        assertTrue(new File(dest, "src/in.txt").exists());
        // The browser follows the moved folder into dest.
        assertEquals(List.of("src"), rows());
    }

    @Test
    public void renameInGridChecksNameWarnsOfExtensionKeepsSelectionAndResorts() throws Exception {
        make("a.txt", 1);
        make("b.txt", 1);
        make("c.txt", 1);
        open(dir);
        click(R.id.list_button);
        longPress("b.txt");
        // Item 2 of the long-press menu renames.
        choose(2);
        AlertDialog named = dialog();
        type(R.id.rename_edit, "b.txt");
        ok();
        // An unchanged name and an existing name are refused with different toasts, and the name
        // dialog stays up.
        assertEquals(str("toast_noChange"), ShadowToast.getTextOfLatestToast());
        type(R.id.rename_edit, "a.txt");
        ok();
        assertEquals(str("toast_fileExist"), ShadowToast.getTextOfLatestToast());
        assertTrue(named.isShowing());
        type(R.id.rename_edit, "b.md");
        ok();
        // Changing the extension is allowed, but the confirmation warns about it.
        assertEquals("The extension changes. Rename file 'b.txt' to 'b.md' ?", message());
        ok();
        assertTrue(new File(dir, "b.md").exists());
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals(List.of("a.txt", "b.md", "c.txt"), rows());
        // After resorting, the grid selects the renamed file at its new index 1.
        assertEquals(1, ((GridView) a.findViewById(R.id.gridlist)).getSelectedItemPosition());
        assertEquals(str("toast_renameOK"), ShadowToast.getTextOfLatestToast());

        longPress("a.txt");
        choose(2);
        type(R.id.rename_edit, "d.txt");
        ok();
        ok();
        // Renaming a.txt to d.txt moves it from first to last in name order.
        assertEquals(List.of("b.md", "c.txt", "d.txt"), rows());
    }

    @Test
    public void deleteRemovesFolderRecursivelyAndItsRow() throws Exception {
        File sub = folder("sub");
        make("sub/in.txt", 1);
        make("keep.txt", 1);
        folder("photos");
        File photo = make("photo", 1);
        open(dir);
        longPress("sub");
        // Item 3 deletes. The message text has two spaces between 'Delete' and the type.
        choose(3);
        assertEquals("Delete  folder 'sub' ?", message());
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_delOK")));
        assertFalse(sub.exists());
        assertEquals(List.of("photos", "keep.txt", "photo"), rows());
        // a sibling folder whose name begins with the file's name keeps its row
        ShadowToast.reset();
        longPress("photo");
        choose(3);
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_delOK")));
        assertFalse(photo.exists());
        assertEquals(List.of("photos", "keep.txt"), rows());
    }

    @Test
    public void sendToSharesTheFileStreamWithItsType() throws Exception {
        File f = make("a.pdf", 1);
        open(dir);
        longPress("a.pdf");
        // For a file, item 4 sends it; for a folder, as the properties test shows, item 4 opens
        // properties.
        choose(4);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The file goes out as a file Uri in EXTRA_STREAM, with its type taken from the .pdf
        // extension.
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void propertiesShowTypeLocationCountsSizeAndAccess() throws Exception {
        File sub = folder("sub");
        make("sub/a.txt", 1024);
        make("sub/b.txt", 1024);
        folder("sub/inner");
        open(dir);
        longPress("sub");
        choose(4);
        // The property list is filled later, so the test polls until its adapter is set.
        waitFor(() -> propertyList() != null && propertyList().getAdapter() != null);
        List<String> shown = new ArrayList<>();
        Adapter rows = propertyList().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Map<?, ?> m = (Map<?, ?>) rows.getItem(i);
            shown.add(m.get("name") + "=" + m.get("property"));
        }
        // Contains counts the two files and the inner folder. 2 × 1024 bytes shows as 2.00KB.
        assertEquals(List.of("Type= folder", "Location=" + sub, "Contains=2 file,1 folder",
                "Size=2.00KB", "Readable=Yes", "Writable=Yes", "Hidden=No"), shown);
    }

    @Test
    public void orderSortsByNameSizeAndTimeWithFoldersFirst() throws Exception {
        make("big.txt", 300).setLastModified(1000000000000L);
        make("small.txt", 100).setLastModified(1200000000000L);
        make("mid.txt", 200).setLastModified(1300000000000L);
        folder("zdir").setLastModified(1100000000000L);
        folder("adir").setLastModified(1000000000000L);
        open(dir);
        order(R.id.size_radio);
        // Size order puts the smallest file first (100, 200, then 300 bytes), with the folders
        // kept ahead of the files.
        assertEquals(List.of("adir", "zdir", "small.txt", "mid.txt", "big.txt"), rows());
        order(R.id.time_radio);
        // Time order puts the newest first: zdir before adir, then mid (1.3e12 ms), small (1.2e12)
        // and big (1.0e12).
        assertEquals(List.of("zdir", "adir", "mid.txt", "small.txt", "big.txt"), rows());
        order(R.id.name_radio);
        assertEquals(List.of("adir", "zdir", "big.txt", "mid.txt", "small.txt"), rows());
    }

    @Test
    public void orderSortsManyFilesOfFewSizesAndTimes() throws Exception {
        for (int i = 0; i < 100; i++) {
            // Sizes cycle through 0 to 4 bytes and times through five values one second apart, so
            // every key has many ties. For example, i = 10 gives 70 % 5 = 0 bytes and 10 / 7 % 5 =
            // 1, a time of 1000000001000 ms.
            make(String.format("f%03d.txt", i), i * 7 % 5).setLastModified(1000000000000L + i / 7 % 5 * 1000);
        }
        // The single folder has the oldest time, yet it must still come first.
        folder("zdir").setLastModified(900000000000L);
        open(dir);
        order(R.id.size_radio);
        // Sizes must ascend, and times must run from newest to oldest.
        assertOrdered(File::length, Comparator.naturalOrder());
        order(R.id.time_radio);
        assertOrdered(File::lastModified, Comparator.reverseOrder());
    }

    @Test
    public void setStoresIconViewAndNextStartReadsItBack() throws Exception {
        make("a.txt", 1);
        open(dir);
        menu("Set");
        ((RadioButton) dialog().findViewById(R.id.icon_radio)).setChecked(true);
        ok();
        // OK on the set dialog asks for confirmation, and the second OK stores the setting.
        assertEquals(str("confirm_save"), message());
        ok();
        assertEquals(str("toast_setOK"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridlist).getVisibility());
        // Destroying and rebuilding the activity shows that the stored setting is read back at
        // start. The @After step then tears down the rebuilt controller.
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(MyFile.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = c.get();
        open(dir);
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridlist).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.list).getVisibility());
        assertEquals(List.of("a.txt"), rows());
    }

    @Test
    public void multiSelectChecksRowsThenCopiesAndDeletesAllChecked() throws Exception {
        make("a.txt", 1);
        make("b.txt", 1);
        make("c.txt", 1);
        File dest = folder("dest");
        open(dir);
        menu("Select");
        // Entering select mode shows a toast. From then on, taps check rows instead of opening
        // them.
        assertEquals(str("toast_inSelect"), ShadowToast.getTextOfLatestToast());
        menu("Select all");
        // Select all checks folders as well as files.
        assertEquals(List.of("dest", "a.txt", "b.txt", "c.txt"), checked());
        menu("Select none");
        assertEquals(List.of(), checked());
        tap("a.txt");
        tap("c.txt");
        assertEquals(List.of("a.txt", "c.txt"), checked());
        longPress("b.txt");
        // In select mode, a long press on an unchecked row opens no menu.
        assertEquals(null, dialog());
        longPress("c.txt");
        // On a checked row, item 0 copies every checked row at once, and no confirmation follows
        // the chooser's OK.
        choose(0);
        into("dest");
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_copyOK")));
        assertTrue(new File(dest, "a.txt").exists() && new File(dest, "c.txt").exists());

        open(dir);
        menu("Select");
        tap("a.txt");
        tap("c.txt");
        longPress("a.txt");
        // In the select menu, item 2 deletes every checked row after a single OK.
        choose(2);
        ok();
        waitFor(() -> ShadowToast.showedToast(str("toast_delOK")));
        assertFalse(new File(dir, "a.txt").exists() || new File(dir, "c.txt").exists());
        assertEquals(List.of("dest", "b.txt"), rows());

        menu("Select");
        tap("b.txt");
        // The row view is kept so it can be passed back as convertView after select mode ends.
        Adapter multi = shown().getAdapter();
        View row = multi.getView(1, null, shown());
        assertEquals(List.of("b.txt"), checked());
        menu("Leave select");
        assertEquals(str("toast_outSelect"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), checked());
        // a highlighted row that is shown again after the selection is cleared
        assertFalse(highlighted(multi.getView(1, row, shown())));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        menu("About");
        assertEquals(str("app_name"), shadowOf(dialog()).getTitle().toString());
        assertEquals(str("version"), message());
    }

    // ---- the way a user drives the activity ----

    // onResume lists what the path field holds
    private void open(File folder) {
        ((EditText) a.findViewById(R.id.path_edit)).setText(folder.getPath());
        c.pause().resume();
        // Here the listing is done on the main looper, so one idle is enough, unlike
        // GetContentTest's open.
        idle();
    }

    private String path() {
        return ((EditText) a.findViewById(R.id.path_edit)).getText().toString();
    }

    private AbsListView shown() {
        View list = a.findViewById(R.id.list);
        return list.getVisibility() == View.VISIBLE ? (ListView) list : a.findViewById(R.id.gridlist);
    }

    private List<String> rows() {
        return names(shown().getAdapter());
    }

    private List<String> checked() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shown().getAdapter().getCount(); i++) {
            // A row counts as checked when its title background is the blue color. Each view is
            // built fresh, with no convertView.
            if (highlighted(shown().getAdapter().getView(i, null, shown()))) {
                out.add(rows().get(i));
            }
        }
        return out;
    }

    private boolean highlighted(View row) {
        View title = row.findViewById(R.id.f_title);
        return title.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) title.getBackground()).getColor() == a.getColor(R.drawable.blue);
    }

    // the folder first, then the files in the given order of their key
    private void assertOrdered(ToLongFunction<File> key, Comparator<Long> order) {
        // zdir must lead under both orders, even though its time, 900000000000, is older than
        // every file's.
        assertEquals("zdir", rows().get(0));
        List<Long> keys = new ArrayList<>();
        for (String name : rows().subList(1, rows().size())) {
            keys.add(key.applyAsLong(new File(dir, name)));
        }
        List<Long> sorted = new ArrayList<>(keys);
        sorted.sort(order);
        // The rows after the folder must be all 100 files. Only keys are compared, so files with
        // equal keys may appear in any order.
        assertEquals(100, keys.size());
        assertEquals(sorted, keys);
    }

    private void tap(String name) {
        // A name that is not shown gives index -1.
        shown().performItemClick(null, rows().indexOf(name), 0);
        idle();
    }

    private void longPress(String name) {
        // The long-press listener is called directly with the row position and a null view.
        shown().getOnItemLongClickListener().onItemLongClick(shown(), null, rows().indexOf(name), 0);
        idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void key(int code) {
        // Both down and up are sent, so the activity sees a full key press whichever event it acts
        // on.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    private void menu(String title) {
        RoboMenu menu = new RoboMenu(a);
        // onPrepareOptionsMenu fills the menu, so the items match the current mode. A title that
        // is not found fails the test.
        a.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                a.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    private void order(int radio) {
        menu("Order");
        ((RadioButton) dialog().findViewById(radio)).setChecked(true);
        ok();
    }

    // enters a folder of the destination chooser
    private void into(String name) {
        // Taps the named folder in the chooser, entering it.
        chooser().performItemClick(null, names(chooser().getAdapter()).indexOf(name), 0);
        idle();
    }

    private ListView chooser() {
        return dialog().findViewById(R.id.file_list);
    }

    // the property dialog is shown from a worker thread, out of ShadowDialog's sight
    private static ListView propertyList() {
        // Looks through every root view registered with the window manager for the property list.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.propertylist);
            if (v != null) return (ListView) v;
        }
        return null;
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.f_icon)).getDrawable()).getBitmap();
    }

    private File make(String name, int size) throws IOException {
        File f = new File(dir, name);
        // The content is size zero bytes, since only the length matters.
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private File folder(String name) {
        File f = new File(dir, name);
        // mkdirs returns false for a folder that already exists, so a duplicate name fails the
        // test.
        assertTrue(f.mkdirs());
        return f;
    }

    // ---- shared with GetContentTest ----

    static String str(String name) {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // Looks a string up by its resource name. An unknown name gives id 0, and getString then
        // throws.
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }

    static void idle() {
        // Runs work posted to the main thread. Work running on other threads is not waited for.
        ShadowLooper.idleMainLooper();
    }

    static List<String> names(Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is a Map whose 'filename' entry is the shown name. A null adapter gives an
            // empty list.
            out.add((String) ((Map<?, ?>) adapter.getItem(i)).get("filename"));
        }
        return out;
    }

    // the newest dialog still showing, progress dialogs left out
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog. ProgressDialog extends AlertDialog, so it is excluded
        // explicitly, and dismissed dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    static void type(int editId, String text) {
        ((EditText) dialog().findViewById(editId)).setText(text);
    }

    static void ok() {
        // The click goes through the dialog's button handler, then idle runs whatever the listener
        // posted.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper each round so results
        // posted by workers can run. It fails if the condition is still false, then idles once
        // more.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
        idle();
    }
}
