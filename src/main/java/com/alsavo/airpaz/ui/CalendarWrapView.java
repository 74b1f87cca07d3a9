/*
 * Builds a month grid of CalendarDayView cells inside the caltable TableLayout, with each in-month
 * day showing its fare from a FareCalendar. The constructor inflates the layout and calls setup,
 * which stores the month, builds the price format from the currency's decimals and writes the
 * month title. The grid itself is only drawn when setFare stores the fares and calls fillCalendar.
 * Calling setup again with a new month takes effect at the next setFare, which rebuilds every
 * cell.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.FareCalendar;
import com.alsavo.airpaz.common.Passenger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarWrapView extends LinearLayout {
	
	private GregorianCalendar startDate;
    private GregorianCalendar monthDate;
    private TextView monthYearText;
    private FareCalendar fareCalendar;
    private TableLayout table;
    private Context context;
    private DecimalFormat priceFormat = new DecimalFormat("###");
    
	public CalendarWrapView(Context context,GregorianCalendar start, GregorianCalendar month,Passenger currency) {
		super(context);
		this.context = context;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.calendar_wrap, this, true);
	                
		setup(start,month,currency);

	}

	/**
	 * Rebuilds the whole grid. A copy of monthDate is advanced, so the calendar passed to setup
	 * keeps its month for the next call.
	 */
	private void fillCalendar()
    {
		 GregorianCalendar monthDate = (GregorianCalendar) this.monthDate.clone();
		 table.removeAllViews();
		 
         SimpleDateFormat dayFormatter = new SimpleDateFormat("d", Locale.US);
         SimpleDateFormat fareFormatter = new SimpleDateFormat("ddMMyyyy",Locale.US);   
         // The number of weeks in the month times seven, so the grid holds whole weeks: a month
         // spanning five weeks gives 35 cells. The week count follows the calendar's
         // first-day-of-week setting.
         int maxDay = monthDate.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH) * 7;     
         monthDate.set(GregorianCalendar.DAY_OF_MONTH, 1);
         int currentMonth = monthDate.get(GregorianCalendar.MONTH);
         // Moves back to the Monday on or before the 1st. DAY_OF_WEEK runs from Sunday=1 to
         // Saturday=7, so a Wednesday (4) moves by 2-4 = -2 and a Monday by 0. A Sunday would move
         // forward under that formula, so it goes back 6 instead.
         if (monthDate.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY)
         {
        	 monthDate.add(GregorianCalendar.DAY_OF_MONTH, 0-6);
         }
         else
         {
        	 monthDate.add(GregorianCalendar.DAY_OF_MONTH, 2- monthDate.get(GregorianCalendar.DAY_OF_WEEK));        	 
         }
         
         // price text is kept from the previous cell when no fares are set
         String priceText = "";
         
         TableRow row = new TableRow(context);        // start first row
         
         for (int i=0;i<maxDay;i++)
         {
        	 String caption = "";
        	 Float priceF = 0.0f;
        	 Boolean effective = false;
        	if (currentMonth == monthDate.get(GregorianCalendar.MONTH))
        	{        		
        		caption = dayFormatter.format(monthDate.getTime());
        		
        		if(fareCalendar != null)
        		{
        			// Fares are keyed by "ddMMyyyy". A day missing from the map gives null, which
        			// is treated as 0, so the cell shows "-" and stays inactive.
        			priceF= fareCalendar.getFares().get(fareFormatter.format(monthDate.getTime()));
        			if(priceF == null){priceF = 0.0f;}
        			if(priceF > 0)
             		{
        				effective=true;
        				// Prices above 10000 are shown in thousands. 25400 becomes 25.4, printed
        				// "25" with the "###" pattern or "25.4" with a fraction pattern.
        				if(priceF>10000)
        				{
        				priceText = priceFormat.format(priceF / 1000);	        						
        				}
        				else
        				{
        				priceText = priceFormat.format(priceF);
        				}
         				
             		}
        			else
        			{
        				priceText = "-";
        			}
        		}
        	
        	}
        	else
        	{
        		priceText = "";
        	}

        	
        	
        	
        	CalendarDayView dateCell = new CalendarDayView(context);

            // Index 0 also starts a row, so the row made before the loop is replaced before any
            // cell is added. Each later multiple of 7 opens the next week.
            if( (i % 7) == 0)		// start new row
            {
           	 row = new TableRow(context);
           	 TableLayout.LayoutParams rowParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
           	 row.setLayoutParams(rowParams);
           	 table.addView(row);
            }
            
            
            // Every cell, in or out of the month, gets the date tag, but only effective cells turn
            // it into a key.
            dateCell.bind(fareFormatter.format(monthDate.getTime()),caption,priceText,effective);
            row.addView(dateCell);
            
            monthDate.add(GregorianCalendar.DAY_OF_MONTH,1);            
            
         }
         
    }	
	
	
	public void setup(GregorianCalendar start, GregorianCalendar month,Passenger currency)
	{
		this.startDate = start;
        this.monthDate = month;
		table = (TableLayout)findViewById(R.id.caltable);
		monthYearText = (TextView)findViewById(R.id.monthYearName);
        

        // currency.getDecimals() sets how many optional fraction digits the pattern has. With 2 it builds
        // "###,###.##". With 0 the "###" default stays.
        String fractionDigits="";
        for (int i=0;i<currency.getDecimals();i++)
        	{
        		fractionDigits = fractionDigits+"#";
        	}
        
        // With 0 decimals priceFormat is left as it was, and after an earlier setup call that can
        // be a fraction pattern.
        if(!fractionDigits.equals(""))
        {   		
        	priceFormat = new DecimalFormat("###,###."+fractionDigits);
        }
		
		monthYearText.setText(DateFormat.format("MMMM yyyy", month));
	}
	
	public TableLayout getTable()
	{
		return this.table; 
		
	}
	
	public void setFare(FareCalendar fare)
	{
		this.fareCalendar = fare;		
		fillCalendar();
	}
	
}
