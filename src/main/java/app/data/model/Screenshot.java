/*
 * Immutable value object describing a saved screenshot, with equality, hashing and a text form
 * over its five fields. The constructor rejects a null title or path through Kotlin's null checks.
 */
package app.data.model;

import kotlin.jvm.internal.Intrinsics;

public final class Screenshot {
    public final int recordId;
    public final String title;
    public final String path;
    public final int time;
    public final int size;

    /**
     * The id parameter is stored as recordId. The time and size values are stored unchecked.
     */
    public Screenshot(int id, String title, String path, int time, int size) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(path, "path");
        this.recordId = id;
        this.title = title;
        this.path = path;
        this.time = time;
        this.size = size;
    }

    /**
     * Equal only when all five fields match. The same instance gives true, and null or another
     * type gives false.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Screenshot) {
                Screenshot screenshot = (Screenshot) other;
                if (this.recordId != screenshot.recordId || !Intrinsics.areEqual(this.title, screenshot.title) || !Intrinsics.areEqual(this.path, screenshot.path) || this.time != screenshot.time || this.size != screenshot.size) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in order with multiplier 31, so equal screenshots hash alike and overflow
     * wraps. With recordId 1, the sum starts at 31 before the title hash is added.
     */
    public int hashCode() {
        int result = this.recordId * 31;
        String titleValue = this.title;
        int pathHash = 0;
        int titleHash = titleValue != null ? titleValue.hashCode() : 0;
        String pathValue = this.path;
        if (pathValue != null) {
            pathHash = pathValue.hashCode();
        }
        return ((((((result + titleHash) * 31) + pathHash) * 31) + this.time) * 31) + this.size;
    }

    /**
     * Produces text such as Screenshot(id=5, title=..., ...), labelling recordId as id.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Screenshot(id=");
        sb.append(this.recordId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(")");
        return sb.toString();
    }
}
