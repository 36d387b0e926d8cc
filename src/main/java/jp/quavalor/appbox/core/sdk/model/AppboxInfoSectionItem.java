/*
 * Base for a labelled info entry whose subclass supplies the type, label and value strings. typeOf
 * maps the type string to the Type enum, and getStringUri turns the value into a link URI for the
 * types that have one.
 */
package jp.quavalor.appbox.core.sdk.model;

import java.util.Locale;

public abstract class AppboxInfoSectionItem {

    public enum Type {
        TEXT,
        TEXTAREA,
        NUMBER,
        URL_IN,
        URL_OUT,
        MAIL,
        TEL,
        MAP,
        NONE
    }

    public abstract String type();
    public abstract String label();
    public abstract String value();

    public Type typeOf() {
        // A null or unrecognised type string yields NONE; matching ignores case, so "tel" and
        // "TEL" both give TEL.
        if (type() == null) return Type.NONE;
        try {
            return Type.valueOf(type().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Type.NONE;
        }
    }

    public String getStringUri() {
        // TEXT, TEXTAREA, NUMBER and NONE fall through to null. For example, TEL with value 0123
        // gives tel:0123, and URL_IN and URL_OUT return the value unchanged.
        switch (typeOf()) {
            case URL_IN:
            case URL_OUT:
                return value();
            case MAIL:
                return String.format("mailto:%s", value());
            case TEL:
                return String.format("tel:%s", value());
            case MAP:
                return String.format("https://www.google.com/maps/search/?api=1&query=%s", value());
        }
        return null;
    }
}
