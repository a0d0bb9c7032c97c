/*
 * Sending side of a Channel: post queues an envelope for delivery, beside start, stop and state.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

public interface ISender<T> {
	
	public abstract void post(MessageEnvelope<T> msgAndRecepient);
	
	public abstract void doStart();
	public abstract void doStop();
	
	public abstract boolean isStarted();

}
