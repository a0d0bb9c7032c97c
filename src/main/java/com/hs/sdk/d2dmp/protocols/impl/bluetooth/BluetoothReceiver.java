/*
 * Accepts RFCOMM connections on one service record and turns each into a queued envelope. listen
 * accepts in a loop and hands every socket to its own RequestHandler thread, which reads to end of
 * stream, decodes, and puts the result on the queue that AbstractReceiver.get reads. One message
 * per connection: the sender closing its stream marks where the message ends.
 */
package com.hs.sdk.d2dmp.protocols.impl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.hs.sdk.d2dmp.protocols.channel.api.AbstractReceiver;
import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothReceiver<T> extends AbstractReceiver<T> {

	  private final BluetoothServerSocket mmServerSocket;
	  private BluetoothAdapter mBluetoothAdapter;
	  private IMessageConvertor<T> decoder;
	  
	  /**
	   * The server socket is opened here, at construction, while accept runs only once the thread
	   * is started.
	   */
	  public BluetoothReceiver(IMessageConvertor<T> decoder, UUID MY_UUID, String NAME) {
		  this.decoder = decoder;
		  
		  // Use a temporary object that is later assigned to mmServerSocket,
	      // because mmServerSocket is final
	      BluetoothServerSocket tmp = null;
	      try {
	    	  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	          // MY_UUID is the app's UUID string, also used by the client code
	          if (mBluetoothAdapter != null) {
	        	  tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
	          }
	      } catch (IOException e) { }
	      // With no Bluetooth, or if listening fails, mmServerSocket is null, which doStop and
	      // listen check for.
	      mmServerSocket = tmp;
	}
	
	@Override
	public void doStop() {
		try {
            if (mmServerSocket != null) {
            	mmServerSocket.close();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void listen() {
		// Marking stopped first keeps the loop from calling accept on a null socket.
		if (mmServerSocket == null) {
			setStopped(true);
		}
		while(!isStopped()) {
			BluetoothSocket socket = null;
			try {
				socket = mmServerSocket.accept();
				// A thread per connection keeps the accept loop free; envelopes are queued in
				// whatever order handlers finish.
				new RequestHandler<T>(socket, getQueue(), decoder).start();
			} catch (IOException e) {
				setStopped(true);
			}			
		}
	}
	
	public class RequestHandler<R> extends Thread {
		private BluetoothSocket clientSock;
		private LinkedBlockingQueue<Object> queue;
		private IMessageConvertor<R> decoder;
		
		public RequestHandler(BluetoothSocket clientSock,
									   LinkedBlockingQueue<Object> queue,
									   IMessageConvertor<R> decoder) {
			this.clientSock = clientSock;
			this.queue		= queue;
			this.decoder    = decoder;
		}

		@Override
		public void run() {
			try {
				InputStream in = clientSock.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte buf[] = new byte[4096];
				int n = -1;
				// Read until the sender closes the connection
				while((n = in.read(buf)) >= 0) {
					baos.write(buf, 0, n);					
				}
				// The sender is identified by the socket's remote device, so a reply can be
				// addressed back to it.
				HBluetoothDevice device = new HBluetoothDevice(clientSock.getRemoteDevice());
				MessageEnvelope<R> envelope = new MessageEnvelope<R>(decoder.decode(baos.toByteArray()), 
																							 device);
				queue.put(envelope);
				System.out.println("Stopped RH");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				try {
					clientSock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
