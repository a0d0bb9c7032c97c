package com.hs.sdk.d2dmp.services;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.gamemanager.data.HDataBundle;

/**
 * An interface to be implemented by class expecting to receive messages on data
 * arrival.
 */
public interface IMessageListener {

	/**
	 * Called on data arrival. This will be called for each message received by
	 * the middleware.
	 * 
	 * @param message
	 *            , a wrapper for the data being received.
	 */
	public void onMessageReceived(MessageEnvelope<HDataBundle> message);
}
