/*
 * Immutable three-part version number that orders by major, then minor, then patch, and can be
 * passed between Android components as a Parcel of three ints. Equality, hashing and the text form
 * all use the same three fields, so equal versions compare as zero and print alike.
 */
package app.parser;

import android.os.Parcel;
import android.os.Parcelable;

public final class Version implements Comparable, Parcelable {
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    public Version(Parcel in) {
        this.major = in.readInt();
        this.minor = in.readInt();
        this.patch = in.readInt();
    }

    @Override
    public int compareTo(Object v) {
        Version version = (Version) v;

        // The sign comes from the first field that differs: 1.2.3 against 1.4.0 has equal majors,
        // so minor 2 - 4 gives -2, meaning older.
        int diff1 = this.major - version.major;
        if (diff1 == 0) {
            int diff2 = this.minor - version.minor;
            return diff2 == 0 ? this.patch - version.patch : diff2;
        }

        return diff1;
    }

    // Parcelable

    public static final Creator<Version> CREATOR = new Creator() {
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.patch);
    }

    // Equality and representation

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Version.class != o.getClass()) {
            return false;
        }
        Version version = (Version) o;
        return this.major == version.major && this.minor == version.minor && this.patch == version.patch;
    }

    @Override
    public int hashCode() {
        // 1.2.3 hashes to (1*31+2)*31+3 = 1026.
        int result = this.major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        return result;
    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + patch;
    }

}
