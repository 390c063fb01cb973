/*
 * Event record hashed over uid, type, minorsUserName and timestamp with multiplier 31, where a
 * null minorsUserName adds 0.
 */
package app.dto

data class MinorsModeEventDto(
	val uid: Int,
	val type: Int,
	val timestamp: Long,
	val minorsUserName: String?

) {
	override fun hashCode(): Int {
		var result = uid.hashCode()
		result = result * 31 + type.hashCode()
		result = result * 31 + (minorsUserName?.hashCode() ?: 0)
		result = result * 31 + timestamp.hashCode()
		return result
	}

	override fun toString(): String {
		return "MinorsModeEventDto(uid=$uid, type=$type, minorsUserName=$minorsUserName, timestamp=$timestamp)"
	}
}
