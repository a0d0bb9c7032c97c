/*
 * Base for receiver threads: a subclass's listen loop fills the shared queue with envelopes, and
 * get blocks on that queue until one arrives. The stop flag is set by subclasses, and isStarted
 * reports its inverse.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractReceiver<T> extends Thread implements IReceiver<T>{

	private LinkedBlockingQueue<Object> queue;
	private boolean isStopped;
	
	public AbstractReceiver() {
		queue = new LinkedBlockingQueue<Object>();
	}
	
	public abstract void listen();
	
	@Override
	public void run() {
		listen();
		System.out.println("Stopped Receiver");
	}
	
	protected LinkedBlockingQueue<Object> getQueue() {
		return queue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MessageEnvelope<T> get() {
		try {
			// Blocks until an envelope is queued; if the waiting thread is interrupted, null is
			// returned instead.
			return (MessageEnvelope<T>)queue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void doStart() {
		start();
	}

	public boolean isStopped() {
		return isStopped;
	}

	public void setStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}

	
	@Override
	public boolean isStarted() {
		return !isStopped;
	}
	
}
