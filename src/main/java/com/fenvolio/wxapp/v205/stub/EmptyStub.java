/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvolio.wxapp.v205.stub;

public class EmptyStub {
}
