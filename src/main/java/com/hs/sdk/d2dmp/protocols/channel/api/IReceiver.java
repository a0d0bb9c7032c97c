/*
 * Receiving side of a Channel: a blocking get plus start, stop and state queries.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

public interface IReceiver<T> {
	public MessageEnvelope<T> get();
	public void doStart();
	public void doStop();
	public boolean isStarted();
}
