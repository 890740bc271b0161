/*
 * Reads a JSON value as a Boolean without throwing: null becomes false, a JSON boolean is taken as
 * is, and any other scalar is read as text.
 */
package app.net.request

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class BooleanAdapter : TypeAdapter<Boolean?>() {

    override fun read(reader: JsonReader): Boolean? {
        return try {
            val peek = reader.peek()
            if (peek != null && peek == JsonToken.NULL) {
                reader.nextNull()
                // A JSON null gives false, not null.
                return false
            } else if (peek != null && peek == JsonToken.BOOLEAN) {
                return reader.nextBoolean()
            }
            val json = reader.nextString()
            // "true" or 1 gives true; "0" gives false; text such as "yes" makes toInt throw, and
            // the catch below returns false.
            return json == "true" || json.toInt() == 1
        } catch (e: IllegalStateException) {
            // An object or array is not read by nextString; it is skipped whole, so the fields
            // after it still parse.
            reader.skipValue()
            false
        } catch (e: Exception) {
            false
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Boolean?) {
        writer.value(value)
    }
}
