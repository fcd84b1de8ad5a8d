/*
 * Serializable value pairing a url with feature flags, which default to a new FeatureFlags, and
 * hand-written equality, hashing and text form that use both fields. Two instances are equal only
 * when both fields match.
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
public class Eligible(public val url: String, public val featureFlags: FeatureFlags = FeatureFlags()) :
  SerializableRoot() {
  public override operator fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is Eligible) {
      return false
    }
    if (this.url != other.url) {
      return false
    }
    if (this.featureFlags != other.featureFlags) {
      return false
    }
    return true
  }

  public override fun hashCode(): Int {
    val result: Int = this.url.hashCode()
    // The url hash is multiplied by 31 before the flags hash is added. For example, url hash 2 and
    // flags hash 5 give 2 * 31 + 5 = 67.
    return result * 31 + this.featureFlags.hashCode()
  }

  public override fun toString(): String {
    return "Eligible(url=" + this.url + ", featureFlags=" + this.featureFlags + ')'
  }
}
