/*
 * Stand-in for the push SDK's SubAliasStatus (outside code).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
}
