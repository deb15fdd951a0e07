/*
 * Decodes a reply whose success field holds a list of notebooks, reading fields from protocol
 * until a field of type 0 ends the reply. Each list element is filled by a new NotebookReader that
 * shares the same protocol. Fields 1 and 2 become Throwables whose messages join two entries of
 * the error struct, and rethrow lets those leave readNoteList without a throws clause.
 */
package cn.sharesdk.evernote;

import java.util.ArrayList;
import java.util.HashMap;

public final class NoteListParser extends ThriftReader {

	public NoteListParser(MessageReader source) {
		super(source);
	}

	// Returns the list read from the result field, or null if none was present
	public final ArrayList readNoteList() {
		try {
			ArrayList obj = null;
			while (true) {
				int[] ret = protocol.readFieldBegin();
				if (ret[0] == 0) {
					return obj;
				}
				switch (ret[1]) {
				case 0: // success
					// Type 15 is a list whose header gives the element count in value[1]. The
					// method returns as soon as the last element is read, without consuming later
					// fields or the reply's stop marker.
					if (ret[0] == 15) {
						obj = new ArrayList();
						int[] value = protocol.readListBegin();
						for (int i = 0; i < value[1]; i++) {
							HashMap elem = new HashMap();
							new NotebookReader(protocol).readNotebook(elem);
							obj.add(elem);
						}
						return obj;
					} else {
						protocol.skip(ret[0]);
					}
					break;
				case 1: // error carrying a parameter
					if (ret[0] == 12) {
						HashMap exception = new HashMap();
						readErrorParameter(exception);
						// If readErrorParameter put parameter Notebook.name and errorCode 5, the
						// message is Notebook.name (5); a missing entry prints as null.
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
				default:
					protocol.skip(ret[0]);
					break;
				}
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
