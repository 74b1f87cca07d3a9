/*
 * Hosts the main tabbed screen and its login. login copies the email and password fields into
 * fields, validates them and starts the tagged TaskFragment, whose performWork sends them through
 * LoginApi and lets Airdata decide success. On result 1 the activity finishes and starts a fresh
 * copy with the isrecreated extra, which opens the last tab. Other handlers open the promo and
 * price-alert screens, pass currency option clicks to the fragment at pager position 3, and open a
 * booking in ItineraryActivity.
 */
package com.alsavo.airpaz;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alsavo.airpaz.api.LoginApi;
import com.alsavo.airpaz.common.Airdata;
import com.alsavo.airpaz.fragment.CurrencyFragment;
import com.alsavo.airpaz.fragment.OrdersTag;
import com.alsavo.airpaz.helper.TaskCallback;
import com.alsavo.airpaz.helper.TaskFragment;
import com.alsavo.airpaz.ui.OnConfirmListener;
import com.alsavo.airpaz.ui.SlidingTabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements OrdersTag, TaskCallback, OnConfirmListener{
	private MainPagerAdapter pagerAdapter;
	private Airdata airdata;
	private TaskFragment taskFragment;
	/**
	 * Number of tabs; isrecreated selects index tabCount - 1, which is 3 for four tabs.
	 */
	private int tabCount = 4;
	/**
	 * Copied from the form in login and read by performWork, so they hold the last submitted
	 * values.
	 */
	private String password = "";
	private String email = "";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		airdata = (Airdata) getApplicationContext();
		airdata.initialize(this);
		
		pagerAdapter = new MainPagerAdapter(this, getFragmentManager());
		ViewPager mainPager = (ViewPager) findViewById(R.id.mainpager);
        mainPager.setAdapter(pagerAdapter);
        
        SlidingTabLayout indicator = (SlidingTabLayout) findViewById(R.id.slidingtabs);
        indicator.setDistributeEvenly(true);
        indicator.setBackgroundColor(getResources().getColor(R.color.maincolor));
        indicator.setCustomTabView(R.layout.custom_tab_view, 0);
        indicator.setSelectedIndicatorColors(getResources().getColor(android.R.color.white));
        indicator.setViewPager(mainPager);
        
        Intent intent = getIntent();
        boolean isReCreated = intent.getBooleanExtra("com.alsavo.airpaz.prefix.isrecreated", false);
        
        // onResult sets this extra after a successful login, so the new copy opens on the last
        // tab.
        if(isReCreated){
        	mainPager.setCurrentItem(tabCount-1);
        }
        
        FragmentManager fm = getFragmentManager();
		taskFragment = (TaskFragment) fm.findFragmentByTag("login_fragment");
		// Reusing a fragment found by tag means a login still running shows the wait dialog again.
		if(taskFragment == null){
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "login_fragment").commit();
		}
		
		if(taskFragment.isRunning()){
			progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		}
	}
	
	private String getStringRes(int res){
		return getResources().getString(res);
	}
	
	public void login(View view){
		FormEditText emailText = (FormEditText) findViewById(R.id.emailLogin);
		FormEditText passText = (FormEditText) findViewById(R.id.passLogin);
		
		// Null text keeps the previous value.
		if(emailText.getText()!=null)
			email = emailText.getText().toString();
		
		if(passText.getText()!=null)
			password = passText.getText().toString();
		
		// &= runs testValidity() on the password field even when the email field's call returned false.
		boolean areWeGood = emailText.testValidity();
		
		areWeGood &= passText.testValidity();
		
		if(areWeGood){
			progressDialog = ProgressDialog.show(this, "", getStringRes(R.string.please_wait), true);
			taskFragment.startTask();
		}
		
	}
	
	public void goToPromo(View view){
		Intent intent = new Intent(this, PromoActivity.class);
		
		startActivity(intent);
	}
	
	public void addPriceAlert(View view){
		if(!airdata.isNetworkConnected()){
			Toast.makeText(this, getResources().getString(R.string.er_no_connection_found), Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		Intent intent = new Intent(this, NewPriceAlertActivity.class);
		intent.putExtra("com.alsavo.airpaz.prefix.fromMain", true);
		
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	public void onOptionClicked(View view){
		// When the fragment at position 3 does not exist the click is dropped; the view is cast to
		// RelativeLayout, so it must be one.
		CurrencyFragment fragment = (CurrencyFragment) pagerAdapter.getFragment(3);
		if (fragment != null) {
			fragment.optionClicked((RelativeLayout) view);
		}
	}
	
	public void optionClicked(View view){
		onOptionClicked(view);
	}

	@Override
	public void onProgress(int progress) {
		
	}

	@Override
	public void onResult(Integer result) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// 0 means the login failed and 1 that it succeeded; performWork returns no other value.
		switch (result) {
		case 0:
			Toast.makeText(this, getStringRes(R.string.er_email_pass), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("com.alsavo.airpaz.prefix.isrecreated", true);
			// finish before startActivity replaces this screen with the new copy instead of
			// stacking both.
			finish();
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public Integer performWork() {
		LoginApi api = new LoginApi();
		try {
			JSONObject result = api.login(email, password);
			
			// A JSONException or a false from airdata.login both lead to 0.
			if(airdata.login(result)){
				return 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onConfirm(String airpazcode, String email) {
		Intent intent = new Intent(this, ItineraryActivity.class);
		intent.putExtra("com.alsavo.airpaz.prefix.airpazcode", airpazcode);
		intent.putExtra("com.alsavo.airpaz.prefix.email", email);
		// ItineraryActivity reads only the code and email extras.
		intent.putExtra("com.alsavo.airpaz.prefix.ispending", false);
		
		startActivity(intent);
	}
}
