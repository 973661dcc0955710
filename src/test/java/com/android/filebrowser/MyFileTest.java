package com.android.filebrowser;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void browseListsFoldersFirstAsciiBeforeChineseHiddenLeftOut() throws Exception {
        File dir = tmp.newFolder("d");
        new File(dir, "sub").mkdir();
        java.nio.file.Files.write(new File(dir, "b.txt").toPath(), new byte[1536]);
        new File(dir, "中文.mp3").createNewFile();
        new File(dir, ".hidden").createNewFile();
        ActivityController<MyFile> c = Robolectric.buildActivity(MyFile.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MyFile a = c.get();
        ((EditText) a.findViewById(R.id.path_edit)).setText(dir.getPath());
        c.pause().resume();
        ShadowLooper.idleMainLooper();
        ListView lv = a.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(new File((String) ((Map<?, ?>) lv.getAdapter().getItem(i)).get("filepath")).getName());
        assertEquals(List.of("sub", "b.txt", "中文.mp3"), names);
    }
}
