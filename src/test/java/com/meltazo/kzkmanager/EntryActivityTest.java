/*
 * Tests the list screen: startup on empty and stored data, hiding of carrier 12, delete with
 * confirmation, persistence of sort and filter choices across restarts, menu items, the
 * crash-report handler, and reading older summary and line files. Each test saves its records
 * first, then starts EntryActivity and checks the visible row numbers and texts.
 */
package com.meltazo.kzkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends AppTest {
    @Test
    public void startListsSavedLinesAndHidesCancelledOnes() throws Exception {
        EntryActivity a = start();
        // The first start creates an empty summary.txt.
        assertEquals(0, Files.size(new File(dir(), "summary.txt").toPath()));
        assertEquals(List.of(), rows(a));

        // The second line has carrier 12. It must not appear in the list, while the carrier-1 line
        // does.
        save(line("0901", 1, 1, "2020/01/01", "2021/02/03"), line("0802", 12, 1, "2020/01/01", "2020/01/01"));
        a = start();
        assertEquals(List.of("0901"), rows(a));
        String text = rowText(a, 0);
        assertTrue(text, text.startsWith("0901 (音)　\n   docomo - model\n"));
        assertTrue(text, text.contains("契約日 : 2020/01/01 ( "));
        assertTrue(text, text.contains("購入日 : 2021/02/03 ( "));
        ListView list = a.findViewById(R.id.lstNumber);
        View row = list.getAdapter().getView(0, null, list);
        // The row background uses the colour at index 1, which is the line's carrier code.
        assertEquals(Common.CARRIER_COLOR[1], ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void deleteAsksFirstAndReportsFailure() {
        save(line("1", 1, 1, "2020/01/01", "2020/01/01"), line("2", 2, 1, "2020/01/01", "2020/01/01"));
        EntryActivity a = start();

        // Long-press item 3 is delete. Cancelling the confirmation must leave the file in place.
        longPress(a, 0, 3);
        press(CANCEL);
        assertTrue(new File(dir(), "1.txt").exists());

        longPress(a, 0, 3);
        press(OK);
        assertFalse(new File(dir(), "1.txt").exists());
        assertEquals(List.of("2"), rows(a));

        // Deleting the file directly makes the next delete fail, which must produce the failure
        // toast.
        new File(dir(), "2.txt").delete();
        longPress(a, 0, 3);
        press(OK);
        assertEquals("削除に失敗しました。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortIsAppliedAndKeptAcrossRestarts() {
        // The three lines differ in carrier, contract date and last buy date, so the sort choices
        // give different orders. The final restart checks that the last choice is kept.
        save(line("3", 2, 1, "2021/01/01", "2021/01/01"),
                line("1", 3, 1, "2019/01/01", "2022/01/01"),
                line("2", 1, 1, "2020/01/01", "2020/01/01"));
        EntryActivity a = start();
        assertEquals(List.of("1", "2", "3"), rows(a));

        menu(a, "Sort", 1);
        assertEquals(List.of("2", "3", "1"), rows(a));
        menu(a, "Sort", 2);
        assertEquals(List.of("1", "2", "3"), rows(a));
        menu(a, "Sort", 3);
        assertEquals(List.of("2", "3", "1"), rows(a));
        assertEquals(List.of("2", "3", "1"), rows(start()));
    }

    @Test
    public void typeFilterIsAppliedAndKeptAcrossRestarts() {
        save(line("1", 1, 1, "2020/01/01", "2020/01/01"), line("2", 1, 2, "2020/01/01", "2020/01/01"),
                line("3", 1, 3, "2020/01/01", "2020/01/01"));
        EntryActivity a = start();
        // Type dialog item 2 keeps only the line whose contract type is 2, and a fresh start must
        // show the same single row.
        menu(a, "Type", 2);
        assertEquals(List.of("2"), rows(a));
        assertEquals(List.of("2"), rows(start()));
    }

    @Test
    public void carrierFilterShowsOneCarrierOrAllButCancelled() {
        save(line("1", 1, 1, "2020/01/01", "2020/01/01"), line("2", 2, 1, "2020/01/01", "2020/01/01"),
                line("3", 12, 1, "2020/01/01", "2020/01/01"));
        EntryActivity a = start();
        // Item 12 shows the carrier-12 line that is hidden by default. Item 0 shows every line
        // except that one.
        menu(a, "Carrier", 12);
        assertEquals(List.of("3"), rows(a));
        menu(a, "Carrier", 2);
        assertEquals(List.of("2"), rows(a));
        menu(a, "Carrier", 0);
        assertEquals(List.of("1", "2"), rows(a));
    }

    @Test
    public void menuShowsVersionAndOpensBlog() {
        EntryActivity a = start();
        // A choice of -1 clicks only the menu item, without picking from a dialog.
        menu(a, a.getString(R.string.menu_ver), -1);
        menu(a, a.getString(R.string.menu_blog), -1);
        Intent i = started(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://devblog.example/", i.getDataString());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        // The recording handler is installed before start(), so the handler set up when the
        // activity starts can hand exceptions on to it. The finally block restores the previous
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            start();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom", new RuntimeException("inner")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File[] reports = new File(dir(), "ExceptionReport").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().matches("report_\\d+\\.txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
        assertTrue(report, report.contains("Message : boom\n"));
        // The cause line ends right after its label.
        assertTrue(report, report.contains("Cause : \n"));
        assertEquals("boom", handed.get(0).getMessage());
    }

    @Test
    public void olderDataFilesAreRead() throws Exception {
        dir().mkdirs();
        // The three summary lines have 11, 10 and 9 fields. The shortest one has no note field.
        try (FileWriter w = new FileWriter(new File(dir(), "summary.txt"))) {
            w.write("11,1,p&bq,true,i,m,e,n,2020/01/01,2020/01/02,2020/01/03\n"
                    + "10,2,p,i,m,e,n,2020/01/01,2020/01/02,2020/01/03\n"
                    + "9,3,p,i,m,e,2020/01/01,2020/01/02,2020/01/03\n");
        }
        try (FileWriter w = new FileWriter(new File(dir(), "9.txt"))) {
            w.write("3,p,i,m,e,2020/01/01,2020/01/02,2020/01/03\nUpdate : 2020/01/03\n");
        }
        try (FileWriter w = new FileWriter(new File(dir(), "10.txt"))) {
            w.write("2,p,i,m,e,n,2020/01/01,2020/01/02,2020/01/03\n");
        }
        try (FileWriter w = new FileWriter(new File(dir(), "11.txt"))) {
            w.write("1,p&bq,false,i,m,e,n,2020/01/01,2020/01/02,2020/01/03\n");
        }
        EntryActivity a = start();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 3; i++) types.add(rowText(a, i).split("\n")[0]);
        // The rows come out as "10", "11", "9", which is the text order of the numbers.
        assertEquals(List.of("10", "11", "9"), rows(a));
        assertEquals(List.of("10 (全)　", "11 (デ)　", "9 (全)　"), types);

        DataManager data = new DataManager(a);
        NumberInfo nine = data.readNumberInfo("9");
        // The 9-field line file has no note, so the note reads as empty. The IMEI still comes from
        // the fifth field, and the extra line in the file becomes the log.
        assertEquals("", nine.getNote());
        assertEquals("e", nine.getIMEI());
        assertEquals(List.of("Update : 2020/01/03"), nine.getLog());
        assertEquals("n", data.readNumberInfo("10").getNote());
        NumberInfo eleven = data.readNumberInfo("11");
        assertEquals(1, eleven.getContractType());
        // The plan stored as "p&bq" must be read back as "p,q". The contract type must read as 1.
        assertEquals("p,q", eleven.getPlan());
        assertEquals("2020/01/03", Common.getDateString(eleven.getLastCommitDate()));
    }
}
