package app.util3

/**
 * A version made of major, minor and patch components, compared by their encoded value.
 */
public class Version : Comparable<Version> {
  /**
   * The major version component.
   */
  public val major: Int

  /**
   * The minor version component.
   */
  public val minor: Int

  /**
   * The patch version component.
   */
  public val patch: Int

  public val encoded: Int

  /**
   * Always builds 1.8.22; there is no constructor taking components.
   */
  public constructor() {
    this.major = 1
    this.minor = 8
    this.patch = 22

    require(major in 0..255 && minor in 0..255 && patch in 0..255) {
      "Version components are out of range: $major.$minor.$patch"
    }
    // Each component fits in 8 bits, so ordering goes major, then minor, then patch: 1.8.22 is
    // 65536 + 2048 + 22 = 67606.
    this.encoded = (major shl 16) + (minor shl 8) + patch
  }

  public override fun compareTo(other: Version): Int {
    // Both values are at most 0xFFFFFF, so the subtraction cannot overflow.
    return encoded - other.encoded
  }

  public override fun equals(other: Any?): Boolean {
    val otherVersion = other as? Version ?: return false
    return encoded == otherVersion.encoded
  }

  public override fun hashCode(): Int {
    return encoded
  }

  /**
   * Returns a human-readable string representation of this version.
   */
  public override fun toString(): String {
    return "$major.$minor.$patch"
  }

  /**
   * Version 1.8.22.
   */
  public companion object {
    public val CURRENT: Version = Version()
  }
}
