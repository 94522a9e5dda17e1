/*
 * Shared strings with no behaviour of their own, except that the port and URLs are built once,
 * when the class first loads.
 */
package app.vpn.support;

/**
 * Preference keys, backend JSON field names, intent extras, channel ids and addresses. Where two
 * names stand for one value (a pref key read and written under two names, a pref key that is also
 * the backend's field), both names hold the same string.
 */
public final class Constants {
    public static final String CHANNEL_VPN_ON = "vpn_on";
    public static final String CHANNEL_VPN_CONNECTING = "vpn_connecting";
    public static final String CHANNEL_VPN_OFF = "vpn_off";
    public static final String WORK_NAME = "torderex_refresh";

    /** The service asks MainActivity for VPN consent with the extra that MainActivity connects on. */
    public static final String EXTRA_CONNECT = "connect";
    public static final String EXTRA_REQUEST_PERMISSION = EXTRA_CONNECT;

    /** The chosen server's host: a pref key, and the host field of each server the backend lists. */
    public static final String KEY_SERVER = "host";
    /**
     * Both names reach the same preference, so code using KEY_SERVER and code using
     * KEY_SELECTED_SERVER share one stored value.
     */
    public static final String KEY_SELECTED_SERVER = KEY_SERVER;
    public static final String KEY_NIGHT_MODE = "night_mode";
    public static final String KEY_AUTO_CONNECT = "auto_connect";
    public static final String KEY_REFERRER = "referrer";
    /** Account id and token: pref keys, and the fields of the register answer's account. */
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_ACCOUNT_TOKEN = "account_token";
    /**
     * KEY_CLIENT_ID and KEY_ACCOUNT_ID both resolve to "account_id", and the two token names to
     * "account_token", so a value written under one name is read under the other.
     */
    public static final String KEY_CLIENT_ID = KEY_ACCOUNT_ID;
    public static final String KEY_CLIENT_TOKEN = KEY_ACCOUNT_TOKEN;
    public static final String KEY_POLICY_ACCEPTED = "policy_accepted";
    /** The policy sheet's low-speed choice (false: full access). */
    public static final String KEY_LOW_SPEED = "low_speed";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_FLAG = "flag";
    /** SystemClock.elapsedRealtime() when the tunnel came up; the main screen's timer base. */
    public static final String KEY_CONNECTED_AT = "connected_at";
    /**
     * Same key as KEY_CONNECTED_AT; both names read the one stored start time.
     */
    public static final String LAST_CONNECT_TIME_KEY = KEY_CONNECTED_AT;
    public static final String KEY_VIBRATE = "vibrate";
    public static final String VIBRATE_KEY = KEY_VIBRATE;
    public static final String KEY_BYPASS_LOCAL_TRAFFIC = "bypass_lan";
    /**
     * Either bypass name reaches the single "bypass_lan" preference.
     */
    public static final String KEY_BYPASS_LAN = KEY_BYPASS_LOCAL_TRAFFIC;
    public static final String KEY_SPLIT_TUNNELING = "split_tunneling";
    /** True: the listed apps are the only ones tunnelled ("allowed apps"); false: they are excluded. */
    public static final String KEY_SPLIT_APPS_INVERTED = "split_apps_inverted";
    /**
     * RATE_PROMPT_ENABLED and RATE_REFERENCE_TIME are both field names in the config answer and
     * the keys ConfigCallback stores those values under.
     */
    public static final String RATE_PROMPT_ENABLED = "rate_prompt_enabled";
    public static final String RATE_PROMPT_TIME = "rate_prompt_time";
    public static final String RATE_REFERENCE_TIME = "rate_reference_time";
    public static final String KEY_SERVER_LIST = "server_list";
    /**
     * This is also the request field that ConfigRequest serialises, and the same string as
     * JSON_PUBLIC_KEY.
     */
    public static final String KEY_PUBLIC_KEY = "public_key";
    public static final String KEY_PRIVATE_KEY = "private_key";
    public static final String KEY_CONFIG_PREFIX = "config_";
    public static final String KEY_API_HOST = "api_host";
    public static final String KEY_LAST_REFRESH = "last_refresh";
    public static final String KEY_PUSH_TOKEN = "push_token";
    /**
     * Same string as JSON_MESSAGE, the field CodeResponseCallback reads from a code answer.
     */
    public static final String KEY_MESSAGE = "message";
    /** A pref key and the status answer's field. */
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_NO_ACCOUNT = "no_account";
    /** The stored install referrer, sent at registration under this name. */
    public static final String KEY_CLIENT_DATA = KEY_REFERRER;

    public static final String JSON_DATA = "data";
    public static final String JSON_ACCOUNT = "account";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_REREGISTER = "reregister";
    public static final String JSON_SERVERS = "servers";
    /**
     * The server list's fields, named so that the service's LocationItem arguments keep the
     * constructor's meaning: iso, country, city, host, ip, load.
     */
    public static final String JSON_ID = "iso";
    /**
     * These names are shifted from their strings: JSON_NAME reads the country field and
     * JSON_COUNTRY reads the city field. Editing either string moves a value into a different
     * LocationItem argument.
     */
    public static final String JSON_NAME = "country";
    public static final String JSON_COUNTRY = "city";
    public static final String JSON_IP = "ip";
    public static final String JSON_LOAD = "load";
    public static final String JSON_PREMIUM = "premium";
    public static final String JSON_RESTRICTED = "restricted";
    public static final String JSON_ALLOWED = "allowed";
    public static final String JSON_ENDPOINT = "endpoint";
    public static final String JSON_PUBLIC_KEY = "public_key";

    /**
     * Together with EXTRA_ALLOWED_IPS, these prefixes cover every IPv4 and every IPv6 address.
     */
    public static final String DEFAULT_ALLOWED_IPS = "0.0.0.0/0";
    public static final String EXTRA_ALLOWED_IPS = "::/0";
    /**
     * Both addresses are held in one string, separated by a comma and a space.
     */
    public static final String DNS_SERVERS = "1.1.1.1, 1.0.0.1";

    /**
     * The backend runs on this machine. The system property "torderex.port" (set by the launcher
     * and by the test configuration) gives its port.
     */
    public static final String PORT = System.getProperty("torderex.port", "8080");
    /** API base URLs, tried in turn when one fails (KeyboardUtils.nextHost). */
    public static final String[] API_URLS = {"http://127.0.0.1:" + PORT + "/api/", "http://localhost:" + PORT + "/api/"};
    /**
     * Every address here, CONFIG_URL_FORMAT included, uses PORT. PORT is read once at class load,
     * so setting the property later changes none of them; without the property, every URL carries
     * 8080.
     */
    public static final String IP_CHECK_URL = "http://127.0.0.1:" + PORT + "/ip/";
    public static final String IP_INFO_URL = "http://localhost:" + PORT + "/ipinfo/";
    /** Base URL of a server's own config endpoint; %s is the server's host. */
    public static final String CONFIG_URL_FORMAT = "http://%s:" + PORT + "/";

    /**
     * Never instantiated; only the static fields are used.
     */
    private Constants() {
    }
}
