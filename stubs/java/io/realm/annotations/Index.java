// Stand-in for Realm's @Index (see io.realm.Realm): marks a field, nothing reads it here.
package io.realm.annotations;

public @interface Index {
}
