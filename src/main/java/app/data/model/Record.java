/*
 * Immutable value object describing a saved recording, with equality, hashing and a text form over
 * all seven fields. The constructor rejects a null title, path or resolution through Kotlin's null
 * checks, so objects built here hold non-null strings.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;

public final class Record {
    public final int recordId;
    public final String title;
    public final String path;
    public final int time;
    public final int duration;
    public final int size;
    public final String resolution;

    /**
     * The id parameter is stored as recordId. The numeric fields are taken as given, with no range
     * check.
     */
    public Record(int id, String title, String path, int time, int duration, int size, String resolution) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(resolution, "resolution");
        this.recordId = id;
        this.title = title;
        this.path = path;
        this.time = time;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
    }

    /**
     * Two records are equal only when every field matches. The same instance gives true at once,
     * and a null or non-Record argument gives false.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Record) {
                Record record = (Record) other;
                if (this.recordId != record.recordId || !Intrinsics.areEqual(this.title, record.title) || !Intrinsics.areEqual(this.path, record.path) || this.time != record.time || this.duration != record.duration || this.size != record.size || !Intrinsics.areEqual(this.resolution, record.resolution)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, so equal records get equal hashes,
     * and int overflow simply wraps. For example, recordId 2 starts the sum at 62 before the title
     * hash is added.
     */
    public int hashCode() {
        int result = this.recordId * 31;
        String titleValue = this.title;
        int titleHash = titleValue != null ? titleValue.hashCode() : 0;
        String pathValue = this.path;
        int pathHash = pathValue != null ? pathValue.hashCode() : 0;
        return ((((((((((result + titleHash) * 31) + pathHash) * 31) + this.time) * 31) + this.duration) * 31) + this.size) * 31) + (this.resolution != null ? this.resolution.hashCode() : 0);
    }

    /**
     * Produces text such as Record(id=3, title=..., ...), labelling recordId as id and using every
     * field in declaration order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Record(id=");
        sb.append(this.recordId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", resolution=");
        sb.append(this.resolution);
        sb.append(")");
        return sb.toString();
    }
}
