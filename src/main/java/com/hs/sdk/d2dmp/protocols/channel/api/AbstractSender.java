/*
 * Base for sender threads: post enqueues envelopes, and run takes them one at a time and hands
 * each to the subclass's send, so sends happen in posting order on this one thread.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

import com.hs.sdk.d2dmp.protocols.channel.common.MessageEnvelope;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractSender<T> extends Thread implements
		ISender<T> {

	/**
	 * Private sentinel that doStop queues so that a run blocked in take wakes up and leaves the
	 * loop.
	 */
	private static final Object POISON_OBJECT = new Object();
	
	private LinkedBlockingQueue<Object> queue;
	private boolean isStopped;

	public AbstractSender() {
		queue = new LinkedBlockingQueue<Object>();
	}

	public abstract void send(MessageEnvelope<T> message) throws Exception;
	
	@Override
	public void post(MessageEnvelope<T> msgAndRecepient) {
		queue.add(msgAndRecepient);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		isStopped = false;
		while (!isStopped) {
			try {
				Object message = queue.take();
				if(message.equals(POISON_OBJECT)) {
					break;
				} 
				send((MessageEnvelope<T>)message);				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// A failing send is only logged, and the loop goes on with the next queued
				// message.
				e.printStackTrace();
			}
		}
		System.out.println("Stopped Sender");
	}

	@Override
	public void doStop() {
		isStopped = true;
		try {
			queue.put(POISON_OBJECT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doStart() {
		start();
	}

	@Override
	public boolean isStarted() {
		return !isStopped;
	}

}
