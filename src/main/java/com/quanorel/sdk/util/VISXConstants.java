/*
 * Collects shared string and int constants: SDK identity, consent keys, content types, placement
 * effects, script event names, calendar fields and recurrence keys. @SuppressLint("InlinedApi")
 * silences the lint warning about the CalendarContract constants, whose values are copied into
 * this class at compile time.
 */
package com.quanorel.sdk.util;

import android.annotation.SuppressLint;
import android.provider.CalendarContract;

/**
 * Constants used throughout the library.
 */
@SuppressLint("InlinedApi")
public final class VISXConstants {
    public static final String TEST_TAG = "--->";
    public static final String DEV_MODE = "dev";
    public static final String SDK_PLATFORM = "visx_sdk_android";
    public static final String SDK_VERSION = "1.1.0";

    /**
     * Stored as text, so any code that needs the 300 as a number must parse it.
     */
    public static final String IMPRESSION_EXPIRY_TIMEOUT_SECONDS = "300";

    /**
     * These three match the preference key names defined by the IAB consent frameworks; the legacy
     * key belongs to the older framework.
     */
    public static final String GDPR_APPLY_KEY = "IABConsent_SubjectToGDPR";
    public static final String GDPR_CONSENT_STRING_KEY = "IABTCF_TCString";
    public static final String GDPR_CONSENT_LEGACY_STRING_KEY = "IABConsent_ConsentString";

    public static final String CUSTOM_AD_UNIT_ENABLED ="CustomAdUnit_isEnabled";
    public static final String CUSTOM_AD_UNIT_INTERSTITIAL_ID="CustomAdUnit_InterstitialAdUnitId";
    public static final String CUSTOM_AD_UNIT_UNIVERSAL_ID="CustomAdUnit_UniversalAdUnitId";

    /**
     * Differs from the fixed VISX_SDK tag that VISXLog.logDebug writes under, so filtering the log
     * by one tag misses output under the other.
     */
    public static final String DEBUG_TAG = "YMNSDK";

    /* Network connectivty */
    public static final int RETRY_TIMEOUT = 1;

    /* VISX */
    public static final String REQUEST_TARGETING = "targeting";

    /* Content types */
    public static final String CONTENTTYPE_HTML = "text/html";
    public static final String CONTENTTYPE_JSON = "application/json";
    /**
     * Unlike the full content types around it, this holds only a slash and a subtype, so it can
     * match only as a suffix or substring.
     */
    public static final String CONTENTTYPE_XML = "/xml";
    public static final String CONTENTTYPE_JAVASCRIPT = "text/javascript";
    public static final String AD_MARKUP_KEY = "adm";
    public static final String SHOW_ADD_KEY = "show_ad";
    public static final String FALLBACK_KEY = "fallback";
    /* Banner configuration from universal AC JS */
    public static final String UNIVERSAL_AD_EFFECT_BANNER = "banner";
    public static final String UNIVERSAL_AD_EFFECT_UNDERSTITIAL = "understitial";
    public static final String UNIVERSAL_AD_EFFECT_UNDERSTITIAL_MINI = "understitial-mini";
    public static final String UNIVERSAL_AD_EFFECT_STICKY = "sticky";
    public static final String UNIVERSAL_AD_EFFECT_FULLSCREEN_OVERLAY = "fullscreen-overlay";

    public static final String UNIVERSAL_AD_FIRE_EVENT_PLACEMENT_EFFECT = "visxSetPlacementEffect";
    public static final String UNIVERSAL_AD_FIRE_EVENT_PLACEMENT_DIMENSION = "visxSetPlacementDimension";
    public static final String UNIVERSAL_AD_FIRE_EVENT_CLOSE = "visxClosePlacement";



    /* Calendar event fields */
    public static final String EVENT_TITLE = "title";
    public static final String EVENT_DESCRIPTION = "description";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_START = "beginTime";
    public static final String EVENT_END = "endTime";
    public static final String EVENT_STATUS = "eventStatus";
    public static final String EVENT_RRULE = "rrule";

    /* Mapping calendar event status values */
    public static final String EVENT_STATUS_MRAID_PENDING = "pending";
    public static final String EVENT_STATUS_MRAID_TENTATIVE = "tentative";
    public static final String EVENT_STATUS_MRAID_CONFIRMED = "confirmed";
    public static final String EVENT_STATUS_MRAID_CANCELLED = "cancelled";
    /**
     * Compile-time copies of the CalendarContract.Events status values noted in the trailing
     * comments.
     */
    public static final int EVENT_STATUS_ANDROID_TENTATIVE = CalendarContract.Events.STATUS_TENTATIVE; // 0
    public static final int EVENT_STATUS_ANDROID_CONFIRMED = CalendarContract.Events.STATUS_CONFIRMED; // 1
    public static final int EVENT_STATUS_ANDROID_CANCELED = CalendarContract.Events.STATUS_CANCELED; // 2

    /* Calendar event recurrence keys */
    public static final String EVENT_RECURRENCE_KEY_FREQUENCY = "frequency";
    public static final String EVENT_RECURRENCE_KEY_EXPIRES = "expires";
    public static final String EVENT_RECURRENCE_KEY_DAYSINMONTH = "daysInMonth";
    public static final String EVENT_RECURRENCE_KEY_DAYSINWEEK = "daysInWeek";
    public static final String EVENT_RECURRENCE_KEY_DAYSINYEAR = "daysInYear";
    public static final String EVENT_RECURRENCE_KEY_EXCEPTIONDATES = "exceptionDates";
    public static final String EVENT_RECURRENCE_KEY_INTERVAL = "interval";
    public static final String EVENT_RECURRENCE_KEY_MONTHINYEAR = "monthsInYear";
    public static final String EVENT_RECURRENCE_KEY_NUMBEROFOCCURRENCES = "numberOfOccurrences";
    public static final String EVENT_RECURRENCE_KEY_WEEKINMONTH = "weeksInMonth";

    /* Calendar event recurrence frequency values */
    public static final String EVENT_RECURRENCE_FREQUENCY_DAILY = "daily";
    public static final String EVENT_RECURRENCE_FREQUENCY_WEEKLY = "weekly";
    public static final String EVENT_RECURRENCE_FREQUENCY_MONTHLY = "monthly";
    public static final String EVENT_RECURRENCE_FREQUENCY_YEARLY = "yearly";

    public static final int AUTOREFRESH_MIN_INTERVAL = 8;


    public static final String MRAID_JS_SCRIPT = "mraid.js";

    /**
     * Base URL of the VISX SDK.
     */
    public static final String VISX_SDK_BASE_URL = "https://mobile-sdk-android.sdkhost.example";


    public static final String OM_SDK_PARTNER_NAME = "Adpartner";
}
