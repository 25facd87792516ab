// Stand-in for the camera SDK's com.tutk.IOTC.St_SInfo (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * Session information filled by IOTCAPIs.IOTC_Session_Check (the app reads no field).
 */
public class St_SInfo {
	public St_SInfo() {
	}
}
