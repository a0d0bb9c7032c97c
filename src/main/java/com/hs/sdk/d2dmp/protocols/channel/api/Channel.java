/*
 * Pairs a sender and a receiver: start and stop drive both, send posts to the sender, and get
 * reads from the receiver.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

public class Channel<T> {
	public final MessageEnvelope<T> POISON = new MessageEnvelope<T>(null, null);

	private ISender<T> sender;
	private IReceiver<T> receiver;

	private boolean isStarted;

	public Channel(ISender<T> sender, IReceiver<T> receiver) {
		this.sender = sender;
		this.receiver = receiver;
		this.isStarted = false;
	}

	public void send(MessageEnvelope<T> msgAndRecepient) {
		sender.post(msgAndRecepient);
	}
	
	public MessageEnvelope<T> get() {
		// Before start or after stop, get returns the POISON envelope, with null message and
		// device, without blocking.
		if(!isStarted)
			return POISON;
		
		return receiver.get();
	}

	public void start() {
		sender.doStart();
		receiver.doStart();
		isStarted = true;
	}

	public void stop() {
		sender.doStop();
		receiver.doStop();
		isStarted = false;
	}
	
	public boolean isStarted() {
		return isStarted;
	}

}
