/*
 * Saves a user id to a private preferences file on the IO dispatcher, so setMinorsUserId returns
 * before the write happens.
 */
package app.cache

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SpUtil {


	fun setMinorsUserId(context: Context, userId: Long) {
		GlobalScope.launch(Dispatchers.IO) {
			val save =
				context.getSharedPreferences("minors_user", Context.MODE_PRIVATE)
					?.edit()
			save?.putLong("key_minors_user_id", userId)
			save?.apply()
		}
	}


}
