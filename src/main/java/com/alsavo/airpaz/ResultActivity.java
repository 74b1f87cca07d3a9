/*
 * Runs the flight-result screen of a one-way or round-trip search as three steps: pick a departure
 * (step 0), pick a return (step 1), then review the summary (step 2). onCreate reads the search
 * from the intent, saves it to shared preferences and starts route and result-list loaders,
 * handing this activity to each loader callback object. startCrawl then starts one crawl loader
 * per schedule that flies on the leg's weekday. Taps reach onFlightSelected, which records the
 * choice through selectFlight, starts a fare task or two segment crawls, and moves currentStep on;
 * cancelSelection and the back key step back. Filter check boxes and sort buttons feed
 * refreshResults, which redraws page 0 from flightResultsList and the selection state saved in
 * onSaveInstanceState.
 */
package com.alsavo.airpaz;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.DailySchedule;
import com.alsavo.airpaz.common.Flight;
import com.alsavo.airpaz.common.FlightSearchResult;
import com.alsavo.airpaz.common.Surcharge;
import com.alsavo.airpaz.fragment.FlightChooserListener;
import com.alsavo.airpaz.fragment.ResultCalendarFragment;
import com.alsavo.airpaz.fragment.ResultFragment;
import com.alsavo.airpaz.fragment.ResultFragmentListener;
import com.alsavo.airpaz.fragment.SelectedFlightFragment;
import com.alsavo.airpaz.fragment.SelectedFragmentListener;
import com.alsavo.airpaz.helper.AirlineNames;
import com.alsavo.airpaz.ui.AirlineCheckBox;
import com.alsavo.airpaz.ui.SlidingTabLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for tabs, filter check boxes and the result, calendar and summary
 * fragments, so every fragment callback works on the shared step and selection fields below.
 */
public class ResultActivity extends ActionBarActivity implements
		ActionBar.TabListener,
		CompoundButton.OnCheckedChangeListener,
		FlightChooserListener,
		ResultFragmentListener,
        SelectedFragmentListener{

	/**
	 * Built with the activity, so the delayed refresh runnables posted by changeSort and
	 * onCheckedChanged run on the thread that created the activity.
	 */
	private final Handler handler = new Handler();

	ViewPager viewPager;
	private ResultPagerAdapter pagerAdapter;
	private final int TAB_COUNT = 2;
	private String fromName, toName;
	/**
	 * Both dates use the dd-MM-yyyy form that the parsers here expect; onCreate and onDateChanged
	 * treat a returnDate equal to "" as a search with no return date.
	 */
	private String departDate, returnDate;
	private String departDateLabel = "", returnDateLabel = "";
	/**
	 * Filled from intent extras, with defaults of 1 adult, 0 children and 0 infants.
	 */
	int adultCount, childCount, infantCount;
	String tripType;
	/**
	 * Airport code lists for each end of the route; onCreate skips empty entries when it pairs
	 * them and reads a second code only when it is non-empty.
	 */
	String[] fromCodes, toCodes;
	Airdata airData;
	private SlidingMenu slidingMenu;
	/**
	 * Set by changeSort: 1 and 2 sort by price (low, high), 3 and 4 by time; -1 when the tapped
	 * radio button is unchecked.
	 */
	int sortType = 1;

	private CheckBox baggageCheckBox, directCheckBox, onestopCheckBox,
			nightCheckBox, transitCheckBox;
	private LinearLayout airlineLayout;

	/**
	 * The dates with their dashes removed (ddMMyyyy), so substring(0,2), (2,4) and (4) yield day,
	 * month and year for ResultFragment.setDate.
	 */
	String departDateCompact, returnDateCompact;
	Date lastDate;
	/**
	 * Element 0 holds the departure results and element 1 the return results, each a
	 * FlightSearchResult; it stays null until it is filled, and refreshResults and onRequestSearch
	 * check for that.
	 */
	List flightResultsList;
	/**
	 * Each whole-leg crawl uses loader id 200 + crawlLoaderId, and the counter grows once per
	 * crawl so every crawl gets a fresh loader instead of reusing an earlier one.
	 */
	private int crawlLoaderId = 0;
	/**
	 * One-stop segment loaders use ids of 300 + this counter, which grows by two per id; see
	 * onFlightSelected.
	 */
	private int onestopLoaderId = 0;
	
	/**
	 * Incremented once per crawl loader that startCrawl starts and set back to zero by
	 * resetCrawlFlags; it is shared by both legs, and onRequestSearch reads a zero here as a
	 * finished search.
	 */
	int pendingCrawls = 0;
	/**
	 * 0 = choosing the departure, 1 = choosing the return, 2 = summary with every needed leg
	 * chosen.
	 */
	int currentStep = 0;
	/**
	 * The position of each leg's chosen flight in its result list, or -1; it is sent with the
	 * one-stop segment crawls and kept across recreation.
	 */
	int[] flightIndexes = new int[]{-1, -1};

	private SharedPreferences.Editor prefEditor;
	/**
	 * Computed in selectFlight; -1 means no leg contributes an order.
	 */
	int totalOrders = 0;
	/**
	 * While true, onCheckedChanged ignores filter changes; checkEmpty, disableSearch and
	 * cancelSelection set it.
	 */
	private boolean suppressListener = false;
	/**
	 * Index 0 is the chosen departure and index 1 the chosen return; null means that leg has no
	 * choice yet.
	 */
	Flight[] selectedFlights = new Flight[2];

	/**
	 * Used only by goToPassengerdata, with loader id 400.
	 */
	private LoaderManager.LoaderCallbacks bookingCallbacks = new ResultBookingLoaderCallbacks(this);
	
	/**
	 * airlines lists every airline on the current leg and selectedAirlines the names whose check
	 * boxes are ticked; refreshResults passes the latter on as the airline filter.
	 */
	private List selectedAirlines = new ArrayList<>(),
			airlines = new ArrayList<>();
	private int cacheLoaderId = 0;
	/**
	 * Cleared by showStep and set by showSummaryStep; it goes to the summary fragment and survives
	 * recreation.
	 */
	private boolean crawlOk = false;
	
	/**
	 * Per leg: once a crawl has been started, a later startCrawl call for that leg only redraws
	 * the list.
	 */
	private boolean[] crawlStarted = new boolean[]{false, false};
	/**
	 * For each leg, two loader ids and two flags, one per one-stop segment; a flag is false while
	 * its segment crawl runs, and the one-stop spinner goes off only when all four flags are true.
	 */
	int[][] onestopCrawlIds = new int[][]{{0,0}, {0,0}};
	boolean[][] onestopCrawlValid = new boolean[][]{{true,true}, {true,true}};
	ProgressDialog progressDialog;

	private LoaderManager.LoaderCallbacks crawlCallbacks = new ResultCrawlLoaderCallbacks(this);
	/**
	 * Keyed by origin code + destination code; each value is a map from airline to Surcharge, as
	 * findCachedFare reads it.
	 */
	Map resultCache = new HashMap();
	private LoaderManager.LoaderCallbacks cacheCallbacks = new ResultListLoaderCallbacks(this);
	private LoaderManager.LoaderCallbacks fromToCallbacks = new ResultRouteLoaderCallbacks(this);

	/**
	 * Looks up two levels (route, then airline) and returns null when either level is missing.
	 */
	Surcharge findCachedFare(String from, String to, String airline) {
		Map fareMap = (Map) resultCache.get(from + to);

		if (fareMap != null) {
			return (Surcharge) fareMap.get(airline);
		}

		return null;
	}

	/**
	 * uiType must be 0 or 1 to index selectedFlights; the chosen index is committed to preferences
	 * before the leg is updated.
	 */
	void selectFlight(int uiType, int flightIndex) {
	    if (uiType == 0) {
            prefEditor.putInt(getString(R.string.pref_selected_depart), flightIndex);
        }

        if (uiType == 1) {
            prefEditor.putInt(getString(R.string.pref_selected_return), flightIndex);
        }

        prefEditor.commit();

		totalOrders = 0;

		// -1 clears the leg; any other value is a position in that leg's getFlights() list.
		if (flightIndex == -1) {
			selectedFlights[uiType] = null;
		} else {
			selectedFlights[uiType] = (Flight) ((FlightSearchResult) flightResultsList
					.get(uiType)).getFlights().get(flightIndex);
		}

		// A flight that carries its own selected index sets totalOrders directly; otherwise every
		// chosen leg is counted.
		if (selectedFlights[uiType] != null
				&& selectedFlights[uiType].getSelectedIndex() != -1) {
			totalOrders = selectedFlights[uiType].getSelectedIndex();
		} else {
			// A one-stop flight (trip type 3) counts as two orders and any other as one, so a
			// one-stop departure with a direct return gives 2 + 1 = 3.
			if (selectedFlights[0] != null) {
				if (selectedFlights[0].getTripType() == 3) {
					totalOrders = 2;
				} else {
					totalOrders = 1;
				}
			}

			if (selectedFlights[1] != null) {
				if (selectedFlights[1].getTripType() == 3) {
					totalOrders += 2;
				} else {
					totalOrders += 1;
				}
			}
		}

		// With no leg chosen the count of 0 becomes -1.
		if (totalOrders == 0) {
			totalOrders = -1;
		}
	}

	/**
	 * Starts one crawl loader per schedule of leg index (0 departure, 1 return) that flies on the
	 * leg's weekday; crawlAirline names the airline whose return schedules are crawled together
	 * with the departure, or is null.
	 */
	void startCrawl(int index, String crawlAirline) {
		if (crawlStarted[index]) {
			refreshResults(index, false, true);
			return;
		}
		
		crawlStarted[index] = true;
		
		String date = "";
		Calendar calendar = Calendar.getInstance();
		int dateOfWeek = 1;

		try {
			Date departure;

			if (index == 0) {
				date = departDateCompact;
				departure = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
						.parse(departDate);
			} else {
				date = returnDateCompact;
				departure = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
						.parse(returnDate);
			}

			calendar.setTime(departure);
			// Calendar numbers the days from Sunday = 1 to Saturday = 7; the code maps them to
			// Monday = 0 through Sunday = 6, so Sunday gives 6 and Wednesday (4) gives 2. If the
			// date fails to parse, dateOfWeek stays 1.
			dateOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			if (dateOfWeek == 1) {
				dateOfWeek = 6;
			} else {
				dateOfWeek -= 2;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String from, to, dDate, crawlType;
		Iterator flightIterator;
		DailySchedule flight;

		// The loading state is shown before any loader starts, so the list never shows stale
		// results while the crawls begin.
		showSearchLoading();

		for (Map.Entry entry : (Set<Map.Entry>) ((FlightSearchResult) flightResultsList
				.get(index)).getFlightsByKey().entrySet()) {
			// Each key starts with a 3-letter origin code followed by a 3-letter destination code,
			// so a key such as ABCDEF gives ABC and DEF.
			from = ((String) entry.getKey()).substring(0, 3);
			to = ((String) entry.getKey()).substring(3, 6);
		
			flightIterator = ((List) entry.getValue()).iterator();
			while (flightIterator.hasNext()) {
				flight = (DailySchedule) flightIterator.next();

				// Schedules that do not fly on that weekday start no loader and are not counted in
				// pendingCrawls.
				if (flight.operatesOn(dateOfWeek)) {
					crawlType = "" + index;

					if (index == 1) {
						// the return leg is crawled together with the departure
						// only for matching airlines on a direct departure flight
						if (crawlAirline != null 
								&& flight.getAirlineClass().equals(crawlAirline)
								&& AirlineNames.airlineNames
								.contains(flight.getAirlineClass())
								&& selectedFlights[0] != null 
								&& selectedFlights[0].getTripType() == 1) {
							// A combined crawl keeps crawlType "1" and sends the departure date,
							// with returnDateCompact as the return date.
							dDate = departDateCompact;
						} else {
							// Any other return schedule is crawled like a one-way trip: crawlType
							// "0" with the return date as its departure date.
							crawlType = "0";
							dDate = date;
						}
					} else {
						dDate = date;
					}

					// crawlFlightType is 0 for a whole-leg crawl, against 1 and 2 for the two
					// segments in startOnestopCrawl.
					Bundle args = new Bundle();
					args.putInt("crawlUIType", index);
					args.putString("airlineClass", flight.getAirlineClass());
					args.putString("from", from);
					args.putString("to", to);
					args.putInt("crawlFlightType", 0);
					args.putString("dptDate", dDate);
					args.putString("rtnDate", returnDateCompact);
					args.putString("crawlType", crawlType);

					// initLoader reuses a loader that already has the same id, so the rising
					// crawlLoaderId is what makes each schedule run its own crawl.
					getLoaderManager()
							.initLoader(crawlLoaderId + 200, args, crawlCallbacks);

					crawlLoaderId++;
					pendingCrawls++;
				}
			}
		}

		// no schedule flies that day, so no crawl ends the loading
		if (pendingCrawls == 0 && index == currentStep) {
			// The check runs only for the leg on screen; because pendingCrawls covers both legs,
			// open crawls for either leg keep this branch from running.
			refreshResults(index, false, true);
			resetCrawlFlags();
		}
	}

	/**
	 * Replaces every airline check box with a fresh one per name and then rebuilds
	 * selectedAirlines from the new boxes; a null list leaves the panel empty.
	 */
	void setAirlineFilters(List newAirlines) {
		airlines = newAirlines;
		airlineLayout.removeAllViews();

		if (airlines != null) {
			AirlineCheckBox airlineCheckBox;
			// The loop's update step adds each box to the layout after the body has set its name
			// and listener.
			for (Iterator iterator = airlines.iterator(); iterator.hasNext(); airlineLayout
					.addView(airlineCheckBox)) {
				String airlineName = (String) iterator.next();

				airlineCheckBox = new AirlineCheckBox(this);
				airlineCheckBox.setName(airlineName);
				airlineCheckBox.setListener(this);
			}
		}

		collectSelectedAirlines();
	}

	/**
	 * Returns null when the leg's rule has no promo code; otherwise it returns the info_promo text
	 * with every character "1" replaced by the code, and also commits that text to the leg's
	 * preference.
	 */
	String getPromoText(int ruleId, int index) {
		String promoCode = ((FlightSearchResult) flightResultsList
		.get(index)).getRuleById(ruleId).getPromoCode(index), text = "";

		if (!promoCode.equals("")) {
			text = getStringRes(R.string.info_promo).replace("1", promoCode);
			
			if (null != text) {
				if (index == 0) {
					prefEditor.putString(getString(R.string.pref_promo_text_depart), text);
				} else if (index == 1) {
					prefEditor.putString(getString(R.string.pref_promo_text_return), text);
				}
				
				prefEditor.commit();
			}
				
		} else {
			text = null;
		}
		
		return text;
	}
	
	/**
	 * Crawls the two segments of the leg's chosen one-stop flight: origin to connection with the
	 * first segment's airline, then connection to destination with the second's. The leg must have
	 * a chosen flight, and its onestopCrawlIds must already be set by onFlightSelected or restored
	 * in onCreate.
	 */
	private void startOnestopCrawl(int uiType) {
		Flight flight = selectedFlights[uiType];
		Bundle firstArgs;
		
		// Both segment flags go false first, so onRequestSearch keeps the one-stop spinner up
		// until the loaders report back.
		onestopCrawlValid[uiType][0] = false;
		onestopCrawlValid[uiType][1] = false;
		
		showOnestopLoading();
		
		firstArgs = new Bundle();
		firstArgs.putInt("crawlUIType", uiType);
		firstArgs.putString("airlineClass", flight.getAirlineClass(0));
		firstArgs.putString("from", flight.getOriginAirport().getCode());
		firstArgs.putString("to", flight.getConnectionAirport().getCode());
		firstArgs.putInt("crawlFlightType", 1);
		firstArgs.putString("dptDate", flight.getLegDate(0, 0));
		firstArgs.putString("rtnDate", null);
		firstArgs.putString("crawlType", "0");
		firstArgs.putInt("flightIndex", flightIndexes[uiType]);
		firstArgs.putInt("flightType", 0);
		
		Bundle secondArgs = new Bundle();
		secondArgs.putInt("crawlUIType", uiType);
		secondArgs.putString("airlineClass", flight.getAirlineClass(1));
		secondArgs.putString("from", flight.getConnectionAirport().getCode());
		secondArgs.putString("to", flight.getDestinationAirport().getCode());
		secondArgs.putInt("crawlFlightType", 2);
		secondArgs.putString("dptDate", flight.getLegDate(1, 0));
		secondArgs.putString("rtnDate", null);
		secondArgs.putString("crawlType", "0");
		secondArgs.putInt("flightIndex", flightIndexes[uiType]);
		secondArgs.putInt("flightType", 1);
		
		getLoaderManager().initLoader(onestopCrawlIds[uiType][0], firstArgs, crawlCallbacks);
		getLoaderManager().initLoader(onestopCrawlIds[uiType][1], secondArgs, crawlCallbacks);
	}
	
	/**
	 * Clears the chosen flight of a leg and goes back to picking a flight; filter changes are
	 * handled again from here on.
	 */
	private void cancelSelection(int leg) {
		suppressListener = false;
	
		if (selectedFlights[leg] != null
				&& selectedFlights[leg].getTripType() == 3) {
			// For a one-stop flight the segment flags are reset and both segment loaders are
			// destroyed, so their results are dropped and the spinner can go off.
			onestopCrawlValid[leg][0] = true;
			onestopCrawlValid[leg][1] = true;
			
			getLoaderManager().destroyLoader(onestopCrawlIds[leg][0]);
			getLoaderManager().destroyLoader(onestopCrawlIds[leg][1]);
			
			hideOnestopLoading();
		}

		selectFlight(leg, -1);
	
		// With no departure chosen the flow goes back to step 0; otherwise it returns to the leg
		// that was cancelled. Page 0 comes first: showStep changes the step through its fragment.
		viewPager.setCurrentItem(0);
		showStep(selectedFlights[0] == null ? 0 : leg);
	}

	/**
	 * Switches the results page to a leg: the step's own choice is cleared, crawlOk is reset and
	 * the title shows the direction of travel. The lists, date header, filters and redraw change
	 * only when the step really changes; the calendar page is told the step every time.
	 */
	final void showStep(int step) {
		crawlOk = false;
		selectFlight(step, -1);

		if (step == 0) {
			getSupportActionBar().setTitle(fromName + " - " + toName);
		} else {
			getSupportActionBar().setTitle(toName + " - " + fromName);
		}

		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null) {
			// Leaving the summary hides the info area that the summary step uses.
			if (currentStep == 2) {
				resultFragment.setInfoVisible(false);
			}

			// Every highlight is cleared before the step changes, so no list keeps a selection
			// from the previous step.
			if (currentStep != step && flightResultsList != null) {
				if (tripType.equals("round-trip") && flightResultsList.size() > 1) {
					((FlightSearchResult) flightResultsList.get(1))
							.deselectAll();
				}

				((FlightSearchResult) flightResultsList.get(0)).deselectAll();

				currentStep = step;

				// Step 2 has no date to show, so only steps 0 and 1 set one.
				switch (step) {
					case 0:
						resultFragment.setDate(
								departDateCompact.substring(0, 2),
								departDateCompact.substring(2, 4),
								departDateCompact.substring(4));
						break;
					case 1:
						resultFragment.setDate(
								returnDateCompact.substring(0, 2),
								returnDateCompact.substring(2, 4),
								returnDateCompact.substring(4));
						break;
				}

				setAirlineFilters(((FlightSearchResult) flightResultsList
						.get(currentStep)).getAirlines());
				refreshResults(step, true, true);
			}
		}

		updateCalendarStep(currentStep);
	}

	public String getStringRes(int res) {
		return getResources().getString(res);
	}

	/**
	 * index -1 means the current step. Nothing is drawn without a result fragment or results, or
	 * on the summary step. The other leg's chosen flight supplies the promo text and the
	 * fare-locked flag, and the other leg is worked out from currentStep, not from index.
	 */
	public void refreshResults(int index, boolean scrolltoselect,
							   boolean sortresult) {
		if (-1 == index) {
			index = currentStep;
		}

		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null && flightResultsList != null
				&& currentStep != 2) {

			boolean selectedReturn = false;

			int opposite = currentStep == 0 ? 1 : 0;

			if (selectedFlights[opposite] != null) {
				if (selectedFlights[opposite].getPromoId() != -1) {
					String promo = getPromoText(selectedFlights[opposite].getPromoId(), opposite);
					resultFragment.setPromoText(promo);
				}

				// A fare-locked flight on the other leg makes the list show its flights as a
				// selected return.
				if (selectedFlights[opposite].getFareLocked()) {
					selectedReturn = true;
				}
			}

			if (sortresult) {
				((FlightSearchResult) flightResultsList.get(index))
						.sortFlights(sortType);
			}

			// airlines found only by a crawl get their check boxes too
			if (index == currentStep && airlineLayout.getChildCount() < airlines.size()) {
				setAirlineFilters(airlines);
			}

			resultFragment.showFlights(
							((FlightSearchResult) flightResultsList.get(index))
									.getFlights(), selectedReturn,
							scrolltoselect,
							nightCheckBox.isChecked(),
							baggageCheckBox.isChecked(),
							directCheckBox.isChecked(),
							transitCheckBox.isChecked(),
							onestopCheckBox.isChecked(), selectedAirlines
					);
		}
	}

	/**
	 * Page 1 of the pager holds the calendar; it is skipped when the fragment does not exist yet.
	 */
	public void updateCalendarStep(int index) {
		ResultCalendarFragment calendarFragment = (ResultCalendarFragment) pagerAdapter
				.getFragment(1);

		if (calendarFragment != null) {
			calendarFragment.setCurrentStep(index);
		}
	}

	@Override
	public void onFlightSelected(String selectedKey) {
		// Taps are ignored once the current leg has a flight or the summary is shown; they are
		// only logged, and the list the tap cleared is drawn again.
		if (currentStep == 2 || selectedFlights[currentStep] != null) {
			if (currentStep != 2) {
				com.crashlytics.android.Crashlytics.log("After result choose "
						+ selectedKey);
				((FlightSearchResult) flightResultsList.get(currentStep)).deselectAll();
				refreshResults(currentStep, true, false);
			}
		} else {
			// The tapped key is looked up in the current leg's list; -1 means it is not there and
			// the else branch below handles it.
			int selected = ((FlightSearchResult) flightResultsList
					.get(currentStep)).indexOfFlightKey(selectedKey);

			if (selected != -1) {
				Flight flight = (Flight) ((FlightSearchResult) flightResultsList
						.get(currentStep)).getFlights().get(selected);

				selectFlight(currentStep, selected);

				// The position is kept apart from selectedFlights because startOnestopCrawl sends
				// it and onSaveInstanceState saves it.
				flightIndexes[currentStep] = selected;

				if (flight.getTripType() == 3) {
					// Each one-stop choice takes two new ids that step by two: the first gives 300
					// and 302, the next 304 and 306, so a new choice never reuses the loaders of
					// an older one.
					onestopCrawlIds[currentStep][0] = onestopLoaderId + 300;
					onestopLoaderId += 2;
					onestopCrawlIds[currentStep][1] = onestopLoaderId + 300;
					onestopLoaderId += 2;

					startOnestopCrawl(currentStep);
				} else {
					// A flight that is not one-stop gets its fare from FareSearchTask on the
					// thread pool, so it runs alongside other tasks instead of waiting in the
					// serial executor; the arguments are the step and the list position.
					new FareSearchTask(this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Integer[] { currentStep, selected });
				}

				// deselect all
				((FlightSearchResult) flightResultsList.get(0)).deselectAll();

				if (tripType.equals("round-trip")) {
					((FlightSearchResult) flightResultsList.get(1))
							.deselectAll();
				}

				// From step 0 a round trip moves on to the return leg if none is chosen, and a
				// one-way trip goes straight to the summary. From step 1 the flow goes to the
				// summary once a departure exists.
				if (currentStep == 0) {
					if (tripType.equals("round-trip")) {
						if (selectedFlights[1] == null) {
							currentStep = 1;

							ResultFragment resultFragment = (ResultFragment) pagerAdapter
									.getFragment(0);
							if (resultFragment != null) {
								resultFragment.setDate(
										returnDateCompact.substring(0, 2),
										returnDateCompact.substring(2, 4),
										returnDateCompact.substring(4));
							}

							getSupportActionBar().setTitle(
									toName + " - " + fromName);

							// The return crawl gets the departure's first-segment airline so
							// matching return schedules are crawled together with it; a one-stop
							// departure passes null, so nothing is combined.
							if (!crawlStarted[1]) {
								if (flight.getTripType() == 3) {
									startCrawl(1, null);
								} else {
									startCrawl(1, flight.getAirlineClass(0));
								}

							} else {
								refreshResults(1, true, true);
							}
						}
					} else {
						currentStep = 2;
					}
				} else if (currentStep == 1) {
					if (selectedFlights[0] == null) {
						refreshResults(0, true, true);
					} else {
						currentStep = 2;
					}
				}

				// The filter panel follows the new leg's airlines; the summary step has no list to
				// filter.
				if (currentStep != 2) {
					setAirlineFilters(((FlightSearchResult) flightResultsList
							.get(currentStep)).getAirlines());
				}
			} else {
				com.crashlytics.android.Crashlytics.log("Can't choose with " + selectedKey);
				((FlightSearchResult) flightResultsList.get(currentStep)).deselectAll();
				refreshResults(currentStep, true, false);
			}
		}
	}

	/**
	 * The title goes into the result fragment's promo text line.
	 */
	public void setSearchTitle(String title) {
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
					.getFragment(0);
		
		if (resultFragment != null) {
			resultFragment.setPromoText(title);
		}
	}

	/**
	 * Maps the tapped sort button to sortType; when the value changes the list's highlight is
	 * cleared and ResultLoadRunnable is posted 200 ms later.
	 */
	public void changeSort(View view) {
		boolean checked = ((RadioButton) view).isChecked();
		int newSortType = -1;
		
		switch (view.getId()) {
			case R.id.sortRadioLowPrice:
				if (checked) {
					newSortType = 1;
				}
				
				break;
			case R.id.sortRadioHighPrice:
				if (checked) {
					newSortType = 2;
				}
				
				break;
			case R.id.sortRadioLowTime:
				if (checked) {
					newSortType = 3;
				}
				
				break;
			case R.id.sortRadioHighTime:
				if (checked) {
					newSortType = 4;
				}
				
				break;
		}
		
		if (sortType != newSortType) {
			sortType = newSortType;
			collectSelectedAirlines();
			
			if (currentStep != 2 && flightResultsList != null) {
				((FlightSearchResult) flightResultsList.get(currentStep))
						.deselectAll();
				handler.postDelayed(new ResultLoadRunnable(this), 200);
			}
		}
	}

	/**
	 * Applies a date picked on the calendar by finishing this screen and starting a fresh one with
	 * the same search and the new date. Changing the departure pushes an earlier return forward to
	 * it; changing the return pulls a later departure back to it.
	 */
	@Override
	public void onDateChanged(String date) {
		SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");

		try {
			Date departure = simpledateformat.parse(departDate);
			// A one-way search may have no return date; the new date then stands for it.
			Date returning = simpledateformat.parse(returnDate.equals("") ? date : returnDate);
			Date chosen = simpledateformat.parse(date);

			finish();

			Intent intent = new Intent(ResultActivity.this,
					ResultActivity.class);

			intent.putExtra("com.alsavo.airpaz.prefix.triptype", tripType);
			intent.putExtra("com.alsavo.airpaz.prefix.fromName", fromName);
			intent.putExtra("com.alsavo.airpaz.prefix.toName", toName);
			intent.putExtra("com.alsavo.airpaz.prefix.fromCode", fromCodes);
			intent.putExtra("com.alsavo.airpaz.prefix.toCode", toCodes);

			if (currentStep == 0) {
				intent.putExtra("com.alsavo.airpaz.prefix.dptdate", date);

				// Date.compareTo returns -1 here when the return is before the chosen departure,
				// so the return moves to the new date and the trip stays in order.
				if (returning.compareTo(chosen) == -1) {
					returnDate = date;
				}

				intent.putExtra("com.alsavo.airpaz.prefix.rtndate",
						returnDate);
			} else {
				// A result of 1 means the departure is after the chosen return, so the departure
				// moves back to the same day.
				if (departure.compareTo(chosen) == 1) {
					departDate = date;
				}

				intent.putExtra("com.alsavo.airpaz.prefix.dptdate",
						departDate);
				intent.putExtra("com.alsavo.airpaz.prefix.rtndate", date);
			}

			intent.putExtra("com.alsavo.airpaz.prefix.adult", adultCount);
			intent.putExtra("com.alsavo.airpaz.prefix.child", childCount);
			intent.putExtra("com.alsavo.airpaz.prefix.infant", infantCount);

			startActivity(intent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a modal wait dialog and starts the booking loader; initLoader reuses a loader that
	 * already has id 400 rather than starting a new one.
	 */
	public void goToPassengerdata(View v) {
		progressDialog = ProgressDialog.show(this, "", getStringRes(R.string.please_wait), true);
		getLoaderManager().initLoader(400, null, bookingCallbacks);
	}

	@Override
	public void onSelectionReady() {
		if (selectedFlights[0] != null || selectedFlights[1] != null) {
			SelectedFlightFragment selectedFragment = (SelectedFlightFragment) pagerAdapter
					.getFragment(2);

			if (selectedFragment != null && selectedFragment.isAdded()) {
				// A new Integer array holds nulls, so every cell is set to 0 before the
				// six-by-four baggage table goes to the summary.
				Integer[][] selectedBaggage = new Integer[6][4];

				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 4; j++) {
						selectedBaggage[i][j] = 0;
					}
				}

				selectedFragment.showSelection(selectedFlights, crawlOk, null,
						selectedBaggage);
			}
		}
	}

	/**
	 * Redraws the whole results page: the date and passenger header, the trip type, the loading
	 * states, and then the list, the no-flights state or the finished state.
	 */
	@Override
	public void onRequestSearch() {
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null && resultFragment.isAdded()) {

			String passengerText = "";
			boolean selectedReturn = false;

			if (currentStep == 0 || tripType.equals("one-way")) {
				resultFragment.setDate(departDateCompact
						.substring(0, 2),
						departDateCompact.substring(2, 4),
						departDateCompact
								.substring(4));
			} else {
				resultFragment.setDate(returnDateCompact
						.substring(0, 2),
						returnDateCompact.substring(2, 4),
						returnDateCompact
								.substring(4));
			}

			// Builds text such as 2 adults · 1 child, where a count of one takes the singular word
			// and a count of zero leaves that group out; adults always appear.
			passengerText = new StringBuilder(String.valueOf(adultCount))
					.append(" ").toString();

			if (adultCount == 1) {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(getStringRes(R.string.adult))
						.toString();
			} else {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(getStringRes(R.string.adults))
						.toString();
			}

			if (childCount == 1) {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(" \u00B7 ").append(childCount)
						.append(" ")
						.append(getStringRes(R.string.child))
						.toString();
			} else if (childCount > 1) {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(" \u00B7 ").append(childCount)
						.append(" ")
						.append(getStringRes(R.string.children))
						.toString();
			}

			if (infantCount == 1) {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(" \u00B7 ").append(infantCount)
						.append(" ")
						.append(getStringRes(R.string.infant))
						.toString();
			} else if (infantCount > 1) {
				passengerText = (new StringBuilder(String.valueOf(passengerText)))
						.append(" \u00B7 ").append(infantCount)
						.append(" ")
						.append(getStringRes(R.string.infants))
						.toString();
			}

			resultFragment.setPassengerText(passengerText);

			if (tripType.equals("round-trip")) {
				resultFragment
						.setTripTypeText(getStringRes(R.string.round_trip));
			} else {
				resultFragment
						.setTripTypeText(getStringRes(R.string.one_way));
			}

			// The list shows as loading while any crawl is open or this leg has never been
			// crawled.
			if (currentStep != 2
					&& (pendingCrawls != 0 || !crawlStarted[currentStep])) {
				resultFragment.setLoading(true);
			} else {
				// checkEmpty's result decides whether filter checkbox changes are ignored.
				suppressListener = resultFragment.checkEmpty();
			}

			// The one-stop spinner goes off only when no segment crawl is open on either leg.
			if (onestopCrawlValid[0][0] && onestopCrawlValid[0][1]
					&& onestopCrawlValid[1][0] && onestopCrawlValid[1][1]) {
				resultFragment.setOnestopLoading(false);
			} else {
				resultFragment.setOnestopLoading(true);
			}

			if (currentStep != 2) {
				if (flightResultsList == null
						|| flightResultsList.size() == 0
						|| flightResultsList.get(currentStep) == null
						|| ((FlightSearchResult) flightResultsList
								.get(currentStep)).getFlightsByKey().size() == 0
						|| ((FlightSearchResult) flightResultsList
								.get(currentStep)).hasNoAvailableFlights()) {

					// No flights is shown only once the leg's crawling has finished; before that
					// the page stays in its loading state.
					if (pendingCrawls == 0 && crawlStarted[currentStep]) {
						resultFragment.showNoFlights();
					}
				} else {
					((FlightSearchResult) flightResultsList.get(currentStep))
							.deselectAll();

					int opposite = currentStep == 0 ? 1 : 0;

					if (selectedFlights[opposite] != null) {
						if (selectedFlights[opposite].getPromoId() != -1) {
							String promo = getPromoText(selectedFlights[opposite].getPromoId(), opposite);
							resultFragment.setPromoText(promo);
						}

						if (selectedFlights[opposite].getFareLocked()) {
							selectedReturn = true;
						}
					}

					resultFragment
							.showFlights(((FlightSearchResult) flightResultsList
									.get(currentStep)).getFlights(),
									selectedReturn, 
									true, 
									nightCheckBox.isChecked(),
									baggageCheckBox.isChecked(), 
									directCheckBox.isChecked(),
									transitCheckBox.isChecked(), 
									onestopCheckBox.isChecked(), 
									selectedAirlines);
				}
			} else {
				if (currentStep == 2) {
					resultFragment.showSelectionDone();
				}
			}
		}
	}

	public void showSearchLoading() {
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);
		
		if (resultFragment != null) {
			resultFragment.setLoading(true);
		}
	}

	/**
	 * Marks all crawls as finished; the fragment's empty check then decides whether filter changes
	 * are ignored.
	 */
	public void resetCrawlFlags() {
		pendingCrawls = 0;
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null) {
			suppressListener = resultFragment.checkEmpty();
		}
	}

	public void showOnestopLoading() {
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);
		
		if (resultFragment != null) {
			resultFragment.setOnestopLoading(true);
		}
	}
	
	public void hideOnestopLoading() {
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);
		
		if (resultFragment != null) {
			resultFragment.setOnestopLoading(false);
		}
	}

	/**
	 * Moves to page 2, marks the crawl as done and offers the continue button on the summary; each
	 * fragment is updated only when it is attached.
	 */
	public void showSummaryStep() {
		crawlOk = true;
		viewPager.setCurrentItem(2);
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null) {
			if (resultFragment.isAdded()) {
				resultFragment.showSelectionDone();
			}
		}

		SelectedFlightFragment selectedFragment = (SelectedFlightFragment) pagerAdapter
				.getFragment(2);

		if (selectedFragment != null) {
			if (selectedFragment.isAdded()) {
				selectedFragment.setContinueVisible(true);
			}
		}
	}

	@Override
	public void onCancelled(View cancelView) {
		switch (cancelView.getId()) {
			case R.id.departCancel:
				cancelSelection(0);
				break;
			case R.id.returnCancel:
				cancelSelection(1);
				break;
		}
	}
	
	/**
	 * Registered on the five filter boxes in onResume and on each airline box in
	 * setAirlineFilters. It rebuilds the airline filter, clears the highlight and posts
	 * ResultRefreshRunnable 200 ms later; the size check keeps get(currentStep) inside the list.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		if (!suppressListener) {
			collectSelectedAirlines();
			
			if (currentStep != 2 && flightResultsList != null 
					&& flightResultsList.size() > currentStep) {
				((FlightSearchResult) flightResultsList.get(currentStep))
						.deselectAll();
				
				handler.postDelayed(new ResultRefreshRunnable(this), 200);
			}
		}
	}
	
	/**
	 * Makes a new list of the names of the ticked boxes, in panel order.
	 */
	private void collectSelectedAirlines() {
		selectedAirlines = new ArrayList();

		AirlineCheckBox airlineCheckBox;

		for (int i = 0; i < airlineLayout.getChildCount(); i++) {
			airlineCheckBox = (AirlineCheckBox) airlineLayout
					.getChildAt(i);

			if (airlineCheckBox != null && airlineCheckBox.isChecked()) {
				selectedAirlines.add(((AirlineCheckBox) airlineLayout
						.getChildAt(i)).getAirlineName());
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		// The application object is an Airdata, so it is cast and initialised with this activity
		// before any tracking call.
		airData = (Airdata) getApplicationContext();
		airData.initialize(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

		pagerAdapter = new ResultPagerAdapter(ResultActivity.this,
				getFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.resultpager);
		viewPager.setAdapter(pagerAdapter);

		SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.resulttabs);
		tabs.setSelectedIndicatorColors(getResources().getColor(
				android.R.color.white));
		tabs.setViewPager(viewPager);

		// get data from intent
		Intent intent = getIntent();

		// The search extras are required; without the trip type the screen finishes at once.
		if (intent.hasExtra("com.alsavo.airpaz.prefix.triptype")) {
			tripType = intent.getStringExtra("com.alsavo.airpaz.prefix.triptype");
			fromName = intent.getStringExtra("com.alsavo.airpaz.prefix.fromName");
			fromCodes = intent.getStringArrayExtra("com.alsavo.airpaz.prefix.fromCode");
			toName = intent.getStringExtra("com.alsavo.airpaz.prefix.toName");
			toCodes = intent.getStringArrayExtra("com.alsavo.airpaz.prefix.toCode");
			departDate = intent.getStringExtra("com.alsavo.airpaz.prefix.dptdate");
			returnDate = intent.getStringExtra("com.alsavo.airpaz.prefix.rtndate");
			adultCount = intent.getIntExtra("com.alsavo.airpaz.prefix.adult", 1);
			childCount = intent.getIntExtra("com.alsavo.airpaz.prefix.child", 0);
			infantCount = intent.getIntExtra("com.alsavo.airpaz.prefix.infant", 0);

			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",
					Locale.ENGLISH);

			try {
				Date parsedDate;

				parsedDate = format.parse(departDate);
				departDateLabel = DateFormat.format("dd MMM yyyy",
						parsedDate).toString();

				if (tripType.equals("round-trip")) {
					parsedDate = format.parse(returnDate);
					returnDateLabel = DateFormat.format("dd MMM yyyy",
							parsedDate).toString();

					getSupportActionBar().setSubtitle(
							departDateLabel + " - " + returnDateLabel);
				} else {
					getSupportActionBar().setSubtitle(departDateLabel);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A return date of "" gives a compact return date of "" as well.
			departDateCompact = departDate.replace("-", "");
			returnDateCompact = returnDate.replace("-", "");

			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"dd-MM-yyyy", Locale.ENGLISH);

			// lastDate takes the return date, or the departure date when there is no return.
			String returningDate = departDate;
			if (!returnDate.equals("")) {
				returningDate = returnDate;
			}

			try {
				Date parsedReturn = simpledateformat.parse(returningDate);

				if (lastDate == null) {
					lastDate = parsedReturn;
				} else {
					if (lastDate.compareTo(parsedReturn) < 1) {
						lastDate = parsedReturn;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// tracking for the "Result" event
			String fromCode1 = fromCodes[0], fromCode2, toCode1 = toCodes[0], toCode2, routes, dates;

			fromCode2 = "";
			// A second code is joined with a dash, so codes AAA and BBB become AAA-BBB in the
			// tracked route.
			if ((fromCodes.length > 1) && !fromCodes[1].equals("")) {
				fromCode2 = fromCodes[1];
				fromCode1 += ("-" + fromCode2);
			}

			toCode2 = "";
			if ((toCodes.length > 1) && !toCodes[1].equals("")) {
				toCode2 = toCodes[1];
				toCode1 += ("-" + toCode2);
			}

			routes = fromCode1 + " " + toCode1;
			dates = departDate + " to " + returnDate;

			// Custom dimensions 1 to 4 carry the route, the date range, the adult-child-infant
			// counts and the trip type.
			Map map = new HitBuilders.EventBuilder().setCustomDimension(1, routes)
					.setCustomDimension(2, dates).setCustomDimension(3, adultCount + "-" + childCount + "-" + infantCount).setCustomDimension(4, tripType)
					.build();
			airData.trackEvent("Result", map);

			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(1);
			slidingMenu.setTouchModeAbove(0);
			slidingMenu.setShadowWidthRes(R.dimen.filter_menu_shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.filter_menu_shadow);
			slidingMenu.setBehindWidthRes(R.dimen.filter_menu_width);
			slidingMenu.attachToActivity(this, 0);
			slidingMenu.setMenu(R.layout.menu_filter);

			// The airline boxes live in the sliding menu's layout, so they are looked up through
			// the menu.
			airlineLayout = (LinearLayout) slidingMenu
					.findViewById(R.id.filterAirlines);

			nightCheckBox = (CheckBox) findViewById(R.id.nightCheck);
			baggageCheckBox = (CheckBox) findViewById(R.id.baggageCheck);
			directCheckBox = (CheckBox) findViewById(R.id.directCheck);
			transitCheckBox = (CheckBox) findViewById(R.id.transitCheck);
			onestopCheckBox = (CheckBox) findViewById(R.id.onestopCheck);
			
			// A fresh start has no choices; on recreation the saved step, choices, one-stop state,
			// filters and sort are restored.
			if (savedInstanceState == null) {
				selectedFlights[0] = null;
				selectedFlights[1] = null;
			} else {
				Parcelable[] savedFlights = savedInstanceState
						.getParcelableArray("flight");
				// getParcelableArray returns Parcelable[], so copyOf with Flight[].class builds a
				// real Flight[] instead of casting the array.
				selectedFlights = Arrays.copyOf(savedFlights,
						savedFlights.length, Flight[].class);

				currentStep = savedInstanceState.getInt("UIType");
				totalOrders = savedInstanceState.getInt("totalOrders");
				crawlOk = savedInstanceState.getBoolean("crawlOK");
				onestopCrawlValid[0] = savedInstanceState
						.getBooleanArray("onestopCrawlValidDepart");
				onestopCrawlValid[1] = savedInstanceState
						.getBooleanArray("onestopCrawlValidReturn");

				onestopCrawlIds[0] = savedInstanceState
						.getIntArray("onestopCrawlIDDepart");
				onestopCrawlIds[1] = savedInstanceState
						.getIntArray("onestopCrawlIDReturn");

				flightIndexes = savedInstanceState.getIntArray("flightIndex");

				// A segment flag that was still false means its crawl had not finished, so that
				// leg's segments are crawled again with the restored ids.
				if (!onestopCrawlValid[0][0] || !onestopCrawlValid[0][1]) {
					startOnestopCrawl(0);
				}

				if (!onestopCrawlValid[1][0] || !onestopCrawlValid[1][1]) {
					startOnestopCrawl(1);
				}

				// The boxes are set before onResume attaches their listener, so restoring them
				// starts no refresh.
				nightCheckBox.setChecked(savedInstanceState
						.getBoolean("nightCheck"));
				baggageCheckBox.setChecked(savedInstanceState
						.getBoolean("baggageCheck"));
				directCheckBox.setChecked(savedInstanceState
						.getBoolean("directCheck"));
				transitCheckBox.setChecked(savedInstanceState
						.getBoolean("transitCheck"));
				onestopCheckBox.setChecked(savedInstanceState
						.getBoolean("onestopCheck"));

				sortType = savedInstanceState.getInt("sortType", 1);
			}

			// The step is derived again from the choices: no departure means step 0, and a round
			// trip without a return means step 1; otherwise the restored step stays.
			if (selectedFlights[0] == null) {
				currentStep = 0;
			} else {
				if (tripType.equals("round-trip") && selectedFlights[1] == null) {
					currentStep = 1;
				}
			}

			if (currentStep == 0) {
				getSupportActionBar().setTitle(fromName + " - " + toName);
			} else {
				getSupportActionBar().setTitle(toName + " - " + fromName);
			}
			
			// The editor is kept in a field because selectFlight and getPromoText write through it
			// later.
			prefEditor = getSharedPreferences(getString(R.string.main_pref),
					Context.MODE_PRIVATE).edit();

			prefEditor.putInt(getString(R.string.pref_adult), adultCount);
			prefEditor.putInt(getString(R.string.pref_child), childCount);
			prefEditor.putInt(getString(R.string.pref_infant), infantCount);
			prefEditor.putString(getString(R.string.pref_dptdate), departDate);
			prefEditor.putString(getString(R.string.pref_rtndate), returnDate);
			prefEditor.putString(getString(R.string.pref_triptype), tripType);
			prefEditor.commit();

			// Every pair of non-empty codes is loaded in both directions unless resultCache
			// already has it, each with the next id from 120; two origins and one destination
			// start up to four loaders.
			for (String fCode : fromCodes) {
				for (String tCode : toCodes) {
					if (!fCode.equals("") && !tCode.equals("")) {
						if (resultCache.get(fCode + tCode) == null) {
							Bundle args = new Bundle();
							args.putString("from", fCode);
							args.putString("to", tCode);
							getLoaderManager().initLoader(120 + cacheLoaderId,
									args, fromToCallbacks);
							cacheLoaderId++;
						}

						if (resultCache.get(tCode + fCode) == null) {
							Bundle args = new Bundle();
							args.putString("from", tCode);
							args.putString("to", fCode);
							getLoaderManager().initLoader(120 + cacheLoaderId,
									args, fromToCallbacks);
							cacheLoaderId++;
						}
					}
				}
			}

			// Loader 100 loads the result lists through cacheCallbacks.
			getLoaderManager().initLoader(100, null, cacheCallbacks);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.result, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = true;
	    
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps the flow back one stage: it leaves from step 0, undoes the departure
				// from step 1, and from the summary undoes the last chosen leg, which is the
				// return on a round trip.
				if (currentStep == 0) {
					finish();
				} else if (currentStep == 1) {
					cancelSelection(0);
				} else if (currentStep == 2) {
					if (tripType.equals("round-trip")) {
						cancelSelection(1);
					} else {
						cancelSelection(0);
					}
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.filter_menu_toggle:
				slidingMenu.toggle();
				break;
		    case android.R.id.home:
		        Intent upIntent = NavUtils.getParentActivityIntent(this);
		        
		        // Up rebuilds the parent task stack when the system asks for it or when this
		        // screen is the task root; otherwise it goes back to the existing parent.
		        if (NavUtils.shouldUpRecreateTask(this, upIntent) 
		        		|| isTaskRoot()) {
		            TaskStackBuilder.create(this)
		                    .addNextIntentWithParentStack(upIntent)
		                    .startActivities();
		        } else {
		            NavUtils.navigateUpTo(this, upIntent);
		        }
		        break;
		    default:
		    	handled = super.onOptionsItemSelected(item);
			}
		
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The filter listeners are removed while paused and added again in onResume, so check
		// state that changes while paused posts no refresh.
		nightCheckBox.setOnCheckedChangeListener(null);
		baggageCheckBox.setOnCheckedChangeListener(null);
		directCheckBox.setOnCheckedChangeListener(null);
		transitCheckBox.setOnCheckedChangeListener(null);
		onestopCheckBox.setOnCheckedChangeListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		nightCheckBox.setOnCheckedChangeListener(this);
		baggageCheckBox.setOnCheckedChangeListener(this);
		directCheckBox.setOnCheckedChangeListener(this);
		transitCheckBox.setOnCheckedChangeListener(this);
		onestopCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreate reads back on recreation.
		outState.putInt("UIType", currentStep);
		outState.putInt("totalOrders", totalOrders);
		outState.putBoolean("crawlOK", crawlOk);
		outState.putBooleanArray("onestopCrawlValidDepart", onestopCrawlValid[0]);
		outState.putBooleanArray("onestopCrawlValidReturn", onestopCrawlValid[1]);
		outState.putIntArray("onestopCrawlIDDepart", onestopCrawlIds[0]);
		outState.putIntArray("onestopCrawlIDReturn", onestopCrawlIds[1]);
		outState.putBoolean("nightCheck", nightCheckBox.isChecked());
		outState.putBoolean("baggageCheck", baggageCheckBox.isChecked());
		outState.putBoolean("directCheck", directCheckBox.isChecked());
		outState.putBoolean("transitCheck", transitCheckBox.isChecked());
		outState.putBoolean("onestopCheck", onestopCheckBox.isChecked());
		outState.putInt("sortType", sortType);
		outState.putIntArray("flightIndex", flightIndexes);
		outState.putParcelableArray("flight", selectedFlights);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A tab switches the pager to the page at the same position.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	/**
	 * Shows the no-flights state and ignores filter changes until suppressListener is reset.
	 */
	public void disableSearch() {
		suppressListener = true;
		ResultFragment resultFragment = (ResultFragment) pagerAdapter
				.getFragment(0);

		if (resultFragment != null && resultFragment.isAdded()) {
			resultFragment.showNoFlights();
		}
	}

	/**
	 * Gives the calendar page the route, the compact dates, the trip type and the current step.
	 */
	@Override
	public void updateResultsFragment() {
		ResultCalendarFragment calendarFragment = (ResultCalendarFragment) pagerAdapter
				.getFragment(1);

		if (calendarFragment != null && calendarFragment.isAdded()) {
			calendarFragment.setSearchData(fromCodes, toCodes, departDateCompact,
					returnDateCompact, tripType, currentStep);
		}
	}
}
