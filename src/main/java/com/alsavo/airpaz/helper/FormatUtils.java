package com.alsavo.airpaz.helper;

import com.alsavo.airpaz.common.Passenger;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public final class FormatUtils {
	/**
	 * These formatters are shared statics, and SimpleDateFormat keeps state while working, so use
	 * them from one thread at a time. Those built with Locale.getDefault() give month and weekday
	 * names in the device language.
	 */
	private static SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.ENGLISH);
	private static SimpleDateFormat timeDateFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.ENGLISH);
	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
	private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault());
	private static SimpleDateFormat timeShortDateFormat = new SimpleDateFormat("HH:mm, dd MMM", Locale.ENGLISH);
	private static SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
	private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	private static SimpleDateFormat dashedDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
	
	public static String formatPrice(Passenger currency, double price, boolean showIdentity) {
		return formatPrice(currency, BigDecimal.valueOf(price), showIdentity);
	}
	
	/**
	 * Rounds up (ceiling) to currency.getDecimalPos() places, groups thousands, then swaps in the
	 * separators held by currency. With 2 decimals, thousands separator " " and decimal separator
	 * ",", 1234.561 gives "1 234,57". "#" digits drop trailing zeros, so 1234.50 shows as "1 234,5".
	 */
	public static String formatPrice(Passenger currency, BigDecimal price, boolean showIdentity) {
		DecimalFormat nThousandsFormat;
		if (currency.getDecimalPos() != 0) {
			String digits = "";
			
			// One optional digit per decimal place
			int dPos = currency.getDecimalPos();
			for (int i = 0; i < dPos; i++) {
				digits += "#";
			}
			
			nThousandsFormat = new DecimalFormat("###,###,###,###,###." + digits);
		} else {
			// With no decimals, the ceiling turns 1234.2 into 1235 before grouping.
			nThousandsFormat = new DecimalFormat("###,###,###,###,###");
		}
		
		// 1. Format the number first
		String amt = nThousandsFormat.format(price.setScale(currency.getDecimalPos(), BigDecimal.ROUND_CEILING).doubleValue());
		
		// 2. Replace the separator with a placeholder first, to avoid clashing with the destination separator
		amt = amt.replace(",", "X");
		
		// 3. Also replace the decimal separator if exists
		if (currency.getDecimalPos() != 0) {
			amt = amt.replace(".", "Y");
			amt = amt.replace("Y", currency.getDecimalSeparator());
		}
		// The placeholder is swapped last, so a "." thousands separator is not taken for the decimal one
		amt = amt.replace("X", currency.getThousandSeparator());
		
        if (showIdentity) {
            // 4. Attach the label in front of or behind the amount
            if (!currency.isSymbolAfter()) { // Front
            	amt = currency.getSymbol() + " " + amt;
            } else {
            	amt = amt + currency.getSymbol(); // Behind
            }
        }
        
        return amt;
	}
	
	/**
	 * A short method to format time string, e.g. "1230" to "12:30"
	 */
	public static String formatTimeString(String str) {
		// str must have at least two characters, or substring throws
		// StringIndexOutOfBoundsException.
		return str.substring(0, 2) + ":" + str.substring(2);
	}
	
	public static String formatDateString(String date, int isoFormat) {
		return formatDateString(date, isoFormat, true);
	}
	
	/**
	 * isoFormat 0 reads yyyy-MM-dd and 1 reads dd-MM-yyyy; any other value, or unparseable input,
	 * returns "". largeLabel picks dd MMM yyyy over dd MMM.
	 */
	public static String formatDateString(String date, int isoFormat, boolean largeLabel) {
		String formattedDate = "";
        Date tempDate = null;
		
		try {
			switch (isoFormat) {
			case 0: // yyyy-MM-dd
				tempDate = isoDateFormat.parse(date);
				break;
			case 1: // dd-MM-yyyy
				tempDate = dashedDateFormat.parse(date);
				break;
			}
			
			if (tempDate != null) {
				formattedDate = largeLabel ? 
						displayDateFormat.format(tempDate) : shortDateFormat.format(tempDate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedDate;
	}
	
	public static String formatDate(Date date) {
		return formatDateWithStyle(date, 0);
	}
	
	/**
	 * Given the flag, format the date with edStyle
	 * 
	 * @param edStyle style number 1 to 7, any other value gives "dd MMM yyyy"
	 * @return formatted string
	 */
	public static String formatDateWithStyle(Date date, int edStyle) {
		String formattedDate;
		
		if (edStyle == 1) {
			formattedDate = compactDateFormat.format(date);
		} else if (edStyle == 2) {
			formattedDate = dateTimeFormat.format(date);
		} else if (edStyle == 3) {
			formattedDate = timeDateFormat.format(date);
		} else if (edStyle == 4) {
			formattedDate = shortDateFormat.format(date);
		} else if (edStyle == 5) {
			formattedDate = shortDateTimeFormat.format(date);
		} else if (edStyle == 6) {
			formattedDate = timeShortDateFormat.format(date);
		} else if (edStyle == 7) {
			formattedDate = weekdayDateFormat.format(date);
		} else {
			formattedDate = displayDateFormat.format(date);
		}
		
		return formattedDate;
	}
	
	/**
	 * Returns the first non-loopback address of the requested family in interface enumeration
	 * order, or "" when there is none or any exception occurs.
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		String result = "";
		
		try {
			List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nis) {
				List<InetAddress> addrs = Collections.list(ni.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						// Uppercasing also changes IPv6 hex digits and the zone suffix; only the
						// part before "%" is returned.
						String address = addr.getHostAddress().toUpperCase(Locale.getDefault());
						boolean isIPv4 = InetAddressUtils.isIPv4Address(address);
						
						if (useIPv4) {
							if (isIPv4) {
								return address;
							}
						} else {
							if (!isIPv4) {
								// Drop the IPv6 zone suffix
								int delim = address.indexOf('%');
								return delim < 0 ? address : address.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception e) { }
		
		return result;
	}
	
	/**
	 * parseDateWithFallback will parse dstr which supplied as dd MMM yyyy,
	 * e.g.: "18 Aug 2008" to jDate (Date) type. Otherwise it will fallback
	 * to provided fallback string.
	 */
	public static Date parseDateWithFallback(String dstr, String fallback) {
		Date jDate = null;
		
		try {
			jDate = displayDateFormat.parse(dstr);
		} catch (ParseException e) {
			// If the fallback also fails to parse, the result is null.
			try {
				jDate = displayDateFormat.parse(fallback);
			} catch (ParseException ee) {
				ee.printStackTrace();
			}
		}
		
		return jDate;
	}
	
	/**
	 * The whole string must be "+", the code, then 5 to 20 digits with no spaces; countryCode 65
	 * accepts "+65" followed by 12345.
	 */
	public static boolean isValidPhoneNumber(int countryCode, String number) {
		return number.matches("(\\+" + countryCode + ")[0-9]{5,20}");
	}
    
    public static Date parseDefaultDate(String dstr) {
        // Unparseable dstr yields the fixed fallback date instead of null.
        return FormatUtils.parseDateWithFallback(dstr, "01 Jan 1921");
    }
}
