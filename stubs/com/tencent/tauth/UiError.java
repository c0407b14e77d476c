// Stands in for the Tencent Open SDK's UiError (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
