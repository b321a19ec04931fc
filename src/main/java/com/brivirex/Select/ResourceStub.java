/*
 * Declares an empty final class with no members or state.
 */
package com.brivirex.Select;

public final class ResourceStub {
}
