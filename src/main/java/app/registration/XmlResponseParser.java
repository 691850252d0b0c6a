/*
 * Turns the XML bodies of HTTP responses into joined strings using XmlPullParser event loops. The
 * HttpResponse wrappers read the entity into a string and hand it to Reader-based parsers,
 * parseCodeUrl to parseCodeAndUrl and parseUssTicketStatus to parseTicketStatus, while parseTicket
 * and parseTicketWithUsername parse the entity themselves. The ticket parsers look for TicketInfo
 * elements, collect child text by case-insensitive tag name, and assemble their result when the
 * element closes. Errors are printed and yield null or the fixed "USS-0x0200" status string.
 */
package app.registration;

import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlResponseParser {

    /**
     * Failure to read the body returns null; parse errors are handled inside parseCodeAndUrl,
     * which also returns null.
     */
    public static String parseCodeUrl(HttpResponse response) {
        try {
            StringReader reader = new StringReader(EntityUtils.toString(response.getEntity()));
            return parseCodeAndUrl(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same fixed status string that parseTicketStatus gives when no service ticket is
     * found, so callers see one value for both a failed read and a missing ticket.
     */
    public static String parseUssTicketStatus(HttpResponse resp) {
        try {
            StringReader reader = new StringReader(EntityUtils.toString(resp.getEntity()));
            return parseTicketStatus(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return "USS-0x0200";
        }
    }

    /**
     * Builds "value:ttl:userid" from the first TicketInfo element and returns at its end tag,
     * ignoring anything later; if any of the three children is missing the result is null.
     * Example: Value "abc", TTL "3600", Userid "42" give "abc:3600:42".
     */
    public static String parseTicket(HttpResponse resp) {
        String ticketSig = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(EntityUtils.toString(resp.getEntity())));
            String ticketExpiry = null;
            String ticketValue = null;
            String ticketUserId = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        // Advances the parser by hand through the element's children; text and
                        // tags other than the three names are skipped.
                        while (true) {
                            int nextTag = parser.next();
                            if (nextTag == XmlPullParser.START_TAG) {
                                if (parser.getName().equalsIgnoreCase("Value")) {
                                    ticketValue = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                    ticketExpiry = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("Userid")) {
                                    ticketUserId = parser.nextText();
                                }
                            } else if (nextTag == XmlPullParser.END_TAG) {
                                // Only the closing TicketInfo tag ends the scan; end tags of the
                                // children fall through and the loop continues.
                                if (parser.getName().equalsIgnoreCase("TicketInfo")) {
                                    if (ticketValue != null && ticketExpiry != null && ticketUserId != null) {
                                        ticketSig = ticketValue + ":" + ticketExpiry + ":" + ticketUserId;
                                    }
                                    return ticketSig;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketSig;
    }

    /**
     * Like parseTicket but adds a fourth field: Username when present, otherwise PrimaryName,
     * otherwise an empty string. Value, TTL and Userid are still required. Example: Value "abc",
     * TTL "3600", Userid "42" and PrimaryName "bob" give "abc:3600:42:bob"; with neither name the
     * result is "abc:3600:42:".
     */
    public static String parseTicketWithUsername(HttpResponse resp) {
        String ticketSig = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(EntityUtils.toString(resp.getEntity())));
            String ticketExpiry = null;
            String ticketValue = null;
            String ticketUserId = null;
            String ticketUsername = null;
            String ticketPrimaryName = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("TicketInfo")) {
                        while (true) {
                            int nextTag = parser.next();
                            if (nextTag == XmlPullParser.START_TAG) {
                                if (parser.getName().equalsIgnoreCase("Value")) {
                                    ticketValue = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                    ticketExpiry = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("Userid")) {
                                    ticketUserId = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("Username")) {
                                    ticketUsername = parser.nextText();
                                } else if (parser.getName().equalsIgnoreCase("PrimaryName")) {
                                    ticketPrimaryName = parser.nextText();
                                }
                            } else if (nextTag == XmlPullParser.END_TAG) {
                                // Child end tags continue the inner loop; the TicketInfo end tag
                                // always returns, with null when a required child was absent.
                                if (!parser.getName().equalsIgnoreCase("TicketInfo")) {
                                    continue;
                                } else if (ticketValue != null && ticketExpiry != null) {
                                    if (ticketUserId != null) {
                                        if (ticketUsername == null) {
                                            ticketSig = ticketValue + ":" + ticketExpiry + ":" + ticketUserId + ":" + (ticketPrimaryName == null ? "" : ticketPrimaryName);
                                        } else {
                                            ticketSig = ticketValue + ":" + ticketExpiry + ":" + ticketUserId + ":" + ticketUsername;
                                        }
                                    }
                                }
                                return ticketSig;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketSig;
    }

    /**
     * Returns the Code text, or "code#url" when a non-empty url tag follows, e.g. Code "0" and url
     * "x" give "0#x". The url is appended to whatever code holds at that moment, and a later Code
     * tag replaces the joined value.
     */
    public static String parseCodeAndUrl(Reader reader) {
        String code = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            String url = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("Code")) {
                        code = parser.nextText();
                    } else {
                        if (tagName.equalsIgnoreCase("url")) {
                            url = parser.nextText();
                            if (url != null && !"".equalsIgnoreCase(url)) {
                                code = code + "#" + url;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error discards the partial result, so the method returns null rather than
            // a half-built string.
            code = null;
        }
        return code;
    }

    /**
     * Scans every TicketInfo element and sorts it by its Name child: "lpsst", matched ignoring
     * case, and "lpsust" fill the service ticket, and "lpstgt" fills the granting ticket, each as
     * "value:ttl", with later elements of the same kind overwriting earlier ones. Example: lpsst
     * "v1"/"600" and lpstgt "v2"/"7200" give "v1:600:v2:7200"; a missing granting ticket appends
     * "null".
     */
    public static String parseTicketStatus(Reader reader) {
        String serviceTicket = null;
        String grantingTicket = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            String ticketName = null;
            String ticketValue = null;
            String ttl = null;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        int nextTag = parser.next();
                        if (nextTag == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Name")) {
                                ticketName = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("Value")) {
                                ticketValue = parser.nextText();
                            } else if (parser.getName().equalsIgnoreCase("TTL")) {
                                ttl = parser.nextText();
                            }
                        } else if (nextTag == XmlPullParser.END_TAG) {
                            if (parser.getName().equalsIgnoreCase("TicketInfo")) {
                                // An element lacking any of Name, Value or TTL is skipped
                                // entirely.
                                if (ticketName != null && ticketValue != null && ttl != null) {
                                    if (ticketName.equalsIgnoreCase("lpsst")) {
                                        serviceTicket = ticketValue + ":" + ttl;
                                    } else if (ticketName.equals("lpsust")) {
                                        serviceTicket = ticketValue + ":" + ttl;
                                    } else if (ticketName.equals("lpstgt")) {
                                        grantingTicket = ticketValue + ":" + ttl;
                                    }
                                }
                                // Leaves only the inner loop; the outer loop resumes from this end
                                // tag and can find further TicketInfo elements.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service ticket is required; without one the fixed status string is returned even if
        // a granting ticket was parsed.
        if (serviceTicket == null) {
            return "USS-0x0200";
        }
        return serviceTicket + ":" + grantingTicket;
    }
}
