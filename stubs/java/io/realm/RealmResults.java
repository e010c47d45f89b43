// Stand-in for Realm's results (see Realm): a list of the matching objects of one store.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    final List<RealmObject> store;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(List<RealmObject> store) {
        this.store = store;
    }

    public boolean deleteAllFromRealm() {
        synchronized (store) {
            store.removeAll(this);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    void load(List<E> objects) {
        addAll(objects);
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
