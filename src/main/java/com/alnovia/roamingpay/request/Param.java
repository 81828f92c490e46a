/*
 * A named string value, used for both form fields and request headers.
 */
package com.alnovia.roamingpay.request;

interface Param {

    String getName();

    String getValue();
}
