/*
 * Adapts an array of Promo items to list rows. A promo with an empty label gets the plain button
 * row with no data bound. Any other promo gets the full row: price formatted in the given
 * currency, cities, date and an image. The image is found by name among the drawables, with five
 * built-in images chosen by position as a fallback, and its height is scaled from the screen
 * width. Each call inflates a new row and does not reuse convertView.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.common.Promo;
import com.alsavo.airpaz.helper.FormatUtils;

public class PromoListAdapter extends ArrayAdapter<Promo> {
  private Context context;
  private Promo[] promos;
  private Passenger currency;
  private boolean alternateImages,halfWidth;
 
  /**
   * These fields are overwritten by every getView call and only hold the views of the last full
   * row built.
   */
  private TextView priceText,fromCityText,toCityText,dateText;

  public PromoListAdapter(Context context,Promo[] promoArray,Passenger currency,boolean half,boolean alternateImages) {
    super(context, R.layout.listview_item_mainpromo, promoArray);
    
    this.context = context;
    this.promos=promoArray;
    this.currency = currency;
    this.alternateImages=alternateImages;
    this.halfWidth=half;
  }

  public Promo[] getPromos(){return this.promos;}

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View rowView;
	  Promo promo = promos[position];
		
	  if (promo.getLabel().equals(""))
	  {
		// Button link
		rowView = inflater.inflate(R.layout.listview_item_mainpromo_btn, parent, false);
	  }
	  else
	  {
		rowView = inflater.inflate(R.layout.listview_item_mainpromo, parent, false);
	    priceText = (TextView)rowView.findViewById(R.id.mainpromoPrice);
	    fromCityText = (TextView)rowView.findViewById(R.id.mainpromoFromCity);
	    toCityText = (TextView)rowView.findViewById(R.id.mainpromoToCity);
	    dateText = (TextView)rowView.findViewById(R.id.mainpromoDate);
	    
	    priceText.setText(FormatUtils.formatPrice(currency, promo.getPrice(), true));
	    fromCityText.setText(promo.getFromCity());
	    toCityText.setText(promo.getToCity());
	    dateText.setText( promo.getDate());
		
		ImageView image = (ImageView) rowView.findViewById( R.id.mainPromoImage );
		// getIdentifier returns 0 when no drawable has that name, which selects the fallback.
		int imageId = context.getResources().getIdentifier(promo.getImageName(), "drawable", context.getPackageName());
		if (imageId == 0)
		{
			// If requested image not found, use internal resource
			int fallbackIndex = position %5;
			// Position 7 gives 7 % 5 = 2, which is c_zzz3. With alternateImages it gives (7 + 2) %
			// 5 = 4, which is c_zzz5.
			if (alternateImages)
			{
				fallbackIndex = (position +2) %5;
			}
			
			switch (fallbackIndex) {
			case 0:
				imageId = R.drawable.c_zzz1;
				break;
			case 1:
				imageId = R.drawable.c_zzz2;
				break;
			case 2:
				imageId = R.drawable.c_zzz3;
				break;
			case 3:
				imageId = R.drawable.c_zzz4;
				break;
			case 4:
				imageId = R.drawable.c_zzz5;
				break;
			default:
				break;
			}
			
		}
		
		image.setImageResource(imageId);
		
		float imgScale=0.390625f;	   		    
	    float w = context.getResources().getDisplayMetrics().widthPixels;
	    if (halfWidth){w=w /2.0f;}
		// On a 1080-pixel-wide screen h is 421, or 210 when halfWidth halves the width to 540.
		int h = (int) (w* imgScale);
	    image.getLayoutParams().height = h;
		
	    image.setImageResource(imageId);
	  }
	    
    
    
    return rowView;
  }
}
