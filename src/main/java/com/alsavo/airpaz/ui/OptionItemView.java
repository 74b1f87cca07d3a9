/*
 * A menu row for one SelectOption. It shows the option's position number, an optional image, its
 * name alone or with a description, an optional count badge and, for new items, a checked
 * checkbox. The three-argument constructor passes isNew as false.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.SelectOption;

public class OptionItemView extends RelativeLayout {
	
	private TextView descText; 
	private CheckBox checkBox;
	private int position;
	
	public OptionItemView(Context context,SelectOption option,int position) {
		this(context, option,position,false);
	}

	public OptionItemView(Context context, SelectOption option,int position,boolean isNew) {
		super(context);
		
		this.position = position;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.option_item, this, true);
		
		TextView indicator = (TextView) this.findViewById(R.id.menuIndicator);
		ImageView image = (ImageView) this.findViewById(R.id.menuImage);
		TextView fullText = (TextView) this.findViewById(R.id.menufullText);
		descText = (TextView)this.findViewById(R.id.menudescText);
		TextView posNum = (TextView)this.findViewById(R.id.opPosition);
		
		
		if (isNew)
		{
			// checkBox is only assigned here, so toggleCheck works only on views built with isNew
			// true and otherwise throws NullPointerException.
			checkBox = (CheckBox)this.findViewById(R.id.opCheck);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
		}
		
		
		posNum.setText(""+position);
		
		// An id of -1 means no image and hides the ImageView; any other value is used as a
		// drawable resource id.
		if (option.getId() !=-1)
		{
			image.setImageResource(option.getId());
		} else
		{
			image.setVisibility(View.GONE);
		}
		
		// An empty description shows the name in fullText. Otherwise fullLayout shows the name and
		// the description in separate views.
		if (option.getDescription().equals("")){
			fullText.setText(option.getName());
			
		}
		else
		{
			LinearLayout fullLayout = (LinearLayout) this.findViewById(R.id.fullLayout);
			TextView menuText = (TextView) this.findViewById(R.id.menuText);
			// This is the same view id as descText, so setDescription later overwrites the text
			// set here.
			TextView menuDesc = (TextView) this.findViewById(R.id.menudescText);
			
			fullLayout.setVisibility(View.VISIBLE);
			fullText.setVisibility(View.GONE);
			menuText.setText(option.getName());
			menuDesc.setText(option.getDescription());
		}
		
		if (option.getCount() > 0)
		{
			indicator.setText("" + option.getCount());
			indicator.setVisibility(View.VISIBLE);
		}		
	}
	
	public void toggleCheck(){
		checkBox.toggle();
	}
	
	public void setDescription(String msg){
		descText.setText(msg);
	}
	
	public int getPosition(){
		return this.position;
	}

}
