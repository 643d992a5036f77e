// Stand-in for the QQ sign-in SDK: lets the code run; no real sign-in service is reached.
// Only the type is used; the stand-in never reports an error.
package com.tencent.tauth;

public class UiError {
}
