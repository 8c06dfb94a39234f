/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.dataentity.entity;

/** A text in the current language only. */
public class LocaleString implements ILocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }
}
