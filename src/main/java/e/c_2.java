package e;

import java.io.Serializable;

public final class c_2<T> implements Serializable {


    // Returns the exception held by a failed result, or null otherwise.
    public static final Throwable a(
            Object result) {
        if (result instanceof a) {
            return ((a) result).d;
        }
        return null;
    }

    // Holds the exception of a failed result.
    public static final class a implements Serializable {
        public final Throwable d;

        public a(Throwable exception) {
            e.k.b.g.e(exception, "exception");
            this.d = exception;
        }


        @Override
        public boolean equals(Object other) {
            return other instanceof a && e.k.b.g.a(this.d, ((a) other).d);
        }

        @Override
        public int hashCode() {
            // Equal holders share an equal exception, so hashing that exception keeps equals and
            // hashCode consistent.
            return this.d.hashCode();
        }

        @Override
        public String toString() {
            return new StringBuilder("Failure(").append(this.d).append(')').toString();
        }
    }
}
