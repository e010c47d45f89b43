// Stand-in for Realm's query (see Realm): takes the store's objects of one model class and
// filters them on the named field of that class, read by reflection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RealmQuery<E extends RealmObject> {

    private final RealmResults<E> results;

    RealmQuery(List<RealmObject> store, Class<E> clazz) {
        results = new RealmResults<>(store);
        synchronized (store) {
            for (RealmObject object : store) {
                if (object.getClass() == clazz) {
                    results.add(clazz.cast(object));
                }
            }
        }
    }

    public RealmQuery<E> equalTo(String field, int value) {
        for (Iterator<E> it = results.iterator(); it.hasNext(); ) {
            if (!Integer.valueOf(value).equals(value(it.next(), field))) {
                it.remove();
            }
        }
        return this;
    }

    public RealmQuery<E> contains(String field, String value) {
        for (Iterator<E> it = results.iterator(); it.hasNext(); ) {
            String text = (String) value(it.next(), field);
            if (text == null || !text.contains(value)) {
                it.remove();
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return results;
    }

    /**
     * Returns empty results that fill, and call their listeners, on the main looper.
     */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> async = new RealmResults<>(results.store);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                async.load(results);
            }
        });
        return async;
    }

    public RealmResults<E> distinct(String field) {
        Set<Object> seen = new HashSet<>();
        for (Iterator<E> it = results.iterator(); it.hasNext(); ) {
            if (!seen.add(value(it.next(), field))) {
                it.remove();
            }
        }
        return results;
    }

    private static Object value(Object object, String field) {
        try {
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field, e);
        }
    }
}
