/*
 * Tests the line editor as reached from the list: adding a new line, editing, MNP and model
 * change, and the two input checks that block saving. editFromList saves one carrier-1, type-1
 * line, long-presses it and opens the editor that the choice starts. saveAndOpenDetail then clicks
 * save and opens the detail screen, whose log text shows what changed.
 */
package com.meltazo.kzkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberEditActivityTest extends AppTest {
    /**
     * Today's date in the app's format, computed once when the class loads. Expected values use it
     * wherever the editor fills in today.
     */
    static final String TODAY = Common.getDateString(Calendar.getInstance());

    static String field(NumberEditActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    static void type(NumberEditActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static int selected(NumberEditActivity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    /** Clicks save; returns the detail screen it opened. */
    static NumberDetailActivity saveAndOpenDetail(NumberEditActivity a) {
        a.findViewById(R.id.btnSave).performClick();
        assertTrue(a.isFinishing());
        return open(NumberDetailActivity.class, started(a));
    }

    static String log(NumberDetailActivity d) {
        return NumberDetailActivityTest.text(d, R.id.detailLog);
    }

    /** Long press on the first row and a choice; returns the editor it opened. */
    static NumberEditActivity editFromList(int choice, int mnpCarrier) {
        save(line("0901", 1, 1, "2020/01/01", "2020/01/01"));
        EntryActivity list = start();
        longPress(list, 0, choice);
        if (mnpCarrier >= 0) pick(mnpCarrier);
        return open(NumberEditActivity.class, started(list));
    }

    @Test
    public void addSavesANewLineThatTheListShows() {
        // Keeps the controller so the list can be paused and resumed after saving, which must
        // reload it.
        ActivityController<EntryActivity> list = Robolectric.buildActivity(EntryActivity.class).setup();
        list.get().findViewById(R.id.btnAdd).performClick();
        NumberEditActivity a = open(NumberEditActivity.class, started(list.get()));
        assertEquals("", field(a, R.id.editNumber));
        assertEquals(TODAY, field(a, R.id.editContractDate));
        assertEquals(TODAY, field(a, R.id.editLastBuyDate));

        type(a, R.id.editNumber, "09012345678");
        ((Spinner) a.findViewById(R.id.spnCarrier)).setSelection(3);
        ((Spinner) a.findViewById(R.id.spnContractType)).setSelection(1);
        type(a, R.id.editPlan, "スマ放題, ライト");
        type(a, R.id.editModel, "X1");
        type(a, R.id.editContractDate, "2024/05/06");
        NumberDetailActivity d = saveAndOpenDetail(a);
        assertEquals("Softbank", NumberDetailActivityTest.text(d, R.id.detailCarrier));
        assertEquals("スマ放題, ライト", NumberDetailActivityTest.text(d, R.id.detailPlan));
        assertEquals(TODAY, NumberDetailActivityTest.text(d, R.id.detailLastCommitDate));
        // A newly added line has an empty log.
        assertEquals("", log(d));

        list.pause().resume();
        assertEquals(List.of("09012345678"), rows(list.get()));
        NumberInfo saved = new DataManager(a).readNumberInfo("09012345678");
        assertEquals(2, saved.getContractType());
        assertEquals("2024/05/06", Common.getDateString(saved.getContractDate()));
    }

    @Test
    public void editLogsEachChangedField() {
        NumberEditActivity a = editFromList(0, -1);
        assertEquals("0901", field(a, R.id.editNumber));
        assertFalse(a.findViewById(R.id.editNumber).isEnabled());
        assertEquals("model", field(a, R.id.editModel));
        assertEquals("2020/01/01", field(a, R.id.editContractDate));

        type(a, R.id.editModel, "X2");
        type(a, R.id.editNote, "memo");
        NumberDetailActivity d = saveAndOpenDetail(a);
        assertEquals("X2", NumberDetailActivityTest.text(d, R.id.detailModel));
        // Only changed fields are logged, under one line holding today's date. An empty old note
        // appears as nothing before the arrow.
        assertEquals("Update : " + TODAY + "\n"
                + "      機種 model -> X2\n"
                + "      メモ  -> memo\n", log(d));
    }

    @Test
    public void mnpMovesTheLineToTheChosenCarrier() {
        // Choice 1 with carrier pick 2 must preselect carrier 2 and set today as the contract
        // date. Both changes must appear in the log.
        NumberEditActivity a = editFromList(1, 2);
        assertEquals(2, selected(a, R.id.spnCarrier));
        assertEquals(TODAY, field(a, R.id.editContractDate));
        assertEquals("Update : " + TODAY + "\n"
                + "      キャリア docomo -> au\n"
                + "      契約日 2020/01/01 -> " + TODAY + "\n", log(saveAndOpenDetail(a)));
    }

    @Test
    public void modelChangeTakesTheNewHandset() {
        // Model change clears the model and sets today as the last buy date. The new model and
        // IMEI typed here are then logged along with that date.
        NumberEditActivity a = editFromList(2, -1);
        assertEquals("", field(a, R.id.editModel));
        assertEquals(TODAY, field(a, R.id.editLastBuyDate));
        type(a, R.id.editModel, "X3");
        type(a, R.id.editIMEI, "9999");
        assertEquals("Update : " + TODAY + "\n"
                + "      機種 model -> X3\n"
                + "      IMEI 3512 -> 9999\n"
                + "      最終購入日 2020/01/01 -> " + TODAY + "\n", log(saveAndOpenDetail(a)));
    }

    /** A new line's editor, opened after the list loaded as on start. */
    static NumberEditActivity newLine() {
        // The list is started first so the data folder and an empty summary.txt exist before the
        // editor opens.
        start();
        return open(NumberEditActivity.class, new Intent().putExtra("Number", ""));
    }

    static void assertNothingSaved(NumberEditActivity a) throws Exception {
        // A blocked save must keep the editor open and leave summary.txt empty.
        assertFalse(a.isFinishing());
        assertEquals(0, Files.size(new File(dir(), "summary.txt").toPath()));
    }

    @Test
    public void emptyNumberSavesNothing() throws Exception {
        NumberEditActivity a = newLine();
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("電話番号を入力してください。", ShadowToast.getTextOfLatestToast());
        assertNothingSaved(a);
    }

    @Test
    public void unreadableDateSavesNothing() throws Exception {
        NumberEditActivity a = newLine();
        type(a, R.id.editNumber, "0901");
        // A date that cannot be parsed must stop the save before any file for the number is
        // written.
        type(a, R.id.editLastBuyDate, "yesterday");
        a.findViewById(R.id.btnSave).performClick();
        assertEquals("日付はyyyy/MM/ddで入力してください。", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir(), "0901.txt").exists());
        assertNothingSaved(a);
    }
}
