package app.puzzle.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a puzzle's solution moves in its single text column as a JSON array.
 */
public class Converters {
    private final Gson gson = new Gson();

    public String listToString(List<String> list) {
        return list == null ? null : gson.toJson(list);
    }

    public List<String> stringToList(String value) {
        return value == null ? null : gson.fromJson(value, new TypeToken<List<String>>() {}.getType());
    }
}
