/*
 * Describes one file or directory entry and orders entries for listing, always placing directories
 * before files. Within each group, the shared companion sortFlags picks the key: bit 1 for name,
 * bit 4 for size, bit 2 for date, and otherwise the extension. Bit 0x10 reverses the result.
 * Because sortFlags is global, changing it affects every later sort of any FileItem list.
 */
package app.data.model

import java.util.Locale

class FileItem(
    @JvmField val filePath: String,
    @JvmField val name: String,
    @JvmField var isDirectory: Boolean,
    @JvmField var childCount: Int,
    @JvmField var size: Long,
    @JvmField var modified: Long
) : Comparable<FileItem> {

    companion object {
        /**
         * Bits are checked in the order 1, 4, 2, so with flags 6, size wins over date.
         */
        var sortFlags = 0
    }

    override fun compareTo(other: FileItem): Int {
        return when {
            isDirectory && !other.isDirectory -> {
                -1 // directories appear above files
            }
            !isDirectory && other.isDirectory -> {
                1
            }
            else -> when {
                sortFlags and 1 != 0 -> {
                    val c1: String = name.lowercase(Locale.getDefault())
                    val c2: String = other.name.lowercase(Locale.getDefault())
                    c1.compareTo(c2)
                }
                sortFlags and 4 != 0 -> {
                    when { // sort by size
                        size == other.size -> 0
                        size > other.size -> 1
                        else -> -1
                    }
                }
                sortFlags and 2 != 0 -> {
                    when { // sort by date
                        modified == other.modified -> 0
                        modified > other.modified -> 1
                        else -> -1
                    }
                }
                else -> {
                    // The extension comparison is case-insensitive, and for two directories it
                    // compares their full names.
                    val c1: String = getExtension().lowercase(Locale.getDefault())
                    val c2: String = other.getExtension().lowercase(Locale.getDefault())
                    c1.compareTo(c2)
                }
            }.let {
                // flag 0x10 reverses the order
                if (sortFlags and 0x10 != 0) -it else it
            }
        }
    }

    fun getExtension(): String {
        return if (isDirectory) {
            name
        } else {
            // Files without a dot get an empty extension and sort before those with one, and only
            // the part after the last dot counts, so "a.tar.gz" yields "gz".
            filePath.substringAfterLast('.', "")
        }
    }

    override fun toString(): String {
        return "FileItemDir(name=$name, path=$filePath, size=$size, isDirectory=$isDirectory, children=$childCount, modified=$modified)"
    }
}
