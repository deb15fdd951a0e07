/*
 * Stand-in for Evernote's servers (sandbox.evernote.com, www.evernote.com, app.yinxiang.com),
 * endpoints of the PlatformServer: OAuth 1.0a at /oauth (a signed request token; the authorize page
 * OAuth.action answering the callback with the verifier; the verifier bought for a token with the
 * user's edam_* values, edam_noteStoreUrl naming this server's note store), then Thrift's binary
 * protocol over HTTP, decoded and answered with libthrift: the user store's getUser at /edam/user
 * and the note store's listNotebooks, createNotebook and createNote at /shard/<shard>/notestore.
 * Notebooks and notes are stored and returned with their guids; refusals are EDAMUserException
 * (result field 1) and EDAMNotFoundException (field 3), an unknown call a TApplicationException.
 */
package standin.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

final class Evernote implements PlatformServer.Endpoints {
	/** The app registered with the platform: the keys of the app's sharesdk_devinfo.properties. */
	static final String CONSUMER_KEY = "placeholder-consumer-key";
	static final String CONSUMER_SECRET = "placeholder-consumer-secret";
	/** Lifetime of the tokens issued, in seconds. */
	static final long EXPIRES_IN = 365L * 24 * 3600;
	/** EDAMErrorCode values the refusals carry. */
	static final int BAD_DATA_FORMAT = 2, INVALID_AUTH = 8, DATA_CONFLICT = 10, ENML_VALIDATION = 11;

	/** Request token -> {secret, callback, verifier, user id}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private PlatformServer server;

	public void register(final PlatformServer server) {
		this.server = server;
		for (final String host : new String[] { "sandbox.evernote.com", "www.evernote.com", "app.yinxiang.com" }) {
			PlatformServer.Route route = new PlatformServer.Route() {
				public void handle(PlatformServer.Request req) throws IOException {
					if (req.path.equals("/oauth")) {
						oauth(req);
					} else if (req.path.equals("/OAuth.action")) {
						authorizePage(req);
					} else {
						thrift(req);
					}
				}
			};
			server.route(host, "/oauth", route);
			server.route(host, "/OAuth.action", route);
			server.route(host, "/edam/user", route);
			server.route(host, "/shard/", route);
		}
	}

	private synchronized void oauth(PlatformServer.Request req) throws IOException {
		Map<String, String> oauth = Youdao.authorization(req);
		String verifier = req.param("oauth_verifier");
		String[] pending = requestTokens.get(req.param("oauth_token"));
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) {
			req.reply(401, "text/plain", "oauth_problem=consumer_key_unknown".getBytes("UTF-8"));
		} else if (verifier == null) {
			if (!Youdao.signed(req, oauth, CONSUMER_SECRET, "")) {
				req.reply(401, "text/plain", "oauth_problem=signature_invalid".getBytes("UTF-8"));
				return;
			}
			String token = "en-rq" + server.newId();
			String secret = "en-rqs" + server.newId();
			requestTokens.put(token, new String[] { secret, req.param("oauth_callback"), null, null });
			Youdao.form(req, 200, "oauth_token", token, "oauth_token_secret", secret, "oauth_callback_confirmed", "true");
		} else if (pending == null || !verifier.equals(pending[2])) {
			req.reply(401, "text/plain", "oauth_problem=token_rejected".getBytes("UTF-8"));
		} else if (!Youdao.signed(req, oauth, CONSUMER_SECRET, pending[0])) {
			req.reply(401, "text/plain", "oauth_problem=signature_invalid".getBytes("UTF-8"));
		} else {
			requestTokens.remove(req.param("oauth_token"));
			PlatformServer.User user = server.user(pending[3]);
			String shard = "https://" + req.host + "/shard/s1/";
			Youdao.form(req, 200, "oauth_token", server.issueToken(user, EXPIRES_IN), "oauth_token_secret", "",
					"edam_shard", "s1", "edam_userId", user.id,
					"edam_expires", String.valueOf(System.currentTimeMillis() + EXPIRES_IN * 1000),
					"edam_noteStoreUrl", shard + "notestore", "edam_webApiUrlPrefix", shard);
		}
	}

	/** The signed-in user approves: the callback gets the verifier; nobody signed in, none. */
	private synchronized void authorizePage(PlatformServer.Request req) throws IOException {
		String token = req.query.get("oauth_token");
		String[] pending = requestTokens.get(token);
		PlatformServer.User user = server.signedIn();
		if (pending == null) {
			req.reply(400, "text/plain", "oauth_problem=token_rejected".getBytes("UTF-8"));
		} else if (user == null) {
			// When nobody is signed in, Evernote shows its sign-in page. This stub instead sends
			// the callback at once without a verifier.
			req.redirect(pending[1] + "?oauth_token=" + token);
		} else {
			// Evernote asks the user to approve the app. This stub approves on behalf of whoever
			// is signed in, without asking.
			pending[2] = "en-v" + server.newId();
			pending[3] = user.id;
			req.redirect(pending[1] + "?oauth_token=" + token + "&oauth_verifier=" + pending[2]);
		}
	}

	/** One Thrift call: the message and its argument struct in, the result struct (or exception) out. */
	private void thrift(PlatformServer.Request req) throws IOException {
		try {
			TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(req.body)));
			TMessage call = in.readMessageBegin();
			Map<Short, Object> args = readStruct(in);
			in.readMessageEnd();
			Map<Short, Object> result = answer(call.name, args);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			TProtocol out = new TBinaryProtocol(new TIOStreamTransport(bytes));
			if (result == null) {
				out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
				new TApplicationException(TApplicationException.UNKNOWN_METHOD,
						"Invalid method name: '" + call.name + "'").write(out);
			} else {
				out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
				writeStruct(out, result);
			}
			out.writeMessageEnd();
			req.reply(200, "application/x-thrift", bytes.toByteArray());
		} catch (TException e) {
			throw new IOException(e);
		}
	}

	/** The result struct of the call: field 0 the value, 1 a user exception, 3 not found. */
	private Map<Short, Object> answer(String name, Map<Short, Object> args) throws IOException {
		PlatformServer.User user = server.userOf(text(args, 1));
		Map<Short, Object> arg = struct(args.get((short) 2));
		if (!Arrays.asList("getUser", "listNotebooks", "createNotebook", "createNote").contains(name)) {
			return null;
		} else if (user == null) {
			return refused(INVALID_AUTH, "authenticationToken");
		} else if (name.equals("getUser")) {
			// Evernote's User struct carries many more fields, such as email, timezone, dates and
			// attributes. This stub returns only these five.
			return field(0, struct(1, Integer.parseInt(user.id), 2, user.name, 4, user.name, 7, 1, 13, true));
		} else if (name.equals("listNotebooks")) {
			return field(0, notebooks(user));
		} else if (name.equals("createNotebook")) {
			String title = text(arg, 2);
			// Evernote also limits a notebook name to 1 to 100 characters, with no leading or
			// trailing spaces or control characters. This stub refuses only a name that is missing
			// or all blank.
			if (title == null || title.trim().length() == 0) {
				return refused(BAD_DATA_FORMAT, "Notebook.name");
			}
			for (Map<Short, Object> notebook : notebooks(user)) {
				if (title.equalsIgnoreCase((String) notebook.get((short) 2))) {
					return refused(DATA_CONFLICT, "Notebook.name");
				}
			}
			return field(0, notebook(server.store("evernote.notebook", user, title, null,
					fields("name", title, "stack", text(arg, 12)))));
		}
		return createNote(user, arg);
	}

	/** Stores the note in the notebook named (else the default), with its first resource as image. */
	private Map<Short, Object> createNote(PlatformServer.User user, Map<Short, Object> note) throws IOException {
		String title = text(note, 2);
		String content = text(note, 3);
		String notebookGuid = text(note, 11);
		// Evernote also limits a title to 1 to 255 characters, with no leading or trailing spaces.
		// This stub refuses only a title that is missing or all blank.
		if (title == null || title.trim().length() == 0) {
			return refused(BAD_DATA_FORMAT, "Note.title");
		} else if (content == null || !content.contains("<en-note")) {
			// Evernote validates the whole ENML content against its DTD. This stub accepts any
			// content that merely contains an en-note start tag.
			return refused(ENML_VALIDATION, "Note.content");
		}
		List<Map<Short, Object>> notebooks = notebooks(user);
		String notebook = notebookGuid == null ? (String) notebooks.get(0).get((short) 1) : null;
		for (Map<Short, Object> each : notebooks) {
			notebook = each.get((short) 1).equals(notebookGuid) ? notebookGuid : notebook;
		}
		if (notebook == null) {
			return field(3, struct(1, "Note.notebookGuid", 2, notebookGuid));
		}
		byte[] image = null;
		List<?> resources = note.get((short) 13) instanceof List ? (List<?>) note.get((short) 13) : new ArrayList<Object>();
		for (Object each : resources) {
			Map<Short, Object> data = struct(struct(each).get((short) 3));
			byte[] body = (byte[]) data.get((short) 3);
			if (body == null || !Arrays.equals(md5(body), (byte[]) data.get((short) 1))) {
				return refused(BAD_DATA_FORMAT, "Resource.data.bodyHash");
			} else if (!Integer.valueOf(body.length).equals(data.get((short) 2))) {
				return refused(BAD_DATA_FORMAT, "Resource.data.size");
			}
			image = image == null ? body : image;
		}
		PlatformServer.Item item = server.store("evernote", user, content, image,
				fields("title", title, "notebookGuid", notebook, "resources", String.valueOf(resources.size())));
		Map<Short, Object> created = new TreeMap<Short, Object>(note);
		created.putAll(struct(1, item.id, 5, content.getBytes("UTF-8").length, 6, System.currentTimeMillis(),
				11, notebook, 9, true));
		for (Object each : resources) {
			struct(each).put((short) 1, item.id + "-r" + server.newId());
			struct(each).put((short) 2, item.id);
		}
		return field(0, created);
	}

	/** The user's notebooks as Notebook structs; a default one is made for a user who has none. */
	private List<Map<Short, Object>> notebooks(PlatformServer.User user) {
		List<Map<Short, Object>> list = new ArrayList<Map<Short, Object>>();
		for (PlatformServer.Item item : server.items("evernote.notebook")) {
			if (item.user == user) {
				list.add(notebook(item));
			}
		}
		if (list.isEmpty()) {
			list.add(notebook(server.store("evernote.notebook", user, user.name, null, fields("name", user.name))));
		}
		// An Evernote account always has a notebook, and the service flags the user's real default
		// one. This stub creates a notebook only when the user has none, and always flags
		// whichever notebook is listed first.
		list.get(0).put((short) 6, true);
		return list;
	}

	private static Map<Short, Object> notebook(PlatformServer.Item item) {
		Map<Short, Object> notebook = struct(1, item.id, 2, item.text, 6, false);
		if (item.fields.get("stack") != null) {
			notebook.put((short) 12, item.fields.get("stack"));
		}
		return notebook;
	}

	private static Map<Short, Object> refused(int errorCode, String parameter) {
		return field(1, struct(1, errorCode, 2, parameter));
	}

	private static Map<Short, Object> field(int id, Object value) {
		return struct(id, value);
	}

	/** A struct from alternating field ids and values. */
	private static Map<Short, Object> struct(Object... idsAndValues) {
		Map<Short, Object> struct = new TreeMap<Short, Object>();
		for (int i = 0; i + 1 < idsAndValues.length; i += 2) {
			struct.put(((Integer) idsAndValues[i]).shortValue(), idsAndValues[i + 1]);
		}
		return struct;
	}

	@SuppressWarnings("unchecked")
	private static Map<Short, Object> struct(Object value) {
		return value instanceof Map ? (Map<Short, Object>) value : new TreeMap<Short, Object>();
	}

	private static String text(Map<Short, Object> struct, int id) throws IOException {
		Object value = struct.get((short) id);
		return value instanceof byte[] ? new String((byte[]) value, "UTF-8") : (String) value;
	}

	private static Map<String, String> fields(String... keysAndValues) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) {
				fields.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		return fields;
	}

	private static byte[] md5(byte[] data) throws IOException {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** A struct read field by field: strings and binaries as bytes, structs as maps, lists as lists. */
	private static Map<Short, Object> readStruct(TProtocol in) throws TException {
		Map<Short, Object> struct = new TreeMap<Short, Object>();
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			Object value = read(in, field.type);
			if (value != null) {
				struct.put(field.id, value);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		return struct;
	}

	private static Object read(TProtocol in, byte type) throws TException {
		switch (type) {
		case TType.BOOL: return in.readBool();
		case TType.BYTE: return in.readByte();
		case TType.I16: return in.readI16();
		case TType.I32: return in.readI32();
		case TType.I64: return in.readI64();
		case TType.DOUBLE: return in.readDouble();
		case TType.STRING: {
			ByteBuffer buffer = in.readBinary();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		}
		case TType.STRUCT: return readStruct(in);
		case TType.LIST: {
			TList list = in.readListBegin();
			List<Object> values = new ArrayList<Object>();
			for (int i = 0; i < list.size; i++) {
				values.add(read(in, list.elemType));
			}
			return values;
		}
		default:
			TProtocolUtil.skip(in, type);
			return null;
		}
	}

	private static void writeStruct(TProtocol out, Map<Short, Object> struct) throws TException {
		out.writeStructBegin(new TStruct(""));
		for (Map.Entry<Short, Object> e : struct.entrySet()) {
			out.writeFieldBegin(new TField("", type(e.getValue()), e.getKey()));
			write(out, e.getValue());
			out.writeFieldEnd();
		}
		out.writeFieldStop();
		out.writeStructEnd();
	}

	@SuppressWarnings("unchecked")
	private static void write(TProtocol out, Object value) throws TException {
		if (value instanceof Map) {
			writeStruct(out, (Map<Short, Object>) value);
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			out.writeListBegin(new TList(list.isEmpty() ? TType.STRUCT : type(list.get(0)), list.size()));
			for (Object each : list) {
				write(out, each);
			}
			out.writeListEnd();
		} else if (value instanceof byte[]) {
			out.writeBinary(ByteBuffer.wrap((byte[]) value));
		} else if (value instanceof String) {
			out.writeString((String) value);
		} else if (value instanceof Boolean) {
			out.writeBool((Boolean) value);
		} else if (value instanceof Long) {
			out.writeI64((Long) value);
		} else if (value instanceof Short) {
			out.writeI16((Short) value);
		} else if (value instanceof Byte) {
			out.writeByte((Byte) value);
		} else if (value instanceof Double) {
			out.writeDouble((Double) value);
		} else {
			out.writeI32((Integer) value);
		}
	}

	private static byte type(Object value) {
		return value instanceof Map ? TType.STRUCT : value instanceof List ? TType.LIST
				: value instanceof byte[] || value instanceof String ? TType.STRING : value instanceof Boolean ? TType.BOOL
				: value instanceof Long ? TType.I64 : value instanceof Short ? TType.I16
				: value instanceof Byte ? TType.BYTE : value instanceof Double ? TType.DOUBLE : TType.I32;
	}
}
