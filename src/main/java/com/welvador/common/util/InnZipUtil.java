/*
 * Declares an empty class with no fields or methods.
 */
package com.welvador.common.util;

public class InnZipUtil {
}
