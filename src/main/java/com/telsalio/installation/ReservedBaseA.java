/*
 * Declares an empty public abstract class with no fields, constructors or methods.
 */
package com.telsalio.installation;

public abstract class ReservedBaseA {
}
