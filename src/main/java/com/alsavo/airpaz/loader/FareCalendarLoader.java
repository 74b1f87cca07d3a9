/*
 * Fetches fare data for a route and builds a two-row grid of month calendar views. Each row holds
 * monthCount consecutive months starting from the current one. Row 1 of a round trip takes its
 * reference date from returnDate; otherwise the reference date is today. loadInBackground calls
 * loadCalendarGrid, and the result is cached through deliverResult and setCalendarGrid,
 * redelivered on later starts and reloaded when absent.
 */
package com.alsavo.airpaz.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.alsavo.airpaz.api.FareCalendarApi;
import com.alsavo.airpaz.common.FareCalendar;
import com.alsavo.airpaz.common.Passenger;
import com.alsavo.airpaz.ui.CalendarWrapView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class FareCalendarLoader extends AsyncTaskLoader<CalendarWrapView[][]> {
    private String tripType;
    private String origin;
    private String destination;
    private String departDate;
    private String returnDate;
    private String currency;
    private Passenger calendarConfig;
    private int monthCount;

    private CalendarWrapView calendarGrid[][];

    public FareCalendarLoader(Context context, String tripType, String origin, String destination, String departDate, String returnDate, String currency, Passenger calendarConfig, int monthCount) {
        super(context);

        this.tripType = tripType;
        this.origin = origin;
        this.destination = destination;
        this.departDate = departDate;
        this.returnDate = returnDate;
        this.currency = currency;
        this.calendarConfig = calendarConfig;
        this.monthCount = monthCount;
    }

    public void setCalendarGrid(CalendarWrapView[][] value) {
        if (isReset()) {
            return;
        }
        calendarGrid = value;
        if (isStarted()) {
            super.deliverResult(calendarGrid);
        }
    }

    public CalendarWrapView[][] loadCalendarGrid() {
        // Sets the default locale for the whole process, not just this load, before any calendar
        // is created.
        Locale.setDefault(Locale.US);

        FareCalendarApi fareCalendarApi = new FareCalendarApi();

        // Reused across both rows. Each slot is refilled with a fresh calendar for every row, so
        // no two views share a calendar instance.
        GregorianCalendar[] monthCalendars = new GregorianCalendar[monthCount];
        List<FareCalendar> listFare = fareCalendarApi.getFareCalendar(tripType, origin, destination, departDate, returnDate, currency);

        // Always two rows, whatever the trip type; a one-way search still gets a second row based
        // on today.
        CalendarWrapView[][] calendarGrid = new CalendarWrapView[2][monthCount];

        for (int i = 0; i < 2; i++) {
            GregorianCalendar today = (GregorianCalendar) GregorianCalendar.getInstance();

            if (i == 1 && tripType.equals("round-trip")) {
                // returnDate is read as day in characters 0-1, month in 2-3 and year from 4 on.
                // Shorter or non-digit text throws and aborts the load.
                today.set(Calendar.DATE, Integer.valueOf(returnDate.substring(0, 2)));
                // Calendar months start at 0, so the digits "03" become month index 2.
                today.set(Calendar.MONTH, Integer.valueOf(returnDate.substring(2, 4)) - 1);
                today.set(Calendar.YEAR, Integer.valueOf(returnDate.substring(4)));
            }

            for (int j = 0; j < monthCount; j++) {
                monthCalendars[j] = (GregorianCalendar) GregorianCalendar.getInstance();
                monthCalendars[j].setFirstDayOfWeek(Calendar.MONDAY);
                // Month j is the current month plus j. For example, with monthCount 3 a row covers
                // this month and the next two.
                monthCalendars[j].add(Calendar.MONTH, j);

                calendarGrid[i][j] = new CalendarWrapView(getContext(), today, monthCalendars[j], calendarConfig);

                // Row i takes the i-th fare entry for every month. With no list, or fewer than i+1
                // entries, the fare is null.
                if (listFare != null && listFare.size() > i) {
                    calendarGrid[i][j].setFare(listFare.get(i));
                } else {
                    calendarGrid[i][j].setFare(null);
                }
            }
        }

        return calendarGrid;
    }

    @Override
    public void deliverResult(CalendarWrapView[][] data) {
        setCalendarGrid(data);
    }

    @Override
    public CalendarWrapView[][] loadInBackground() {
        return loadCalendarGrid();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // A held grid is redelivered without refetching; only a missing grid causes a load.
        if (calendarGrid != null) {
            setCalendarGrid(calendarGrid);
        }
        if (calendarGrid == null) {
            forceLoad();
        }
    }
}
