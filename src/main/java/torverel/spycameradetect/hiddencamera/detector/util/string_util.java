/*
 * Formats an int with a decimal point before its last digit, padding single digits with a leading
 * zero.
 */
package torverel.spycameradetect.hiddencamera.detector.util;

public class string_util {
	public static String int_to_string_with_point(int i) {
		String s = String.valueOf(i);
		int len = s.length();
		// Example: 123 gives "12.3", while 5 needs two extra slots, for '.' and the leading '0',
		// and gives "0.5".
		int slot_count = 1;
		if ( i < 10 )
			slot_count = 2;
		int total = len + slot_count;
		char[] ar = new char[total];
		int stt = total - 1;
		int count = 0;
		// copy digits from the end, putting a '.' before the last digit
		for (int pos = len-1; pos >= 0; pos--) {
			ar[stt] = s.charAt(pos);
			stt--;
			count++;
			if ( count == 1 && stt >= 0 ) {
				ar[stt] = '.';
				stt--;
			}
		}
		if (i < 10)
			ar[0] = '0';
		return new String(ar);
	}
}
