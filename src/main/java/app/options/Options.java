/*
 * Holds values keyed by Option and acts as a Key. get returns a stored value or the option's
 * default, and set stores a value and returns this for chaining. updateDigest feeds each entry to
 * its option's update. equals and hashCode both defer to the values container.
 */
package app.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.a_2;

import java.security.MessageDigest;

import util.ValueMap;

public final class Options implements Key {

  private final a_2<Option<?>, Object> values = new ValueMap<>();

  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> key = values.i(i);
      Object value = values.m(i);
      updateEntry(key, value, messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private static <T> void updateEntry(
      @NonNull Option<T> key, Object value, @NonNull MessageDigest messageDigest) {
    // The unchecked cast relies on set having stored a T under an Option<T>, which set's signature
    // enforces.
    key.update((T) value, messageDigest);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public <T> T get(@NonNull Option<T> option) {
    // containsKey decides, not a null test, so a value explicitly set to null is returned as null
    // rather than replaced by the default.
    return values.containsKey(option) ? (T) values.get(option) : option.getDefault();
  }

  public void putAll(@NonNull Options options) {
    this.values.j(options.values);
  }

  @NonNull
  public <T> Options set(@NonNull Option<T> option, T value) {
    this.values.put(option, value);
    return this;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
