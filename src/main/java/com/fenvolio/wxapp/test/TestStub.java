/*
 * Declares an empty public class with no members or behaviour.
 */
package com.fenvolio.wxapp.test;

public class TestStub {
}
