/*
 * Wraps the sign-up, code verification and account activation calls. Each maps the server's
 * message code, read through getMsg, to a small integer or string result for the caller.
 */
package com.alsavo.airpaz.api;

import com.alsavo.airpaz.helper.FormatUtils;

import java.util.HashMap;
import java.util.Map;

public class MemberApi extends BaseApi {
	// return 0 if no response, 1 if success, 2 if VERIFY_CODE_INVALID, 3 if ACCOUNT_ALREADY_ACTIVE
	public Integer verifyAccountCode(String email, String code) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("email", email);
		params.put("code", code);

		String response = post("member/verifycodeapp", params);
		
		if (response == null || response.equals(""))
			return 0;

		// getMsg is called again for the second test. Any other message, including an ordinary
		// error, counts as success (1).
		return ("VERIFY_CODE_INVALID".equals(getMsg(response))) ? 2
				: ("ACCOUNT_ALREADY_ACTIVE".equals(getMsg(response))) ? 3 : 1;
	}

	// return 0 if no response, 1 if success, 2 if email already exists
	public Integer signUpMember(String title, String firstName,
			String lastName, String mobile, String email, String countryCode,
			String language) {
		Map<String, String> params = new HashMap<String, String>();

		// title is upper-cased before sending, so it must not be null. The IP sent comes from
		// FormatUtils.getLocalIpAddress(true).
		params.put("title", title.toUpperCase());
		params.put("firstName", firstName);
		params.put("lastName", lastName);
		params.put("mobile", mobile);
		params.put("email", email);
		params.put("country", countryCode);
		params.put("subscribe", "1");
		params.put("ip", FormatUtils.getLocalIpAddress(true));
		params.put("lang", language);

		String response = post("member/signupmember", params);
		
		if (response == null || response.equals(""))
			return 0;
		
		return ("EMAIL_EXIST_ACTIVE".equals(getMsg(response))) ? 2 : 1;
	}
	
	// return the response on success, "2" if verify code invalid, "" on error
	public String activateAccount(String email, String code, String password) {		
		Map<String, String> params = new HashMap<String, String>();

		params.put("pass", password);
		params.put("email", email);
		params.put("code", code);
		
		String response = post("member/activateaccount", params);
		
		if (response == null || response.equals(""))
			return "";
		
		// The invalid-code message is tested before the generic error check, so it yields "2"
		// rather than "".
		return ("VERIFY_CODE_INVALID".equals(getMsg(response))) ? "2"
				: ((isError(response)) ? "" : response);
	}
}
