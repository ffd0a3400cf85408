package e;

import java.io.Serializable;

// Immutable pair of two values, compared by value.
public final class b_2<A, B> implements Serializable{

    public final A d;
    public final B e_4;

    public b_2(A first, B second) {
        this.d = first;
        this.e_4 = second;
    }

    @Override
    public boolean equals(
            Object o) {
        if (this == o) {
            return true;
        }
        // Only another b_2 can be equal. Both components must compare equal in order.
        if (!(o instanceof b_2)) {
            return false;
        }
        b_2 other = (b_2) o;
        if (!e.k.b.g.a(d, other.d)) {
            return false;
        }
        if (!e.k.b.g.a(e_4, other.e_4)) {
            return false;
        }
        return true;
    }



    @Override
    public int hashCode() {
        A first = this.d;
        int result = (first == null ? 0 : first.hashCode());
        // Gives 31 * hash(first) + hash(second), with null as 0. Hashes 1 and 2 give 33, while the
        // swapped pair gives 63.
        result = result * 31;
        B second = this.e_4;
        result = result + (second == null ? 0 : second.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "(" + d + ", " + e_4 + ')';
    }
}
