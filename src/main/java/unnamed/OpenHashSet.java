package unnamed;

import io.reactivex.rxjava3.internal.util.Pow2;

/**
 * Open addressing with linear probing and no tombstones. Null marks an empty slot, so null
 * elements cannot be stored.
 */
public final class OpenHashSet<T> {
    /**
     * Entries in the open-addressed table (null = empty slot).
     * Capacity is always a power of two.
     */
    public T[] table;

    /** Number of live elements currently stored. */
    public int size;

    /**
     * Bitmask for mapping a hash to a table index: {@code index = hash & mask}.
     * Always equals {@code table.length - 1}.
     */
    public int mask;

    /**
     * Maximum number of elements allowed before the table is resized.
     * Computed as {@code (int)(table.length * loadFactor)}.
     */
    public int threshold;

    /**
     * Maximum occupancy ratio before resize. Default 0.75.
     */
    public final float loadFactor;

    public OpenHashSet() {
        this(16, 0.75f);
    }

    public OpenHashSet(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        // Using actualCapacity - 1 as the index mask works only if actualCapacity is a power of
        // two.
        int actualCapacity = Pow2.roundToPowerOfTwo(initialCapacity);
        this.mask = actualCapacity - 1;
        // With the defaults, 0.75 * 16 = 12.
        this.threshold = (int) (loadFactor * actualCapacity);
        // Unchecked cast: Object[] row always contains T's at runtime.
        this.table = (T[]) new Object[actualCapacity];
    }

    public boolean add(T value) {
        T[] tab = this.table;
        int msk = this.mask;
        // value must be non-null, because hashCode is called on it.
        int i = hash(value.hashCode()) & msk;

        if (tab[i] != null) {
            if (tab[i].equals(value)) {
                return false;
            }
            // The probe stops at an empty slot or an equal element. While loadFactor is below 1,
            // resize keeps at least one slot free, so the loop ends.
            do {
                i = (i + 1) & msk;
            } while (tab[i] != null && !tab[i].equals(value));

            if (tab[i] != null) {
                return false;
            }
        }

        tab[i] = value;
        // With the defaults, the 12th add doubles the table from 16 to 32 slots.
        if (++size >= threshold) {
            resize();
        }
        return true;
    }

    public void resize() {
        T[] oldTab = this.table;
        // The copy loop walks oldCap downward and stops after size live elements, so it never
        // reads below index 0.
        int oldCap = oldTab.length;
        int newCap = oldCap << 1; // Double capacity.
        int newMask = newCap - 1;

        // Unchecked cast: new Object[] row always contains T's at runtime.
        T[] newTab = (T[]) new Object[newCap];
        // Re-insert live elements.
        for (int j = size; j-- != 0; ) {
            while (oldTab[--oldCap] == null) ;

            // 快速重哈希（无需判重，已知不存在）。
            int newIdx = hash(oldTab[oldCap].hashCode()) & newMask;
            if (newTab[newIdx] != null) {
                do {
                    newIdx = (newIdx + 1) & newMask;
                } while (newTab[newIdx] != null);
            }

            // Copy element into its new slot.
            newTab[newIdx] = oldTab[oldCap];
        }
        this.mask = newMask;
        this.threshold = (int) (newCap * loadFactor);
        this.table = newTab;
    }

    public static int hash(final int x) {
        // The high bits are folded into the low bits, so the low-bit mask still depends on the
        // whole hash.
        int h = x * 0x9E3779B9;
        return h ^ (h >>> 16);
    }

    public Object[] toArray() {
        // This returns the backing array itself, null slots included, with a length equal to the
        // capacity.
        return this.table;
    }

    /**
     * Shifts entries backward to fill {@code locatedAt} after a deletion,
     * preserving the open-addressing probe chain invariant.
     *
     * After removing slot {@code locatedAt}, walk forward. For each subsequent
     * entry {@code table[i]}:
     *   - If its ideal bucket is NOT in (locatedAt, i] (circularly),
     *     move it back to {@code locatedAt} and continue with the new hole at {@code i}.
     *   - If its ideal bucket IS in (locatedAt, i], it stays put and the walk goes on.
     * The walk ends at the first empty slot, and the current hole is cleared.
     *
     * @param locatedAt the slot index that has just been freed.
     * @param tab       the table to operate on.
     * @param msk       the index mask of {@code tab}.
     */
    public boolean backShiftRemove(int locatedAt, T[] tab, int msk) {
        // The caller must have found the element at locatedAt; size is decremented without any
        // further check.
        size--;
        for (;;) {
            int i = locatedAt + 1;
            for (;;) {
                i &= msk;
                T entry = tab[i];
                // slot is empty
                if (entry == null) {
                    tab[locatedAt] = null;
                    return true;
                }
                int j = hash(entry.hashCode()) & msk;
                // Example with mask 7, a hole at 6 and an entry at 1: ideal bucket 5 moves the
                // entry back to 6, while ideal bucket 7 leaves it in place.
                if (locatedAt <= i ? locatedAt >= j || j > i : locatedAt >= j && j > i) {
                    // shifting to circularly left side
                    tab[locatedAt] = entry;
                    locatedAt = i;
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Returns false when the value is absent. value must be non-null.
     */
    public boolean remove(T value) {
        T[] tab = this.table;
        int msk = this.mask;
        int i = hash(value.hashCode()) & msk;
        T el = tab[i];
        if (el == null) {
            return false;
        }
        if (el.equals(value)) {
            return backShiftRemove(i, tab, msk);
        }

        while (true) {
            i = (i + 1) & msk;
            el = tab[i];
            if (el == null) {
                return false;
            }
            if (el.equals(value)) {
                return backShiftRemove(i, tab, msk);
            }
        }
    }
}
