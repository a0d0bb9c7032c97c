/*
 * Turns messages into bytes for sending and back after receiving.
 */
package com.hs.sdk.d2dmp.protocols.channel.common;

public interface IMessageConvertor<T> {
	byte[] encode(T msg);
	T decode(byte[] payload);
}
