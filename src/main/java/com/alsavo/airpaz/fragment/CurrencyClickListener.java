/*
 * Reacts to a pick in the currency dialog by dismissing it and, unless the app data reports busy,
 * saving the chosen code and a balance converted at the rate from the old currency, all inside one
 * database transaction. The index paramInt selects the code from the app data's currency code
 * list, so that list's order must match the dialog's item order. After the transaction ends it
 * clears the table cache and refreshes the fragment.
 */
package com.alsavo.airpaz.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.alsavo.airpaz.R;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.database.BaseTable;
import com.alsavo.airpaz.database.SettingTable;

import java.math.BigDecimal;

import org.json.JSONException;

/**
 * Handles listener for currency choice
 */
class CurrencyClickListener implements DialogInterface.OnClickListener {
    final CurrencyFragment fragment;

    CurrencyClickListener(CurrencyFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        if (this.fragment.appData.isBusy())
            return;
        // The busy check returns before the transaction starts, so the early exit never leaves one
        // open; both settings writes happen inside it.
        BaseTable.beginTransaction();
        String currencyCode = this.fragment.appData.getCurrencyCodesList().get(paramInt);
        SettingTable settings = new SettingTable(this.fragment.getActivity());
        settings.saveSettingWithFlag("Currency", currencyCode, false);
        // The kept balance follows into the new currency.
        try {
            Airdata appData = this.fragment.appData;
            // The rate is looked up from the still-current code to the new one, so this must run
            // before setCurrency below; e.g. a balance of 100 at a rate of 0.5 becomes 50.0. If
            // the lookup throws JSONException, the balance is saved unconverted.
            appData.setBalance(BigDecimal.valueOf(appData.getBalance()).multiply(appData.getRate(appData.getCurrencyCode(), currencyCode)).doubleValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        settings.saveSettingWithFlag("Balance", this.fragment.appData.getBalance() + "", false);
        this.fragment.appData.setCurrency(currencyCode);
        SharedPreferences.Editor localEditor = this.fragment.getActivity().getSharedPreferences(this.fragment.getString(R.string.main_pref), Context.MODE_PRIVATE).edit();
        // Only a committed currency change raises the promo refresh flag; commit writes it before
        // endTransaction.
        localEditor.putBoolean(this.fragment.getString(R.string.pref_refresh_promo), true);
        localEditor.commit();
        BaseTable.setTransactionSuccessful();
        BaseTable.endTransaction();
        // The cache is cleared only after the transaction has ended, and before refresh.
        BaseTable.clearCache();
        this.fragment.refresh();
    }
}
