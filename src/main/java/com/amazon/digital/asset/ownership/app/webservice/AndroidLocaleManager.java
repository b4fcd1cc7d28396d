/*
 * Translates the device's default Java locale into one of a fixed set of Amazon locale codes, and
 * separately caches the raw default locale in hyphenated form. getAmazonLocaleCode reads
 * Locale.getDefault() on every call. getLocaleCode computes its value once and keeps it until
 * refreshLocaleSettings replaces it, so after a device locale change only the first method follows
 * at once.
 */
package com.amazon.digital.asset.ownership.app.webservice;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class to maintain and check the app supported locale. This class will identify the device's
 * locale and map it to an Amazon locale code.
 */
public class AndroidLocaleManager {

    /** Locale codes. **/
    public static final String US_ENGLISH = "en-US";
    public static final String BRITISH_ENGLISH = "en-GB";
    public static final String GERMAN_GERMAN = "de-DE";
    public static final String FRENCH = "fr-FR";
    public static final String ITALIAN = "it-IT";
    public static final String SPANISH = "es-ES";
    public static final String BRAZIL_PORTUGESE = "pt-BR";
    public static final String SIMPLIFIED_CHINESE = "zh-CN";
    public static final String TRADITIONAL_CHINESE = "zh-TW";
    public static final String JAPANESE = "ja-JP";
    public static final String KOREAN = "ko-KR";

    public static final String ENGLISH = "en";
    public static final String GERMAN = "de";

    /**
     * Cached hyphenated locale, which stays null until getLocaleCode or refreshLocaleSettings
     * first fills it.
     */
    String locale;

    /**
     * Arrays.asList gives a fixed-size list, and getSupportedLocales hands out this same instance,
     * so callers can't add or remove entries, but a set call would change it for every user.
     */
    final List<String> supportedLocales = Arrays.asList(US_ENGLISH, BRITISH_ENGLISH,
            GERMAN_GERMAN, FRENCH, ITALIAN, SPANISH, BRAZIL_PORTUGESE, SIMPLIFIED_CHINESE,
            JAPANESE);

    final Locale BR_LOCALE = new Locale("pt", "BR");

    /**
     * Maps the device's default locale to an Amazon locale code, falling back to en-US.
     */
    public String getAmazonLocaleCode() {
        final Locale defaultLocale = Locale.getDefault();
        final String deviceLanguage = defaultLocale.getLanguage();
        // Branches are tried in order and the first match wins. English maps to en-GB only with
        // country GB, so en_US or en_AU fall through to en-US. German, French, Italian, Spanish,
        // Japanese and Korean match on language alone, so de_AT gives de-DE.
        if (Locale.ENGLISH.getLanguage().equals(deviceLanguage)
                && Locale.UK.getCountry().equals(defaultLocale.getCountry())) {
            return BRITISH_ENGLISH;
        } else if (Locale.GERMAN.getLanguage().equals(deviceLanguage)) {
            return GERMAN_GERMAN;
        } else if (Locale.FRENCH.getLanguage().equals(deviceLanguage)) {
            return FRENCH;
        } else if (Locale.ITALIAN.getLanguage().equals(deviceLanguage)) {
            return ITALIAN;
        } else if ("es".equals(deviceLanguage)) {
            return SPANISH;
        } else if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(deviceLanguage)
                && Locale.SIMPLIFIED_CHINESE.getCountry().equals(defaultLocale.getCountry())) {
            return SIMPLIFIED_CHINESE;
        } else if (Locale.TRADITIONAL_CHINESE.getLanguage().equals(deviceLanguage)
                && Locale.TRADITIONAL_CHINESE.getCountry().equals(defaultLocale.getCountry())) {
            return TRADITIONAL_CHINESE;
        } else if (Locale.JAPANESE.getLanguage().equals(deviceLanguage)) {
            return JAPANESE;
        } else if (Locale.KOREAN.getLanguage().equals(deviceLanguage)) {
            return KOREAN;
        } else if (BR_LOCALE.getLanguage().equals(deviceLanguage)
                && BR_LOCALE.getCountry().equals(defaultLocale.getCountry())) {
            return BRAZIL_PORTUGESE;
        } else {
            return US_ENGLISH;
        }
    }

    /**
     * Get the current User Locale
     * @return String representing the User Locale
     */
    public String getLocaleCode() {
        if (locale == null) {
            locale = getLocaleFromLocaleSettings();
        }
        return locale;
    }

    /**
     * Refresh the cached locale from the device's default locale.
     */
    public void refreshLocaleSettings() {
        locale = getLocaleFromLocaleSettings();
    }

    private String getLocaleFromLocaleSettings() {
        // Locale.toString joins language, country and variant with underscores, so en_US becomes
        // en-US, a language-only locale such as fr stays fr, and a variant adds a third part.
        Locale locale = Locale.getDefault();
        return locale.toString().replaceAll("_", "-");
    }

    /** Get the list of supported Locales. **/
    public List<String> getSupportedLocales() {
        return supportedLocales;
    }
}
