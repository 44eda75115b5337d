/*
 * Decodes a URL query string into a map from parameter name to a String array, appending repeated
 * names. The String overload encodes the query with the given charset, or the platform default
 * when the charset is null, and passes the bytes to the byte parser. That parser decodes in place
 * and converts each name and value with the same charset.
 */
package com.zaldetix.xy.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public final class UrlParser {

    public static void parseQuery(Map map, String query, String encode) throws UnsupportedEncodingException {
        if (query != null && query.length() > 0) {
            byte[] bytes = null;
            try {
                if(encode == null){
                    bytes = query.getBytes();
                }else {
                    // If the charset is unsupported, bytes stays null and the byte overload does
                    // nothing, so the map is left untouched.
                    bytes = query.getBytes(encode);
                }
            } catch (UnsupportedEncodingException ignored) {}

            parseQuery(map, bytes, encode);
        }
    }

    public static void parseQuery(Map map, byte[] query, String encode) throws UnsupportedEncodingException {
        if (query != null && query.length > 0) {
            String paramName = null;
            int pos = 0;

            // The write position pos never gets ahead of i, so decoded bytes can overwrite the
            // caller's array in place without disturbing bytes not yet read. Example: "x=a%20b+c"
            // maps x to "a b c".
            for (int i = 0; i < query.length; i++) {
                switch ((char)query[i]) {
                    case '=':
                        if (paramName == null) {
                            paramName = new String(query, 0, pos, encode);
                            pos = 0;
                        } else {
                            // Only the first '=' separates the name. Later '=' characters stay in
                            // the value.
                            query[pos++] = query[i];
                        }
                        break;
                    case '+':
                        query[pos++] = (byte)' ';
                        break;
                    case '%':
                        // Reads the next two bytes as hex digits. Non-hex digits count as 0.
                        query[pos++] = (byte)((hexDigit(query[++i]) << 4) + hexDigit(query[++i]));
                        break;
                    case '&':
                        String value = new String(query, 0, pos, encode);
                        pos = 0;

                        // A segment with no '=' has no name, so its text is discarded.
                        if (paramName != null) {
                            addParam(map, paramName, value);
                            paramName = null;
                        }
                        break;
                    default:
                        query[pos++] = query[i];
                        break;
                }
            }

            // The last pair has no trailing '&', so it is flushed after the loop.
            if (paramName != null) {
                String value = new String(query, 0, pos, encode);
                addParam(map, paramName, value);
            }
        }
    }

    private static void addParam(Map parameters, String name, String value) {
        // The map must hold String arrays under these names. Example: "a=1&a=2" leaves a mapped to
        // ["1", "2"].
        String values[] = (String[]) parameters.get(name);
        if (values == null) {
            values = new String[] { value };

        } else {
            String newValues[] = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[values.length] = value;
            values = newValues;
        }

        parameters.put(name, values);
    }

    private static byte hexDigit(byte b) {
        if (b >= '0' && b <= '9') {
            return (byte)(b - '0');
        } else if (b >= 'a' && b <= 'f') {
            return (byte) (b - 'a' + 10);
        } else if (b >= 'A' && b <= 'F') {
            return (byte) (b - 'A' + 10);
        } else {
            return 0;
        }
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(" EEEE, dd-MMM-yy kk:mm:ss zz");

    static
    {
        // Makes the formatter render in GMT whatever the device time zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
