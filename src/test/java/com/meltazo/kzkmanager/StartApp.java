package com.meltazo.kzkmanager;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric, which stands in for the Android device: external
 * storage is the folder named by -Dstorage (default storage/), so the list shows the lines saved
 * there in KZKManager/. EntryActivity is built and resumed, and the rows it shows are printed.
 * Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // External storage is the folder given by -Dstorage, or "storage" under the working
        // directory, made absolute.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage", "storage")).toAbsolutePath());
        EntryActivity a = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lstNumber);
        // Prints a header with the line count, then each row as the list shows it.
        System.out.println("== " + a.getString(R.string.app_name) + ": " + list.getCount() + " lines ==");
        for (int i = 0; i < list.getCount(); i++) System.out.println(AppTest.rowText(a, i));
    }
}
