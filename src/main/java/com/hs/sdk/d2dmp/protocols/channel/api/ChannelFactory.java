/*
 * Builds a Channel from a protocol constant and a message convertor, picking the concrete sender
 * and receiver classes for that protocol.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.impl.bluetooth.BluetoothReceiver;
import com.hs.sdk.d2dmp.protocols.impl.bluetooth.BluetoothSender;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsReceiver;
import com.hs.sdk.d2dmp.protocols.impl.sockets.SocketsSender;

import java.util.UUID;

/**
 * 
 * This factory can be used to create and support two types of channels. 1. 
 * Sockets-based Channels 2. Bluetooth-based Channels 
 *
 */
public class ChannelFactory {
	
	public static final int PROTOCOL_SOCKETS    = 1;
	public static final int PROTOCOL_BLUETOOTH  = 2;
	public static final int PROTOCOL_WIFIDIRECT = 3;
	
	public<T> Channel<T> createChannel(int protocol, IMessageConvertor<T> coder, String... params) {
		Channel<T> channel = null;
		// Only sockets and Bluetooth are handled; any other value, PROTOCOL_WIFIDIRECT included,
		// leaves channel null.
		switch(protocol) {
		case PROTOCOL_SOCKETS:
			channel = createSocketsBasedChannel(coder, params);
			break;
		case PROTOCOL_BLUETOOTH:
			channel = createBluetoothChannel(coder, params);
			break;
		}
		return channel;
	}
	
	// params[0] is the service name, params[1] the service UUID
	private<T> Channel<T> createBluetoothChannel(IMessageConvertor<T> coder, String[] params){
		// Sender and receiver share one UUID, so a sender on one device reaches the receiver
		// listening on another; UUID.fromString throws IllegalArgumentException on a malformed
		// string.
		IReceiver<T> receiver = new BluetoothReceiver<T>(coder,
																		  UUID.fromString(params[1]),
																		  params[0]);
		ISender<T> sender = new BluetoothSender<T>(coder, UUID.fromString(params[1]));
		return new Channel<T>(sender, receiver);
	}
	
	private<T> Channel<T> createSocketsBasedChannel(IMessageConvertor<T> coder, String[] params){
		// The sockets receiver listens on fixed port 9090, and the extra params are not used.
		IReceiver<T> receiver = new SocketsReceiver<T>(coder, 9090);
		ISender<T> sender = new SocketsSender<T>(coder);
		return new Channel<T>(sender, receiver);
	}
}
