// Stands in for the Appbox API servers' clock: seed times (epoch seconds, "now", "now+3d", "now-2h", dates) and the formats the SDK reads.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Times {
    private Times() {
    }

    static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of a seed value; null or "" gives def. */
    static long seconds(Object v, long def) {
        if (v == null || v == org.json.JSONObject.NULL) return def;
        if (v instanceof Number) return ((Number) v).longValue();
        String s = v.toString().trim();
        if (s.isEmpty()) return def;
        if (s.startsWith("now")) {
            long t = now();
            if (s.length() == 3) return t;
            char unit = s.charAt(s.length() - 1);
            String num = Character.isDigit(unit) ? s.substring(3) : s.substring(3, s.length() - 1);
            long n = Long.parseLong(num.replace("+", ""));
            switch (unit) {
                case 'd': return t + n * 86400;
                case 'h': return t + n * 3600;
                case 'm': return t + n * 60;
                default: return t + n;
            }
        }
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        for (String p : new String[] {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(TOKYO);
                f.setLenient(false);
                return f.parse(s).getTime() / 1000;
            } catch (ParseException ignored) {
            }
        }
        throw new IllegalArgumentException("not a time: " + s);
    }

    static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TOKYO);
        return f.format(new Date(seconds * 1000));
    }

    /** yyyy-MM-dd'T'HH:mm:ss (content publish_from, member card expire). */
    static String iso(long seconds) {
        return format("yyyy-MM-dd'T'HH:mm:ss", seconds);
    }

    /** yyyy-MM-dd'T'HH:mm:ssZ (condition periods, coupon timestamps). */
    static String isoZone(long seconds) {
        return format("yyyy-MM-dd'T'HH:mm:ssZ", seconds);
    }

    /** yyyy/MM/dd HH:mm:ss in Asia/Tokyo (message times). */
    static String slash(long seconds) {
        return format("yyyy/MM/dd HH:mm:ss", seconds);
    }
}
