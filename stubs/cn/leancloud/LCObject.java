/*
 * Stand-in for LeanCloud's records (cn.leancloud:storage-core), which need a real app id and
 * LeanCloud's servers: an in-process table of records by class name. Nothing is in it unless the
 * app or a test saves it.
 */
package cn.leancloud;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class LCObject {
    static final Map<String, Map<String, LCObject>> TABLES = new HashMap<>();
    /** Answers are delivered on the main thread, as the Android SDK does. */
    static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));

    final String className;
    final Map<String, Object> fields = new HashMap<>();
    private String objectId;

    public LCObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public String getString(String key) {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public Observable<LCObject> saveInBackground() {
        return Observable.fromCallable(() -> {
            synchronized (TABLES) {
                // Here the id is made locally; LeanCloud assigns it on its server.
                if (objectId == null) objectId = UUID.randomUUID().toString();
                TABLES.computeIfAbsent(className, k -> new LinkedHashMap<>()).put(objectId, this);
            }
            return this;
        }).observeOn(MAIN);
    }
}
