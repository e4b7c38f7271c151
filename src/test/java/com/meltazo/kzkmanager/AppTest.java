/*
 * Provides shared helpers for Robolectric screen tests. The helpers save records through
 * DataManager into the app folder on external storage, start activities, read the list rows, and
 * click options items, long-press choices and dialog buttons. Each test subclass combines them to
 * act as a user would, then checks the screens and the files that result.
 */
package com.meltazo.kzkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Helpers that drive the screens as a user does. */
abstract class AppTest {
    static File dir() {
        // The app's data folder. Tests check summary.txt and the per-line files named after each
        // number here.
        return new File(Environment.getExternalStorageDirectory(), "KZKManager");
    }

    /**
     * Builds a record with fixed plan, ICCID, model and IMEI text, and an empty note. The last buy
     * date is also used as the last commit date. Both dates must be in yyyy/MM/dd form.
     */
    static NumberInfo line(String number, int carrier, int type, String contract, String lastBuy) {
        return new NumberInfo(number, carrier, "plan", type, "8981", "model", "3512", "",
                Common.getCalendar(contract), Common.getCalendar(lastBuy), Common.getCalendar(lastBuy));
    }

    /** Saves lines through the app's DataManager, after the list loaded as on start. */
    static void save(NumberInfo... lines) {
        DataManager data = new DataManager(RuntimeEnvironment.getApplication());
        data.loadSummaryData();
        for (NumberInfo l : lines) data.writeNumberInfo(l);
    }

    static EntryActivity start() {
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the numbers of the adapter's items in display order, which reflects any active sort
     * and filters.
     */
    static List<String> rows(EntryActivity a) {
        ListView list = a.findViewById(R.id.lstNumber);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            r.add(((NumberInfo) list.getAdapter().getItem(i)).getNumber());
        return r;
    }

    /** A row as the list shows it: number, short contract type, then the detail lines. */
    static String rowText(EntryActivity a, int row) {
        ListView list = a.findViewById(R.id.lstNumber);
        // Builds the row view fresh from the adapter. This relies on the row being a LinearLayout
        // whose first child is a LinearLayout holding two TextViews, and whose second child is a
        // TextView.
        LinearLayout v = (LinearLayout) list.getAdapter().getView(row, null, list);
        LinearLayout first = (LinearLayout) v.getChildAt(0);
        return ((TextView) first.getChildAt(0)).getText() + " " + ((TextView) first.getChildAt(1)).getText()
                + "\n" + ((TextView) v.getChildAt(1)).getText();
    }

    /** Clicks the options item with this title, then the dialog's item (if choice is not -1). */
    static void menu(Activity a, String title, int choice) {
        RoboMenu m = new RoboMenu(a);
        // Uses a new RoboMenu each time, filled by the activity's own onCreateOptionsMenu, so the
        // item is found by its visible title.
        a.onCreateOptionsMenu(m);
        m.findMenuItem(title).click();
        if (choice >= 0) pick(choice);
    }

    static void longPress(EntryActivity a, int row, int choice) {
        ListView list = a.findViewById(R.id.lstNumber);
        // Calls the long-click listener directly, passing the row index as both position and id.
        // No child view is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        pick(choice);
    }

    static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work queued on the main looper, so effects of the button click are visible
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static final int OK = AlertDialog.BUTTON_POSITIVE;
    static final int CANCEL = AlertDialog.BUTTON_NEGATIVE;
}
