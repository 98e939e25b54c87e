/*
 * Stand-in for com.huawei.hms.support.api.push.TokenResult of Huawei Mobile Services push, which
 * no package registry serves. Written from its caller (push/bean/HuaweiBean), which reads nothing
 * from it: the token itself arrives later through the app's HuaweiTokenEvent.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
}
