/*
 * Manages a member's saved passengers: delete, edit, add and list, each posting the member's token
 * and id to a passenger endpoint. The write calls return 1 when the reply is non-empty and not an
 * error envelope, and 0 otherwise. getPassengers parses the reply as a JSON array, keeps only
 * entries whose status is "Enabled", turns them into Contact objects and orders them by id,
 * highest first.
 */
package com.alsavo.airpaz.api;

import com.alsavo.airpaz.common.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerApi extends BaseApi {
	public Integer deletePassenger(String token, int memberID, int passengerID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("passengerID", passengerID + "");

		String response = post("passenger/delete", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	/**
	 * editPassenger targets an existing passengerID, while addPassenger sends custID instead and
	 * is otherwise the same. The family card fields go under the idCard keys.
	 */
	public Integer editPassenger(String token, int memberID, int passengerID,
			String title, String firstName, String lastName, String gender,
			String dateOfBirth, String nationality, String familyCardNumber,
			String familyCardCountry, String familyCardExpired,
			String passportNumber, String passportCountry,
			String passportExpired, String displayLang) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("passengerID", passengerID + "");
		params.put("title", title);
		params.put("firstName", firstName);
		// An empty last name is replaced by the first name, so a single-name passenger is sent
		// with both fields equal. lastName must not be null, since equals is called on it.
		if (lastName.equals(""))
			params.put("lastName", firstName);
		else
			params.put("lastName", lastName);
		params.put("gender", gender);
		params.put("dob", dateOfBirth);
		params.put("nationality", nationality);
		params.put("idCardNumber", familyCardNumber);
		params.put("idCardCountry", familyCardCountry);
		params.put("idCardExpiry", familyCardExpired);
		params.put("passportNumber", passportNumber);
		params.put("passportCountry", passportCountry);
		params.put("passportExpiry", passportExpired);
		params.put("language", displayLang);

		String response = post("passenger/edit", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}

	public Integer addPassenger(String token, int memberID, int custID,
			String title, String firstName, String lastName, String gender,
			String dateOfBirth, String nationality, String familyCardNumber,
			String familyCardCountry, String familyCardExpired,
			String passportNumber, String passportCountry,
			String passportExpired, String displayLang) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");
		params.put("custID", custID + "");
		params.put("title", title);
		params.put("firstName", firstName);
		// Same single-name rule as in editPassenger.
		if (lastName.equals(""))
			params.put("lastName", firstName);
		else
			params.put("lastName", lastName);
		params.put("gender", gender);
		params.put("dob", dateOfBirth);
		params.put("nationality", nationality);
		params.put("idCardNumber", familyCardNumber);
		params.put("idCardCountry", familyCardCountry);
		params.put("idCardExpiry", familyCardExpired);
		params.put("passportNumber", passportNumber);
		params.put("passportCountry", passportCountry);
		params.put("passportExpiry", passportExpired);
		params.put("language", displayLang);

		String response = post("passenger/add", params);

		if (response == null || response.equals("") || isError(response))
			return 0;

		return 1;
	}
	
	/**
	 * Returns an empty list rather than null when there is no reply. The reply is not checked with
	 * isError. An error body that is not a JSON array ends in the JSONException handler, which
	 * also returns the list. A failure part way through therefore yields the contacts added so
	 * far, left unsorted.
	 */
	public List getPassengers(String token, int memberID) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("token", token);
		params.put("id", memberID + "");

		String response = post("passenger/list", params);
		
		List<Contact> contacts = new ArrayList<Contact>();
		
		if (response == null)
			return contacts;
		
		try {
			JSONArray contactsJson = new JSONArray(response);
			
			for (int i = 0; i < contactsJson.length(); i++) {
                JSONObject passenger = contactsJson.getJSONObject(i);

                // A missing status reads as "" and is skipped, so only entries whose status is
                // exactly "Enabled" are kept.
                if (passenger.optString("status", "").equals("Enabled")) {
                    contacts.add(Contact.fromJson(passenger, true));
                }
            }

            // sort by id, descending
            Collections.sort(contacts, new Comparator() {
                public int compareContacts(Contact contactA, Contact contactB)
                {
                    return contactA.getId() == contactB.getId() ? 0 : (contactA.getId() < contactB.getId() ? 1 : -1);
                }

                @Override
    			public int compare(Object object1, Object object2) {
                	return compareContacts((Contact) object1, (Contact) object2);
    			}
            });
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contacts;
	}
}
