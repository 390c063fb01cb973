/*
 * Gives Gson the full nested map type used to decode the minors usage JSON.
 */
package app.cache;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

final class UsageMapTypeToken extends TypeToken<Map<String, Map<String, Long>>> {
}
