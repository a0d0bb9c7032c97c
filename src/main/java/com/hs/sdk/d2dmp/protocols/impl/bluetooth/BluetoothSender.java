package com.hs.sdk.d2dmp.protocols.impl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.hs.sdk.d2dmp.protocols.channel.api.AbstractSender;
import com.hs.sdk.d2dmp.protocols.channel.common.IMessageConvertor;
import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth client side. It opens a new RFCOMM connection for each message, writes the encoded
 * bytes and closes; the close marks the end of the message for the receiver.
 */
public class BluetoothSender<T> extends AbstractSender<T> {
		 
	private BluetoothSocket mmSocket;
	private BluetoothDevice mmDevice;
	
	private IMessageConvertor<T> encoder;
	private UUID MY_UUID;
	
	public BluetoothSender(IMessageConvertor<T> encoder, UUID MY_UUID) {
		this.encoder = encoder;
		this.MY_UUID = MY_UUID;
	}
	
	@Override
	public void send(MessageEnvelope<T> message) throws Exception  {
           // Cancel discovery because it will slow down the connection
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.cancelDiscovery();
        BluetoothSocket tmp = null;
        // The envelope's device must be an HBluetoothDevice; the BluetoothDevice it wraps is the
        // target.
        HBluetoothDevice device =  (HBluetoothDevice)message.getDevice();
        mmDevice = device.getWrappedDevice();
        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            // MY_UUID is the app's UUID string, also used by the server code
        	tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) { }
        
        mmSocket = tmp;
        
        // Connect the device through the socket. This will block
        // until it succeeds or throws an exception
        try {
            mmSocket.connect();
            
            //encode
            OutputStream out = mmSocket.getOutputStream();
            byte[ ] encodeMessage = encodeMessage(message.getMessage());
            out.write(encodeMessage);	
            // Closing ends the stream, and BluetoothReceiver reads until end of stream before
            // decoding.
            out.close();    
            
            mmSocket.close();
        } catch (IOException connectException) {
            // Unable to connect or write; close the socket and report the failure
            try {
                mmSocket.close();
            } catch (IOException closeException) { }
            throw connectException;
        }
    }
	
	private byte[] encodeMessage(T m) {
		if (encoder != null) {
			return encoder.encode(m);
		} else {
			// With no encoder, the message's toString() is sent as bytes in the platform default
			// charset.
			return m.toString().getBytes();
		}
	}
}
