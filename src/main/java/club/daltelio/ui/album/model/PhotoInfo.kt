/*
 * Describes one album photo, including its selection position, and lets it travel through Parcels.
 * writeToParcel and Creator.createFromParcel handle the fields in the same order; the nullable
 * time gets a 1/0 presence flag, while the Int fields are written directly. selectIndex is -1 when
 * unselected and otherwise the 1-based selection order kept by PhotoAdapter, and it is parceled
 * too.
 */
package club.daltelio.ui.album.model

import android.os.Parcel
import android.os.Parcelable
import club.daltelio.baselibrary.model.NoProguard

class PhotoInfo(
        var path: String? = null,
        var name: String? = null,
        var time: Long? = 0,
        var mimeType: String? = null,
        var size: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var selectIndex: Int = -1
) : Parcelable, NoProguard {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        writeString(name)
        // time defaults to 0 but may be null; null writes flag 0 and is read back as null.
        time?.run {
            writeInt(1)
            writeLong(this)
        } ?: writeInt(0)
        writeString(mimeType)
        writeInt(size)
        writeInt(width)
        writeInt(height)
        writeInt(selectIndex)
    }

    class Creator : Parcelable.Creator<PhotoInfo> {
        override fun createFromParcel(source: Parcel): PhotoInfo {
            // Reads are positional and must follow the write order exactly, ending with
            // selectIndex.
            return PhotoInfo(source.readString(), source.readString(), if (source.readInt() != 0) source.readLong() else null, source.readString(), source.readInt(), source.readInt(), source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<PhotoInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoInfo> = Creator()
    }
}
