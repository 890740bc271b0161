package app.net.request

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class StringAdapter : TypeAdapter<String>() {

    override fun read(reader: JsonReader): String? {
        return try {
            val peek = reader.peek()
            // JSON null reads as an empty string, so String fields never deserialize to null.
            if (peek != null && peek == JsonToken.NULL) {
                reader.nextNull()
                return ""
            }
            // A number such as 12 reads as "12". A boolean or object makes nextString throw; it is
            // skipped whole and gives "", so the fields after it still parse.
            reader.nextString()
        } catch (e: Exception) {
            reader.skipValue()
            ""
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: String?) {
        writer.value(value)
    }
}
