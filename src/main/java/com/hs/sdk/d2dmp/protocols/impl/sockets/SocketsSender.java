package com.hs.sdk.d2dmp.protocols.impl.sockets;

import com.hs.sdk.d2dmp.protocols.channel.api.AbstractSender;
import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.io.OutputStream;
import java.net.Socket;

/*
 * Opens a new connection for every message and closes it after writing.
 */
public class SocketsSender<T> extends AbstractSender<T> 
{
	private IMessageConvertor<T> encoder;

	public SocketsSender(IMessageConvertor<T> encoder) 
	{
		this.encoder = encoder;
	}

	/**
	 * Uses one TCP connection per message. Closing the stream marks the end for the receiver,
	 * which reads until end of stream. The device must be an HSocketsDevice, or the cast throws.
	 * Connect and write errors go to the caller.
	 */
	@Override
	public void send(MessageEnvelope<T> message) 
			throws Exception 
	{
		HSocketsDevice nd = (HSocketsDevice) message.getDevice();
		String ip = nd.getIpAddress();
		int port = nd.getPort();

		Socket sender = new Socket(ip, port);
		try
		{
			OutputStream out = sender.getOutputStream();

			byte[] encodeMessage = encodeMessage(message.getMessage());
			out.write(encodeMessage);

			out.close();
		}
		finally
		{
			sender.close();
		}
	}

	private byte[] encodeMessage(T m) 
	{
		//if no encoder has been set, uses the plain toString() method of object
		if (this.encoder!=null)
		{
			return encoder.encode(m);
		}
		// Uses the platform default charset, so both ends need the same default for the text to
		// round-trip.
		return m.toString().getBytes();
	}
}
