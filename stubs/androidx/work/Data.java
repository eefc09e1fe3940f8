/*
 * Stand-in for WorkManager's Data (1.0.0-alpha API): the key-value input of a work request.
 */
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {

    static final Data EMPTY = new Data(new HashMap<>());

    private final Map<String, Object> values;

    Data(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static final class Builder {

        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        /**
         * WorkManager's build throws IllegalStateException once the serialized data passes its
         * size limit, but this stub accepts data of any size.
         */
        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
