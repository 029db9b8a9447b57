/*
 * Stores the chosen country's name, dialing code and number pattern, plus a separate country info
 * string, in the private SharedPreferences file country_info. It also builds a default country
 * from the skinned default name, the code +86 and two empty strings, and can save that default.
 */
package accounts.dialog.error;

import android.content.Context;
import android.content.SharedPreferences;

import accounts.ui.resources.StringIds;
import app.region.ZoneItem;
import ui.skin.SkinUtils;

public class CountryInfoStore {

	public static void saveCountry(Context context, ZoneItem zoneItem) {
		SharedPreferences.Editor sp = context.getSharedPreferences("country_info", Context.MODE_PRIVATE)
				    		.edit();
		sp.putString("country_name", zoneItem.getState());
		sp.putString("country_code", zoneItem.getZone());
		sp.putString("country_pattern", zoneItem.getPattern());
		// commit() writes synchronously and blocks the caller until the file is saved, with all
		// three keys in one write.
		sp.commit();
	}
	
	public static void saveDefaultCountry(Context context) {
		saveCountry(context, getDefaultCountry(context));	
	}
	
	public static void saveCountryInfo(Context context, String countryInfo) {
		SharedPreferences.Editor sp = context.getSharedPreferences("country_info", Context.MODE_PRIVATE)
			    		.edit();
		sp.putString("country_info", countryInfo);
		sp.commit();
	}

	/**
	 * Returns an empty string when saveCountryInfo has never been called.
	 */
	public static String getCountryInfo(Context context) {
		return context.getSharedPreferences("country_info", Context.MODE_PRIVATE)
			    		.getString("country_info", "");
	}
	public static ZoneItem getDefaultCountry(Context context) {
		String stateName = SkinUtils.getText(context, StringIds.qihoo_accounts_default_country_name );
		return new ZoneItem(stateName, "+86", "", "");
	}
}
