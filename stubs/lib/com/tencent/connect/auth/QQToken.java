// Stand-in for the QQ SDK (com.tencent.connect / com.tencent.tauth): the sign-in token of a QQ registration (never signed in here).
package com.tencent.connect.auth;

public class QQToken {
}
