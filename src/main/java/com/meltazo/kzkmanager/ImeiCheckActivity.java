/*
 * Opens a carrier's device-restriction lookup page in a full-screen WebView and fills in the IMEI
 * handed over by the caller. The "Carrier" extra picks the start address from IMEI_CHECK_ADDR, and
 * a null entry ends the activity after a short message. Each finished page load goes through
 * onPageFinished, which runs a per-carrier step chosen by the page URL. For codes 2 and 3 it fills
 * and submits the start page's form with script. For code 1 it moves to a search page, fills in
 * the product number, and asks the user to type the digits shown in an image before submitting.
 * The page callback and the dialog listeners share the webView, dialog and input fields.
 */
package com.meltazo.kzkmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class ImeiCheckActivity extends Activity {
	/**
	 * Indexed by the "Carrier" extra, one entry per Common.CARRIER_NAME code; a null entry means no
	 * restriction check is offered for that carrier, and the activity finishes at once.
	 */
	public static final String IMEI_CHECK_ADDR[] = { null,
			"http://nw-restriction.nttdocomo.co.jp/top.php",
			"https://au-cs0.kddi.com/FtHome",
			"https://ct11.my.softbank.jp/WBF/icv", null,
			null, null, null, null, null, null, null, null };

	private WebView webView;
	private AlertDialog dialog;
	private EditText input;

	private String addr, imei;
	private int carrier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// A missing extra gives 0, whose entry is null, so the activity finishes; a code of 13 or
		// more is past the array's end.
		carrier = i.getIntExtra("Carrier", 0);
		addr = IMEI_CHECK_ADDR[carrier];
		imei = i.getStringExtra("IMEI");

		if (addr == null) {
			Toast.makeText(this, "確認可能キャリアではありません。", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			webView = new WebView(this);
			WebSettings setting = webView.getSettings();
			// Script is required because every form fill and submit below is done through
			// javascript: URLs.
			setting.setJavaScriptEnabled(true);
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
			setting.setBuiltInZoomControls(true);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// The loaded URL decides the step: the start address triggers the carrier's
					// first action, the search page triggers the image dialog, and any other page
					// is left as it is.
					if (url.equals(addr)) {
						// 1: docomo, 2: au, 3: SoftBank
						if (carrier == 1)
							view.loadUrl("http://nw-restriction.nttdocomo.co.jp/search.php");
						else if (carrier == 2)
							view.loadUrl("javascript:document.formNext.IMEI.value='" + imei + "'; document.formNext.submit();");
						else if (carrier == 3)
							view.loadUrl("javascript:document.mainForm.imei.value='" + imei + "'; document.mainForm.submit();");
					} else if (url.equals("http://nw-restriction.nttdocomo.co.jp/search.php")) {
						// The verification image is fetched into its own WebView so it can sit
						// above the input field inside the dialog.
						view.loadUrl("javascript:document.getElementsByName('productno')[0].value='" + imei + "';");
						WebView img = new WebView(getApplicationContext());
						img.loadUrl("http://nw-restriction.nttdocomo.co.jp/gifcat/call.php");
						
						input = new EditText(getApplicationContext());
						input.setText("");
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						
						LinearLayout layout = new LinearLayout(getApplicationContext());
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(img);
						layout.addView(input);

						// OK writes the typed digits into the page's 'attestationkey' field and
						// then submits that field's form, as two script loads; Cancel only closes
						// the dialog.
						dialog = new AlertDialog.Builder(ImeiCheckActivity.this)
								.setTitle("画像認証").setView(layout)
								.setNegativeButton("Cancel", null)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												webView.loadUrl("javascript:document.getElementsByName('attestationkey')[0]." +
														"value='" + input.getText().toString() + "';");
												webView.loadUrl("javascript:document.getElementsByName('attestationkey')[0].form." +
														"submit();");
											}
										}).create();
						// Forces the soft keyboard open once the field gains focus, which the
						// requestFocus call after show brings about.
						input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus)
									dialog.getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						});
						dialog.show();
						input.requestFocus();
					}
				}
			});
			// The client is set before this first load so onPageFinished also sees the start page.
			webView.loadUrl(addr);
			setContentView(webView);
		}
	}
}
