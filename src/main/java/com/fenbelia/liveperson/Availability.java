/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.fenbelia.liveperson;

public class Availability {
}
