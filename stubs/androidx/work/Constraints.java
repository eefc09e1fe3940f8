/*
 * Stand-in for WorkManager's Constraints (1.0.0-alpha API). There is no network state to wait
 * for here, so the stand-in treats every constraint as met.
 */
package androidx.work;

public final class Constraints {

    private Constraints() {
    }

    public static final class Builder {

        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
