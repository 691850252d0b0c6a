package com.alibaba.pdns;

/**
 * Stand-in for the HTTPDNS client (com.alibaba.pdns, not served by Maven Central; the real one
 * asks an outside DNS-over-HTTPS service). It resolves nothing, so app.cache.HttpRequest keeps
 * the URL's host and the system DNS is used.
 */
public class DNSResolver {
    private static final DNSResolver INSTANCE = new DNSResolver();

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Always null: no IP for any host.
     */
    public String getIPV4ByHost(String host) {
        return null;
    }
}
