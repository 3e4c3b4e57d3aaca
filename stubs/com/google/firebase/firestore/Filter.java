// Stand-in for Cloud Firestore's Filter: field equality and "or".
package com.google.firebase.firestore;

import com.google.firebase.PojoMapper;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Filter {
    private final Predicate<Map<String, Object>> test;

    private Filter(Predicate<Map<String, Object>> test) {
        this.test = test;
    }

    /**
     * Matches top-level keys only, with no dotted field paths. A missing field equals null here,
     * unlike in Firestore.
     */
    public static Filter equalTo(String field, Object value) {
        Object plain = PojoMapper.toPlain(value);
        return new Filter(data -> Objects.equals(data.get(field), plain));
    }

    public static Filter or(Filter... filters) {
        return new Filter(data -> {
            for (Filter f : filters)
                if (f.matches(data)) return true;
            return false;
        });
    }

    boolean matches(Map<String, Object> data) {
        return test.test(data);
    }
}
