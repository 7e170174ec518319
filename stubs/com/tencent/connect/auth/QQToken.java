// Stand-in for the QQ Connect SDK's token of the signed-in account.
package com.tencent.connect.auth;

/**
 * Empty here, whereas the SDK's QQToken holds the app ID, the open ID and the access token.
 */
public class QQToken {
}
