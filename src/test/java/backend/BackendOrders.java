/*
 * Looks up the order JSON stored under a booking code in the backend's Accounts store.
 */
package backend;

import org.json.JSONObject;

/** A test's access to the stand-in's stored order of a code, e.g. to give it the status payment and issuing would. */
public final class BackendOrders {
	public static JSONObject of(Backend b, String code) throws Exception {
		return Accounts.of(b).orders.get(code);
	}
}
