/*
 * Feeds a list view from an array of NumberInfo, one row per entry in array order. Each row is a
 * vertical layout: a first line holding the number, which takes the spare width, and a short
 * contract-type label, then a text block with carrier, model, contract and purchase dates and the
 * days elapsed since each. getView builds this layout only when no recycled view is passed in,
 * then finds children by index, so the building and filling code must keep the same child order.
 * The row background is the carrier's color.
 */
package com.meltazo.kzkmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class NumberAdapter extends BaseAdapter {
	private NumberInfo list[];
	private Context context;
	private Calendar cal;
	
	public NumberAdapter(Context c, NumberInfo l[]) {
		context = c;
		list = l;
		// One Calendar serves every row and is reset to the current time in each getView call.
		cal = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = new LinearLayout(context);
			((LinearLayout)v).setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout firstLine = new LinearLayout(context);
			// Zero width with weight 1 lets the number fill the line and pushes the label to the
			// right.
			firstLine.addView(new TextView(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			firstLine.addView(new TextView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout)v).addView(firstLine, lp);
			((LinearLayout)v).addView(new TextView(context), lp);
		}

		NumberInfo info = (NumberInfo)getItem(position);
		
		cal.setTimeInMillis(System.currentTimeMillis());
		// Whole days by integer division: 129,600,000 ms (1.5 days) gives 1, and a date up to a
		// day in the future gives 0.
		long contractDays = (cal.getTimeInMillis() - info.getContractDate().getTimeInMillis()) / 86400 / 1000;
		long lastBuyDays = (cal.getTimeInMillis() - info.getLastBuyDate().getTimeInMillis()) / 86400 / 1000;
		
		// Child 0 is the first line (0 number, 1 label) and child 1 is the detail text; an empty
		// model drops the " - model" part.
		LinearLayout firstLine = (LinearLayout)((LinearLayout)v).getChildAt(0);
		((TextView)firstLine.getChildAt(0)).setText(info.getNumber());
		((TextView)firstLine.getChildAt(1)).setText("(" + 
				Common.CONTRACT_TYPE_SHORT[info.getContractType()] + ")　");
		
		((TextView)((LinearLayout)v).getChildAt(1)).setText(
				"   " + Common.getCarrierName(info.getCarrier()) + 
				(info.getModel().equals("") ? "" : " - " + info.getModel()) + "\n" +
				"   契約日 : " + Common.getDateString(info.getContractDate()) + " ( " + contractDays + "日経過 )" + "\n" +
				"   購入日 : " + Common.getDateString(info.getLastBuyDate()) + " ( " + lastBuyDays + "日経過 )");
		
		// Carrier and contract-type codes index Common's arrays directly, so they must lie within
		// those arrays.
		v.setBackgroundColor(Common.CARRIER_COLOR[info.getCarrier()]);
		
		return v;
	}
}
