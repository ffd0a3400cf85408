package e;

import java.io.Serializable;

// Lazily computed value, initialized once under a lock.
public final class d_2<T> implements a<T>, Serializable {
    public e.k.a.a<? extends T> d;
    public volatile Object e_4;
    public final Object f;

    /**
     * The lock and flag arguments do not affect behavior. The instance itself is always the
     * monitor.
     */
    public d_2(e.k.a.a initializer, Object lock, int i) {
        e.k.b.g.e(initializer, "initializer");
        int lockFlag = i & 2;
        this.d = initializer;
        this.e_4 = e_2.a;
        this.f = this;
    }

    @Override
    public String toString() {
        // Does not trigger initialization.
        if (this.e_4 != e_2.a) {
            return String.valueOf(getValue());
        } else {
            return "Lazy value not initialized yet.";
        }
    }

    @Override
    public T getValue() {
        Object current = this.e_4;
        if (current == e_2.a) {
            synchronized (this.f) {
                // Reads again under the lock because another thread may have finished initializing
                // while this one waited.
                current = this.e_4;
                if (current == e_2.a) {
                    e.k.a.a<? extends T> init = this.d;
                    e.k.b.g.b(init);
                    // If this throws, e_4 keeps its sentinel and a later call runs the initializer
                    // again.
                    current = init.a();
                    this.e_4 = current;

                    // Drops the initializer after the single successful run so anything it
                    // references can be collected.
                    this.d = null;

                }
            }

        }

        return (T) current;
    }
}
