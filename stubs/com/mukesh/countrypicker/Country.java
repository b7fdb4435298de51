// Stand-in for the country picker library's Country, which is not served here. Countries are the
// ISO regions java.util.Locale knows, named in the default locale; dial codes come from
// libphonenumber, and every country shares one placeholder flag.
package com.mukesh.countrypicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.qualevio.hempelcd.R;

import java.util.Locale;

public class Country {

    private final String code;

    private Country(String code) {
        this.code = code;
    }

    /**
     * Null when the code is no ISO 3166 country, e.g. "001" for the world.
     */
    public static Country getCountryByISO(String iso) {
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(iso)) {
                return new Country(code);
            }
        }
        return null;
    }

    /**
     * Null when no country has this name in the default locale.
     */
    public static Country getCountryByName(String name) {
        for (String code : Locale.getISOCountries()) {
            if (new Country(code).getName().equalsIgnoreCase(name)) {
                return new Country(code);
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return new Locale("", code).getDisplayCountry();
    }

    /**
     * E.g. "+48" for PL; "+0" when libphonenumber knows no code for the region.
     */
    public String getDialCode() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
    }

    public int getFlag() {
        return R.drawable.flag_placeholder;
    }
}
