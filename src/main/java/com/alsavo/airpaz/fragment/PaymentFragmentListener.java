package com.alsavo.airpaz.fragment;

/**
 * Callback telling the host activity the payment views are ready.
 */
public interface PaymentFragmentListener {

	void onPaymentViewCreated();
	
}
