/*
 * Declares an empty final class with no members.
 */
package com.alrofen.playtrip2;

public final class Reserved {
}
