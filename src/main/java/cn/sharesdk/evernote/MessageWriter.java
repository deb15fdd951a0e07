/*
 * Builds the parts of an outgoing binary message as separate big-endian byte arrays for the caller
 * to join, in the layouts MessageReader reads back. A static sequence counter is shared by all
 * callers: encodeMessageBegin writes its current value without advancing it, and nextSequenceId
 * advances it.
 */
package cn.sharesdk.evernote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageWriter {
	private static int sequenceId = 0;

	public static byte[] encodeMessageBegin(String name) throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		// This constant opens the message in the strict form readMessageBegin checks, with the
		// message type in its low byte.
		bandWriter.writeInt(-2147418111);
		bandWriter.write(MessageWriter.encodeString(name));
		bandWriter.writeInt(sequenceId);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}

	/**
	 * Byte then int is the header layout that readListBegin and readSetBegin read.
	 */
	public static byte[] encodeByteInt(int first, int second) throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		bandWriter.writeByte(first);
		bandWriter.writeInt(second);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}

	public static byte[] encodeString(String str) throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		// The length written is the UTF-8 byte count, not the char count: "é" is written as length
		// 2 followed by two bytes.
		byte[] bytes = str.getBytes("utf-8");
		bandWriter.writeInt(bytes.length);
		bandWriter.write(bytes);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}

	public static int nextSequenceId() {
		return ++sequenceId;
	}

	public static byte[] encodeInt(int src) throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		bandWriter.writeInt(src);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}

	/**
	 * Byte then short is the field header layout that readFieldBegin reads.
	 */
	public static byte[] encodeByteShort(int first, int second)
			throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		bandWriter.writeByte(first);
		bandWriter.writeShort(second);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}

	/**
	 * A single zero byte ends a struct, and the readers' field loops stop on it.
	 */
	public static byte[] encodeStop() throws IOException {
		ByteArrayOutputStream bandStream = new ByteArrayOutputStream();
		DataOutputStream bandWriter = new DataOutputStream(bandStream);
		bandWriter.writeByte(0);
		bandWriter.flush();
		bandWriter.close();
		return bandStream.toByteArray();
	}
}
