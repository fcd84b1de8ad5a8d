/*
 * Groups HTTP constants for header names, the JSON content type and request methods in nested
 * final classes, each with a private constructor and a singleton INSTANCE field.
 */
package com.syretix.gdk.net.base.common;

public final class Http {

    public static final class Headers {
        public static final Headers INSTANCE = new Headers();
        private Headers() {}

        public static final String SET_COOKIE = "Set-Cookie";
        public static final String AUTHORIZATION = "Authorization";
    }

    public static final class ContentType {
        public static final ContentType INSTANCE = new ContentType();
        private ContentType() {}

        public static final String JSON = "application/json";
    }

    /**
     * Only GET and POST are declared, so no other request method can be named through this enum.
     */
    public enum Method {
        GET, POST
    }

    public static final Http INSTANCE = new Http();
    private Http() {}

}
