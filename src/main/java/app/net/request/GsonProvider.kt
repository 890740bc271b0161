/*
 * Builds one shared lenient Gson whose factory routes float, double, int and boolean fields and
 * String values to the forgiving adapters.
 */
package app.net.request

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

object GsonProvider {


    val gson: Gson = GsonBuilder().setLenient().registerTypeAdapterFactory(object : TypeAdapterFactory {
        override fun <T> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T>? {
            val rawType = type?.rawType
            val adapter: TypeAdapter<*>?
            adapter = if (rawType == Float::class.javaPrimitiveType) {
                FloatAdapter()
            } else if (rawType == Double::class.javaPrimitiveType) {
                DoubleAdapter()
            } else if (rawType == Int::class.javaPrimitiveType) {
                IntegerAdapter()
            } else if (rawType == Boolean::class.javaPrimitiveType) {
                BooleanAdapter()
            } else if (rawType == String::class.java) {
                StringAdapter()
            } else {
                // Returning null lets Gson try its next factory for this type.
                null
            }
            return adapter as TypeAdapter<T>?
        }
    }).create()

}
