/*
 * Pairs a message with the device it goes to or came from.
 */
package com.hs.sdk.d2dmp.protocols.channel.common;

public class MessageEnvelope<T> {
	private T message;
	private Device device;
	
	public MessageEnvelope(T message, Device device) {
		this.message = message;
		this.device = device;
	}

	public T getMessage() {
		return message;
	}
	
	public Device getDevice() {
		return device;
	}
}
