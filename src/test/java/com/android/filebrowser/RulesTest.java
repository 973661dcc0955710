/*
 * Runs MyUtil and FilesSort against real files made in a JUnit temporary folder, which gives each
 * test a fresh folder. The sized helper builds a file of an exact length, so size tests can reach
 * gigabytes without writing any data. Each test builds its own tree and checks the returned
 * strings, counts or array order.
 */
package com.android.filebrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MyUtil's sizes, types, names and counts, and FilesSort's order. */
public class RulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File sized(String name, long length) throws Exception {
        File f = tmp.newFile(name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength stretches the new empty file to the requested length; the tests only
            // measure the length and never read the content.
            r.setLength(length);
        }
        return f;
    }

    @Test
    public void fileSizeMsgGivesUnitAndTruncatesToTwoDecimals() throws Exception {
        assertEquals("1023B", MyUtil.fileSizeMsg(sized("b", 1023)));
        // 1536 / 1024 is exactly 1.5, shown with two decimals.
        assertEquals("1.50KB", MyUtil.fileSizeMsg(sized("k", 1536)));
        // 1048576 * 1999 is 2096103424, still inside int, and dividing by 1000 gives 2096103
        // bytes, which is 1.9989 MB: rounding would give 2.00, so 1.99 shows truncation.
        assertEquals("1.99MB", MyUtil.fileSizeMsg(sized("m", 1024 * 1024 * 1999 / 1000)));
        // The 3L keeps the product in long, because 3 * 1024^3 overflows int.
        assertEquals("3.00GB", MyUtil.fileSizeMsg(sized("g", 3L * 1024 * 1024 * 1024)));
        File folder = tmp.newFolder("d");
        sized("d/x", 1024);
        sized("d/y", 1024);
        // A folder's size is the sum of its files: 1024 + 1024 = 2048 bytes, which is 2.00KB.
        assertEquals("2.00KB", MyUtil.fileSizeMsg(folder));
    }

    @Test
    public void mimeTypeComesFromTheTableIgnoringCaseElseFromTheExtension() {
        assertEquals("audio/mp3", MyUtil.getMIMEType(new File("a.mp3")));
        assertEquals("audio/3gpp", MyUtil.getMIMEType(new File("a.3gpp")));
        assertEquals("application/pdf", MyUtil.getMIMEType(new File("A.PDF")));
        // An extension missing from the table still yields a type, built as application/ plus the
        // extension.
        assertEquals("application/xyz", MyUtil.getMIMEType(new File("a.xyz")));
    }

    @Test
    public void badFileNameIsOneWithAnIllegalCharacter() {
        assertFalse(MyUtil.checkBadFileName("ok name.txt"));
        // Each string puts one illegal character between legal ones, and the string itself is the
        // failure message.
        for (String bad : new String[] {"a\\b", "a/b", "a:b", "a*b", "a?b", "a<b", "a>b", "a|b", "a\"b", "a\nb"}) {
            assertTrue(bad, MyUtil.checkBadFileName(bad));
        }
    }

    @Test
    public void numOfFilesCountsHiddenFilesButNotHiddenFolders() throws Exception {
        File d = tmp.newFolder("d");
        sized("d/a", 1);
        sized("d/.b", 1);
        tmp.newFolder("d", "sub");
        tmp.newFolder("d", ".hid");
        // The folder holds a visible file, a hidden file, a visible folder and a hidden folder.
        assertEquals(2, MyUtil.getNumOfFiles(d, false));
        assertEquals(1, MyUtil.getNumOfFiles(d, true));
        assertEquals(0, MyUtil.getNumOfFiles(sized("plain", 1), true));
    }

    @Test
    public void filesArraySortGroupsAndOrdersByNameAndPinyin() throws Exception {
        File d = tmp.newFolder("d");
        String[] folders = {"山", "b", "安", "A"};
        String[] files = {"中.txt", "z.txt", ".hidden", "北.txt", "B.txt"};
        for (String n : folders) tmp.newFolder("d", n);
        for (String n : files) tmp.newFile("d/" + n);
        File[] sorted = FilesSort.filesArraySort(d.listFiles());
        String[] names = new String[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            names[i] = sorted[i] == null ? null : sorted[i].getName();
        }
        // Folders come before files, Latin names before Han names, Latin names ignore case, and
        // Han names follow pinyin (AN before SHAN, BEI before ZHONG); the hidden file is dropped,
        // leaving a null at the end of an array as long as the input.
        assertArrayEquals(new String[] {"A", "b", "安", "山", "B.txt", "z.txt", "北.txt", "中.txt", null},
                names);
        assertNull(FilesSort.filesArraySort(null));
    }
}
