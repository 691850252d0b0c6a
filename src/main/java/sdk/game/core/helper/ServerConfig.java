/*
 * Builds every SDK server address from one base read from manifest meta-data, and holds the fixed
 * version and keys used to sign requests and encrypt personal data. getServerBaseUrl makes sure
 * the base ends in "/", and each UrlBuilder method adds its own path to it, so changing the
 * meta-data moves every endpoint at once. signParams and encryptPayload pass their input to
 * RsaSigner with the matching key. initHttpDns starts a background lookup of the server host.
 */
package sdk.game.core.helper;

import android.content.Context;

import com.alibaba.pdns.DNSResolver;
import com.lenovo.game.utility.SDKUtility;

import java.net.URL;
import java.util.Map;

import app.cache.Priority;
import app.cache.TaskExecutor;
import app.cache.util.RsaSigner;

/**
 * 游戏 SDK 服务端地址表。服务端根地址取自 manifest meta-data "lenovo.sdk.server"，
 * 与 SDK 读取其它 meta-data 的方式相同（SDKUtility.getLenovoMetaData）。
 */
public class ServerConfig {
    public static final String SERVER_META_DATA = "lenovo.sdk.server";
    /**
     * Sent as "appId" with every signed request: the version of the SDK server's API.
     */
    public static final String API_VERSION = "1.0";
    /**
     * The client's RSA signing key (PKCS#8, Base64) and the server's public key (X.509, Base64)
     * that ID data is encrypted with. This pair belongs to the stand-in server.
     */
    public static final String SIGN_PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgBWDlVKOFqodCLSx81Ps1FR5mHIowcqQUE+c7bbZEN+5aW9JEMwqNGghhhoCdq3HF/P9ZoYI9UkJ1kAVE+UB68L9KZcYtvLZzTdxiNtpOv7jQMF1P/DReTqmHOJoCMj1MgBa1w2NmIyD1lpr5U9CawCrVkcX150gQugAeuoVrFbBrzrhMrKDaYQNNEWfZKCkHnkew58VOy4VKw1/lD/6Uq1xR6pp9BSBi9RvERz7Fjhz5ksg5B4G3BwCrUZx8pYQSkgmxIPpZ1anLMxrKcK10BezMCFb6SpvNeAhJKmeV6EjZU0sCcPYfOyhI/AZxtksBXmbM5Mj5EeFE08JRTCh21lCGnEe64UVg9Vu7GE0EOMUIC6EIY7J4uAQGRS7cIZOFt5lkAzIcv3v6NZUhjVrCvDThPvgn7gZj6ajq1Pf00BfyhI7u/mm6p5d2YBHni1ak8bEvGE9fjdRRb9LgdhK7ZDweGQf0Hi4Vk8Iv9x4fhWHjVzx3QAMDlxBKCnCYgZRy55kRBPDAZYsvQolh3WgoIVHfYugWIDGCJbqkDJquezFTxc5Xb+9dR73hS/WiXVO8gfRp/KTYL34jXUS1mG7EM/b1wArIgYs00aBF+6KqGJCbK0m6kp1/QMVAhs+NjpfyVclYgvRF7qiYAPmnvwgUNMD11d59qz1qSgHz5gfJ9Alo8WDz3Bfs4kSHWexLIF/8D5yiA8/fCijPHAVUBBKb31fi32RxCVyPiP8NoFbMoqne1T1mnQ5B64VlpDc/f16RJ3r1d8iXcDU5F2U2BcAy4l8qajIkklNVnvvNQd";
    /**
     * Only encryptPayload uses this key; text encrypted with it can be read only by whoever holds
     * the matching private key.
     */
    public static final String PAYLOAD_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb/wTYXVtwZ0KpbtPP36vVCAIwX4SVV2bkKFojbEnmjJ5o+QUavIn1gm2T/gEDagqqqAukVV1Sh0eKHVQpA6gd5re8ega4iFYpWyzEfH4MCRdrUIW2E9tlwIhizJDMd7/MMZkxK2d5olltI+VspxWdq6wzgfBn11NfWDO35qrFpwIDAQAB";

    /**
     * The base address with a trailing "/", e.g. http://127.0.0.1:18080/; "/" alone when the
     * meta-data is missing.
     */
    public static String getServerBaseUrl(Context context) {
        String server = SDKUtility.getLenovoMetaData(SERVER_META_DATA, context);
        // Missing meta-data is treated as "", which becomes "/" below, so every endpoint turns
        // into a relative path such as "/game/loginout".
        if (server == null) {
            server = "";
        }
        return server.endsWith("/") ? server : server + "/";
    }

    public static String getApiVersion(Context context) {
        return API_VERSION;
    }

    /**
     * HTTP-DNS 预解析：在后台解析一次服务端域名。
     */
    public static void initHttpDns(Context context) {
        // The base is read on the caller's thread, so the background task needs no Context.
        final String base = getServerBaseUrl(context);
        TaskExecutor.getInstance().execute(Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned address is not used here; the call only starts the lookup. With
                    // a base of "/" the URL constructor throws MalformedURLException, which is
                    // printed and ignored.
                    DNSResolver.getInstance().getIPV4ByHost(new URL(base).getHost());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * RSA2 (SHA256WithRSA) signature of the params as a sorted query string; "" on failure.
     */
    public static String signParams(Context context, Map<String, String> params) {
        // The params are turned into a sorted query string before signing, so the map's iteration
        // order does not change the signature.
        return RsaSigner.sign(RsaSigner.toSortedQueryString(params), SIGN_PRIVATE_KEY);
    }

    /**
     * 敏感信息（姓名、身份证号）用服务端公钥 RSA 加密后传输；加密失败返回 ""。
     */
    public static String encryptPayload(Context context, String content) {
        try {
            return RsaSigner.encryptRsa(content, PAYLOAD_PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from the key itself, reaches the caller as "" rather than
            // as an exception.
            return "";
        }
    }

    /**
     * Same address as UrlBuilder.getAdwordUrl, offered on the outer class as well.
     */
    public static String getAdwordUrl(Context context) {
        return UrlBuilder.getAdwordUrl(context);
    }

    public static class UrlBuilder {
        // 登录登出（防沉迷登录检测）
        public static String getLogoutUrl(Context context) {
            return getServerBaseUrl(context) + "game/loginout";
        }

        // 防沉迷定时上报
        public static String getFeedbackUrl(Context context) {
            return getServerBaseUrl(context) + "game/feedback";
        }

        // 实名状态查询
        public static String getRealNameCertUrl(Context context) {
            return getServerBaseUrl(context) + "game/realname/status";
        }

        // 实名信息提交
        public static String getCertificationUrl(Context context) {
            return getServerBaseUrl(context) + "game/realname/submit";
        }

        // 悬浮球配置
        public static String getBusinessChannelBallUrl(Context context) {
            return getServerBaseUrl(context) + "game/float/config";
        }

        // 悬浮球提醒（红点）
        public static String getBallUrl(Context context) {
            return getServerBaseUrl(context) + "game/float/remind";
        }

        // 广告位列表
        public static String getAdwordUrl(Context context) {
            return getServerBaseUrl(context) + "ad/adword";
        }

        // 广告展示、点击事件
        public static String getAdwordOneUrl(Context context) {
            return getServerBaseUrl(context) + "ad/event";
        }

        // V币兑换码
        public static String getVbCodeBindUrl(Context context) {
            return getServerBaseUrl(context) + "ad/vbcode";
        }

        // 激活码
        public static String getActivationBindUrl(Context context) {
            return getServerBaseUrl(context) + "ad/activation";
        }
    }
}
