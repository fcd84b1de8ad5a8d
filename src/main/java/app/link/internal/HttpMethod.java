package app.link.internal;

// Enumeration for HTTP methods
// with GET and POST as the only available methods
public enum HttpMethod {
   /**
    * Each value string matches its constant name, so value and name() agree.
    */
   GET("GET"),    // GET method for HTTP requests
   POST("POST");  // POST method for HTTP requests

   // The string value of the HTTP method
   public final String value;

   // Private constructor for the enum
   private HttpMethod(String value) {
      this.value = value; // Set the string value of the HTTP method
   }
}
