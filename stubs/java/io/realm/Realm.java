// Stand-in for Realm: its AAR needs Android's native library and Gradle's bytecode transform,
// neither exists on this host. Keeps each configuration's objects in memory for the app's life.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, List<RealmObject>> STORES = new HashMap<>();

    private final List<RealmObject> store;

    private Realm(List<RealmObject> store) {
        this.store = store;
    }

    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            List<RealmObject> store = STORES.get(configuration.name);
            if (store == null) {
                store = new ArrayList<>();
                STORES.put(configuration.name, store);
            }
            return new Realm(store);
        }
    }

    // Changes apply at once, so a transaction only marks where the caller writes.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getConstructor().newInstance();
            synchronized (store) {
                store.add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void deleteAll() {
        synchronized (store) {
            store.clear();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }
}
