/*
 * Declares a contract for objects that supply four string values.
 */
package com.fenvolio.wxapp.test.data;

public interface ValueProvider {
    String getFirst();
    String getSecond();
    String getThird();
    String getFourth();
}
