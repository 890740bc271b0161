package app.net.request

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class IntegerAdapter : TypeAdapter<Int>() {

    override fun read(reader: JsonReader): Int? {
        return try {
            val peek = reader.peek()
            // JSON null reads as 0 rather than null.
            if (peek != null && peek == JsonToken.NULL) {
                reader.nextNull()
                return 0
            }
            // 7 and "7" both give 7. A fraction such as "2.5" or out-of-range text makes toInt
            // throw and gives 0.
            val json = reader.nextString()
            return json!!.toInt()
        } catch (e: IllegalStateException) {
            // A token of another kind (an object, array or boolean) is not read by nextString; it
            // is skipped whole, so the fields after it still parse.
            reader.skipValue()
            0
        } catch (e: Exception) {
            0
        }

    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Int?) {
        writer.value(value)
    }
}
