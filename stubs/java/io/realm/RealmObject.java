// Stand-in for Realm's model base class (see Realm): models need nothing from it here.
package io.realm;

public abstract class RealmObject {
}
