/*
 * Stand-in for WorkManager's WorkRequest (1.0.0-alpha API): the worker class, its input and tags.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;

public abstract class WorkRequest {

    final Class<? extends Worker> workerClass;
    final Data inputData;
    final Set<String> tags;

    WorkRequest(Builder<?, ?> builder) {
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        tags = new HashSet<>(builder.tags);
    }

    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {

        final Class<? extends Worker> workerClass;
        Data inputData = Data.EMPTY;
        final Set<String> tags = new HashSet<>();

        Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public B addTag(String tag) {
            tags.add(tag);
            return self();
        }

        public B setInputData(Data inputData) {
            this.inputData = inputData;
            return self();
        }

        /** Constraints are treated as met (see Constraints). */
        public B setConstraints(Constraints constraints) {
            return self();
        }

        public abstract W build();

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
