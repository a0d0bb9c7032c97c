package com.hs.sdk.d2dmp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.hs.sdk.d2dmp.protocols.channel.api.Channel;
import com.hs.sdk.d2dmp.protocols.channel.api.ChannelFactory;
import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.JSONMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;
import com.hs.sdk.gamemanager.data.HDataBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class that acts as a service. It works independently of the other android
 * components (activities). To facilitate communication, clients bind to this
 * service and supply the data for transferring through the channel.
 */
public class CommunicationChannelService extends Service {

	/**
	 * Variable to set the active communication protocol, by default
	 * PROTOCOL_SOCKETS will be set as active.
	 */
	private static int activeProtocol = ChannelFactory.PROTOCOL_SOCKETS;

	/**
	 * This method to be used to set the desired communication protocol. By
	 * default PROTOCOL_SOCKETS will be set as active.
	 * 
	 * @param protocol
	 */
	public static void setProtocol(int protocol) {
		// Read only when the channel is first created, so a change after the service's onCreate
		// has no effect on the running channel.
		activeProtocol = protocol;
	}

	/**
	 * Binder handed to clients so they can reach this service.
	 */
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {

		/**
		 * Works only for clients in the same process, since it returns the service object
		 * directly.
		 */
		public CommunicationChannelService getService() {
			return CommunicationChannelService.this;
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================
	private ChannelFactory channelFactory;

	/**
	 * Convertor for messages.
	 */
	private IMessageConvertor<HDataBundle> coder;

	/**
	 * Listeners that will be called on data arrival. A copy-on-write list, so a listener can be
	 * registered while a message is being delivered.
	 */
	private List<IMessageListener> mListeners;
	/**
	 * The communication channel for sending and receiving data packets.
	 */
	private Channel<HDataBundle> channel;

	/**
	 * Instantiate all the objects required for the channel to
	 * transfer/receive data.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// create a channel factory
		channelFactory = new ChannelFactory();
		// a coder used for coding and decoding data for higher layers
		coder = new JSONMessageConvertor<HDataBundle>(HDataBundle.class);
		mListeners = new CopyOnWriteArrayList<IMessageListener>();
		// create a new channel for communications
		createChannel();

	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * to send the data to connected devises
	 * 
	 * @param msgEnv
	 *            , A message envelope containing the data to be sent.
	 */
	public void post(MessageEnvelope<HDataBundle> msgEnv) {
		channel.send(msgEnv);
	}

	/**
	 * @param mListener
	 *            , A Listener that should be called on data arrival.
	 */
	public void registerMessageReceiver(IMessageListener mListener) {
		mListeners.add(mListener);
	}
	
	/**
	 * START_STICKY asks Android to restart the service after it is killed; the channel is rebuilt
	 * in onCreate on restart.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		// Lets print a text to user
		Toast.makeText(this, "Starting Channel", Toast.LENGTH_SHORT).show();

		Toast.makeText(this, "Channel started", Toast.LENGTH_SHORT).show();
		// Return START_STICKY - tells Android to restart the service if it once
		// killed.
		return START_STICKY;
	}

	/**
	 * This method initalize the communication channel. It creates a communica-
	 * tion channel based on the active protocol number. It also creates a
	 * thread that is waiting on the other side of the channel and delivering
	 * each received message to all registered listeners.
	 */
	private void createChannel() {

		// The channel is built once per service instance; a value other than PROTOCOL_SOCKETS or
		// PROTOCOL_BLUETOOTH yields null and start() then throws.
		if (channel == null) {
			channel = createCommChannel();
			channel.start();
		}

		// a thread that waits on the other side of the channel to
		// deliver all the messages.
		Thread messageConsumer = new Thread(new Runnable() {

			public void run() {
				while (true) {
					// Blocks until a message arrives; the loop ends only when the POISON envelope
					// is received.
					MessageEnvelope<HDataBundle> msg = channel.get();
					if (msg.equals(channel.POISON)) {
						return;
					}
					// Runs on the consumer thread, not the UI thread, while clients may add
					// listeners from elsewhere; listeners must hand UI work off themselves.
					for (IMessageListener l : mListeners) {
						l.onMessageReceived(msg);
					}
				}
			}

		});
		// A new consumer thread is started for every call, each competing for messages from the
		// same channel.
		messageConsumer.start();
	}

	/**
	 * Creates a communication channel according to the protocol number
	 * specified.
	 */
	private Channel<HDataBundle> createCommChannel() {
		// Sockets take one endpoint argument, Bluetooth takes a name and a UUID string; any other
		// number returns null.
		if (activeProtocol == ChannelFactory.PROTOCOL_SOCKETS) {
			return channelFactory.createChannel(ChannelFactory.PROTOCOL_SOCKETS, coder,
					"9090");
		} else if (activeProtocol == ChannelFactory.PROTOCOL_BLUETOOTH) {
			return channelFactory.createChannel(ChannelFactory.PROTOCOL_BLUETOOTH,
					coder, "HSDK_GAME", "a60f35f0-b93a-11de-8a39-08002009c666");
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping is skipped when the channel never started, so onDestroy is harmless after a
		// failed start.
		if (channel!=null && channel.isStarted()){
			System.out.println("Stopping Service " + this.getClass().getName());
			channel.stop();
		}
	}
}
