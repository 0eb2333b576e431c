/*
 * Four ways a query condition can be supplied; the int argument is not stored.
 */
package sync.kony.com.syncv2library.Android.Database.condition;

public enum ConditionType {
    PRIMARY_KEYS(0), WHERE_CONDITION_AS_A_MAP(1), WHERE_CONDITION_AS_A_STRING(2), NONE(3);

    ConditionType(int value) {
    }
}
