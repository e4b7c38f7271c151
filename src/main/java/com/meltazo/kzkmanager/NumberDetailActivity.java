/*
 * Shows every stored field of one phone-number entry, read through DataManager using the "Number"
 * extra. If the entry cannot be read, a short message appears and the activity finishes before any
 * layout is set. The edit button passes the same number to NumberEditActivity and then finishes,
 * so backing out of the editor does not return to this screen. The options menu either opens
 * ImeiCheckActivity with the entry's carrier and IMEI or copies the number to the clipboard as
 * plain text.
 */
package com.meltazo.kzkmanager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class NumberDetailActivity extends Activity {
	private NumberInfo info;
	/**
	 * Kept as a field because the edit button forwards this exact key.
	 */
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		number = getIntent().getStringExtra("Number");
		
		DataManager data = new DataManager(this);
		info = data.readNumberInfo(number);
		if (info == null) {
			Toast.makeText(this, "ファイルが読み込めませんでした。", Toast.LENGTH_SHORT).show();
			finish();
			// finish does not stop onCreate, and info is null here, so the return is needed to
			// skip the code that reads it.
			return;
		}
		
		setContentView(R.layout.detail_number);

		TextView t = (TextView) findViewById(R.id.detailNumber);
		t.setText(info.getNumber());
		t = (TextView) findViewById(R.id.detailCarrier);
		t.setText(Common.getCarrierName(info.getCarrier()));
		t = (TextView) findViewById(R.id.detailPlan);
		t.setText(info.getPlan());
		t = (TextView) findViewById(R.id.detailIccid);
		t.setText(info.getIccid());
		t = (TextView) findViewById(R.id.detailModel);
		t.setText(info.getModel());
		t = (TextView) findViewById(R.id.detailIMEI);
		t.setText(info.getIMEI());
		t = (TextView) findViewById(R.id.detailNote);
		t.setText(info.getNote());
		t = (TextView) findViewById(R.id.detailContractDate);
		t.setText(Common.getDateString(info.getContractDate()));
		t = (TextView) findViewById(R.id.detailLastBuyDate);
		t.setText(Common.getDateString(info.getLastBuyDate()));
		t = (TextView) findViewById(R.id.detailLastCommitDate);
		t.setText(Common.getDateString(info.getLastCommitDate()));
		
		t = (TextView) findViewById(R.id.detailLog);
		// Each log entry goes on its own line, appended after any text the view already holds.
		for (String s : info.getLog()) {
			t.append(s);     
			t.append("\n"); 
		}

		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent edit = new Intent(NumberDetailActivity.this, NumberEditActivity.class);
				edit.putExtra("Number", number);
				startActivity(edit);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items have no id; each carries its own listener, and returning false lets the menu's
		// normal handling continue.
		MenuItem imeiCheck = menu.add("利用制限確認");
		imeiCheck.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(getApplicationContext(), ImeiCheckActivity.class);
				// ImeiCheckActivity uses this code to decide whether a check page exists.
				i.putExtra("Carrier", info.getCarrier());
				i.putExtra("IMEI", info.getIMEI());
				startActivity(i);
				return false;
			}
		});
		
		MenuItem copyNumber = menu.add("電話番号をコピー");
		copyNumber.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
					ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					ClipData.Item cdItem = new ClipData.Item(info.getNumber());
					// The clip holds only the number, labelled "text_data" and typed as plain
					// text.
					ClipData cd = new ClipData(new ClipDescription("text_data",new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }), cdItem);
					cm.setPrimaryClip(cd);
				return false;
			}
		});
		// Returning true makes the menu appear.
		return true;
	}
}
