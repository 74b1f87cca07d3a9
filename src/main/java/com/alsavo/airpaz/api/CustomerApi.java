/*
 * Manages a member's saved contacts: list, add, edit and delete, each posting the token and member
 * id along with its own fields. add and edit share putCustomer so both send the same field names;
 * edit also adds custID. A list reply is turned into Contact objects one array element at a time.
 */
package com.alsavo.airpaz.api;

import com.alsavo.airpaz.common.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The member's saved contacts, in the style of PassengerApi: actions return 1 on success, else 0.
 */
public class CustomerApi extends BaseApi {
	public Integer deleteCustomer(String token, int memberID, int custID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		// custID picks the contact, while the member id goes separately under "id".
		params.put("custID", custID + "");

		String response = post("customer/delete", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		// Only the error flag is checked; the body of a success is ignored.
		return 1;
	}

	public Integer addCustomer(String token, int memberID, String title, String firstName,
			String lastName, String email, String language, String mobile, String country) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		putCustomer(params, title, firstName, lastName, email, language, mobile, country);

		String response = post("customer/add", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	public Integer editCustomer(String token, int memberID, int custID, String title,
			String firstName, String lastName, String email, String language, String mobile,
			String country) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("custID", custID + "");
		putCustomer(params, title, firstName, lastName, email, language, mobile, country);

		String response = post("customer/edit", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	private void putCustomer(Map<String, String> params, String title, String firstName,
			String lastName, String email, String language, String mobile, String country) {
		params.put("title", title);
		params.put("firstName", firstName);
		// An empty last name is replaced by the first name, as PassengerApi does.
		params.put("lastName", lastName.equals("") ? firstName : lastName);
		params.put("email", email);
		params.put("language", language);
		params.put("mobile", mobile);
		params.put("country", country);
	}

	/**
	 * Null for an error or a body that is not a JSON array.
	 */
	public List getCustomers(String token, int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");

		String response = post("customer/list", params);

		if (response == null || response.equals("") || isError(response))
			return null;

		try {
			JSONArray customers = new JSONArray(response);
			List<Contact> contacts = new ArrayList<Contact>();

			for (int i = 0; i < customers.length(); i++) {
				// One element that fails to parse throws, and the whole call returns null rather
				// than a partial list.
				contacts.add(Contact.fromJson(customers.getJSONObject(i), false));
			}

			return contacts;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
