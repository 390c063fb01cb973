package app.dto

class AppLimitDelayDto {
	override fun toString(): String {
		return "AppLimitDelayDto(id=0, clientId=null, packageName=null, appName=null, type=null, data=null, rounds=null, delayTimes=null, actionTimeStamp=0, date=null, limitType=null, userId=0)"
	}

	/**
	 * The class holds no state, so every instance equals every other and toString is fixed text.
	 */
	override fun equals(other: Any?): Boolean {
		if (other === this)
			return true

		return other is AppLimitDelayDto
	}

	// Every instance is equal, so every instance has the same hash.
	override fun hashCode(): Int {
		return 0
	}
}
