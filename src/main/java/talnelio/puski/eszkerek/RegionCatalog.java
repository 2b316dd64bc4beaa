/*
 * Builds parallel region lists from string-array resources: language codes, country codes, and
 * each region's server-region label resolved in that region's own locale, plus display names from
 * a separate array. Index i refers to the same region in all four lists only if the two resource
 * arrays match in order and length; logRegions prints them side by side to check this. The
 * constructor also stores the context in a static field that drawableId depends on.
 */
package talnelio.puski.eszkerek;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class RegionCatalog {
	ArrayList<String> guiNames = new ArrayList<>(5);
	ArrayList<String> localizedNames = new ArrayList<>(5);
	/**
	 * Static and overwritten by each new catalog; drawableId fails with a null context until a
	 * catalog has been built.
	 */
	static Context appContext;

	ArrayList<String> countryCodes = new ArrayList<>(5);
	ArrayList<String> langCodes = new ArrayList<>(5);

	public RegionCatalog(Context context) {
		appContext = context;
		guiNames = new ArrayList<>(Arrays.asList(StringResources.getStringArray(R.array.IDSA_REGION_GUI)));
		// Each region entry is "lang" or "lang_country".
		for (String region : StringResources.getStringArray(R.array.IDSA_REGION)) {
			// For example, "pt_BR" gives language "pt" and country "BR", and "de" gives country
			// "". An empty entry would make nextToken throw NoSuchElementException.
			StringTokenizer stringTokenizer = new StringTokenizer(region, "_", false);
			String lang = stringTokenizer.nextToken();
			String country = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
			langCodes.add(lang);
			countryCodes.add(country);
			// These localized labels are the values saved as the region setting and matched by the
			// region spinner.
			localizedNames.add(StringResources.getStringForLocale(lang, country, R.string.IDS_SERVER_REGION));
		}
		logRegions();
	}

	// Looks up a drawable in the language-specific folder first, then in the default one.
	public static int drawableId(String name) {
		String s = "com.example.wheelgame:drawable_" + StringResources.languageCode + "/" + name;
		Resources resources = appContext.getResources();

		// getIdentifier parses the full "package:type/name" string when type and package are null,
		// and returns 0 when nothing matches.
		int id = resources.getIdentifier(s, null, null);

		if (id == 0) {
			s = "com.example.wheelgame:drawable/" + name;
			id = appContext.getResources().getIdentifier(s, null, null);
		}
		return id;
	}

	void logRegions() {
		Log.i("Region", "Sizes: " + "_regionCodeAndroidLang / " + "_regionCodeAndroidCountry / " + "_regionCodeEszkerek / " + "_regionGUI" + " = " + langCodes.size() + " / " + countryCodes.size() + " / " + localizedNames.size() + " / " + guiNames.size());
		// Uses the longest list, so lists of unequal length show " - " where an entry is missing.
		int maxSize = langCodes.size();
		if (countryCodes.size() > maxSize) {
			maxSize = countryCodes.size();
		}
		if (localizedNames.size() > maxSize) {
			maxSize = localizedNames.size();
		}
		if (guiNames.size() > maxSize) {
			maxSize = guiNames.size();
		}
		for (int i = 0; i < maxSize; i++) {
			Log.i("Region", ((i < langCodes.size() ? langCodes.get(i) : " - ") + " / " + (i < countryCodes.size() ? countryCodes.get(i) : " - ")) + " / " + (i < localizedNames.size() ? localizedNames.get(i) : " - ") + " / " + (i < guiNames.size() ? guiNames.get(i) : " - "));
		}
	}

	/**
	 * Each getter returns the live list, not a copy, so a caller's changes alter the catalog.
	 */
	public ArrayList<String> getCountryCodes() {
		return countryCodes;
	}

	public ArrayList<String> getLangCodes() {
		return langCodes;
	}

	public ArrayList<String> getLocalizedNames() {
		return localizedNames;
	}

	public ArrayList<String> getGuiNames() {
		return guiNames;
	}
}
