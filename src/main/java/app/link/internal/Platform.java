package app.link.internal;

// Enum class representing different platforms
public enum Platform {
   /**
    * value is the lowercase form sent as a string; UNITY_ANDROID becomes "unity_android".
    */
   ANDROID("android"),
   UNITY_ANDROID("unity_android");

   public final String value;

   private Platform(String value) {
      this.value = value;
   }
}
