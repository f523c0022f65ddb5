// Stand-in for the Tencent (QQ) open SDK's HttpStatusException (obfuscated com.tencent.b.c).
package com.tencent.b;

public class c extends Exception {
}
