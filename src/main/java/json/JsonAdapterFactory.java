/*
 * Builds a JsonAdapter for a requested type, given the mapper and a TypeToken describing T.
 */
package json;

import jsonreflect.TypeToken;

public interface JsonAdapterFactory {
  <T> JsonAdapter<T> create(JsonMapper mapper, TypeToken<T> type);
}
