/*
 * Resolves the base URL for a backend service identified by a server id. getServerAddress first
 * normalizes the id with mapServerAlias and reuses an address cached in the AccountFacade LDS
 * store while its TTL holds. Otherwise it queries the LDS host's addr/1.0/query endpoint up to
 * three times, and parseAndCacheAddress stores the returned Address and TTL with a timestamp under
 * keys prefixed by the server id. The LDS host itself comes from the store, a built-in default, or
 * a file override read by readLdsConfigHost, and getServerBaseUrl supplies built-in fallback URLs
 * whenever the lookup yields nothing.
 */
package app.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.lenovo.game.utility.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import account.storage.AccountFacade;
import app.device.DeviceInfo2;

public class ServerAddressResolver {

    /**
     * Maps a canonical server id to a built-in base URL, used whenever the LDS lookup is skipped
     * or fails; "rapp001" and "ropenbbs001" share one host, and any other id yields null, which
     * getServerAddress returns unchanged.
     */
    public static String getServerBaseUrl(String serverId) {
        if ("rpbs001".equals(serverId)) {
            return "https://pbs.sdkservice.example/";
        } else if ("rfus001".equals(serverId)) {
            return "https://fus.sdkservice.example/";
        } else if ("rpay001".equals(serverId)) {
            return "https://pay.sdkservice.example/";
        } else if ("rpsb001".equals(serverId)) {
            return "https://psb.sdkservice.example/";
        } else if ("russ001".equals(serverId)) {
            return "https://uss.sdkservice.example/";
        } else if ("russ003".equals(serverId)) {
            return "https://uss-us.sdkservice.example/";
        } else if ("rwthr01".equals(serverId)) {
            return "https://wth.sdkservice.example/";
        } else if ("rapp001".equals(serverId)) {
            return "https://ams.sdkservice.example/";
        } else if ("ropenbbs001".equals(serverId)) {
            return "https://ams.sdkservice.example/";
        } else {
            return null;
        }
    }

    /**
     * Translates short aliases into canonical ids, e.g. "uss" becomes "russ001"; the result is
     * both the sid sent to LDS and the prefix of the cache keys, so unmatched values pass through
     * as given.
     */
    public static String mapServerAlias(String serverId) {
        if ("rwebdsk".equals(serverId)) {
            return "rpbs001";
        } else if ("rfw0001".equals(serverId)) {
            return "rfus001";
        } else if ("pay".equals(serverId)) {
            return "rpay001";
        } else if ("psb".equals(serverId)) {
            return "rpsb001";
        } else if ("uss".equals(serverId)) {
            return "russ001";
        } else if ("wth".equals(serverId)) {
            return "rwthr01";
        } else if ("ropenbbs001".equals(serverId)) {
            return "ropenbbs001";
        }
        return serverId;
    }

    public static String getServerAddress(Context context, String sid) {
        String url = "";
        // Each write of the "lds" entry below first clears the LDS store, which also drops every
        // cached server address, so changing the host forces fresh lookups.
        String ldsCfgAddress = readLdsConfigHost(context);
        String ldsHostUrl = AccountFacade.getInstance().loadLdsValue(context, "lds");
        if (ldsHostUrl == null) {
            ldsHostUrl = "https://lds.sdkservice.example/";
            AccountFacade.getInstance().clearLdsStore(context);
            AccountFacade.getInstance().saveLdsValue(context, "lds", ldsHostUrl);
        }
        // A config-file override wins over the stored or default host whenever the two differ.
        if (ldsCfgAddress != null && !ldsCfgAddress.equals(ldsHostUrl)) {
            AccountFacade.getInstance().clearLdsStore(context);
            AccountFacade.getInstance().saveLdsValue(context, "lds", ldsCfgAddress);
        }

        String serverId = mapServerAlias(sid);
        LogUtil.d("ServerInfo", "sid = " + sid + " serverid = " + serverId);

        // Reuse the cached address until its TTL (less one minute) has run out.
        try {
            url = AccountFacade.getInstance().loadLdsValue(context, serverId + "url");
            if (url != null && !"".equals(url)) {
                String lastTimeStr = AccountFacade.getInstance().loadLdsValue(context, serverId + "time");
                String ttlStr = AccountFacade.getInstance().loadLdsValue(context, serverId + "ttl");
                // A missing or non-numeric time or ttl makes Long.valueOf throw; the catch below
                // then falls through to a fresh query.
                long lastTime = Long.valueOf(lastTimeStr);
                long ttl = Long.valueOf(ttlStr);
                // Example: stored time 1000 and ttl 3600 give expiration 4540 seconds, so the
                // cache is used at 4539 and a new query is made from 4540 on.
                long expiration = lastTime + ttl - 60;
                Time time = new Time();
                time.setToNow();
                // Converts to epoch seconds, the same unit parseAndCacheAddress writes into the
                // "time" entry.
                long currentTime = time.toMillis(false) / 1000;
                if (currentTime < expiration) {
                    return url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String didt;
        String did = "unknown";
        // If either call throws, both values end up "unknown": didt is set in the catch and did
        // keeps its initial value because its assignment never completes.
        try {
            didt = DeviceInfo2.getDeviceIdType(context);
            did = DeviceInfo2.getDeviceId(context);
        } catch (Exception e) {
            didt = "unknown";
        }

        String[] addrParams = {"sid", serverId, "didt", didt, "did", did};
        // Re-read after the possible rewrite above; if the store yields no host, the network is
        // skipped and the built-in URL is returned.
        String ldsServerAddress = AccountFacade.getInstance().loadLdsValue(context, "lds");
        if (ldsServerAddress == null) {
            url = getServerBaseUrl(serverId);
            LogUtil.d("ServerInfo", "hostUrl == null url = " + url);
            return url;
        }

        // A 200 reply ends the loop; other replies sleep 1, 2 and 3 seconds after attempts one to
        // three, while a null response or an AccountException moves straight to the next attempt.
        for (int retryCount = 0; retryCount < 3; retryCount++) {
            try {
                HttpResponse httpResponse = AccountHttpClient.sendRequest(context, AccountHttpClient.HttpMethod.GET,
                        ldsServerAddress, "addr/1.0/query", addrParams, null);
                if (httpResponse != null && httpResponse.getStatusLine() != null) {
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // Yields the newly parsed address or, failing that, the previously cached
                        // one; only when both are absent does the built-in URL apply.
                        url = parseAndCacheAddress(context, httpResponse, serverId);
                        if (url == null) {
                            url = getServerBaseUrl(serverId);
                        }
                        LogUtil.d("ServerInfo", "for loop url = " + url);
                        return url;
                    }
                    if (retryCount < 3) {
                        try {
                            Thread.sleep((retryCount + 1) * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }

        // Reached once all three attempts fail without a 200 reply.
        url = getServerBaseUrl(serverId);
        LogUtil.d("ServerInfo", "end url = " + url);
        return url;
    }

    /**
     * Walks the XML reply, keeping the last Address and TTL texts seen; the cache is written only
     * when both exist, stamped with the current epoch seconds. On a parse error or a missing tag
     * it returns the previously cached URL for this id, which may be expired or null.
     */
    public static String parseAndCacheAddress(Context context, HttpResponse httpResponse, String serverId) {
        String address = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(EntityUtils.toString(httpResponse.getEntity())));
            String ttl = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("Address")) {
                        address = parser.nextText();
                    } else if (tagName.equalsIgnoreCase("TTL")) {
                        ttl = parser.nextText();
                    }
                }
                eventType = parser.next();
            }
            if (address != null && ttl != null) {
                Time time = new Time();
                time.setToNow();
                AccountFacade.getInstance().saveLdsValue(context, serverId + "url", address);
                AccountFacade.getInstance().saveLdsValue(context, serverId + "ttl", ttl);
                AccountFacade.getInstance().saveLdsValue(context, serverId + "time", String.valueOf(time.toMillis(false) / 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (address == null) {
            address = AccountFacade.getInstance().loadLdsValue(context, serverId + "url");
        }
        return address;
    }

    // Reads an LDS host override from the first line of a file in the companion app's data directory.
    public static String readLdsConfigHost(Context context) {
        BufferedReader br = null;
        try {
            // Builds the path from the companion package's data directory plus "/files/lds.cfg";
            // if that package is not installed, getApplicationInfo throws and the catch returns
            // null.
            String cfgPath = context.getPackageManager().getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA).dataDir + "/files/lds.cfg";
            File cfgFile = new File(cfgPath);
            if (!cfgFile.exists()) {
                return null;
            }
            br = new BufferedReader(new FileReader(cfgFile));
            String line = br.readLine();
            return line != null ? line : null;
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the reader on every path, including the early returns inside the try.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
