// Stand-in for the QQ Connect SDK's error of a call.
package com.tencent.tauth;

/**
 * Empty here, whereas the SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
