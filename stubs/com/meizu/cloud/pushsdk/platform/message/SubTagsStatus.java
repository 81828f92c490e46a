/*
 * Stand-in for the push SDK's SubTagsStatus (outside code).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
}
