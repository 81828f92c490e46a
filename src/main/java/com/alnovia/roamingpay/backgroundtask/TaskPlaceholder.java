/*
 * Empty type used as the AsyncTask progress type and as the payload of progress messages.
 */
package com.alnovia.roamingpay.backgroundtask;

public class TaskPlaceholder
{
}
