/*
 * Package-private class with no members or behavior.
 */
package com.hs.sdk.d2dmp.protocols.channel.api;

class ChannelTest {

}
