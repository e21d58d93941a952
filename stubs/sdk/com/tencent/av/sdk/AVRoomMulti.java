// Stand-in for the Tencent AV SDK's AVRoomMulti (stubs/): a multi-user AV room; every id has an endpoint.
package com.tencent.av.sdk;

public class AVRoomMulti {
	public AVEndpoint getEndpointById(String id) {
		return new AVEndpoint();
	}
}
