/*
 * Stand-in for the push SDK's UnRegisterStatus (outside code).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
}
