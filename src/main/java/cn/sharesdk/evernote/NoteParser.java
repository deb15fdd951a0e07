/*
 * Decodes a reply carrying one note into nested HashMaps keyed by field name. readResponse walks
 * the top-level fields: a struct in field 0 is read by readNote straight into the returned map,
 * while fields 1, 2 and 3 become Throwables whose messages join two entries of an error struct.
 * readNote descends into readResource and readNoteAttributes, which reach readResourceData,
 * readResourceAttributes and readApplicationData, each consuming fields from the shared protocol
 * until a type of 0 ends its struct. A field whose id has no case, or whose type does not match
 * the case, is skipped so reading stays aligned with the stream.
 */
package cn.sharesdk.evernote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class NoteParser extends ThriftReader {

	public NoteParser(MessageReader source) {
		super(source);
	}

	// Reads the fields of a note into the given map until the stop field
	private void readNote(HashMap obj) throws IOException {
		// Each pass reads one field header, where ret[0] is the type code and ret[1] the field id.
		// Type 0 ends the struct, so a note with no fields leaves obj unchanged.
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			// Each case here stores a value only when ret[0] is the type that case expects. A
			// repeated field id overwrites the earlier entry, because put replaces it.
			switch (ret[1]) {
			case 1: // guid
				if (ret[0] == 11) {
					obj.put("guid", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 2: // title
				if (ret[0] == 11) {
					obj.put("title", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 3: // content
				if (ret[0] == 11) {
					obj.put("content", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 4: // contentHash
				if (ret[0] == 11) {
					// contentHash shares type 11 with the string fields but is read with
					// readBinary, not readString.
					obj.put("contentHash", protocol.readBinary());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 5: // contentLength
				if (ret[0] == 8) {
					// Fixed-width values such as this int are read from input, while strings,
					// binary values and collection headers go through protocol.
					obj.put("contentLength", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 6: // created
				if (ret[0] == 10) {
					obj.put("created", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 7: // updated
				if (ret[0] == 10) {
					obj.put("updated", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 8: // deleted
				if (ret[0] == 10) {
					obj.put("deleted", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 9: // active
				// Type 2 fields are read with readBoolean, and the same pairing is used for active
				// and the other flags below.
				if (ret[0] == 2) {
					obj.put("active", input.readBoolean());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 10: // updateSequenceNum
				if (ret[0] == 8) {
					obj.put("updateSequenceNum", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 11: // notebookGuid
				if (ret[0] == 11) {
					obj.put("notebookGuid", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 12: // tagGuids
				if (ret[0] == 15) {
					// value[1] is the element count, so a count of 0 still stores an empty list
					// under tagGuids.
					int[] value = protocol.readListBegin();
					ArrayList result = new ArrayList();
					for (int i = 0; i < value[1]; i++) {
						result.add(protocol.readString());
					}
					obj.put("tagGuids", result);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 13: // resources
				if (ret[0] == 15) {
					int[] value = protocol.readListBegin();
					ArrayList result = new ArrayList();
					for (int i = 0; i < value[1]; i++) {
						// Each resource gets its own map, which readResource fills up to that
						// resource's stop marker, so the loop resumes at the next element.
						HashMap elem = new HashMap();
						readResource(elem);
						result.add(elem);
					}
					obj.put("resources", result);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 14: // attributes
				if (ret[0] == 12) {
					// Type 12 is a nested struct, decoded by readNoteAttributes into its own map
					// and stored as one entry.
					HashMap sub = new HashMap();
					readNoteAttributes(sub);
					obj.put("attributes", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 15: // tagNames
				if (ret[0] == 15) {
					int[] value = protocol.readListBegin();
					ArrayList result = new ArrayList();
					for (int i = 0; i < value[1]; i++) {
						result.add(protocol.readString());
					}
					obj.put("tagNames", result);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Fills obj with one resource's fields. data, recognition and alternateData are all decoded by
	 * readResourceData into separate maps, and attributes by readResourceAttributes. Field id 10
	 * has no case, so it is skipped like any unknown id.
	 */
	private void readResource(HashMap obj) throws IOException {
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			switch (ret[1]) {
			case 1: // guid
				if (ret[0] == 11) {
					obj.put("guid", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 2: // noteGuid
				if (ret[0] == 11) {
					obj.put("noteGuid", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 3: // data
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readResourceData(sub);
					obj.put("data", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 4: // mime
				if (ret[0] == 11) {
					obj.put("mime", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 5: // width
				// width, height and duration expect type 6 and are read with readShort.
				if (ret[0] == 6) {
					obj.put("width", input.readShort());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 6: // height
				if (ret[0] == 6) {
					obj.put("height", input.readShort());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 7: // duration
				if (ret[0] == 6) {
					obj.put("duration", input.readShort());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 8: // active
				if (ret[0] == 2) {
					obj.put("active", input.readBoolean());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 9: // recognition
				// recognition has the same layout as data, so it is decoded by the same
				// readResourceData method.
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readResourceData(sub);
					obj.put("recognition", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 11: // attributes
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readResourceAttributes(sub);
					obj.put("attributes", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 12: // updateSequenceNum
				if (ret[0] == 8) {
					obj.put("updateSequenceNum", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 13: // alternateData
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readResourceData(sub);
					obj.put("alternateData", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Fills obj with one data block: bodyHash and body come through readBinary, and size is an int
	 * read from input.
	 */
	private void readResourceData(HashMap obj) throws IOException {
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			switch (ret[1]) {
			case 1: // bodyHash
				if (ret[0] == 11) {
					obj.put("bodyHash", protocol.readBinary());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 2: // size
				if (ret[0] == 8) {
					obj.put("size", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 3: // body
				if (ret[0] == 11) {
					obj.put("body", protocol.readBinary());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Fills obj with resource attributes. Coordinates expect type 4 and use readDouble, and
	 * applicationData adds one more nested level through readApplicationData.
	 */
	private void readResourceAttributes(HashMap obj) throws IOException {
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			switch (ret[1]) {
			case 1: // sourceURL
				if (ret[0] == 11) {
					obj.put("sourceURL", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 2: // timestamp
				if (ret[0] == 10) {
					obj.put("timestamp", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 3: // latitude
				if (ret[0] == 4) {
					obj.put("latitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 4: // longitude
				if (ret[0] == 4) {
					obj.put("longitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 5: // altitude
				if (ret[0] == 4) {
					obj.put("altitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 6: // cameraMake
				if (ret[0] == 11) {
					obj.put("cameraMake", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 7: // cameraModel
				if (ret[0] == 11) {
					obj.put("cameraModel", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 8: // clientWillIndex
				if (ret[0] == 2) {
					obj.put("clientWillIndex", input.readBoolean());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 9: // recoType
				if (ret[0] == 11) {
					obj.put("recoType", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 10: // fileName
				if (ret[0] == 11) {
					obj.put("fileName", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 11: // attachment
				if (ret[0] == 2) {
					obj.put("attachment", input.readBoolean());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 12: // applicationData
				// readNoteAttributes also calls this method for its own applicationData, so both
				// maps have the same keys.
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readApplicationData(sub);
					obj.put("applicationData", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Fills obj with note attributes. Ids 2 to 9 and 25 have no case, so those fields are skipped.
	 */
	private void readNoteAttributes(HashMap obj) throws IOException {
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			switch (ret[1]) {
			case 1: // subjectDate
				if (ret[0] == 10) {
					obj.put("subjectDate", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 10: // latitude
				if (ret[0] == 4) {
					obj.put("latitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 11: // longitude
				if (ret[0] == 4) {
					obj.put("longitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 12: // altitude
				if (ret[0] == 4) {
					obj.put("altitude", input.readDouble());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 13: // author
				if (ret[0] == 11) {
					obj.put("author", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 14: // source
				if (ret[0] == 11) {
					obj.put("source", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 15: // sourceURL
				if (ret[0] == 11) {
					obj.put("sourceURL", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 16: // sourceApplication
				if (ret[0] == 11) {
					obj.put("sourceApplication", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 17: // shareDate
				if (ret[0] == 10) {
					obj.put("shareDate", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 18: // reminderOrder
				if (ret[0] == 10) {
					obj.put("reminderOrder", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 19: // reminderDoneTime
				if (ret[0] == 10) {
					obj.put("reminderDoneTime", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 20: // reminderTime
				if (ret[0] == 10) {
					obj.put("reminderTime", input.readLong());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 21: // placeName
				if (ret[0] == 11) {
					obj.put("placeName", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 22: // contentClass
				if (ret[0] == 11) {
					obj.put("contentClass", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 23: // applicationData
				if (ret[0] == 12) {
					HashMap sub = new HashMap();
					readApplicationData(sub);
					obj.put("applicationData", sub);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 24: // lastEditedBy
				if (ret[0] == 11) {
					obj.put("lastEditedBy", protocol.readString());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 26: // classifications
				if (ret[0] == 13) {
					// For a map header, value[2] is the entry count. Each put reads its key before
					// its value because Java evaluates arguments left to right, and a repeated key
					// keeps the last value.
					int[] value = protocol.readMapBegin();
					HashMap m = new HashMap();
					for (int i = 0; i < value[2]; i++) {
						m.put(protocol.readString(), protocol.readString());
					}
					obj.put("classifications", m);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 27: // creatorId
				if (ret[0] == 8) {
					obj.put("creatorId", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 28: // lastEditorId
				if (ret[0] == 8) {
					obj.put("lastEditorId", input.readInt());
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Reads the application-data struct: a collection of keys in field 1 and a string-to-string
	 * map in field 2.
	 */
	private void readApplicationData(HashMap obj) throws IOException {
		while (true) {
			int[] ret = protocol.readFieldBegin();
			if (ret[0] == 0) {
				return;
			}
			switch (ret[1]) {
			case 1: // keysOnly
				if (ret[0] == 14) {
					// The set's strings are collected into an ArrayList in stream order, with
					// value[1] as the count.
					int[] value = protocol.readSetBegin();
					ArrayList result = new ArrayList();
					for (int i = 0; i < value[1]; i++) {
						result.add(protocol.readString());
					}
					obj.put("keysOnly", result);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			case 2: // fullMap
				if (ret[0] == 13) {
					int[] value = protocol.readMapBegin();
					HashMap m = new HashMap();
					for (int i = 0; i < value[2]; i++) {
						m.put(protocol.readString(), protocol.readString());
					}
					obj.put("fullMap", m);
				} else {
					protocol.skip(ret[0]);
				}
				break;
			default:
				protocol.skip(ret[0]);
				break;
			}
		}
	}

	/**
	 * Returns the decoded note map. If the reply ends without a success struct or any error field,
	 * the result is an empty map.
	 */
	public final HashMap readResponse() {
		try {
			HashMap obj = new HashMap();
			while (true) {
				int[] ret = protocol.readFieldBegin();
				if (ret[0] == 0) {
					return obj;
				}
				switch (ret[1]) {
				case 0: // success
					if (ret[0] == 12) {
						// The note's fields go directly into obj, not into a nested map, so
						// callers find keys such as title at the top level.
						readNote(obj);
					} else {
						protocol.skip(ret[0]);
					}
					break;
				case 1: // error carrying a parameter
					if (ret[0] == 12) {
						HashMap exception = new HashMap();
						readErrorParameter(exception);
						// For example, parameter Note.title with errorCode 5 gives the message
						// Note.title (5).
						String message = exception.get("parameter") + " (" + exception.get("errorCode") + ")";
						throw new Throwable(message);
					} else {
						protocol.skip(ret[0]);
					}
					break;
				case 2: // error carrying a message
					if (ret[0] == 12) {
						HashMap exception = new HashMap();
						readErrorMessage(exception);
						String message = exception.get("message") + " (" + exception.get("errorCode") + ")";
						throw new Throwable(message);
					} else {
						protocol.skip(ret[0]);
					}
					break;
				case 3: // error carrying an identifier, read without a type check
					// This case reads a struct whatever ret[0] holds and builds its message from
					// the identify and key entries. Like cases 1 and 2, it ends the read by
					// throwing.
					HashMap exception = new HashMap();
					readIdentity(exception);
					String message = exception.get("identify") + " (" + exception.get("key") + ")";
					throw new Throwable(message);
				default:
					protocol.skip(ret[0]);
					break;
				}
			}
		} catch (Throwable t) {
			// Checked Throwables from reading or from the error cases leave through rethrow, so
			// callers receive the original object even though readResponse declares nothing.
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so thrown is raised unchanged and the declared
		// RuntimeException is never returned.
		throw (T) thrown;
	}

}
