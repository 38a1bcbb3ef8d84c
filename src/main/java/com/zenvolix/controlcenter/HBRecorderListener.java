/*
 * Callback with no arguments, run when a recording completes.
 */
package com.zenvolix.controlcenter;

public interface HBRecorderListener {

     void HBRecorderOnComplete();


}
