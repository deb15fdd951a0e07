/*
 * Decodes a Thrift-style binary reply carrying one notebook into nested HashMaps keyed by field
 * name. parse reads the top-level fields: a struct in field 0 goes to readNotebook, while a struct
 * in field 1 or 2 is read as an error and thrown. readNotebook and the private readers each loop
 * over field headers from protocol until a header of type 0. They read a value only when both the
 * field id and its type code match and skip everything else, so unknown or mistyped fields leave
 * the stream aligned for the next header. Nested structs and lists go to the matching reader with
 * a fresh map, strings come through protocol.readString, and ints, booleans and longs are read
 * straight from the inherited input stream.
 */
package cn.sharesdk.evernote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class NotebookReader extends ThriftReader {

	public NotebookReader(MessageReader protocol) {
		super(protocol);
	}

	/**
	 * 解析笔记本返回结果，服务端返回错误时抛出异常
	 */
	public final HashMap parse() {
		try {
			// If no result struct arrives, this map is returned empty; nothing checks that field 0
			// was present.
			HashMap map = new HashMap();
			while(true) {
				int type[] = protocol.readFieldBegin();
				// Header type 0 is the stop marker and type[1] is the field id switched on below;
				// every break inside the switch leaves only the switch, so the loop runs until the
				// stop marker or a throw.
				if (type[0] == 0) {
					break;
				}
				
				switch (type[1]) {
				case 0: // '\0'
					if (type[0] == 12) {
						readNotebook(map);
						break;
					} else {
						// A field 0 of any other type is skipped rather than read as a result,
						// which can also leave the map empty.
						protocol.skip(type[0]);
						break;
					}
				case 1: // '\001'
					if (type[0] == 12) {
						HashMap error = new HashMap();
						readErrorParameter(error);
						// Builds, for example, "title (BAD_DATA_FORMAT)" from parameter title and
						// errorCode 2; a missing field or an unmapped code prints as null.
						String msg = error.get("parameter") + " (" + error.get("errorCode") + ")";
						throw new Throwable(msg);
					} else {
						protocol.skip(type[0]);
						break;
					}
				case 2: // '\002'
					if (type[0] == 12) {
						HashMap error = new HashMap();
						readErrorMessage(error);
						// Same shape using the message text, for example "bad token
						// (AUTH_EXPIRED)" for errorCode 9; rateLimitDuration, if read, does not
						// appear in the text.
						String msg = error.get("message") + " (" + error.get("errorCode") + ")";
						throw new Throwable(msg);
					} else {
						protocol.skip(type[0]);
					}
					break;
				default:
					// Any other top-level field id is skipped whatever its type.
					protocol.skip(type[0]);
					break;
				}
			}
			return map;
		} catch (Throwable t) {
			// Rethrows the original throwable, both IOException from the stream and the Throwable
			// built above, without declaring it, so callers receive it unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 读取所属笔记本信息
	 * @params map HashMap
	 */
	public final void readNotebook(HashMap map) throws IOException {
		// Expects the stream at the first field header inside the notebook struct, as parse leaves
		// it; fields absent from the reply get no key at all, so readers of the map must allow for
		// missing entries.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 11) {
					String guid = protocol.readString();
					map.put("guid", guid);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 11) {
					String name = protocol.readString();
					map.put("name", name);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 5: // '\005'
				if (type[0] == 8) {
					// Scalars bypass protocol and read raw big-endian values from input; this
					// stays in step only because input is the stream taken from protocol in the
					// ThriftReader constructor.
					int updateSequenceNum = input.readInt();
					map.put("updateSequenceNum", Integer.valueOf(updateSequenceNum));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 6: // '\006'
				if (type[0] == 2) {
					// readBoolean treats any nonzero byte as true.
					boolean defaultNotebook = input.readBoolean();
					map.put("defaultNotebook", Boolean.valueOf(defaultNotebook));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 7: // '\007'
				if (type[0] == 10) {
					// serviceCreated and serviceUpdated are stored as the raw 64-bit values with
					// no conversion.
					long serviceCreated = input.readLong();
					map.put("serviceCreated", Long.valueOf(serviceCreated));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 8: // '\b'
				if (type[0] == 10) {
					long serviceUpdated = input.readLong();
					map.put("serviceUpdated", Long.valueOf(serviceUpdated));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 10: // '\n'
				if (type[0] == 12) {
					HashMap publishing = new HashMap();
					readPublishing(publishing);
					// publishing is stored only after readPublishing returns, so a failure inside
					// it leaves this key unset.
					map.put("publishing", publishing);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 11: // '\013'
				if (type[0] == 2) {
					boolean published = input.readBoolean();
					map.put("published", Boolean.valueOf(published));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 12: // '\f'
				if (type[0] == 11) {
					String stack = protocol.readString();
					map.put("stack", stack);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 13: // '\r'
				if (type[0] == 15) {
					// list[1] is the element count and is counted down to zero; each element is
					// read as an 8-byte long whatever element type the header reports, and a count
					// of 0 or less stores an empty list.
					int[] list = protocol.readListBegin();
					ArrayList ids = new ArrayList();
					while(list[1] > 0) {
						ids.add(input.readLong());
						list[1]--;
					}
					map.put("sharedNotebookIds", ids);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 14: // '\016'
				if (type[0] == 15) {
					int[] list = protocol.readListBegin();
					ArrayList books = new ArrayList();
					// Each shared notebook struct gets its own map, so one entry cannot overwrite
					// another's keys.
					while(list[1] > 0) {
						HashMap book = new HashMap();
						readSharedNotebook(book);
						books.add(book);
						list[1]--;
					}
					map.put("sharedNotebooks", books);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 15: // '\017'
				if (type[0] == 12) {
					HashMap business = new HashMap();
					readBusinessNotebook(business);
					map.put("businessNotebook", business);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 16: // '\020'
				if (type[0] == 12) {
					// The contact struct is read by UserProfileParser over the same protocol, so
					// reading here continues where that parser stops.
					UserProfileParser userProfileReader = new UserProfileParser(protocol);
					HashMap contact = new HashMap();
					userProfileReader.parseUser(contact);
					map.put("contact", contact);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 17: // '\021'
				if (type[0] == 12) {
					HashMap restrictions = new HashMap();
					readRestrictions(restrictions);
					map.put("restrictions", restrictions);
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
	 * 读取笔记本出版信息
	 * @params map HashMap
	 */
	private void readPublishing(HashMap map) throws IOException {
		// Reads the publishing struct; order is turned into a name and the other three fields are
		// stored raw.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 11) {
					String uri = protocol.readString();
					map.put("uri", uri);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 8) {
					String order = null;
					int value = input.readInt();
					// Values 1 to 5 map to sort names, for example 2 gives UPDATED; any other
					// value leaves order null, and that null is still stored under the key.
					switch (value) {
					case 1: // '\001'
						order = "CREATED";
						break;
					case 2: // '\002'
						order = "UPDATED";
						break;
					case 3: // '\003'
						order = "RELEVANCE";
						break;
					case 4: // '\004'
						order = "UPDATE_SEQUENCE_NUMBER";
						break;
					case 5: // '\005'
						order = "TITLE";
						break;
					}
					
					map.put("order", order);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 3: // '\003'
				if (type[0] == 2) {
					boolean ascending = input.readBoolean();
					map.put("ascending", Boolean.valueOf(ascending));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 4: // '\004'
				if (type[0] == 11) {
					String publicDescription = protocol.readString();
					map.put("publicDescription", publicDescription);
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
	 * 读取笔记分享信息
	 * @params map HashMap
	 */
	private void readSharedNotebook(HashMap map) throws IOException {
		// Privilege here goes through this class's own privilegeName, which maps privilege levels.
		// ThriftReader's error-name mapping is private and is not used.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 10) {
					// Longs are boxed with Long.valueOf before going into the map, as with the
					// other 64-bit fields.
					long id = input.readLong();
					map.put("id", Long.valueOf(id));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 8) {
					int userId = input.readInt();
					map.put("userId", userId);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 3: // '\003'
				if (type[0] == 11) {
					String notebookGuid = protocol.readString();
					map.put("notebookGuid", notebookGuid);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 4: // '\004'
				if (type[0] == 11) {
					String email = protocol.readString();
					map.put("email", email);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 5: // '\005'
				if (type[0] == 2) {
					boolean notebookModifiable = input.readBoolean();
					map.put("notebookModifiable", Boolean.valueOf(notebookModifiable));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 6: // '\006'
				if (type[0] == 2) {
					boolean requireLogin = input.readBoolean();
					map.put("requireLogin", Boolean.valueOf(requireLogin));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 7: // '\007'
				if (type[0] == 10) {
					long serviceCreated = input.readLong();
					map.put("serviceCreated", Long.valueOf(serviceCreated));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 8: // '\b'
				if (type[0] == 11) {
					String shareKey = protocol.readString();
					map.put("shareKey", shareKey);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 9: // '\t'
				if (type[0] == 11) {
					String username = protocol.readString();
					map.put("username", username);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 10: // '\n'
				if (type[0] == 10) {
					long serviceUpdated = input.readLong();
					map.put("serviceUpdated", Long.valueOf(serviceUpdated));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 11: // '\013'
				if (type[0] == 8) {
					// For example 4 stores FULL_ACCESS; a value outside 0 to 5 stores null.
					String privilege = privilegeName(input.readInt());
					map.put("privilege", privilege);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 12: // '\f'
				if (type[0] == 2) {
					boolean allowPreview = input.readBoolean();
					map.put("allowPreview", Boolean.valueOf(allowPreview));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 13: // '\r'
				if (type[0] == 12) {
					HashMap recipientSettings = new HashMap();
					// The nested struct is read fully before its map is stored, so a read failure
					// there leaves recipientSettings absent.
					readRecipientSettings(recipientSettings);
					map.put("recipientSettings", recipientSettings);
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
	 * 读取笔记分享接收者设置
	 * @params map HashMap
	 */
	private void readRecipientSettings(HashMap map) throws IOException {
		// Only the two reminder flags are kept; any other field is skipped.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 2) {
					boolean reminderNotifyEmail = input.readBoolean();
					map.put("reminderNotifyEmail", Boolean.valueOf(reminderNotifyEmail));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 2) {
					boolean reminderNotifyInApp = input.readBoolean();
					map.put("reminderNotifyInApp", Boolean.valueOf(reminderNotifyInApp));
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
	 * 读取商业笔记本信息
	 * @params map HashMap
	 */
	private void readBusinessNotebook(HashMap map) throws IOException {
		// Privilege goes through the same privilegeName table as shared notebooks, so both maps
		// hold the same names.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 11) {
					String notebookDescription = protocol.readString();
					map.put("notebookDescription", notebookDescription);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 8) {
					String privilege = privilegeName(input.readInt());
					map.put("privilege", privilege);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 3: // '\003'
				if (type[0] == 2) {
					boolean recommended = input.readBoolean();
					map.put("recommended", Boolean.valueOf(recommended));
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
	 * 读取笔记本限制信息
	 * @params map HashMap
	 */
	private void readRestrictions(HashMap map) throws IOException {
		// Fields 1 to 18 are boolean flags stored under their own keys, while fields 19 and 20 are
		// ints turned into names by sharingRestrictionName; a flag sent with the wrong type is
		// skipped rather than stored as false.
		while(true) {
			int type[] = protocol.readFieldBegin();
			if (type[0] == 0) {
				break;
			}
			
			switch (type[1]) {
			case 1: // '\001'
				if (type[0] == 2) {
					boolean noReadNotes = input.readBoolean();
					map.put("noReadNotes", Boolean.valueOf(noReadNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 2: // '\002'
				if (type[0] == 2) {
					boolean noCreateNotes = input.readBoolean();
					map.put("noCreateNotes", Boolean.valueOf(noCreateNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 3: // '\003'
				if (type[0] == 2) {
					boolean noUpdateNotes = input.readBoolean();
					map.put("noUpdateNotes", Boolean.valueOf(noUpdateNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 4: // '\004'
				if (type[0] == 2) {
					boolean noExpungeNotes = input.readBoolean();
					map.put("noExpungeNotes", Boolean.valueOf(noExpungeNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 5: // '\005'
				if (type[0] == 2) {
					boolean noShareNotes = input.readBoolean();
					map.put("noShareNotes", Boolean.valueOf(noShareNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 6: // '\006'
				if (type[0] == 2) {
					boolean noEmailNotes = input.readBoolean();
					map.put("noEmailNotes", Boolean.valueOf(noEmailNotes));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 7: // '\007'
				if (type[0] == 2) {
					boolean noSendMessageToRecipients = input.readBoolean();
					map.put("noSendMessageToRecipients", Boolean.valueOf(noSendMessageToRecipients));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 8: // '\b'
				if (type[0] == 2) {
					boolean noUpdateNotebook = input.readBoolean();
					map.put("noUpdateNotebook", Boolean.valueOf(noUpdateNotebook));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 9: // '\t'
				if (type[0] == 2) {
					boolean noExpungeNotebook = input.readBoolean();
					map.put("noExpungeNotebook", Boolean.valueOf(noExpungeNotebook));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 10: // '\n'
				if (type[0] == 2) {
					boolean noSetDefaultNotebook = input.readBoolean();
					map.put("noSetDefaultNotebook", Boolean.valueOf(noSetDefaultNotebook));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 11: // '\013'
				if (type[0] == 2) {
					boolean noSetNotebookStack = input.readBoolean();
					map.put("noSetNotebookStack", Boolean.valueOf(noSetNotebookStack));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 12: // '\f'
				if (type[0] == 2) {
					boolean noPublishToPublic = input.readBoolean();
					map.put("noPublishToPublic", Boolean.valueOf(noPublishToPublic));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 13: // '\r'
				if (type[0] == 2) {
					boolean noPublishToBusinessLibrary = input.readBoolean();
					map.put("noPublishToBusinessLibrary", Boolean.valueOf(noPublishToBusinessLibrary));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 14: // '\016'
				if (type[0] == 2) {
					boolean noCreateTags = input.readBoolean();
					map.put("noCreateTags", Boolean.valueOf(noCreateTags));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 15: // '\017'
				if (type[0] == 2) {
					boolean noUpdateTags = input.readBoolean();
					map.put("noUpdateTags", Boolean.valueOf(noUpdateTags));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 16: // '\020'
				if (type[0] == 2) {
					boolean noExpungeTags = input.readBoolean();
					map.put("noExpungeTags", Boolean.valueOf(noExpungeTags));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 17: // '\021'
				if (type[0] == 2) {
					boolean noSetParentTag = input.readBoolean();
					map.put("noSetParentTag", Boolean.valueOf(noSetParentTag));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 18: // '\022'
				if (type[0] == 2) {
					boolean noCreateSharedNotebooks = input.readBoolean();
					map.put("noCreateSharedNotebooks", Boolean.valueOf(noCreateSharedNotebooks));
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 19: // '\023'
				if (type[0] == 8) {
					// For example 1 stores ONLY_JOINED_OR_PREVIEW and 2 stores
					// NO_SHARED_NOTEBOOKS.
					String updateWhichSharedNotebookRestrictions = sharingRestrictionName(input.readInt());
					map.put("updateWhichSharedNotebookRestrictions", updateWhichSharedNotebookRestrictions);
					break;
				} else {
					protocol.skip(type[0]);
					break;
				}
			case 20: // '\024'
				if (type[0] == 8) {
					String expungeWhichSharedNotebookRestrictions = sharingRestrictionName(input.readInt());
					map.put("expungeWhichSharedNotebookRestrictions", expungeWhichSharedNotebookRestrictions);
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
	 * 获取笔记操作权限
	 * @params value int
	 * @return String
	 */
	private static String privilegeName(int value) {
		// Any value outside 0 to 5 returns null, and callers put that null into the map under
		// privilege.
		String error = null;
		
		switch (value) {
		case 0: // '\0'
			error = "READ_NOTEBOOK";
			break;
		case 1: // '\001'
			error = "MODIFY_NOTEBOOK_PLUS_ACTIVITY";
			break;
		case 2: // '\002'
			error = "READ_NOTEBOOK_PLUS_ACTIVITY";
			break;
		case 3: // '\003'
			error = "GROUP";
			break;
		case 4: // '\004'
			error = "FULL_ACCESS";
			break;
		case 5: // '\005'
			error = "BUSINESS_FULL_ACCESS";
			break;
		}
		
		return error;
	}

	/**
	 * 获取笔记限制状态
	 * @params value int
	 * @return String
	 */
	private static String sharingRestrictionName(int value) {
		// Only 1 and 2 are mapped. Any other value returns null, which callers store as is.
		String error = null;
		
		switch (value) {
		case 2: // '\002'
			error = "NO_SHARED_NOTEBOOKS";
			break;
		case 1: // '\001'
			error = "ONLY_JOINED_OR_PREVIEW";
			break;
		}
		
		return error;
	}

	/**
	 * 不声明受检异常而直接抛出
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable is thrown
		// unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(t)
		// so the compiler treats the path as ending.
		throw (T) thrown;
	}
}
