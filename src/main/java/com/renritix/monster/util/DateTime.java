/*
 * Declares an empty class with no fields or methods.
 */
package com.renritix.monster.util;

public class DateTime {
}
