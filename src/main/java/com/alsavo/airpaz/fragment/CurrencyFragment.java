/*
 * Builds the account screen from the app-wide Airdata state when the view is created. A logged-out
 * user gets click listeners on the sign-up and find-booking buttons. A logged-in user gets
 * OptionItemView rows, each tagged with one of the option constants. optionClicked maps a tapped
 * row's stored index back to an activity to start, or for the currency row to a picker dialog
 * handled by CurrencyClickListener. refresh rewrites the currency row's text.
 */
package com.alsavo.airpaz.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.airpaz.ContactListActivity;
import com.alsavo.airpaz.DepositActivity;
import com.alsavo.airpaz.NotifActivity;
import com.alsavo.airpaz.PassengerListActivity;
import com.alsavo.airpaz.PriceAlertActivity;
import com.alsavo.airpaz.ProfileActivity;
import com.alsavo.airpaz.R;
import com.alsavo.airpaz.UserActivity;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.SelectOption;
import com.alsavo.airpaz.helper.FormatUtils;
import com.alsavo.airpaz.ui.ConfirmDialog;
import com.alsavo.airpaz.ui.OptionItemView;

/**
 * Settings and account tab. Logged out it holds the login form (MainActivity.login reads it),
 * sign-up and the booking lookup; logged in it lists the account options. Rows reach
 * optionClicked through MainActivity.
 */
public class CurrencyFragment extends Fragment implements View.OnClickListener {

	Airdata appData;
	private OptionItemView currencyView;

	/**
	 * Each constant goes into its OptionItemView and is read back from the row's opPosition text.
	 * The values must therefore stay distinct and match the cases in optionClicked.
	 */
	private static final int OPTION_PROFILE = 0;
	private static final int OPTION_CONTACTS = 1;
	private static final int OPTION_PASSENGERS = 2;
	private static final int OPTION_PRICE_ALERT = 3;
	private static final int OPTION_DEPOSIT = 4;
	private static final int OPTION_NOTIF = 5;
	private static final int OPTION_CURRENCY = 6;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appData = (Airdata) activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmentview_currency, container, false);
		LinearLayout optionList = (LinearLayout) view.findViewById(R.id.optionList);

		// Login state is read only when the view is built, so a login or logout shows up the next
		// time the view is created.
		if (!appData.isLoggedIn()) {
			view.findViewById(R.id.signUpBtn).setOnClickListener(this);
			view.findViewById(R.id.findBookingBtn).setOnClickListener(this);
			return view;
		}
		view.findViewById(R.id.loginLayout).setVisibility(View.GONE);

		optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.profile), appData.getEmail()), OPTION_PROFILE));
		optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.contacts), ""), OPTION_CONTACTS));
		optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.passengers), ""), OPTION_PASSENGERS));
		optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.price_alert), ""), OPTION_PRICE_ALERT));
		// The deposit row, showing the balance formatted in the app currency, exists only for
		// agents. The other rows always appear when logged in.
		if (appData.isAgent()) {
			optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.deposit), FormatUtils.formatPrice(appData.getCurrency(), appData.getBalance(), true)), OPTION_DEPOSIT));
		}
		optionList.addView(new OptionItemView(getActivity(), new SelectOption(getString(R.string.notifications), ""), OPTION_NOTIF));
		// Kept in a field so refresh can change its description after a currency change. It stays
		// null while logged out.
		currencyView = new OptionItemView(getActivity(), new SelectOption(getString(R.string.currency), appData.getCurrencyCode()), OPTION_CURRENCY);
		optionList.addView(currencyView);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.signUpBtn) {
			startActivity(new Intent(getActivity(), UserActivity.class));
		} else {
			// Only the sign-up and find-booking buttons get this listener, so any click that is
			// not sign-up opens the confirm dialog.
			new ConfirmDialog().show(getFragmentManager(), "confirm_dialog");
		}
	}

	/**
	 * The row's opPosition text holds its option index.
	 */
	public void optionClicked(RelativeLayout row) {
		// The text must be a plain integer written by OptionItemView, because parseInt throws
		// NumberFormatException on anything else.
		int position = Integer.parseInt(((TextView) row.findViewById(R.id.opPosition)).getText().toString());
		Class target = null;
		switch (position) {
		case OPTION_PROFILE:
			target = ProfileActivity.class;
			break;
		case OPTION_CONTACTS:
			target = ContactListActivity.class;
			break;
		case OPTION_PASSENGERS:
			target = PassengerListActivity.class;
			break;
		case OPTION_PRICE_ALERT:
			target = PriceAlertActivity.class;
			break;
		case OPTION_DEPOSIT:
			target = DepositActivity.class;
			break;
		case OPTION_NOTIF:
			target = NotifActivity.class;
			break;
		case OPTION_CURRENCY:
			// The dialog lists the codes in the order getCurrencyCodesList returns them. The
			// chosen item goes to a CurrencyClickListener holding this fragment.
			String[] codes = appData.getCurrencyCodesList().toArray(new String[0]);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.currency)
					.setItems(codes, new CurrencyClickListener(this))
					.show();
			// Returns here because the currency case has no activity to start.
			return;
		}
		startActivity(new Intent(getActivity(), target));
	}

	/**
	 * Does nothing while logged out, since currencyView is only created for logged-in users.
	 */
	void refresh() {
		if (currencyView != null) {
			currencyView.setDescription(appData.getCurrencyCode());
		}
	}
}
