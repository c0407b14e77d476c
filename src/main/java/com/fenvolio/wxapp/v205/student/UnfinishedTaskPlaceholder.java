/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.fenvolio.wxapp.v205.student;

public class UnfinishedTaskPlaceholder {
}
