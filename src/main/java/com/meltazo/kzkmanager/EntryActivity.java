/*
 * Main screen that lists the stored lines from the summary, filtered by carrier and contract type
 * and sorted by a saved mode. Every onResume reloads the summary from disk through DataManager and
 * builds a new adapter, so changes made in the edit and detail screens appear on return. A tap
 * opens the detail screen. A long press offers edit, MNP, model change or delete; the first three
 * pass the number in the "Number" extra to NumberEditActivity, with an "Mnp" carrier index or a
 * "ModelChange" flag where relevant. Menu items change the filters or sort order and refresh the
 * list. The contract-type filter and sort mode persist in the activity's preferences; the carrier
 * filter lives only in a field.
 */
package com.meltazo.kzkmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 初期画面
 */
public class EntryActivity extends Activity {
    // データの保存先
    private DataManager data;
    /**
     * Created in onCreate from the saved sort mode; choosing a sort mutates this same instance
     * before the list is re-sorted.
     */
    private NumberComparator comparator;

    // 各種データ
    private SharedPreferences pref;
    private NumberAdapter numberAdapter;
    /**
     * Holds the number of the long-pressed row, because the dialog callbacks that use it run after
     * the listener has returned.
     */
    private String selection;
    /**
     * Starts at 0 and is not persisted, so it resets whenever the activity is recreated.
     */
    private int carrierFilter;

    private Button btnAdd;
    private ListView lstNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed first so that failures during the rest of setup are also
        // reported; ExceptionCatcher records the previous default handler in its constructor.
        ExceptionCatcher ex = new ExceptionCatcher(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(ex);

        // 設定データの取得
        pref = getPreferences(Context.MODE_PRIVATE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

        lstNumber = (ListView) findViewById(R.id.lstNumber);

        LinearLayout root = (LinearLayout) findViewById(R.id.rootLayout);
        // The root layout's background is reused as the divider drawable. Its height is 8 scaled
        // pixels, so a scaledDensity of 2.0 gives 16 px.
        Drawable divider = root.getBackground();
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        int dp = (int) (8 * scale);
        lstNumber.setDivider(divider);
        lstNumber.setDividerHeight(dp);

        // リストクリックイベント
        lstNumber.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are NumberInfo objects, and only their number is passed on to the
                // next screen.
                NumberInfo item = (NumberInfo) parent.getItemAtPosition(position);
                detailNumber(item.getNumber());
            }
        });
        // リストロングクリックイベント
        lstNumber.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NumberInfo item = (NumberInfo) parent.getItemAtPosition(position);
                selection = item.getNumber();
                // The array order defines the value of which below: 0 edit, 1 MNP, 2 model change,
                // 3 delete.
                String[] items = {"編集", "MNP", "機種変更", "削除"};
                new AlertDialog.Builder(EntryActivity.this)
                        .setTitle(selection)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    editNumber(selection);
                                } else if (which == 1) {
                                    mnpNumber(selection);
                                } else if (which == 2) {
                                    modelChangeNumber(selection);
                                } else if (which == 3) {
                                    new AlertDialog.Builder(EntryActivity.this)
                                            .setTitle("削除しますか？")
                                            .setMessage("内容は復元できません。")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // On success this removes both the record file and
                                                    // its summary row. The list is refreshed even after
                                                    // a failure, so it always matches what is on disk.
                                                    if (!data.deleteNumberInfo(selection)) {
                                                        Toast.makeText(
                                                                EntryActivity.this,
                                                                "削除に失敗しました。",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                    refreshTable();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }
                        }).show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumber();
            }
        });

        // Created at the end of onCreate, which is still before onResume and any listener callback
        // can use it.
        data = new DataManager(getApplicationContext());

        // Falls back to Common.SORT_NUMBER when no sort mode has been saved.
        comparator = new NumberComparator(pref.getInt("SortMode", Common.SORT_NUMBER));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume is what picks up records added, edited or deleted in other
        // screens.
        refreshTable();
    }

    private void refreshTable() {
        // 設定データの取得
        int type = pref.getInt("Type", 0);

        data.loadSummaryData();
        List<NumberInfo> summary = data.getSummaryData();
        List<NumberInfo> filteredSummary = new ArrayList<>();
        for (NumberInfo item : summary) {
            // A carrierFilter of 0 matches every carrier except the last index of
            // Common.CARRIER_NAME; any other value must match exactly. For example, with five
            // carrier names, filter 0 hides carrier 4 while filter 4 shows only carrier 4. A type
            // of 0 shows all contract types; any other value must match exactly.
            if ((carrierFilter == 0 && item.getCarrier() != Common.CARRIER_NAME.length - 1) || item.getCarrier() == carrierFilter) {
                if (type == 0 || item.getContractType() == type)
                    filteredSummary.add(item);
            }
        }
        // The filtered rows are sorted as an array, and a new adapter replaces the old one on
        // every refresh.
        NumberInfo[] sortedArray = filteredSummary.toArray(new NumberInfo[0]);
        Arrays.sort(sortedArray, comparator);

        numberAdapter = new NumberAdapter(this, sortedArray);
        lstNumber.setAdapter(numberAdapter);
    }

    /**
     * 新しい回線の登録ボタン
     */
    private void addNumber() {
        Intent edit = new Intent(this, NumberEditActivity.class);
        // An empty number tells the edit screen to create a new record.
        edit.putExtra("Number", "");
        startActivity(edit);
    }

    /**
     * 詳細ボタン
     */
    private void detailNumber(String number) {
        Intent detail = new Intent(this, NumberDetailActivity.class);
        detail.putExtra("Number", number);
        startActivity(detail);
    }

    /**
     * 編集ボタン
     */
    private void editNumber(String number) {
        Intent edit = new Intent(this, NumberEditActivity.class);
        edit.putExtra("Number", number);
        startActivity(edit);
    }

    /**
     * MNPボタン
     */
    private void mnpNumber(String number) {
        // MNP先を聞く
        selection = number;
        new AlertDialog.Builder(this)
                .setTitle("MNP - " + selection)
                .setItems(Common.CARRIER_NAME, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent edit = new Intent(EntryActivity.this, NumberEditActivity.class);
                        edit.putExtra("Number", selection);
                        // "Mnp" carries the index of the chosen destination carrier within
                        // Common.CARRIER_NAME.
                        edit.putExtra("Mnp", which);
                        startActivity(edit);
                    }
                }).show();
    }

    /**
     * 機種変更ボタン
     */
    private void modelChangeNumber(String number) {
        // 機種変更画面へ
        Intent edit = new Intent(this, NumberEditActivity.class);
        edit.putExtra("Number", number);
        // The flag tells the edit screen this is a handset change for an existing number.
        edit.putExtra("ModelChange", true);
        startActivity(edit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // フィルター
        MenuItem type = menu.add(Menu.NONE, 0, Menu.NONE, "Type");
        type.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        type.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new AlertDialog.Builder(EntryActivity.this)
                        .setTitle("契約種別フィルタ")
                        .setItems(Common.CONTRACT_TYPE, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor e = pref.edit();
                                // The chosen index is saved directly, and index 0 disables the
                                // type filter in refreshTable.
                                e.putInt("Type", which);
                                e.commit();
                                refreshTable();
                            }
                        }).show();
                // Returning false lets the normal menu handling continue after the dialog is
                // shown.
                return false;
            }
        });

        // ソート
        MenuItem sort = menu.add(Menu.NONE, 1, Menu.NONE, "Sort");
        sort.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        sort.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new AlertDialog.Builder(EntryActivity.this)
                        .setTitle("ソート")
                        .setItems(Common.SORT, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sort patterns are one-based: the first entry of Common.SORT
                                // becomes pattern 1, and the same value is persisted so onCreate
                                // restores it.
                                comparator.setSortPattern(which + 1);
                                SharedPreferences.Editor e = pref.edit();
                                e.putInt("SortMode", which + 1);
                                e.commit();
                                refreshTable();
                            }
                        }).show();
                return false;
            }
        });

        // キャリアフィルター
        MenuItem carrier = menu.add(Menu.NONE, 2, Menu.NONE, "Carrier");
        carrier.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        carrier.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                new AlertDialog.Builder(EntryActivity.this)
                        .setTitle("キャリアフィルタ")
                        .setItems(Common.CARRIER_NAME, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Kept only in memory, unlike the type filter and sort mode.
                                carrierFilter = which;
                                refreshTable();
                            }
                        }).show();
                return false;
            }
        });

        // Version entry that shows text only and has no click listener.
        menu.add(getString(R.string.menu_ver));
        MenuItem blog = menu.add(getString(R.string.menu_blog));
        blog.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the blog page in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse("http://devblog.example/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                return false;
            }
        });

        return true;
    }
}
