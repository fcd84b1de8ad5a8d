// Stand-in for the Singular SDK's entry class (not served by any registry here).
// SingularDataStore only uses its simple name as a log tag.
package com.singular.sdk;

public class Singular {
}
