/*
 * Tests the detail screen opened by tapping the first list row: the field texts, the change log,
 * the return and edit buttons, the IMEI check screen reached from its menu, and copying the
 * number. imeiCheck saves a line for a given carrier and follows the menu into ImeiCheckActivity.
 * The restriction tests then drive that screen's WebView client by hand.
 */
package com.meltazo.kzkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumberDetailActivityTest extends AppTest {
    /** A tap on the list's first row. */
    static Intent tap() {
        // Starts the list after the test has saved its record, so row 0 is that record.
        EntryActivity list = start();
        shadowOf((ListView) list.findViewById(R.id.lstNumber)).performItemClick(0);
        return started(list);
    }

    static String text(NumberDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOpensDetailWhoseButtonsCloseOrEdit() {
        save(line("0901", 1, 2, "2020/01/01", "2021/02/03"));
        // Saving the same number again with carrier 2 instead of 1 must add a carrier-change entry
        // to the log shown below.
        save(line("0901", 2, 2, "2020/01/01", "2021/02/03"));
        Intent tap = tap();
        assertEquals(NumberDetailActivity.class.getName(), tap.getComponent().getClassName());

        NumberDetailActivity a = open(NumberDetailActivity.class, tap);
        assertEquals("0901", text(a, R.id.detailNumber));
        assertEquals("au", text(a, R.id.detailCarrier));
        assertEquals("plan", text(a, R.id.detailPlan));
        assertEquals("8981", text(a, R.id.detailIccid));
        assertEquals("model", text(a, R.id.detailModel));
        assertEquals("3512", text(a, R.id.detailIMEI));
        assertEquals("2020/01/01", text(a, R.id.detailContractDate));
        assertEquals("2021/02/03", text(a, R.id.detailLastBuyDate));
        assertEquals("2021/02/03", text(a, R.id.detailLastCommitDate));
        assertTrue(text(a, R.id.detailLog).endsWith("      キャリア docomo -> au\n"));

        a.findViewById(R.id.btnReturn).performClick();
        assertTrue(a.isFinishing());

        a = open(NumberDetailActivity.class, tap);
        a.findViewById(R.id.btnEdit).performClick();
        // The edit button must pass the number as the "Number" extra and close the detail screen.
        Intent edit = started(a);
        assertEquals(NumberEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("0901", edit.getStringExtra("Number"));
        assertTrue(a.isFinishing());
    }

    /** The detail menu's 利用制限確認 for a line of this carrier. */
    static ImeiCheckActivity imeiCheck(int carrier) {
        save(line("0901", carrier, 2, "2020/01/01", "2021/02/03"));
        NumberDetailActivity a = open(NumberDetailActivity.class, tap());
        menu(a, "利用制限確認", -1);
        return open(ImeiCheckActivity.class, started(a));
    }

    static WebView web(ImeiCheckActivity a) {
        // Reads the WebView as the first child of the content view, which is how the IMEI screen
        // is expected to lay itself out.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void restrictionCheckFillsTheCarriersForm() {
        WebView au = web(imeiCheck(2));
        assertEquals(ImeiCheckActivity.IMEI_CHECK_ADDR[2], shadowOf(au).getLastLoadedUrl());
        // Page loads are simulated by calling onPageFinished directly. For carrier 2, the finished
        // page must lead to script that fills in the saved IMEI and submits the form.
        shadowOf(au).getWebViewClient().onPageFinished(au, ImeiCheckActivity.IMEI_CHECK_ADDR[2]);
        assertEquals("javascript:document.formNext.IMEI.value='3512'; document.formNext.submit();",
                shadowOf(au).getLastLoadedUrl());
    }

    @Test
    public void docomoCheckAsksForTheImageCodeBeforeSubmitting() {
        WebView docomo = web(imeiCheck(1));
        WebViewClient client = shadowOf(docomo).getWebViewClient();
        String search = "http://nw-restriction.nttdocomo.co.jp/search.php";
        // Carrier 1 goes through two pages: the first finish moves to the search page, and the
        // second fills in the IMEI.
        client.onPageFinished(docomo, ImeiCheckActivity.IMEI_CHECK_ADDR[1]);
        assertEquals(search, shadowOf(docomo).getLastLoadedUrl());
        client.onPageFinished(docomo, search);
        assertEquals("javascript:document.getElementsByName('productno')[0].value='3512';",
                shadowOf(docomo).getLastLoadedUrl());

        // The code dialog's view must hold the input field as its second child. OK must then
        // submit the form.
        LinearLayout code = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) code.getChildAt(1)).setText("4321");
        press(OK);
        assertEquals("javascript:document.getElementsByName('attestationkey')[0].form.submit();",
                shadowOf(docomo).getLastLoadedUrl());
    }

    @Test
    public void restrictionCheckClosesForCarrierWithoutCheckPage() {
        // Carrier 11 has no check page, so the screen must show a toast and finish.
        ImeiCheckActivity a = imeiCheck(11);
        assertEquals("確認可能キャリアではありません。", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void copyPutsTheNumberOnTheClipboardAsPlainText() {
        save(line("0901", 1, 2, "2020/01/01", "2021/02/03"));
        NumberDetailActivity a = open(NumberDetailActivity.class, tap());
        menu(a, "電話番号をコピー", -1);
        ClipData clip = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("0901", clip.getItemAt(0).getText().toString());
        assertTrue(clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
    }
}
