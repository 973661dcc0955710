/*
 * Prints, rather than asserts, what the app lists. It starts the launcher activity, prints its
 * rows, points the path field at a chosen folder and prints again. It then repeats the steps for
 * the picker started with a GET_CONTENT getFile intent. Each activity is resolved through the
 * package manager and built from its class name, and each row is printed from the adapter's own
 * views.
 */
package com.android.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric and prints what it shows; not a test.
 * mvn -q test -Dtest=Launch -Dfolder=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // The folder comes from the -Dfolder system property and defaults to '/' when unset.
        String folder = System.getProperty("folder", "/");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.android.filebrowser");
        ActivityController<? extends Activity> c = start(launcher);
        print("MyFile at the start", c.get(), R.id.list);
        show(c, folder);
        print("MyFile in " + folder, c.get(), R.id.list);

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .setPackage("com.android.filebrowser").putExtra("getContentType", "getFile");
        c = start(pick);
        show(c, folder);
        print("getContent (getFile) in " + folder, c.get(), R.id.list);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // resolveActivity gives the class name registered for the intent. It returns null when
        // nothing matches, which ends the run with a NullPointerException.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup();
    }

    // onResume lists what the path field holds; the lists are built on the main looper or a worker.
    private void show(ActivityController<? extends Activity> c, String folder) throws Exception {
        ((EditText) c.get().findViewById(R.id.path_edit)).setText(folder);
        c.pause().resume();
        // A fixed wait of 20 × 100 ms, about 2 s, with the main looper idled each round. This
        // covers listings finished either on the main looper or by a worker.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private void print(String title, Activity a, int listId) {
        System.out.println("== " + title);
        AbsListView lv = a.findViewById(listId);
        ListAdapter adapter = lv.getAdapter();
        // Each row is built from the adapter with no convertView. A null adapter prints only the
        // title line.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lv);
            // Rows without an f_text view print only their title.
            TextView size = row.findViewById(R.id.f_text);
            System.out.println(((TextView) row.findViewById(R.id.f_title)).getText()
                    + (size == null ? "" : "\t" + size.getText()));
        }
    }
}
