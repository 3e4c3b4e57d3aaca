/*
 * Base for two-way converters between values of T and a streaming JSON reader and writer.
 * Subclasses supply read and write. toJsonTree reuses write against a tree-building writer.
 * nullSafe wraps an adapter so that JSON null and Java null map to each other without reaching the
 * wrapped methods.
 */
package json;

import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;

import jsonstream.InputToken;
import jsonstream.JsonInput;
import jsonstream.JsonOutput;

public abstract class JsonAdapter<T> {
  public abstract T read(JsonInput in) throws IOException;
  public abstract void write(JsonOutput out, T value) throws IOException;

  /**
   * Any IOException from write is rethrown unchecked as JsonException.
   */
  public final JsonNode toJsonTree(T value) {
    try {
      JsonTreeWriter treeBuilder = new JsonTreeWriter();
      write(treeBuilder, value);
      return treeBuilder.get();
    } catch (IOException e) {
      throw new JsonException(e);
    }
  }

  /**
   * Builds a new wrapper on each call; it delegates to this adapter only for non-null values.
   */
  public final JsonAdapter<T> nullSafe() {
    return new JsonAdapter<T>() {
      @Override public T read(JsonInput in) throws IOException {
        // skipValue consumes the null token so the reader moves past it before null is returned.
        if (in.peek() == InputToken.NULL) {
          in.skipValue();
          return null;
        }
        return JsonAdapter.this.read(in);
      }

      @Override public void write(JsonOutput out, T value) throws IOException {
        if (value == null) {
          out.nullValue();
          return;
        }
        JsonAdapter.this.write(out, value);
      }
    };
  }
}
