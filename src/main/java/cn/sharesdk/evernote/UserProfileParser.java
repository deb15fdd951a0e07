/*
 * Decodes a binary, field-tagged response into nested HashMaps that describe a user profile.
 * parseResponse is the entry point: it reads top-level fields until a zero type code, hands a
 * struct under field id 0 to parseUser, and turns a struct under id 1 or 2 into a thrown error.
 * parseUser fills the given map and, for ids 15, 16 and 17, builds child maps through
 * readAttributes, readAccounting and readPremiumInfo. All of them take field headers from the
 * inherited protocol field and primitive values from the inherited input field. Each step must
 * consume exactly its own field's bytes so that the next header lines up.
 */
package cn.sharesdk.evernote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class UserProfileParser extends ThriftReader {
	/**
	 * The given reader is passed to the superclass, and the methods here read only through the
	 * inherited protocol and input fields.
	 */
	public UserProfileParser(MessageReader reader) {
		super(reader);
	}

	/**
	 * Returns the map filled by parseUser, or an empty map when no struct under field id 0 appears
	 * before the stop code. Each header is a pair: index 0 is the type code, where 0 ends the
	 * struct, and index 1 is the field id.
	 */
	public final HashMap parseResponse() {
		HashMap map = new HashMap();
		try {
			while (true) {
				// Each header read consumes the next field's type and id, so every branch below
				// must either read or skip that field's value before the loop repeats.
				int[] types = this.protocol.readFieldBegin();
				// A zero type code is the stop marker; reading past it would treat the following
				// bytes as another header.
				if (types[0] == 0) {
					break;
				}

				switch(types[1]) {
				case 0:
					if (types[0] == 12) {
						// The user struct fills map directly, so its keys sit at the top level of
						// the result rather than under a nested key.
						this.parseUser(map);
					} else {
						// An unexpected type code is skipped by its type, which keeps the stream
						// aligned for the next header.
						this.protocol.skip(types[0]);
					}
					break;
				case 1:
					if (types[0] == 12) {
						HashMap errorInfo = new HashMap();
						// readErrorParameter fills errorInfo, and the message joins its parameter
						// and errorCode, so values p and 5 give "p (5)"; a missing key appears as
						// the text null.
						this.readErrorParameter(errorInfo);
						// This Throwable is caught by the catch below and rethrown unchanged, so
						// it ends parsing and no later fields are read.
						throw new Throwable((new StringBuilder())
										.append(errorInfo.get("parameter"))
										.append(" (").append(errorInfo.get("errorCode"))
										.append(")").toString());
					} else {
						this.protocol.skip(types[0]);
					}
						break;
				case 2:
					if (types[0] == 12) {
						HashMap errorInfo = new HashMap();
						// Same pattern as field 1 but uses the message key, so "m" with code 2
						// gives "m (2)".
						this.readErrorMessage(errorInfo);
						throw new Throwable((new StringBuilder())
								.append(errorInfo.get("message"))
								.append(" (").append(errorInfo.get("errorCode"))
								.append(")").toString());
					} else {
						this.protocol.skip(types[0]);
					}
					break;
				// Unknown field ids, including any above 2, are skipped by their type code.
				default:
					this.protocol.skip(types[0]);
				}
			}
		} catch (Throwable t) {
			// sneakyThrow never returns; its RuntimeException result type lets this line be
			// written as a throw, so the compiler accepts that the method exits here and checked
			// exceptions such as IOException pass up without a throws clause.
			throw sneakyThrow(t);
		}

		// Reached only after the stop code; an error field or a read failure leaves through the
		// throw above instead.
		return map;
	}

	/**
	 * Reads user fields into the caller's map until the stop code. A known id is stored only when
	 * its type code matches the expected one (8 read as int, 10 as long, 11 as string, 2 as
	 * boolean, 12 as nested struct); on a mismatch the value is skipped, not misread. A repeated
	 * field id overwrites the earlier value, because HashMap.put replaces it.
	 */
	public final void parseUser(HashMap<String, Object> user)
			throws IOException {
		while (true) {
			int[] origin = this.protocol.readFieldBegin();
			if (origin[0] == 0) {
				return;
			}

			switch (origin[1]) {
			case 1:
				if (origin[0] == 8) {
					user.put("id", this.input.readInt());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 2:
				if (origin[0] == 11) {
					user.put("username", this.protocol.readString());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 3:
				if (origin[0] == 11) {
					user.put("email", this.protocol.readString());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 4:
				if (origin[0] == 11) {
					user.put("name", this.protocol.readString());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			// Ids 5, 8 and 12 are skipped along with any unknown id; the cases listed after
			// default still match their own ids, because switch labels do not depend on their
			// order.
			case 5:
			case 8:
			case 12:
			default:
				this.protocol.skip(origin[0]);
				break;
			case 6:
				if (origin[0] == 11) {
					user.put("timezone", this.protocol.readString());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 7:
				if (origin[0] == 8) {
					String tmp;
					// The int is mapped to a name, so 3 gives "PREMIUM", while an unlisted value
					// such as 2 maps to null.
					switch (this.input.readInt()) {
					case 1:
						tmp = "NORMAL";
						break;
					case 3:
						tmp = "PREMIUM";
						break;
					case 7:
						tmp = "MANAGER";
						break;
					case 8:
						tmp = "SUPPORT";
						break;
					case 9:
						tmp = "ADMIN";
						break;
					default:
						tmp = null;
					}

					// put stores the null as well, so for unlisted codes the privilege key is
					// present with a null value.
					user.put("privilege", tmp);
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 9:
				if (origin[0] == 10) {
					user.put("created", this.input.readLong());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 10:
				if (origin[0] == 10) {
					user.put("updated", this.input.readLong());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 11:
				if (origin[0] == 10) {
					user.put("deleted", this.input.readLong());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 13:
				if (origin[0] == 2) {
					user.put("active", this.input.readBoolean());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 14:
				if (origin[0] == 11) {
					user.put("shardId", this.protocol.readString());
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 15:
				if (origin[0] == 12) {
					// Each nested struct gets a fresh map that its reader fills before it is
					// stored, so a missing or skipped field 15 leaves no attributes key at all.
					HashMap attributes = new HashMap();
					this.readAttributes(attributes);
					user.put("attributes", attributes);
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 16:
				if (origin[0] == 12) {
					HashMap accounting = new HashMap();
					this.readAccounting(accounting);
					user.put("accounting", accounting);
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			case 17:
				if (origin[0] == 12) {
					HashMap premiumInfo = new HashMap();
					this.readPremiumInfo(premiumInfo);
					user.put("premiumInfo", premiumInfo);
				} else {
					this.protocol.skip(origin[0]);
				}
				break;
			}
		}
	}

	/**
	 * Fills the attributes map until the stop code, using the same type-checked read-or-skip rule
	 * as parseUser; ids 8 and 10 and any unknown ids are skipped.
	 */
	private void readAttributes(HashMap<String, Object> attribute)
			throws IOException {
		while (true) {
			int[] tmp = this.protocol.readFieldBegin();
			if (tmp[0] == 0) {
				return;
			}

			ArrayList set;
			switch (tmp[1]) {
			case 1:
				if (tmp[0] == 11) {
					attribute.put("defaultLocationName", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 2:
				if (tmp[0] == 4) {
					attribute.put("defaultLatitude", this.input.readDouble());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 3:
				if (tmp[0] == 4) {
					attribute.put("defaultLongitude", this.input.readDouble());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 4:
				if (tmp[0] == 2) {
					attribute.put("preactivation", this.input.readBoolean());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 5:
				if (tmp[0] == 15) {
					// tmp is reused for the collection header, whose index 1 is the element count;
					// a count of 0 stores an empty list. Elements are read as strings, one per
					// counted entry.
					tmp = this.protocol.readSetBegin();
					set = new ArrayList(tmp[1]);

					for(int i = 0; i < tmp[1]; ++i) {
						set.add(this.protocol.readString());
					}

					attribute.put("viewedPromotions", set);
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 6:
				if (tmp[0] == 11) {
					attribute.put("incomingEmailAddress", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 7:
				if (tmp[0] == 15) {
					// Read the same way as viewedPromotions: the count comes from the header and
					// each element is a string.
					tmp = this.protocol.readSetBegin();
					set = new ArrayList(tmp[1]);

					for(int i = 0; i < tmp[1]; ++i) {
						set.add(this.protocol.readString());
					}

					attribute.put("recentMailedAddresses", set);
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 8:
			case 10:
			default:
				this.protocol.skip(tmp[0]);
				break;
			case 9:
				if (tmp[0] == 11) {
					attribute.put("comments", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 11:
				if (tmp[0] == 10) {
					attribute.put("dateAgreedToTermsOfService", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 12:
				if (tmp[0] == 8) {
					attribute.put("maxReferrals", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 13:
				if (tmp[0] == 8) {
					attribute.put("referralCount", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 14:
				if (tmp[0] == 11) {
					attribute.put("refererCode", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 15:
				if (tmp[0] == 10) {
					attribute.put("sentEmailDate", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 16:
				if (tmp[0] == 8) {
					attribute.put("sentEmailCount", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 17:
				if (tmp[0] == 8) {
					attribute.put("dailyEmailLimit", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 18:
				if (tmp[0] == 10) {
					attribute.put("emailOptOutDate", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 19:
				if (tmp[0] == 10) {
					attribute.put("partnerEmailOptInDate", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 20:
				if (tmp[0] == 11) {
					attribute.put("preferredLanguage", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 21:
				if (tmp[0] == 11) {
					attribute.put("preferredCountry", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 22:
				if (tmp[0] == 2) {
					attribute.put("clipFullPage", this.input.readBoolean());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 23:
				if (tmp[0] == 11) {
					attribute.put("twitterUserName", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 24:
				if (tmp[0] == 11) {
					attribute.put("twitterId", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 25:
				if (tmp[0] == 11) {
					attribute.put("groupName", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 26:
				if (tmp[0] == 11) {
					attribute.put("recognitionLanguage", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 27:
				if (tmp[0] == 10) {
					attribute.put("customerProfileId", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 28:
				if (tmp[0] == 11) {
					attribute.put("referralProof", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 29:
				if (tmp[0] == 2) {
					attribute.put("educationalDiscount", this.input.readBoolean());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 30:
				if (tmp[0] == 11) {
					attribute.put("businessAddress", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 31:
				if (tmp[0] == 2) {
					attribute.put("hideSponsorBilling", this.input.readBoolean());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			// The last case has no break, but nothing follows it inside the switch, so control
			// returns to the loop either way.
			case 32:
				if (tmp[0] == 2) {
					attribute.put("taxExempt", this.input.readBoolean());
				} else {
					this.protocol.skip(tmp[0]);
				}
			}
		}
	}

	/**
	 * Fills the accounting map with the same read-or-skip rule; id 15 and unknown ids are skipped.
	 * Its updated key is separate from the user map's updated key, since each lives in its own
	 * map.
	 */
	private void readAccounting(HashMap<String, Object> accounting)
			throws IOException {
		while (true) {
			int[] tmp = this.protocol.readFieldBegin();
			if (tmp[0] == 0) {
				return;
			}

			switch (tmp[1]) {
			case 1:
				if (tmp[0] == 10) {
					accounting.put("uploadLimit", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 2:
				if (tmp[0] == 10) {
					accounting.put("uploadLimitEnd", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 3:
				if (tmp[0] == 10) {
					accounting.put("uploadLimitNextMonth", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 4:
				if (tmp[0] == 8) {
					String tmp2;
					// Status codes 0 to 5 map to names, so 4 gives "CANCELLATION_PENDING"; any
					// other value, such as 6 or -1, stores null.
					switch (this.input.readInt()) {
					case 0:
						tmp2 = "NONE";
						break;
					case 1:
						tmp2 = "PENDING";
						break;
					case 2:
						tmp2 = "ACTIVE";
						break;
					case 3:
						tmp2 = "FAILED";
						break;
					case 4:
						tmp2 = "CANCELLATION_PENDING";
						break;
					case 5:
						tmp2 = "CANCELED";
						break;
					default:
						tmp2 = null;
					}

					accounting.put("premiumServiceStatus", tmp2);
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 5:
				if (tmp[0] == 11) {
					accounting.put("premiumOrderNumber", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 6:
				if (tmp[0] == 11) {
					accounting.put("premiumCommerceService", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 7:
				if (tmp[0] == 10) {
					accounting.put("premiumServiceStart", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 8:
				if (tmp[0] == 11) {
					accounting.put("premiumServiceSKU", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 9:
				if (tmp[0] == 10) {
					accounting.put("lastSuccessfulCharge", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 10:
				if (tmp[0] == 10) {
					accounting.put("lastFailedCharge", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 11:
				if (tmp[0] == 11) {
					accounting.put("lastFailedChargeReason", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 12:
				if (tmp[0] == 10) {
					accounting.put("nextPaymentDue", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 13:
				if (tmp[0] == 10) {
					accounting.put("premiumLockUntil", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 14:
				if (tmp[0] == 10) {
					accounting.put("updated", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 15:
			default:
				this.protocol.skip(tmp[0]);
				break;
			case 16:
				if (tmp[0] == 11) {
					accounting.put("premiumSubscriptionNumber", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 17:
				if (tmp[0] == 10) {
					accounting.put("lastRequestedCharge", this.input.readLong());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 18:
				if (tmp[0] == 11) {
					accounting.put("currency", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 19:
				if (tmp[0] == 8) {
					accounting.put("unitPrice", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 20:
				if (tmp[0] == 8) {
					accounting.put("businessId", this.input.readInt());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 21:
				if (tmp[0] == 11) {
					accounting.put("businessName", this.protocol.readString());
				} else {
					this.protocol.skip(tmp[0]);
				}
				break;
			case 22:
				if (tmp[0] == 8) {
					String tmp3;
					// Only 1 and 2 have names here: 1 is ADMIN and 2 is NORMAL, unlike the
					// privilege codes in parseUser, where 1 means NORMAL; other values store null.
					switch (this.input.readInt()) {
					case 1:
						tmp3 = "ADMIN";
						break;
					case 2:
						tmp3 = "NORMAL";
						break;
					default:
						tmp3 = null;
					}

					accounting.put("businessRole", tmp3);
				} else {
					this.protocol.skip(tmp[0]);
				}
			}
		}
	}

	/**
	 * Fills premiumInfo the same way; ids 1 to 10 are read when their type matches and all others
	 * are skipped.
	 */
	private void readPremiumInfo(HashMap<String, Object> premiumInfo)
			throws IOException {
		while (true) {
			int[] types = this.protocol.readFieldBegin();
			if (types[0] == 0) {

				return;
			}
			switch (types[1]) {
			case 1:
				if (types[0] == 10) {
					premiumInfo.put("currentTime", this.input.readLong());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 2:
				if (types[0] == 2) {
					premiumInfo.put("premium", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 3:
				if (types[0] == 2) {
					premiumInfo.put("premiumRecurring", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 4:
				if (types[0] == 10) {
					premiumInfo.put("premiumExpirationDate", this.input.readLong());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 5:
				if (types[0] == 2) {
					premiumInfo.put("premiumExtendable", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 6:
				if (types[0] == 2) {
					premiumInfo.put("premiumPending", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 7:
				if (types[0] == 2) {
					premiumInfo.put("premiumCancellationPending", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 8:
				if (types[0] == 2) {
					premiumInfo.put("canPurchaseUploadAllowance", this.input.readBoolean());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 9:
				if (types[0] == 11) {
					premiumInfo.put("sponsoredGroupName", this.protocol.readString());
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			case 10:
				if (types[0] == 8) {
					String tmp2;
					// 1, 2 and 3 map to the group member, admin and owner names; any other value
					// stores null under sponsoredGroupRole.
					switch (this.input.readInt()) {
					case 1:
						tmp2 = "GROUP_MEMBER";
						break;
					case 2:
						tmp2 = "GROUP_ADMIN";
						break;
					case 3:
						tmp2 = "GROUP_OWNER";
						break;
					default:
						tmp2 = null;
					}

					premiumInfo.put("sponsoredGroupRole", tmp2);
				} else {
					this.protocol.skip(types[0]);
				}
				break;
			default:
				this.protocol.skip(types[0]);
			}
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the call site infer T as an unchecked type, so the throwable is
		// thrown as it is, with no wrapping.
		throw (T) thrown;
	}
}
