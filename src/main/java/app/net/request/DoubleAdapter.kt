package app.net.request

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class DoubleAdapter : TypeAdapter<Double>() {
    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Double?) {
        writer.value(value)
    }

    override fun read(reader: JsonReader): Double? {
        return try {
            val peek = reader.peek()
            // JSON null reads as 0.0 rather than null.
            if (peek != null && peek == JsonToken.NULL) {
                reader.nextNull()
                return 0.0
            }
            // Accepts both 3.5 and "3.5". Unparsable text or a non-scalar token falls to the catch
            // and gives 0.0.
            val json = reader.nextString()
            return java.lang.Double.valueOf(json)
        } catch (e: IllegalStateException) {
            // A token of another kind (an object, array or boolean) is not read by nextString; it
            // is skipped whole, so the fields after it still parse.
            reader.skipValue()
            0.0
        } catch (e: Exception) {
            0.0
        }
    }
}
