/*
 * Central constants shared across the app: SharedPreferences keys, activity request codes,
 * account-manager keys, content-provider identifiers and a set of date formatters. Each formatter
 * is a single static SimpleDateFormat instance, so every caller shares the same object, and any
 * change to one, such as its time zone, is seen everywhere. All of them use the device default
 * locale, so month and weekday names follow the user's language. DateUtils uses formatDateBE as
 * its main input pattern and converts from it into the other patterns.
 */
package com.eldefen.app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    public static final String APP_NAME = "PEOPLE@TIME MAP";

    public static final String SHARED_PREF_EMAIL = "shared_pref_email";
    public static final String SHARED_PREF_FULL_NAME = "shared_pref_full_name";
    public static final String SHARED_PREF_AVATAR = "shared_pref_avatar";
    public static final String SHARED_PREF_ACTIVATION_CODE = "activation_code";
    public static final String SHARED_PREF_PROFILE_ID = "selected_profile_id";
    public static final String SHARED_PREF__SUBJECT = "selected_subject_id";
    public static final String SHARED_PREF_WORK_AREA = "work_area";
    public static final String IS_REGISTERED = "is_registered";

    /**
     * The three request codes are distinct (10, 11, 12), so a result handler can tell which
     * request returned.
     */
    public static final int REQUEST_CODE_ADD_TASK = 10;
    public static final int REQUEST_CODE_PLAY_TASK = 11;
    public static final int REQUEST_CODE_INFO_DETAIL = 12;


    /**
     * Main input pattern for the DateUtils parsers: date and time joined by a literal T, with
     * seconds and no zone, so parsing happens in the device time zone.
     */
    public static final SimpleDateFormat formatDateBE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat formatDateTimeDB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Six digits with no separators, so 14:05:09 formats as 140509.
     */
    public static final SimpleDateFormat formatHours = new SimpleDateFormat("HHmmss", Locale.getDefault());
    public static final SimpleDateFormat formatDateForMonth = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat formatDateForDay = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat formatDhmHours = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat formatDhmDate = new SimpleDateFormat("E dd MMM yyyy", Locale.getDefault());
    public static final SimpleDateFormat formatCalendarEventHours = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Four-digit time with no colon; DateUtils parses 0930 with it as 09:30 and shows the result
     * through formatCalendarEventHours.
     */
    public static final SimpleDateFormat formatCalendarEventHoursBE = new SimpleDateFormat("HHmm", Locale.getDefault());
    public static final SimpleDateFormat formatDayDateBE = new SimpleDateFormat("E dd MMM", Locale.getDefault());
    public static final SimpleDateFormat formatOnlyDateBE = new SimpleDateFormat("dd MMM E yyyy", Locale.getDefault());
    public static final SimpleDateFormat formatImageName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    //protocol selection
    public static final String PROTOCOL_PROD = "https://";
    public static final String PROTOCOL_DEV = "https://";
    public static final String JOLLY_CHAR_SEARCH = "*";

    public static final String ACCOUNT_MANAGER_AVATAR = "ACCOUNT_MANAGER_AVATAR";
    public static final String ACCOUNT_MANAGER_FULL_NAME = "ACCOUNT_MANAGER_FULL_NAME";
    public static final String ACCOUNT_MANAGER_WORK_AREA = "ACCOUNT_MANAGER_WORK_AREA";

    public static final String PRIVACY_URL = "https://www.vendor.example/privacy/app-privacy-notice.pdf";

    public static final String APP_PROVIDER_NAME = "com.eldefen.app.provider";
    public static final int PROVIDER_PROFILE_CODE = 1;
    public static final String PROVIDER_PROFILE_PATH = "profiles";
    /**
     * Appends the provider authority to the directory-cursor MIME prefix, giving the type string
     * for multi-row profile results.
     */
    public static final String PROVIDER_PROFILE_FULL_PATH = "vnd.android.cursor.dir/" + APP_PROVIDER_NAME;
}
