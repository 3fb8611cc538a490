// Stand-in for Meizu push (not served): no Meizu push service exists here, so registering gets no push id.
package com.meizu.cloud.pushsdk.handler;

/** A clicked notification (none arrives here). */
public class MzPushMessage {}
