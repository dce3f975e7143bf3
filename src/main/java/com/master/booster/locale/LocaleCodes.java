/*
 * Maps the device locale to a numeric locale id. currentLocaleCode keeps the full language_region
 * form only for the three locales in supportedLocales and uses the bare language otherwise.
 * currentLocaleId then looks that code up in localeIds, defaulting to 1, the English id.
 */
package com.master.booster.locale;

import android.content.Context;

import com.master.booster.apptask.DeviceLocale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleCodes {
    /**
     * Locales whose region selects a different id. Their keys in localeIds must equal
     * Locale.toString() exactly.
     */
    private static final List<String> supportedLocales = new ArrayList<String>();
    private static final Map<String, Integer> localeIds = new HashMap<String, Integer>();

    static {
        supportedLocales.add("pt_BR");
        supportedLocales.add("zh_CN");
        supportedLocales.add("zh_TW");

        localeIds.put("en", 1);                 // English
        localeIds.put("in", 2);                 // Indonesian
        localeIds.put("de", 3);                 // Deutsch
        localeIds.put("es", 4);                 // Español
        localeIds.put("fr", 5);                 // Français
        localeIds.put("it", 6);                 // Italiano
        localeIds.put("pt_BR", 7);              // Português-BR
        localeIds.put("pt", 8);                 // Português
        localeIds.put("ru", 9);                 // Русский
        localeIds.put("tr", 10);                // Türkçe
        localeIds.put("vi", 11);                // Tiếng Việt
        localeIds.put("th", 12);                // ภาษาไทย
        localeIds.put("ar", 13);                // العربية
        localeIds.put("ja", 14);                // 日本語
        localeIds.put("ko", 15);                // 한국어
        localeIds.put("zh_CN", 16);             // 简体中文-CN
        localeIds.put("zh_TW", 17);             // 繁體中文-TW
    }

    public static int localeIndex(String localeCode) {
        // The code must be a key. An unknown one unboxes null and throws NullPointerException,
        // unlike currentLocaleId.
        return localeIds.get(localeCode).intValue();
    }

    public static String currentLocaleCode(Context ctx) {
        Locale locale = DeviceLocale.getLocale(ctx);
        // For example, pt_BR gives "pt_BR" (id 7), pt_PT gives "pt" (id 8) and en_US gives "en"
        // (id 1).
        if (supportedLocales.contains(locale.toString())) {
            return locale.toString();
        } else {
            return locale.getLanguage();
        }
    }

    public static int currentLocaleId(Context ctx) {
        String code = currentLocaleCode(ctx);
        Integer id = localeIds.get(code);
        if (id == null) {
            // Any language missing from the table falls back to English's id.
            id = 1;
        }
        return id;
    }
}
