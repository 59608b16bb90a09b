/*
 * Holds one key string and one value string, readable directly as public fields or through the
 * getters.
 */
package unnamed;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key,String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
