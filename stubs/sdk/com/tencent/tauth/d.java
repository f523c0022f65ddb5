// Stand-in for the Tencent (QQ) open SDK's UiError (obfuscated com.tencent.tauth.d): the error a sign-in reports.
package com.tencent.tauth;

public class d {
}
