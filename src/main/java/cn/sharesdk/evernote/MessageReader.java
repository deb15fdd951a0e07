/*
 * Decodes a big-endian binary reply from a stream. setInput must come first, giving the stream and
 * the sequence id expected back. readMessageBegin then checks the header and returns the message
 * type, and the field, container and string readers walk the body. skip passes over unwanted
 * values by recursing through containers and structs by type code, and errors, checked ones
 * included, are rethrown unchanged through sneakyThrow.
 */
package cn.sharesdk.evernote;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MessageReader {
	private DataInputStream input;
	private int sequenceId;

	public final int readMessageBegin() {
		try {
			byte type;
			int size = this.input.readInt();
			if (size < 0) {
				// A negative first int is the strict header: its upper 16 bits must match a fixed
				// version value, its low byte is the message type, and the method name after it is
				// read and dropped.
				if ((~0xffff & size) != -2147418112) {
					throw new Throwable("Bad version in readMessageBegin");
				}
				String name = readString();
				type = (byte) (size & 0xff);
				int sequence = this.input.readInt();
				// A reply whose sequence id differs from the one given to setInput is rejected.
				if (sequence != this.sequenceId) {
					throw new Throwable(
							"checkVersion failed: out of sequence response");
				}
			} else {
				// A non-negative first int is itself the name's length, and the type byte comes
				// after the name.
				String name = readStringBody(size);
				type = this.input.readByte();
				int sequence = this.input.readInt();
				if (sequence != sequenceId) {
					throw new Throwable(
							"checkVersion failed: out of sequence response");
				}
			}
			return type;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final String readString() throws IOException {
		int size = input.readInt();
		return readStringBody(size);
	}

	private String readStringBody(int size) {
		try {
			if (size < 0) {
				throw new Throwable("Negative length: " + size);
			}
			byte[] buf = readBytes(size);
			return new String(buf, "UTF-8");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final String readStructString() throws IOException {
		String res = null;
		int[] flag;
		// Field 1 of type 11 is the string kept, the last one if it repeats; field 2 of type 8 is
		// read and dropped; anything else is skipped; null is returned when field 1 is absent.
		while ((flag = readFieldBegin())[0] != 0) {
			switch (flag[1]) {
			case 1:
				if (flag[0] == 11) {
					res = readString();
				} else {
					skip(flag[0]);
				}
				break;
			case 2:
				if (flag[0] == 8) {
					input.readInt();
				} else {
					skip(flag[0]);
				}
				break;
			default:
				skip(flag[0]);
			}
		}
		return res;
	}

	public final int[] readFieldBegin() throws IOException {
		// Type 0 ends a struct and carries no field id, so the id stays 0.
		int type = this.input.readByte();
		int id = 0;
		if (type != 0) {
			id = this.input.readShort();
		}
		return new int[] { type, id };
	}

	public final int[] readListBegin() throws IOException {
		byte type = this.input.readByte();
		int size = this.input.readInt();
		return new int[] { type, size };
	}

	public final int[] readMapBegin() throws IOException {
		byte keyType = this.input.readByte();
		byte valType = this.input.readByte();
		int size = this.input.readInt();
		return new int[] { keyType, valType, size };
	}

	public final int[] readSetBegin() throws IOException {
		byte elemType = this.input.readByte();
		int size = this.input.readInt();
		return new int[] { elemType, size };
	}

	public final byte[] readBinary() throws IOException {
		int size = this.input.readInt();
		return readBytes(size);
	}

	private byte[] readBytes(int size) throws IOException {
		if (size < 0) {
			throw new IOException("Negative length: " + size);
		}
		// Chunks of at most 8192 bytes mean a large declared size costs memory only as data
		// arrives: size 20000 reads as 8192, 8192 and 3616, and size 0 gives an empty array.
		int chunkSize = Math.min(size, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunkSize);
			input.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public final void skip(int type) {
		try {
			switch (type) {
			case 15:
				int[] tempSet = readSetBegin();
				for (int i = 0; i < tempSet[1]; i++) {
					skip(tempSet[0]);
				}
				break;
			case 14:
				int[] tempList = readListBegin();
				for (int i = 0; i < tempList[1]; i++) {
					skip(tempList[0]);
				}
				break;
			case 13:
				int[] tempMap = readMapBegin();
				for (int i = 0; i < tempMap[2]; i++) {
					skip(tempMap[0]);
					skip(tempMap[1]);
				}
				break;
			case 11:
				int size = this.input.readInt();
				if (size < 0) {
					throw new Throwable("Negative length: " + size);
				} else {
					byte[] buf = new byte[Math.min(size, 8192)];
					int remaining = size;
					while (remaining > 0) {
						// Unlike readBytes, this loop stops quietly if the stream ends before the
						// declared length.
						int n = this.input.read(buf, 0, Math.min(remaining, buf.length));
						if (n < 0) {
							break;
						}
						remaining -= n;
					}
				}
				break;
			case 2:
				this.input.readBoolean();
				break;
			case 3:
				this.input.readByte();
				break;
			case 4:
				this.input.readDouble();
				break;
			case 6:
				this.input.readShort();
				break;
			case 8:
				this.input.readInt();
				break;
			case 10:
				this.input.readLong();
				break;
			case 12:
				int[] temp;
				while ((temp = readFieldBegin())[0] != 0) {
					skip(temp[0]);
				}
				break;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void setInput(InputStream is, int sequence) {
		this.input = new DataInputStream(is);
		this.sequenceId = sequence;
	}

	final DataInputStream getInput() {
		return this.input;
	}

	public final void close() throws IOException {
		this.input.close();
	}

	/**
	 * The unchecked cast lets a checked Throwable leave methods that don't declare it; this never
	 * returns, and the return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
