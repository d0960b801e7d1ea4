/* Stand-in for LeanCloud's queries (see LCObject): finds records of the in-process table. */
package cn.leancloud;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LCQuery<T extends LCObject> {
    private final String className;
    private final Map<String, Object> conditions = new HashMap<>();

    public LCQuery(String className) {
        this.className = className;
    }

    public LCQuery<T> whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public Observable<List<T>> findInBackground() {
        return Observable.fromCallable(() -> {
            List<T> found = new ArrayList<>();
            synchronized (LCObject.TABLES) {
                // Every matching record is returned with no cap; LeanCloud's own query returns at
                // most 100 unless a limit is set.
                for (LCObject object : LCObject.TABLES.getOrDefault(className, new HashMap<>()).values()) {
                    boolean match = true;
                    for (Map.Entry<String, Object> c : conditions.entrySet()) {
                        match &= Objects.equals(object.fields.get(c.getKey()), c.getValue());
                    }
                    if (match) found.add((T) object);
                }
            }
            return found;
        }).observeOn(LCObject.MAIN);
    }
}
