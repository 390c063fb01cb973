/*
 * Holds one row of usage recorded for a removed app, with value-based equality, hashing and a
 * readable form over all six fields.
 */
package app.usage

/**
  packageName: app package name
  usageMills: app usage milliseconds
  removeTimeStamp: app uninstall time
  beforeRemoveUsage: app usage before uninstall
  minorsModeUserName: minors mode user name
 */
class RemoveAppData(
    val packageName: String,
    var date: String?,
    var usageMills: Long,
    var removeTimeStamp: Long,
    var beforeRemoveUsage: Long,
    val minorsModeUserName: String?,
) {

    /**
     * Two records are equal only when all six fields match, nullable ones included, so records
     * differing only in usage or timestamps are distinct.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoveAppData) return false
        if (packageName != other.packageName) return false
        if (date != other.date) return false
        if (usageMills != other.usageMills) return false
        if (removeTimeStamp != other.removeTimeStamp) return false
        if (beforeRemoveUsage != other.beforeRemoveUsage) return false
        if (minorsModeUserName != other.minorsModeUserName) return false

        return true
    }

    /**
     * Combines the same six fields with the usual 31 multiplier, a null date or user name adding
     * 0, so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + usageMills.hashCode()
        result = 31 * result + removeTimeStamp.hashCode()
        result = 31 * result + beforeRemoveUsage.hashCode()
        result = 31 * result + (minorsModeUserName?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels differ from some field names: usageMills prints as mills and beforeRemoveUsage as
     * usageMillsBeforeRemove.
     */
    override fun toString(): String {
        return "RemoveAppData(packageName=$packageName, date=$date, mills=$usageMills, removeTimeStamp=$removeTimeStamp, usageMillsBeforeRemove=$beforeRemoveUsage, minorsModeUserName=$minorsModeUserName)"
    }
}
