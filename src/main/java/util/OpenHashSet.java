package util;

/**
 * OpenHashSet with reduced unnecessary features.
 *
 * @param <T> value type
 */
public final class OpenHashSet<T> {
  final float loadFactor;
  int mask;
  int threshold;
  /** The array of keys. */
  T[] keys;

  /** The number of elements. */
  int size;

  public OpenHashSet() {
    this(16, 0.75f);
  }

  /**
   * Creates a new hash table instance.
   *
   * @param expected    the expected number of elements in the hash table.
   * @param loadFactor  how large to allow the loadFactor to get before growing
   */
  @SuppressWarnings("unchecked")
  public OpenHashSet(int expected, float loadFactor) {
    this.loadFactor = loadFactor;
    int cap = Bits.tableSizeFor(expected);
    // This mask only works if cap is a power of two, because then hash & mask is a valid slot
    // index.
    mask = cap - 1;
    // With the defaults this is 16 * 0.75 = 12, so the table doubles when the twelfth element goes
    // in.
    threshold = (int) (cap * loadFactor);
    keys = (T[]) new Object[cap];
  }

  /**
   * Uses linear probing, and a null slot means empty, so null values cannot be stored;
   * value.hashCode() throws on null. Returns false for a duplicate.
   */
  public boolean add(T value) {
    T[] keys = this.keys;
    int mask = this.mask;
    int pos = hash(value.hashCode()) & mask;
    Object curr = keys[pos];
    if (curr != null) {
      if (curr.equals(value)) {
        return false;
      }

      while (true) {
        pos = (pos + 1) & mask;
        curr = keys[pos];
        if (curr == null) {
          break;
        } else if (curr.equals(value)) {
          return false;
        } }
    }
    keys[pos] = value;
    // A load factor below 1 keeps at least one slot empty, and every probe loop needs that empty
    // slot to stop.
    if (++size >= threshold) {
      resize();
    }
    return true;
  }

  void resize() {
    T[] old = keys;
    int oldCapacity = old.length;
    int newCapacity = oldCapacity << 1;
    int newMask = newCapacity - 1;
    @SuppressWarnings("unchecked")
    T[] newTable = (T[]) new Object[newCapacity];
    // Re-inserts exactly size entries, walking the old array down from the end and skipping empty
    // slots.
    for (int i = size; i-- != 0; ) {
      while (old[--oldCapacity] == null) {
        ;
      }
      int pos = hash(old[oldCapacity].hashCode()) & newMask;
      if (newTable[pos] != null) {
        while (true) {
          pos = (pos + 1) & newMask;
          if (newTable[pos] == null) {
            break;
          } } }

      newTable[pos] = old[oldCapacity];
    }
    mask = newMask;
    threshold = (int) (newCapacity * loadFactor);
    keys = newTable;
  }

  public boolean remove(T value) {
    T[] keys = this.keys;
    int mask = this.mask;
    int pos = hash(value.hashCode()) & mask;
    Object curr = keys[pos];
    if (curr == null) {
      return false;
    }
    if (curr.equals(value)) {
      return removeAt(pos, keys, mask);
    }
    while (true) {
      pos = (pos + 1) & mask;
      curr = keys[pos];
      if (curr == null) {
        return false;
      }
      if (curr.equals(value)) {
        return removeAt(pos, keys, mask);
      } } }

  /**
   * Backward-shift deletion: later entries in the run move into the freed slot, so probe chains
   * stay unbroken without tombstones.
   */
  boolean removeAt(int posRemoved, T[] keys, int mask) {
    --size;
    int last;
    int slot;
    T curr;
    for ( ; ; ) {
      last = posRemoved;
      posRemoved = (last + 1) & mask;
      for ( ; ; posRemoved = (posRemoved + 1) & mask) {
        curr = keys[posRemoved];
        if (curr == null) {
          keys[last] = null;
          return true;
        }
        slot = hash(curr.hashCode()) & mask;
        // Move the entry back into the freed slot unless its home slot lies cyclically after the freed one.
        if (last <= posRemoved
            ? (last >= slot || slot > posRemoved)
            : (last >= slot && slot > posRemoved)) {
          break;
        }
      }
      keys[last] = curr;
    }
  }

  /**
   * Scrambles the hash so that the low bits kept by the mask also depend on the high bits.
   */
  static int hash(int x) {
    x *= 0x9e3779b9;
    return x ^ (x >>> 16);
  }

  /**
   * Returns the internal array itself, not a copy. Its length is the capacity and it holds null
   * slots.
   */
  public Object[] getKeys() {
    return keys;
  }
}
