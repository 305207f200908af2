// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.entity;

/** A text in the current locale; the stand-in knows one locale. */
public class LocaleString {
    private final String value;

    public LocaleString(String value) { this.value = value; }

    public String getLocaleValue() { return value; }

    @Override
    public String toString() { return value; }
}
