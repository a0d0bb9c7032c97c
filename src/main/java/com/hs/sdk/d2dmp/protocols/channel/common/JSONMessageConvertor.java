package com.hs.sdk.d2dmp.protocols.channel.common;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.io.IOException;

/**
 * Encodes messages as JSON through their getters and setters. Values held as Object carry their
 * Java type, so a long stays a long and an int[] an int[] on the other device.
 */
public class JSONMessageConvertor<T> implements IMessageConvertor<T> {

	/**
	 * Every payload is read back as this class.
	 */
	private final Class<T> type;
	private final ObjectMapper mapper;

	public JSONMessageConvertor(Class<T> type) {
		this.type = type;
		// Only JDK value types and arrays may be named in a message. Derived getters (such as a
		// key listing) are written but have no setter, so reading skips them.
		this.mapper = JsonMapper.builder()
				.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
						.allowIfSubType("java.lang.").allowIfSubTypeIsArray().build())
				.disable(MapperFeature.USE_GETTERS_AS_SETTERS)
				.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build();
	}

	@Override
	public byte[] encode(T msg) {
		try {
			return mapper.writeValueAsBytes(msg);
		} catch (IOException e) {
			// encode declares no checked exception, so IOException is wrapped in an unchecked one.
			throw new IllegalArgumentException("Cannot encode message", e);
		}
	}

	@Override
	public T decode(byte[] payload) {
		try {
			return mapper.readValue(payload, type);
		} catch (IOException e) {
			// A malformed or truncated payload fails here, as an unchecked exception to the
			// caller.
			throw new IllegalArgumentException("Cannot decode message", e);
		}
	}
}
