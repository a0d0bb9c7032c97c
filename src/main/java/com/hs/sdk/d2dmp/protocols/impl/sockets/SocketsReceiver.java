package com.hs.sdk.d2dmp.protocols.impl.sockets;

import com.hs.sdk.d2dmp.protocols.channel.api.AbstractReceiver;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Reads one message per incoming connection, until the sender closes it.
 */
public class SocketsReceiver<T> extends AbstractReceiver<T> 
{
	/**
	 * Inclusive bounds that isPortAvailable accepts before it probes a port.
	 */
	private static final int MIN_PORT_NUMBER = 1;
	private static final int MAX_PORT_NUMBER = 65536;
	/**
	 * Static, so every instance shares it. getCurrentListenPort reports whatever the last
	 * constructor or listen() call stored.
	 */
	private static int listenPort;
	private ServerSocket serverSocket;
	private IMessageConvertor<T> decoder;

	public SocketsReceiver(IMessageConvertor<T> decoder, int aListenPort) 
	{
		this.decoder = decoder;
		listenPort = aListenPort;
	}
	
	public static int getCurrentListenPort()
	{
		return listenPort;
	}
	
	/**
	 * Blocks the calling thread until stopped. Each accepted connection gets its own
	 * RequestHandler thread. Any accept failure, including the one caused by doStop closing the
	 * socket, ends the loop.
	 */
	@Override
	public void listen() 
	{
		//determine a free port number to listen at. 
		listenPort = getNextAvailablePort();
		
		// Create a server socket and bind it to a port.
		try 
		{
			serverSocket = new ServerSocket(listenPort);
			System.out.println("Receiver listening at " + listenPort);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// nothing to accept on, so the loop below does not run.
			this.setStopped(true);
		}

		// infinit[e] loop to keep waiting for new connections.
		while (!this.isStopped()) 
		{
			try 
			{
				Socket clientSock = serverSocket.accept();
				// create a new thread for the new connection and start it.
				new RequestHandler<T>(clientSock, this.getQueue(), decoder).start();
			} 
			catch (IOException e) 
			{
				// the exception will be thrown when the serverSocket is
				// being shut down by the doStop() method
				this.setStopped(true);
			}
		}
	}

	/**
	 * Probes upward from the current listenPort. For example, if the start is 5000 and 5000 and
	 * 5001 are taken, it returns 5002. At MAX_PORT_NUMBER it stops and returns that value without
	 * it having been found free.
	 */
	private int getNextAvailablePort() {
		while ((isPortAvailable(listenPort) == false) && (listenPort < MAX_PORT_NUMBER))
		{
			listenPort++;
		}
		return listenPort;
	}

	@Override
	public void doStop() 
	{
		try 
		{
			if (serverSocket != null) 
				serverSocket.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	// implements the request handler thread.
	public class RequestHandler<R> extends Thread 
	{
		private Socket clientSock;
		private LinkedBlockingQueue<Object> queue;
		private IMessageConvertor<R> decoder;

		public RequestHandler(Socket clientSock,LinkedBlockingQueue<Object> queue, IMessageConvertor<R> decoder) 
		{
			this.clientSock = clientSock;
			this.queue = queue;
			this.decoder = decoder;
		}

		/**
		 * End of stream marks the end of the message. The whole message is buffered in memory
		 * until the sender closes its side, which SocketsSender does after each write.
		 */
		@Override
		public void run() 
		{
			try 
			{
				// acquire the input stream to read from the socket.
				InputStream in = clientSock.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];

				while (true) 
				{
					int n = in.read(buf);
					if (n < 0) {
						break;
					}
					baos.write(buf, 0, n);
				}

				String ip = clientSock.getInetAddress().getHostAddress();
				int port = clientSock.getPort();

				// Records the sender's remote address and source port of this connection, not the
				// port the sender listens on.
				Device device = new HSocketsDevice(ip, port, true);

				MessageEnvelope<R> envelope = new MessageEnvelope<R>(this.decoder.decode(baos.toByteArray()), device);

				this.queue.put(envelope);
				System.out.println("Stopped RH");
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on every path, so the connection is closed even when reading, decoding or
				// queuing fails.
				try
				{
					clientSock.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A port counts as free only if both a TCP server socket and a UDP socket can bind it. Both
	 * are closed before returning, so the probe releases the port again. Out-of-range ports throw
	 * IllegalArgumentException.
	 */
	public static boolean isPortAvailable(int port) 
	{
	    if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) 
	    {
	        throw new IllegalArgumentException("Invalid start port: " + port);
	    }

	    ServerSocket ss = null;
	    DatagramSocket ds = null;
	    try 
	    {
	        ss = new ServerSocket(port);
	        ss.setReuseAddress(true);
	        ds = new DatagramSocket(port);
	        ds.setReuseAddress(true);
	        return true;
	    } 
	    catch (IOException e) 
	    {
	    } 
	    finally 
	    {
	        if (ds != null) 
	        {
	            ds.close();
	        }

	        if (ss != null) 
	        {
	            try 
	            {
	                ss.close();
	            } 
	            catch (IOException e) 
	            {
	           }
	        }
	    }

	    return false;
	}
}
