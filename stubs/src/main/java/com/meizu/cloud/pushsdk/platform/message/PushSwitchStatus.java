// Stand-in for Meizu push (not served): no Meizu push service exists here, so registering gets no push id.
package com.meizu.cloud.pushsdk.platform.message;

/** A status reported to the receiver (none is reported here). */
public class PushSwitchStatus {}
