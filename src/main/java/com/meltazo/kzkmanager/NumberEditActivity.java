/*
 * Provides the screen for adding a phone line or editing a stored one, and saves it through
 * DataManager. onCreate reads the "Number" extra. An empty value starts a blank record dated
 * today; any other value loads that record. It copies the record into the fields, then applies the
 * "Mnp" and "ModelChange" extras on top. Changing either spinner refills the plan suggestions. The
 * save button runs saveNumber, which checks the input, writes a NumberInfo with the current time
 * as its last commit date, and opens the detail screen.
 */
package com.meltazo.kzkmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 回線の登録・編集画面
 */
public class NumberEditActivity extends Activity {
    /**
     * Created in onCreate before anything else. It is used both to load the record being edited
     * and, in saveNumber, to write the result.
     */
    private DataManager data;

    private EditText editNumber;
    private Spinner spnCarrier;
    private Spinner spnContractType;
    private AutoCompleteTextView editPlan;
    private EditText editIccid;
    private EditText editModel;
    private EditText editIMEI;
    private EditText editNote;
    private EditText editContractDate;
    private EditText editLastBuyDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An empty string means a new line. Any other value is the number of the stored record to
        // load.
        String number = intent.getStringExtra("Number");
        data = new DataManager(this);

        NumberInfo info;
        if (number.equals("")) {
            // 新しい回線は空欄、日付は今日
            Calendar today = Calendar.getInstance();
            info = new NumberInfo("", 0, "", 1, "", "", "", "", today, today, today);
        } else {
            info = data.readNumberInfo(number);
            // On a read failure the screen closes before setContentView, so no view field is ever
            // assigned.
            if (info == null) {
                Toast.makeText(this, "ファイルが読み込めませんでした。", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        setContentView(R.layout.edit_number);

        editNumber = (EditText) findViewById(R.id.editNumber);
        spnCarrier = (Spinner) findViewById(R.id.spnCarrier);
        spnContractType = (Spinner) findViewById(R.id.spnContractType);
        editPlan = (AutoCompleteTextView) findViewById(R.id.editPlan);
        editIccid = (EditText) findViewById(R.id.editIccid);
        editModel = (EditText) findViewById(R.id.editModel);
        editIMEI = (EditText) findViewById(R.id.editIMEI);
        editNote = (EditText) findViewById(R.id.editNote);
        editContractDate = (EditText) findViewById(R.id.editContractDate);
        editLastBuyDate = (EditText) findViewById(R.id.editLastBuyDate);

        // The carrier spinner lists every carrier name, so its positions are the carrier codes
        // themselves. setSelection(getCarrier()) and getSelectedItemPosition() in saveNumber
        // therefore map to each other directly.
        spnCarrier.setAdapter(spinnerAdapter(Common.CARRIER_NAME));
        // 契約種別は1から（0の「全て」はフィルタ用）
        spnContractType.setAdapter(spinnerAdapter(Arrays.copyOfRange(Common.CONTRACT_TYPE, 1, Common.CONTRACT_TYPE.length)));

        // 番号は記録のキーなので既存の回線では変更しない
        editNumber.setText(info.getNumber());
        editNumber.setEnabled(number.equals(""));
        spnCarrier.setSelection(info.getCarrier());
        // Contract type t sits at spinner position t-1, and saveNumber adds the 1 back. For
        // example, type 2 shows at position 1 and is saved as 2 again. Any type below 1 is clamped
        // to position 0, so it is saved as 1.
        spnContractType.setSelection(Math.max(info.getContractType() - 1, 0));
        editPlan.setText(info.getPlan());
        editIccid.setText(info.getIccid());
        editModel.setText(info.getModel());
        editIMEI.setText(info.getIMEI());
        editNote.setText(info.getNote());
        editContractDate.setText(Common.getDateString(info.getContractDate()));
        editLastBuyDate.setText(Common.getDateString(info.getLastBuyDate()));

        String today = Common.getDateString(Calendar.getInstance());
        // These extras are applied after the loaded values, so they overwrite them. Both extras
        // can be present in one intent.
        if (intent.hasExtra("Mnp")) {
            // MNP：転入先のキャリアで今日契約
            spnCarrier.setSelection(intent.getIntExtra("Mnp", 0));
            editContractDate.setText(today);
        }
        if (intent.getBooleanExtra("ModelChange", false)) {
            // 機種変更：新しい機種とIMEIを入力、購入日は今日
            editModel.setText("");
            editIMEI.setText("");
            editLastBuyDate.setText(today);
        }

        // プラン候補はキャリアと契約種別から
        AdapterView.OnItemSelectedListener planList = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The suggestions are indexed by carrier code, then by spinner position of
                // contract type, which is type-1. The array therefore has no row for filter entry
                // 0.
                String[] plans = Common.PLAN_NAME[spnCarrier.getSelectedItemPosition()][spnContractType.getSelectedItemPosition()];
                editPlan.setAdapter(new ArrayAdapter<>(NumberEditActivity.this, android.R.layout.simple_dropdown_item_1line, plans));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spnCarrier.setOnItemSelectedListener(planList);
        spnContractType.setOnItemSelectedListener(planList);
        // Shows the full suggestion list on a tap, without the user having to type first.
        editPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPlan.showDropDown();
            }
        });

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNumber();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ArrayAdapter<String> spinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * 保存ボタン
     */
    private void saveNumber() {
        String number = editNumber.getText().toString();
        if (number.equals("")) {
            Toast.makeText(this, "電話番号を入力してください。", Toast.LENGTH_SHORT).show();
            return;
        }
        // getCalendar returns null for text it cannot read as yyyy/MM/dd. Both dates are parsed
        // before either one is checked.
        Calendar contractDate = Common.getCalendar(editContractDate.getText().toString());
        Calendar lastBuyDate = Common.getCalendar(editLastBuyDate.getText().toString());
        if (contractDate == null || lastBuyDate == null) {
            Toast.makeText(this, "日付はyyyy/MM/ddで入力してください。", Toast.LENGTH_SHORT).show();
            return;
        }

        NumberInfo info = new NumberInfo(
                number,
                spnCarrier.getSelectedItemPosition(),
                editPlan.getText().toString(),
                spnContractType.getSelectedItemPosition() + 1,
                editIccid.getText().toString(),
                editModel.getText().toString(),
                editIMEI.getText().toString(),
                editNote.getText().toString(),
                contractDate,
                lastBuyDate,
                Calendar.getInstance()
        );
        // If writing fails, the screen stays open so the edits are not lost.
        if (!data.writeNumberInfo(info)) {
            Toast.makeText(this, "保存に失敗しました。", Toast.LENGTH_SHORT).show();
            return;
        }

        // 詳細画面へ
        Intent detail = new Intent(this, NumberDetailActivity.class);
        detail.putExtra("Number", number);
        startActivity(detail);
        finish();
    }
}
