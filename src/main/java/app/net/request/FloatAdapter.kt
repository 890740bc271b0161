package app.net.request

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class FloatAdapter : TypeAdapter<Float>() {
    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Float?) {
        writer.value(value)
    }

    override fun read(reader: JsonReader): Float? {
        return try {
            val peek = reader.peek()
            // JSON null reads as 0.0f rather than null.
            if (peek != null && peek == JsonToken.NULL) {
                reader.nextNull()
                return 0.0f
            }
            // Accepts both 2.5 and "2.5". Unparsable text or a non-scalar token gives 0.0f.
            val json = reader.nextString()
            return json!!.toFloat()
        } catch (e: IllegalStateException) {
            // A token of another kind (an object, array or boolean) is not read by nextString; it
            // is skipped whole, so the fields after it still parse.
            reader.skipValue()
            0.0f
        } catch (e: Exception) {
            0.0f
        }

    }
}
