package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Base64 转换成图片 */
fun String.base64ToBitmap(): Bitmap {
    val decode = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decode, 0, decode.size)
}

/**
 * 压缩图片
 */
fun Bitmap.compressBitmap(
    maxSize: Int = 1_920,
): Bitmap {
    val matrix = Matrix()
    val size = width.coerceAtLeast(height)
    return if (size > maxSize) {
        // The longer side becomes maxSize; for example, 3840x2160 with 1920 gives ratio 0.5 and
        // 1920x1080.
        val ratio = maxSize / size.toFloat()
        matrix.setScale(ratio, ratio)
        Bitmap.createBitmap(this, 0, 0, width, height, matrix, true).also {
            // The source is recycled after scaling, so callers must not reuse it; unscaled bitmaps
            // are returned as is.
            recycle()
        }
    } else this
}

/**
 * 压缩文件图片
 */
fun File.compressImageFile(maxBytes: Int) {
    if (length() <= maxBytes) {
        return
    }
    // A file that is not a decodable image is left as it is.
    BitmapFactory.decodeFile(absolutePath)?.compressBitmap()?.run {
        val output = ByteArrayOutputStream()
        // The bytes go to a sibling file that replaces this one only once fully written, so a failed
        // write leaves the original image in place.
        val part = File("$absolutePath.part")
        val fos = FileOutputStream(part)
        var quality = 100
        compress(Bitmap.CompressFormat.JPEG, quality, output)
        // 质量不能低于 0
        while (output.toByteArray().size > maxBytes && quality > 0) {
            // Quality steps 90, 80 … 0; at 0 the output is kept even if still above maxBytes.
            output.reset()
            quality -= 10
            compress(Bitmap.CompressFormat.JPEG, quality, output)
        }
        try {
            output.writeTo(fos)
            fos.close()
            part.renameTo(this@compressImageFile)
        } catch (e: Exception) {
        } finally {
            recycle()
            output.close()
            fos.close()
            part.delete()
        }
    }
}
