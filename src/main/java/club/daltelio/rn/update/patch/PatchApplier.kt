/*
 * Rebuilds the new file entirely in memory and writes it in one call, only after the last control
 * triple has been applied. The header is checked first. Three bzip2 streams are then opened over
 * slices of the patch and read in step: each triple adds diff bytes onto old bytes, copies extra
 * bytes, then moves the old position by the seek.
 */
package club.daltelio.rn.update.patch

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Applies the binary ".patch" files of a bundle update (both jsbundle and ttf patches) in the
 * bsdiff 4 format: the "BSDIFF40" magic, three 8-byte lengths (control block, diff block, new
 * file), then the three bzip2 blocks: control triples (bytes to add, bytes to copy, old offset
 * seek), the diff bytes and the extra bytes.
 */
object PatchApplier {

    private const val MAGIC = "BSDIFF40"

    /**
     * Writes oldFile patched by patchFile to newFile. A malformed patch throws an IOException and
     * leaves newFile unwritten.
     */
    @Throws(IOException::class)
    fun applyPatch(oldFile: File, newFile: File, patchFile: File) {
        val old = oldFile.readBytes()
        val patch = patchFile.readBytes()
        // The fixed header is 32 bytes: the 8-byte magic and three 8-byte lengths.
        if (patch.size < 32 || String(patch, 0, 8, Charsets.US_ASCII) != MAGIC) {
            throw IOException("Not a bsdiff patch: $patchFile")
        }
        val ctrlLength = readOffset(patch, 8)
        val diffLength = readOffset(patch, 16)
        val newSize = readOffset(patch, 24)
        // The extra block takes all remaining bytes, so only the control and diff lengths are
        // checked against the patch size.
        if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || 32 + ctrlLength + diffLength > patch.size) {
            throw IOException("Corrupt patch header: $patchFile")
        }
        val ctrl = DataInputStream(block(patch, 32, ctrlLength))
        val diff = DataInputStream(block(patch, 32 + ctrlLength, diffLength))
        val extra = DataInputStream(block(patch, 32 + ctrlLength + diffLength, patch.size - 32 - ctrlLength - diffLength))

        val new = ByteArray(newSize.toInt())
        var newPos = 0
        // oldPos may pass either end of old through seek; only in-range old bytes are ever read.
        var oldPos = 0L
        val control = ByteArray(8)
        try {
            // If control, diff or extra data runs out first, readFully throws EOFException, which
            // is an IOException.
            while (newPos < newSize) {
                ctrl.readFully(control)
                val addLength = readOffset(control, 0)
                ctrl.readFully(control)
                val copyLength = readOffset(control, 0)
                ctrl.readFully(control)
                val seek = readOffset(control, 0)

                if (addLength < 0 || newPos + addLength > newSize) throw IOException("Corrupt patch: $patchFile")
                diff.readFully(new, newPos, addLength.toInt())
                for (i in 0 until addLength.toInt()) {
                    val oldIndex = oldPos + i
                    // Positions outside old keep the plain diff byte: with oldPos 10, addLength 3
                    // and an 11-byte old, only the first byte adds old[10].
                    if (oldIndex >= 0 && oldIndex < old.size) {
                        // Bytes add modulo 256: diff 0x03 plus old 0xFE gives 0x01.
                        new[newPos + i] = (new[newPos + i] + old[oldIndex.toInt()]).toByte()
                    }
                }
                newPos += addLength.toInt()
                oldPos += addLength

                if (copyLength < 0 || newPos + copyLength > newSize) throw IOException("Corrupt patch: $patchFile")
                extra.readFully(new, newPos, copyLength.toInt())
                newPos += copyLength.toInt()
                oldPos += seek
            }
        } finally {
            // Closed whether the loop ends or throws; newFile is written only after this.
            ctrl.close()
            diff.close()
            extra.close()
        }
        newFile.parentFile?.mkdirs()
        newFile.writeBytes(new)
    }

    private fun block(patch: ByteArray, offset: Long, length: Long): InputStream =
            BZip2CompressorInputStream(ByteArrayInputStream(patch, offset.toInt(), length.toInt()))

    /**
     * bsdiff's 8-byte numbers: little-endian magnitude, with the top bit of the last byte as sign.
     */
    private fun readOffset(buf: ByteArray, start: Int): Long {
        // Example: bytes 05 01 00 00 00 00 00 80 give 1*256+5 = 261, and the set top bit makes it
        // -261.
        var value = (buf[start + 7].toLong() and 0x7F)
        for (i in 6 downTo 0) {
            value = value * 256 + (buf[start + i].toLong() and 0xFF)
        }
        return if (buf[start + 7].toInt() and 0x80 != 0) -value else value
    }
}
