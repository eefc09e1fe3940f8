/*
 * Stand-in for WorkManager's Configuration (1.0.0-alpha API): only the default configuration.
 */
package androidx.work;

public final class Configuration {

    private Configuration() {
    }

    public static final class Builder {

        public Configuration build() {
            return new Configuration();
        }
    }
}
