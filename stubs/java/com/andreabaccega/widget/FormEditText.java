// Stand-in for an outside validating text field library's FormEditText: checks its text by the FormEditText XML attributes and shows the error on the field.
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.alsavo.airpaz.R;

import java.util.regex.Pattern;

public class FormEditText extends EditText {
	/* testType values: regexp 0, numeric 1, email 4, phone 6, nocheck 10, personName 12 */
	private int testType = 10;
	private boolean emptyAllowed;
	private String customRegexp;
	private String testErrorString;
	private String emptyErrorString;

	public FormEditText(Context context) {
		this(context, null);
	}

	public FormEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FormEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
		testType = a.getInt(R.styleable.FormEditText_testType, testType);
		emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
		customRegexp = a.getString(R.styleable.FormEditText_customRegexp);
		testErrorString = a.getString(R.styleable.FormEditText_testErrorString);
		emptyErrorString = a.getString(R.styleable.FormEditText_emptyErrorString);
		a.recycle();
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && getError() != null) {
					setError(null);
				}
			}
		});
	}

	/* true when the text passes; otherwise the reason is set as the field's error */
	public boolean testValidity() {
		String text = getText().toString();
		if (TextUtils.isEmpty(text)) {
			if (emptyAllowed) {
				return true;
			}
			setError(emptyErrorString != null ? emptyErrorString : getContext().getString(R.string.fet_error_empty));
			return false;
		}
		boolean valid;
		int error;
		switch (testType) {
			case 0:
				valid = customRegexp == null || Pattern.matches(customRegexp, text);
				error = R.string.fet_error_invalid;
				break;
			case 1:
				valid = TextUtils.isDigitsOnly(text);
				error = R.string.fet_error_numeric;
				break;
			case 4:
				valid = Patterns.EMAIL_ADDRESS.matcher(text).matches();
				error = R.string.fet_error_email;
				break;
			case 6:
				valid = Patterns.PHONE.matcher(text).matches();
				error = R.string.fet_error_phone;
				break;
			case 12:
				valid = Pattern.matches("[\\p{L}\\- ]+", text);
				error = R.string.fet_error_personname;
				break;
			default:
				// Types not handled here, such as the library's alpha or credit-card checks, pass
				// any text in this stub.
				return true;
		}
		if (!valid) {
			setError(testErrorString != null ? testErrorString : getContext().getString(error));
		}
		return valid;
	}
}
