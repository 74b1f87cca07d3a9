/*
 * Lists price alerts and gives each row a background colour from a sequence computed once in the
 * constructor. Each row also gets text for the route, the validity dates and the price condition.
 * The constructor walks the alerts in order and changes one colour channel per row by a fixed
 * step. It moves to the next channel whenever the current one reaches a bound, so neighbouring
 * rows differ in shade. getView looks up colours by position and reads currencies from the shared
 * Airdata.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.PriceAlert;
import com.alsavo.airpaz.helper.FormatUtils;

public class PriceAlertAdapter extends ArrayAdapter {
	private PriceAlert[] alerts;
	private Airdata airdata;
	private Context context;
	/**
	 * maxChannel and minChannel bound a colour channel to [30, 191], and channelStep is the per-row
	 * channel change.
	 */
	private final int maxChannel = 191;
	private final int minChannel = 30;
	private final int channelStep = 56;
	/**
	 * Per-row colour channels, indexed by alert position and sized to the alert array.
	 */
	private int[] r;
	private int[] g;
	private int[] b;
	
	public PriceAlertAdapter(Context context, PriceAlert[] objItems) {
		super(context, R.layout.listview_item_price_alert, objItems);
		// group colors
		alerts = objItems;
		r = new int[alerts.length];
		g = new int[alerts.length];
		b = new int[alerts.length];
		// Needs at least one alert, since an empty array makes this write fail. The sequence
		// starts at (191, 86, 30) with green rising.
		r[0] = maxChannel;
		g[0] = 86;
		b[0] = minChannel;
		int state = 1;
		int dir = 1;
		// Worked sequence: row 1 has green 142. At row 2 green clamps to 191 and red starts
		// falling, giving 135 and 79 at rows 3 and 4. At row 5 red clamps to 30 and blue starts
		// rising, giving 86, 142 and 191 at rows 6 to 8, and then green falls.
		for (int i = 1; i < alerts.length; i++) {
			switch (state) {
			case 0: // blue
				b[i] = b[i - 1] + (channelStep * dir);
				if (b[i] > maxChannel)
					b[i] = maxChannel;
				else if(b[i] < minChannel)
					b[i] = minChannel;
				r[i] = r[i - 1];
				g[i] = g[i - 1];
				// Reaching either bound flips the direction and hands over to the next channel, so
				// each channel swings between 30 and 191 in turn.
				if (b[i] == maxChannel || b[i] == minChannel) {
					// blue now min or max, switch to green
					dir *= -1;
					state = 1;
				}
				break;
			case 1: // green
				g[i] = g[i - 1] + (channelStep * dir);
				if (g[i] > maxChannel)
					g[i] = maxChannel;
				else if(g[i] < minChannel)
					g[i] = minChannel;
				r[i] = r[i - 1];
				b[i] = b[i - 1];
				if (g[i] == maxChannel || g[i] == minChannel) {
					// green now min or max, switch to red
					dir *= -1;
					state = 2;
				}
				break;
			case 2: // red
				r[i] = r[i - 1] + (channelStep * dir);
				if (r[i] > maxChannel)
					r[i] = maxChannel;
				else if(r[i] < minChannel)
					r[i] = minChannel;
				g[i] = g[i - 1];
				b[i] = b[i - 1];
				if (r[i] == maxChannel || r[i] == minChannel) {
					// red now min or max, switch to blue
					dir *= -1;
					state = 0;
				}
				break;
			}
		}
		
		
		airdata = (Airdata)context.getApplicationContext();
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call, and convertView is not reused.
			View v = inflater.inflate(R.layout.listview_item_price_alert, parent, false);
			TextView fromCode = (TextView)v.findViewById(R.id.ipaFromCode);
			TextView toCode = (TextView)v.findViewById(R.id.ipaToCode);
			TextView fromName = (TextView)v.findViewById(R.id.ipaFromName);
			TextView toName = (TextView)v.findViewById(R.id.ipaToName);
			TextView dateRange = (TextView)v.findViewById(R.id.ipaDate);
			TextView priceRange = (TextView)v.findViewById(R.id.ipaPrice);
			RelativeLayout wrap = (RelativeLayout)v.findViewById(R.id.ipaWrap);
			// StateListDrawable uses the first entry whose states match, so the empty catch-all
			// state must come last or it would hide the pressed and focused entries.
			StateListDrawable states = new StateListDrawable();
			ColorDrawable normalColor = new ColorDrawable(Color.rgb(r[position], g[position], b[position]));
			// Pressed and focused share the row colour at alpha 200 of 255, a slightly see-through
			// version of the normal background.
			ColorDrawable pressedColor = new ColorDrawable(Color.argb(200, r[position], g[position], b[position]));
		    states.addState(new int[] {android.R.attr.state_pressed}, pressedColor);
		    states.addState(new int[] {android.R.attr.state_focused}, pressedColor);
		    states.addState(new int[] { }, normalColor);

			wrap.setBackgroundDrawable(states);
			
			// Element 0 of each route parts array is shown as the name, and element 1 as the code.
			fromName.setText(alerts[position].getFromParts()[0]);
			toName.setText( alerts[position].getToParts()[0]);
			fromCode.setText(alerts[position].getFromParts()[1]);
			toCode.setText(alerts[position].getToParts()[1]);
			String dateRangeText = FormatUtils.formatDate(alerts[position].getValidFrom()) + " - " + FormatUtils.formatDate(alerts[position].getValidTo());
			String priceText = "";
			// Comparison 1 reads more than the minimum, 0 reads less than the minimum, and 2 reads
			// between the minimum and the maximum. Any other value leaves the price text empty.
			switch (alerts[position].getComparison()) {
			case 1:
				// The alert's currency code is the key into the currency map.
				priceText = context.getResources().getString(R.string.more_than) + " " + FormatUtils.formatPrice(airdata.getCurrencies().get(alerts[position].getCurrency()), alerts[position].getMinPrice(), true);
				break;
			case 0:
				priceText = context.getResources().getString(R.string.less_than) + " " + FormatUtils.formatPrice(airdata.getCurrencies().get(alerts[position].getCurrency()), alerts[position].getMinPrice(), true);
				break;
			case 2:
				priceText = context.getResources().getString(R.string.between) + " " + FormatUtils.formatPrice(airdata.getCurrencies().get(alerts[position].getCurrency()), alerts[position].getMinPrice(), true) + " - " + FormatUtils.formatPrice(airdata.getCurrencies().get(alerts[position].getCurrency()), alerts[position].getMaxPrice(), false);
				break;
			}
			dateRange.setText(dateRangeText);
			priceRange.setText(priceText);

			
		return v;
	}
}
