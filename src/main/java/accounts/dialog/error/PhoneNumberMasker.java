/*
 * Masks a phone number for display. Eleven digits, or "+86" followed by eleven digits, keep the
 * first and last three digits around five asterisks. Other strings of digits with an optional
 * leading plus are masked in the middle according to their length. Anything else is returned
 * unchanged, and null or empty input gives "".
 */
package accounts.dialog.error;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberMasker {
	public static String maskPhoneNumber(String phoneNumber) {
		if(!TextUtils.isEmpty(phoneNumber)){
			Pattern pattern = Pattern.compile("^[\\+]?[0-9]*$");
			Matcher matcher = pattern.matcher(phoneNumber);
			if (matcher.matches()) {
				String regex = "^[0-9]{11}$";	
				if(phoneNumber.startsWith("+")){
					regex = "^\\+86[0-9]{11}$";
				}
				pattern = Pattern.compile(regex);
				matcher = pattern.matcher(phoneNumber);
				if(matcher.matches()){
					StringBuilder sb = new StringBuilder();
					if(phoneNumber.startsWith("+")){
						sb.append("+86");
						// Removes "+86" so the masking works on the 11-digit body; e.g.
						// "+8613812345678" gives "+86138*****678".
						phoneNumber = phoneNumber.substring(3, phoneNumber.length());
					}
					sb.append(phoneNumber.substring(0, 3))
							.append("*****")
							.append(phoneNumber.substring(phoneNumber.length() - 3));
					return sb.toString();
				} else{
					// Reached for digit strings that are not 11 long too, which keep their
					// first character here.
					boolean hasPlus = phoneNumber.startsWith("+");
					if(hasPlus){
						phoneNumber = phoneNumber.substring(1, phoneNumber.length());//去除加号
					}
					int length = phoneNumber.length();
					// E.g. "12345678" has length 8, so thirdIndex is 2, firstIndex 6 and
					// secondIndex 4, giving "12" plus five asterisks plus "78".
					int thirdIndex = length / 3;
					int firstIndex = length - thirdIndex;
					int secondIndex = length - thirdIndex * 2;

					StringBuilder sb = new StringBuilder(hasPlus ? "+" : "");
					sb.append(phoneNumber.substring(0, thirdIndex));
					for(int i = 0; i <= secondIndex; i++){
						sb.append("*");
					}
					sb.append(phoneNumber.substring(firstIndex));
					return sb.toString();
				}
			} else{
				return phoneNumber;
			}
		} else{
			return "";
		}
	}
}
