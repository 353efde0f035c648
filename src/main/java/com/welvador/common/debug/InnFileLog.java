/*
 * Declares an empty public class in the debug package, with no members.
 */
package com.welvador.common.debug;

public class InnFileLog {
}
