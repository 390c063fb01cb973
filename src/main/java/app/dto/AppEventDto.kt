/*
 * Event record whose hashCode combines uid, packageName, type and timestamp in that order with
 * multiplier 31. Equality keeps the generated data-class behaviour.
 */
package app.dto

data class AppEventDto(
	val uid: Int,
	val type: Int,
	val timestamp: Long,
	val packageName: String

) {
	override fun hashCode(): Int {
		var result = uid.hashCode()
		result = result * 31 + packageName.hashCode()
		result = result * 31 + type.hashCode()
		result = result * 31 + timestamp.hashCode()
		return result
	}

	override fun toString(): String {
		return "AppEventDto(uid=$uid, packageName=$packageName, type=$type, timestamp=$timestamp)"
	}
}
