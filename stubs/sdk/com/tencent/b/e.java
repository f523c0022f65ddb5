// Stand-in for the Tencent (QQ) open SDK's NetworkUnavailableException (obfuscated com.tencent.b.e).
package com.tencent.b;

public class e extends Exception {
}
