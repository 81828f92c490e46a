/*
 * Stand-in for the push SDK's PushSwitchStatus (outside code).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
}
