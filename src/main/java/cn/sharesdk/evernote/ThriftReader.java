/*
 * Base for readers that decode Thrift-style structs field by field from a MessageReader. It keeps
 * the protocol for headers, strings and skipping, plus the DataInputStream from
 * protocol.getInput() for ints, booleans and longs, and subclasses reach both through the
 * protected fields. The protected readers decode the shared error structs and an identity struct
 * into a map the caller supplies, turning numeric error codes into names through errorCodeName.
 */
package cn.sharesdk.evernote;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 字段类型：2 布尔，8 int32，10 int64，11 字符串，12 结构体，15 列表
 */
public class ThriftReader {

	/**
	 * Scalar reads here interleave with header and string reads through protocol, so both must
	 * share one stream position; the constructor takes it from protocol.getInput().
	 */
	protected DataInputStream input;
	protected MessageReader protocol;

	public ThriftReader(MessageReader protocol) {
		this.protocol = protocol;
		input = protocol.getInput();
	}

	/**
	 * 读取错误参数信息
	 * @param map HashMap
	 * @throws IOException
	 */
	protected final void readErrorParameter(HashMap map) throws IOException {
		// Loops until a header of type 0; a field whose id or type does not match is skipped so
		// the next header still lines up.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
				case 1: // '\001'
					if (type[0] == 8) {
						// errorCode is stored as a name, for example 3 gives PERMISSION_DENIED;
						// codes outside 1 to 19 store null.
						String errorCode = errorCodeName(input.readInt());
						map.put("errorCode", errorCode);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				case 2: // '\002'
					if (type[0] == 11) {
						String parameter = protocol.readString();
						map.put("parameter", parameter);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
					default:
						protocol.skip(type[0]);
						break;
			}
		}
	}

	/**
	 * 读取错误信息
	 * @param map HashMap
	 * @throws IOException
	 */
	protected final void readErrorMessage(HashMap map) throws IOException {
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
				case 1: // '\001'
					if (type[0] == 8) {
						String errorCode = errorCodeName(input.readInt());
						map.put("errorCode", errorCode);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				case 2: // '\002'
					if (type[0] == 11) {
						String message = protocol.readString();
						map.put("message", message);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				case 3: // '\003'
					if (type[0] == 8) {
						int rateLimitDuration = input.readInt();
						// Stored as a boxed Integer, and present only when the struct carried
						// field 3 as an int.
						map.put("rateLimitDuration", rateLimitDuration);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				default:
					protocol.skip(type[0]);
					break;
			}
		}
	}

	/**
	 * 读取认证信息
	 * @param map HashMap
	 * @throws IOException
	 */
	protected final void readIdentity(HashMap map) throws IOException {
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
				case 1: // '\001'
					if (type[0] == 11) {
						String identity = protocol.readString();
						// Stored under the key identify, which callers must use to read it back.
						map.put("identify", identity);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				case 2: // '\002'
					if (type[0] == 11) {
						String key = protocol.readString();
						map.put("key", key);
						break;
					} else {
						protocol.skip(type[0]);
						break;
					}
				default:
					protocol.skip(type[0]);
					break;
			}
		}
	}

	/**
	 * 获取错误名称
	 * @param value int
	 * @return String
	 */
	private static String errorCodeName(int value) {
		// Any unlisted value, including 0 and negatives, returns null.
		String error = null;
		
		switch (value) {
			case 1: // '\001'
				error = "UNKNOWN";
				break;
			case 2: // '\002'
				error = "BAD_DATA_FORMAT";
				break;
			case 3: // '\003'
				error = "PERMISSION_DENIED";
				break;
			case 4: // '\004'
				error = "INTERNAL_ERROR";
				break;
			case 5: // '\005'
				error = "DATA_REQUIRED";
				break;
			case 6: // '\006'
				error = "LIMIT_REACHED";
				break;
			case 7: // '\007'
				error = "QUOTA_REACHED";
				break;
			case 8: // '\b'
				error = "INVALID_AUTH";
				break;
			case 9: // '\t'
				error = "AUTH_EXPIRED";
				break;
			case 10: // '\n'
				error = "DATA_CONFLICT";
				break;
			case 11: // '\013'
				error = "ENML_VALIDATION";
				break;
			case 12: // '\f'
				error = "SHARD_UNAVAILABLE";
				break;
			case 13: // '\r'
				error = "LEN_TOO_SHORT";
				break;
			case 14: // '\016'
				error = "LEN_TOO_LONG";
				break;
			case 15: // '\017'
				error = "TOO_FEW";
				break;
			case 16: // '\020'
				error = "TOO_MANY";
				break;
			case 17: // '\021'
				error = "UNSUPPORTED_OPERATION";
				break;
			case 18: // '\022'
				error = "TAKEN_DOWN";
				break;
			case 19: // '\023'
				error = "RATE_LIMIT_REACHED";
				break;
		}
		
		return error;
	}
}
