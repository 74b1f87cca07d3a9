/*
 * Lets a user top up a deposit. The payment methods stored for the current currency are read as
 * JSON from DepositTable, each becoming a PaymentMethod with its banks, and their string-resource
 * labels fill the type spinner. Choosing a type in onItemSelected refills the bank spinner and
 * shows or hides the phone, sender, bank and admin-fee views, and choosing a bank shows its
 * account details. The submit item checks the visible fields and the minimum amount, then starts
 * the tagged TaskFragment. Its performWork calls DepositApi using the indices both choices left in
 * selectedTypeIndex and selectedBankIndex, and onResult reports the outcome.
 */
package com.alsavo.airpaz;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.api.DepositApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.common.BankAccount;
import com.alsavo.airpaz.common.PaymentMethod;
import com.alsavo.airpaz.database.DepositTable;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositActivity extends ActionBarActivity implements AdapterView.OnItemSelectedListener, TaskCallback {
	
	private Spinner typeSpinner, bankSpinner;
	private FormEditText phoneInput, valueInput, nameInput, numberInput;
	private RelativeLayout bankWrap, adminWrap, phoneLine;
	private TextView accNumberText, accNameText, accBankNameText, topUpValueText, adminFeeText;
	/**
	 * Indices into paymentMethods and into the chosen method's bank list; both start at 0 and are
	 * changed only by onItemSelected.
	 */
	private int selectedTypeIndex=0, selectedBankIndex=0;
	/**
	 * Holds PaymentMethod objects in the same order as the type spinner labels, so a spinner
	 * position is also an index here; it stays empty when no deposit data is stored.
	 */
	private List paymentMethods = new ArrayList();
	private TaskFragment taskFragment;
	private ProgressDialog progressDialog;
	private Airdata airdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0f);
		setContentView(R.layout.activity_deposit);
		airdata = (Airdata) getApplicationContext();
		
		typeSpinner = (Spinner)findViewById(R.id.deType);
		bankSpinner = (Spinner)findViewById(R.id.deBank);
		phoneInput = (FormEditText)findViewById(R.id.dePhone);
		valueInput = (FormEditText)findViewById(R.id.deValue);
		nameInput = (FormEditText)findViewById(R.id.deName);
		numberInput = (FormEditText)findViewById(R.id.deNumber);
		phoneLine = (RelativeLayout)findViewById(R.id.dePhoneLine);
		adminWrap = (RelativeLayout)findViewById(R.id.deAdminWrap);
		adminFeeText = (TextView)findViewById(R.id.deAdminFee);
		bankWrap = (RelativeLayout)findViewById(R.id.deBankWrap);
		accNumberText = (TextView)findViewById(R.id.deAccNumber);
		accNameText = (TextView)findViewById(R.id.deAccapzName);
		accBankNameText = (TextView)findViewById(R.id.deAccBankName);
		
		topUpValueText = (TextView)findViewById(R.id.deTopValue);
		
		// The stored deposit configuration for the user's currency code, as JSON text; null skips
		// the whole spinner setup.
		String data = new DepositTable(this).getDeposit(airdata.getCurrencyCode());
		
		List labels = new ArrayList();
		
		if(data!=null){
			try {
				JSONObject json = new JSONObject(data);
				JSONArray array = json.optJSONArray("config");
				if(array!=null){
					for(int i=0; i < array.length(); i++){
						JSONObject obj = array.getJSONObject(i);
						if(obj!=null){
							PaymentMethod method = new PaymentMethod(obj.optString("method"), obj.optString("method"), obj.getInt("adminfee"), obj.getInt("minamountagent"), obj.getInt("minamountsubagent"));
							
							// The method string is used as a string resource name for the label;
							// getIdentifier gives 0 when no such resource exists, and getString
							// then throws into the catch below, which ends parsing.
							int resId = getResources().getIdentifier(obj.getString("method"), "string", getPackageName());
							labels.add(getResources().getString(resId));
							
							JSONArray bankAccount = obj.optJSONArray("bank");
							if(bankAccount!=null){
								for(int j=0; j < bankAccount.length(); j++){
									JSONObject bank = bankAccount.getJSONObject(j);
									if(bank!=null){
										BankAccount account = new BankAccount(bank.optString("code"), bank.optString("name"), bank.optString("shortname"), bank.optString("accno"), bank.optString("accname"));
										method.addBank(account);
									}
								}	
							}
							
							paymentMethods.add(method);
						}
					}
				}
				
				// Labels are added in the same loop as paymentMethods, so spinner position i names
				// paymentMethods entry i.
				ArrayAdapter adapter = new ArrayAdapter(this, R.layout.default_spinner, labels.toArray(new String[labels.size()]));
				
				typeSpinner.setAdapter(adapter);
				typeSpinner.setOnItemSelectedListener(this);
                
                // Calls the listener by hand for position 0 so the bank spinner and optional
                // fields match the first method before the user touches the spinner; passing
                // typeSpinner as parent routes the call into the type branch.
                onItemSelected(typeSpinner, typeSpinner, 0, 0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        FragmentManager fm = getFragmentManager();
		// Looking the fragment up by tag reuses an instance already in the fragment manager
		// instead of adding a second one; if its task is still running, the wait dialog is shown
		// again.
		taskFragment = (TaskFragment) fm.findFragmentByTag("add_deposit_fragment");
		if(taskFragment == null){
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "add_deposit_fragment").commit();
		}
		
		if(taskFragment.isRunning()){
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.deposit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Both spinners share this listener, so the parent's view id decides which one changed.
		if(parent.getId() == typeSpinner.getId()){
			selectedTypeIndex = position;
			
			PaymentMethod method = (PaymentMethod) paymentMethods.get(selectedTypeIndex);
			
			String[] labels = method.getBankNames();
			
			// When getBankNames returns null the bank spinner and the bank and sender views are
			// hidden; otherwise the spinner gets the method's bank names.
			if(labels == null){
				bankSpinner.setVisibility(View.GONE);
				nameInput.setVisibility(View.GONE);
				numberInput.setVisibility(View.GONE);
				bankWrap.setVisibility(View.GONE);
			}
			else{
				bankSpinner.setAdapter(new ArrayAdapter(this, R.layout.default_spinner, labels));
	            bankSpinner.setOnItemSelectedListener(this);
	            
	            // The account and the sender's name and number show only when the method has no admin fee.
	            int shown = method.getAdminFee() == 0 ? View.VISIBLE : View.GONE;
	            bankSpinner.setVisibility(View.VISIBLE);
	            bankWrap.setVisibility(shown);
	            nameInput.setVisibility(shown);
	            numberInput.setVisibility(shown);
			}
            
            // Only the method named mandirisms asks for a phone number, and submission validates
            // phoneInput only while this makes it visible.
            if(method.getMethod().equals("mandirisms")){
            	phoneInput.setVisibility(View.VISIBLE);
            	phoneLine.setVisibility(View.VISIBLE);
            }
            else{
            	phoneInput.setVisibility(View.GONE);
            	phoneLine.setVisibility(View.GONE);
            }
            
            // A non-zero fee is shown as a plain integer, e.g. a fee of 2500 shows 2500, and
            // topUpValueText is reset to 0.
            if(method.getAdminFee() == 0){
            	adminWrap.setVisibility(View.GONE);
            }
            else{
            	adminWrap.setVisibility(View.VISIBLE);
            	adminFeeText.setText(""+method.getAdminFee());
            	topUpValueText.setText("0");
            }
		}
		else if(parent.getId() == bankSpinner.getId()){
			selectedBankIndex = position;
			
			// Looks the bank up in the currently chosen method, so selectedTypeIndex must point at
			// the method whose banks fill the spinner.
			BankAccount account = ((PaymentMethod) paymentMethods.get(selectedTypeIndex)).getBanks().get(selectedBankIndex);
			// An account with an empty name leaves the three account texts as the previous bank
			// set them.
			if(!account.getAccountName().equals("")){
				accNumberText.setText(account.getAccountNumber());
				accBankNameText.setText(account.getBankName());
				accNameText.setText(account.getAccountName());
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result=true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.submit_top_up:
			// Offline, only the toast is shown and no field is validated.
			if(!airdata.isNetworkConnected()){
				Toast.makeText(this, getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
				
				return result;
			}
			
			// &= does not short-circuit, so testValidity() is called on every visible field even after one
			// returns false. Hidden fields are left out.
			boolean areWeGood = valueInput.testValidity();
			
			if(nameInput.getVisibility() == View.VISIBLE){
				areWeGood &= nameInput.testValidity();
			}
			
			if(numberInput.getVisibility() == View.VISIBLE){
				areWeGood &= numberInput.testValidity();
			}
			
			if(phoneInput.getVisibility() == View.VISIBLE){
				areWeGood &= phoneInput.testValidity();
			}
			
			// Without a stored method for the currency there is nothing to top up with.
			if(paymentMethods.isEmpty()){
				Toast.makeText(this, getResources().getString(R.string.er_topup_failed), Toast.LENGTH_SHORT).show();
				break;
			}
			
			PaymentMethod payment = (PaymentMethod)paymentMethods.get(selectedTypeIndex);
			
			// With an invalid field nothing more happens and the item still counts as handled.
			if(areWeGood){
				try {
					// Example: with an agent minimum of 50000 and input 30000, a user who is not
					// level two gets the minimum toast ending in 50000 and no task starts; text
					// that is not an integer, such as 12.5, reaches the NumberFormatException
					// toast.
					int value = Integer.parseInt(valueInput.getText().toString());
					
					// A level-two user is held to the sub-agent minimum, any other agent to the agent minimum.
					if(airdata.isLevelTwo() && value < payment.getMinAmountSubAgent()){
						Toast.makeText(this, getResources().getString(R.string.er_value_minimum) + " " + payment.getMinAmountSubAgent(), Toast.LENGTH_SHORT).show();
						result = false;
						break;
					}
					else if(!airdata.isLevelTwo() && value < payment.getMinAmountAgent()){
						Toast.makeText(this, getResources().getString(R.string.er_value_minimum) + " " + payment.getMinAmountAgent(), Toast.LENGTH_SHORT).show();
						result = false;
						break;
					}
					
					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true);
					taskFragment.startTask();
				} catch (NumberFormatException e) {
					Toast.makeText(this, getResources().getString(R.string.er_value_numeric), Toast.LENGTH_SHORT).show();
					result = false;
					break;
				}	
			}
			
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onResult(Integer result) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// 1 shows a non-cancelable dialog that closes only through its OK button; any other value
		// is reported as a failure toast.
		switch (result) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setMessage(R.string.info_topup_ok).setPositiveButton(R.string.ok, null);
    		
			builder.setCancelable(false);
			
			AlertDialog dialog = builder.create();
    		dialog.show();
			
			break;

		default:
			Toast.makeText(this, getResources().getString(R.string.er_topup_failed), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public Integer performWork() {
		// Uses the same two indices as the screen, so the request follows the last choices made in
		// onItemSelected.
		PaymentMethod method = (PaymentMethod) paymentMethods.get(selectedTypeIndex);
		// A method without banks sends an empty bank code.
		BankAccount account = method.getBanks().isEmpty() ? null : method.getBanks().get(selectedBankIndex);
		
		// The amount is parsed again from the field, and name and number text are sent even when
		// those fields are hidden.
		return new DepositApi().topUp(airdata.getToken(), airdata.getMemberId(), Integer.parseInt(valueInput.getText().toString()), account == null ? "" : account.getCode(), nameInput.getText().toString(), numberInput.getText().toString(), airdata.getCurrencyCode() );
	}

	@Override
	public void onCancelled() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate shows the dialog again while the task still runs.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
