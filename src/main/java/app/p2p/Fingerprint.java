package app.p2p;

import kotlin.jvm.internal.Intrinsics;

public final class Fingerprint {
    public final String sha256;
    public final int bytes;

    public Fingerprint(String sha256, int bytes) {
        this.sha256 = sha256;
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Fingerprint)) {
            return false;
        }
        Fingerprint other = (Fingerprint) o;
        if (!Intrinsics.areEqual(this.sha256, other.sha256)) {
            return false;
        }
        return this.bytes == other.bytes;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.bytes) + (this.sha256.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Huella(sha256=" + this.sha256 + ", bytes=" + this.bytes + ")";
    }
}
