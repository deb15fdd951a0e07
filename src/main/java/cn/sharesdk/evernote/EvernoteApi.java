/*
 * Acts as the Evernote client: it runs OAuth 1.0 authorization through a shared signer, then makes
 * Thrift-style binary calls over HTTP to the user and note-store endpoints. Each remote call
 * follows one path: build a ByteArrayPart or MultiPart with MessageWriter, post it with the same
 * four headers, read the reply with MessageReader under the call's sequence id, throw if the reply
 * is an exception, and otherwise parse it. The single instance holds shared state: oauthHelper
 * from setBaseUrl, notestoreUrl from setNotestoreUrl, and the signer, whose token getAuthorizeUrl
 * stores and getAccessToken sends. So setBaseUrl and setConsumer must run before authorization,
 * and setNotestoreUrl before any notebook or note call.
 */
package cn.sharesdk.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.network.ByteArrayPart;
import cn.sharesdk.framework.network.FilePart;
import cn.sharesdk.framework.network.NameValuePair;
import cn.sharesdk.framework.network.MultiPart;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.buffer.OAuthSigner;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class EvernoteApi extends OAuthBase {
	/**
	 * Created on the first getInstance call; the platform passed then is kept, and platforms
	 * passed on later calls are ignored.
	 */
	private static EvernoteApi instance;
	
	/**
	 * Null until setBaseUrl runs; getUser, getAuthorizeUrl and getAccessToken dereference it.
	 */
	private EvernoteUrls oauthHelper;
	/**
	 * Set by setNotestoreUrl; a missing stored value becomes the text "null" through
	 * String.valueOf.
	 */
	private String notestoreUrl;
	/**
	 * Holds the consumer credentials and the current token; getAuthorizeUrl clears it and then
	 * stores the request token, which getAccessToken later sends.
	 */
	private OAuthSigner signer = new OAuthSigner();

	private EvernoteApi(Platform platform) {
		super(platform);
	}

	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity authorizeDialog) {
		// The returned client watches page loads for the callback URL and starts the token
		// exchange.
		return new OauthWebViewClient(authorizeDialog);
	}
	
	public static EvernoteApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new EvernoteApi(platform);
		}
		return instance;
	}

	@Override
	public final String getRedirectUri() {
		// Returns the callback held by signer, which setConsumer supplies.
		return signer.getCallback();
	}
	
	/** 获取当前用户 */
	public HashMap getUser(Context context, String guid) {
		// A null guid asks for the token holder's own profile by sending the stored token; a
		// non-null guid calls getPublicUserInfo and sends only that guid.
		try {
			String url = oauthHelper.getBaseUrl() + "/edam/user";
			// The same id is passed to reader.setInput so the reply can be tied to this request.
			int seqId = MessageWriter.nextSequenceId();
			ByteArrayPart message = new ByteArrayPart();
			if (guid == null) {
				message.append(MessageWriter.encodeMessageBegin("getUser"));
				message.append(MessageWriter.encodeByteShort(11, 1));
				message.append(MessageWriter.encodeString(platform.db.getToken()));
				message.append(MessageWriter.encodeStop());
			} else {
				message.append(MessageWriter.encodeMessageBegin("getPublicUserInfo"));
				message.append(MessageWriter.encodeByteShort(11, 1));
				message.append(MessageWriter.encodeString(guid));
				message.append(MessageWriter.encodeStop());
			}
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", "application/x-thrift"));
			headers.add(new NameValuePair("Cache-Control", "no-transform"));
			headers.add(new NameValuePair("Accept", "application/x-thrift"));
			headers.add(new NameValuePair("User-Agent", userAgent(context)));
			
			HttpHelper http = HttpHelper.getInstance();
			InputStream is = http.postStream(url, headers, message, "/edam/user", getPlatformType());
			// A null stream makes the call return null instead of throwing.
			if (is == null) {
				return null;
			}
			
			MessageReader reader = new MessageReader();
			reader.setInput(is, seqId);
			// message type 3 is an exception reply
			if(reader.readMessageBegin() == 3) {
				String error = reader.readStructString();
				reader.close();
				// The server's error text becomes the message of the thrown Throwable, which the
				// catch below rethrows.
				throw new Throwable(error);
			}
			
			UserProfileParser parser = new UserProfileParser(reader);
			HashMap node = parser.parseResponse();
			
			reader.close();
			
			return node;
		} catch (Throwable t) {
			// The Throwable leaves unchanged even though no checked exception is declared, so
			// callers get the original type, such as IOException.
			throw sneakyThrow(t);
		}
	}
	
	/** 创建笔记 */
	public HashMap createNote(Context context, String stack, String notebookName, String title,
			ArrayList body, String[] tags) {
		// A null notebookName leaves notebook null, so no notebook field is written; a name with
		// no match creates that notebook under the given stack.
		try {
			HashMap notebook = null;
			if (notebookName != null) {
				notebook = findNotebook(context, notebookName);
				if (notebook == null) {
					notebook = createNotebook(context, notebookName, stack);
				}
			}
			
			ArrayList mediaList = new ArrayList();
			// Runs before the message is built because it fills mediaList, and the list size is
			// written into the message.
			String content = buildNoteContent(body, mediaList);
			String url = notestoreUrl;
			int seqId = MessageWriter.nextSequenceId();
			MultiPart multipart = new MultiPart();
			ByteArrayPart message = new ByteArrayPart();
			message.append(MessageWriter.encodeMessageBegin("createNote"));
			message.append(MessageWriter.encodeByteShort(11, 1));
			message.append(MessageWriter.encodeString(platform.db.getToken()));
			// Opens the note struct; title, content and notebook guid are each written only when
			// non-null.
			message.append(MessageWriter.encodeByteShort(12, 2));
			if (title != null) {
				message.append(MessageWriter.encodeByteShort(11, 2));
				message.append(MessageWriter.encodeString(title));
			}
			if (content != null) {
				message.append(MessageWriter.encodeByteShort(11, 3));
				message.append(MessageWriter.encodeString(content));
			}
			if (notebook != null) {
				message.append(MessageWriter.encodeByteShort(11, 11));
				message.append(MessageWriter.encodeString(String.valueOf(notebook.get("guid"))));
			}
			
			// With media the request is split into several parts so each file is sent through a
			// FilePart: the first part ends after the list header, then each resource adds a
			// header part, the file part and a trailing part for its mime type and file name.
			if (mediaList.size() > 0) {
				message.append(MessageWriter.encodeByteShort(15, 13));
				message.append(MessageWriter.encodeByteInt(12, mediaList.size()));
				multipart.add(message);
				
				for (Object object : mediaList) {
					HashMap media = (HashMap) object;
					ByteArrayPart resourceMsg = new ByteArrayPart();
					resourceMsg.append(MessageWriter.encodeByteShort(12, 3));
					resourceMsg.append(MessageWriter.encodeByteShort(11, 1));
					byte[] bodyHash = (byte[]) media.get("bodyHash");
					// The hash goes out as a four-byte big-endian length and then its bytes; a
					// 16-byte MD5 gives 00 00 00 10 followed by the 16 bytes.
					ByteArrayOutputStream boa = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(boa);
					dos.writeInt(bodyHash.length);
					dos.write(bodyHash);
					dos.flush();
					dos.close();
					resourceMsg.append(boa.toByteArray());
					resourceMsg.append(MessageWriter.encodeByteShort(8, 2));
					resourceMsg.append(MessageWriter.encodeInt((Integer)media.get("size")));
					resourceMsg.append(MessageWriter.encodeByteShort(11, 3));
					multipart.add(resourceMsg);
					
					File mBodyFile = (File) media.get("mBodyFile");
					// The length prefix comes from the file's current length cast to int and must
					// match the bytes FilePart later sends.
					resourceMsg.append(MessageWriter.encodeInt((int) mBodyFile.length()));
					FilePart fileBody = new FilePart();
					fileBody.setFile(mBodyFile);
					multipart.add(fileBody);
					
					// A fresh part is needed so these fields follow the file bytes in the
					// multipart order.
					message = new ByteArrayPart();
					message.append(MessageWriter.encodeStop());
					message.append(MessageWriter.encodeByteShort(11, 4));
					message.append(MessageWriter.encodeString(String.valueOf(media.get("mime"))));
					message.append(MessageWriter.encodeByteShort(12, 11));
					message.append(MessageWriter.encodeByteShort(11, 10));
					message.append(MessageWriter.encodeString(String.valueOf(media.get("fileName"))));
					message.append(MessageWriter.encodeStop());
					message.append(MessageWriter.encodeStop());
					multipart.add(message);
				}
				
				// The last trailing part was already added, so tags and the closing stops go into
				// a new part.
				message = new ByteArrayPart();
			}
			
			// The tags list is written with its count first, then each tag string.
			if (tags != null && tags.length > 0) {
				message.append(MessageWriter.encodeByteShort(15, 15));
				message.append(MessageWriter.encodeByteInt(11, tags.length));
				for (String tag : tags) {
					message.append(MessageWriter.encodeString(tag));
				}
			}

			// The two stops close the note struct and then the argument list.
			message.append(MessageWriter.encodeStop());
			message.append(MessageWriter.encodeStop());
			
			multipart.add(message);
			
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", "application/x-thrift"));
			headers.add(new NameValuePair("Cache-Control", "no-transform"));
			headers.add(new NameValuePair("Accept", "application/x-thrift"));
			headers.add(new NameValuePair("User-Agent", userAgent(context)));
			
			HttpHelper http = HttpHelper.getInstance();
			InputStream is = http.postStream(url, headers, multipart, "url", getPlatformType());
			if (is == null) {
				return null;
			}
			
			MessageReader reader = new MessageReader();
			reader.setInput(is, seqId);
			// message type 3 is an exception reply
			if(reader.readMessageBegin() == 3) {
				String error = reader.readStructString();
				reader.close();
				throw new Throwable(error);
			}
			
			NoteParser parser = new NoteParser(reader);
			// The parsed note map is returned; with media, the body order sent is message part,
			// then each resource's header, file and trailer, then the final part.
			HashMap note = parser.readResponse();
			
			reader.close();
			
			return note;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds a header such as "com.example Android/12 (en_US); Android/4.4; Nexus/19;" from
	 * package name, version code, locale, OS release, model and SDK level; any failure is logged
	 * and null returned.
	 */
	private static String userAgent(Context context) {
		String result = null;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			result = packageName + " Android/" + info.versionCode;

			Locale locale = Locale.getDefault();
			if (locale != null) {
				result += " (" + locale.toString() + "); ";
			} else {
				result += " (" + Locale.US + ");";
			}

			result += "Android/" + Build.VERSION.RELEASE + "; ";
			result += Build.MODEL + "/" + Build.VERSION.SDK_INT + ";";
		} catch (Throwable t) {
			cn.sharesdk.framework.buffer.Logger.logError(t);
			result = null;
		}
		return result;
	}
	
	/**
	 * Lists every notebook with the stored token and returns the first whose name equals the given
	 * one exactly, case included; null when none matches or when name is null, and no request is
	 * made for a null name.
	 */
	private HashMap findNotebook(Context context, String name) {
		try {
			if (name == null) {
				return null;
			}
			
			String url = notestoreUrl;
			int seqId = MessageWriter.nextSequenceId();
			ByteArrayPart message = new ByteArrayPart();
			message.append(MessageWriter.encodeMessageBegin("listNotebooks"));
			message.append(MessageWriter.encodeByteShort(11, 1));
			message.append(MessageWriter.encodeString(platform.db.getToken()));
			message.append(MessageWriter.encodeStop());
			
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", "application/x-thrift"));
			headers.add(new NameValuePair("Cache-Control", "no-transform"));
			headers.add(new NameValuePair("Accept", "application/x-thrift"));
			headers.add(new NameValuePair("User-Agent", userAgent(context)));
			
			HttpHelper http = HttpHelper.getInstance();
			InputStream is = http.postStream(url, headers, message, url, getPlatformType());
			if (is == null) {
				return null;
			}
			
			MessageReader reader = new MessageReader();
			reader.setInput(is, seqId);
			// message type 3 is an exception reply
			if(reader.readMessageBegin() == 3) {
				String error = reader.readStructString();
				reader.close();
				throw new Throwable(error);
			}
			
			NoteListParser parser = new NoteListParser(reader);
			ArrayList notebooks = parser.readNoteList();
			reader.close();
			
			for (Object obj : notebooks) {
				HashMap notebook = (HashMap) obj;
				// String.valueOf makes a notebook without a name compare as "null".
				if (name.equals(String.valueOf(notebook.get("name")))) {
					return notebook;
				}
			}
			
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Creates a notebook named title, with the stack field only when stack is non-null, and
	 * returns the parsed notebook; a null title returns null without a request.
	 */
	private HashMap createNotebook(Context context, String title, String stack) {
		try {
			if (title == null) {
				return null;
			}
			
			String url = notestoreUrl;
			int seqId = MessageWriter.nextSequenceId();
			ByteArrayPart message = new ByteArrayPart();
			message.append(MessageWriter.encodeMessageBegin("createNotebook"));
			message.append(MessageWriter.encodeByteShort(11, 1));
			message.append(MessageWriter.encodeString(platform.db.getToken()));
			message.append(MessageWriter.encodeByteShort(12, 2));
			message.append(MessageWriter.encodeByteShort(11, 2));
			message.append(MessageWriter.encodeString(title));
			if (stack != null) {
				message.append(MessageWriter.encodeByteShort(11, 12));
				message.append(MessageWriter.encodeString(stack));
			}
			message.append(MessageWriter.encodeStop());
			message.append(MessageWriter.encodeStop());
			
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", "application/x-thrift"));
			headers.add(new NameValuePair("Cache-Control", "no-transform"));
			headers.add(new NameValuePair("Accept", "application/x-thrift"));
			headers.add(new NameValuePair("User-Agent", userAgent(context)));
			
			HttpHelper http = HttpHelper.getInstance();
			InputStream is = http.postStream(url, headers, message, url, getPlatformType());
			if (is == null) {
				return null;
			}
			
			MessageReader reader = new MessageReader();
			reader.setInput(is, seqId);
			// message type 3 is an exception reply
			if(reader.readMessageBegin() == 3) {
				String error = reader.readStructString();
				reader.close();
				throw new Throwable(error);
			}
			
			NotebookReader notebookReader = new NotebookReader(reader);
			HashMap notebook = notebookReader.parse();
			reader.close();
			
			return notebook;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Wraps every body item, each of which must be an EnmlUtil, in a paragraph of an ENML
	 * document. String content is appended as is; File content is MD5-hashed, recorded in
	 * mediaList with size, file, mime and name, and referenced by an en-media tag with that hash.
	 * Any other content leaves an empty paragraph, and a null body gives an empty en-note.
	 */
	private static String buildNoteContent(ArrayList body, ArrayList mediaList)
			throws IOException, NoSuchAlgorithmException {
		StringBuilder noteBody = new StringBuilder();
		noteBody.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note " +
				"SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
		
		if (body != null) {
			for (int i = 0; i < body.size(); i++) {
				EnmlUtil t = (EnmlUtil) body.get(i);
				noteBody.append("<p>");
				if (t.content instanceof String) {
					noteBody.append(String.valueOf(t.content));
				}
				else if (t.content instanceof File) {
					File mediaFile = (File) t.content;
					FileInputStream fis = new FileInputStream(mediaFile);
					BufferedInputStream bis = new BufferedInputStream(fis);
					byte[] bodyHash = EnmlUtil.md5Digest(bis);
					bis.close();
					HashMap media = new HashMap();
					media.put("bodyHash", bodyHash);
					media.put("size", (int) mediaFile.length());
					media.put("mBodyFile", mediaFile);
					String mime = URLConnection.getFileNameMap()
							.getContentTypeFor(mediaFile.getAbsolutePath());
					// The type is guessed from the file name, with application/octet-stream when
					// no type is known.
					if (mime == null || mime.length() <= 0) {
						mime = "application/octet-stream";
					}
					media.put("mime", mime);
					media.put("fileName", mediaFile.getName());
					mediaList.add(media);
					
					noteBody.append(EnmlUtil.buildMediaTag(bodyHash, mime));
				}
				noteBody.append("</p>");
			}
		}
		noteBody.append("</en-note>");
		
		return noteBody.toString();
	}
	
	/**
	 * Resolves or creates the notebook as createNote does, then hands the guid, title, body and
	 * tags to EvernoteShareAction to show its page. Failures are not thrown; they reach
	 * callback.onError with action code 9, and are dropped when callback is null.
	 */
	public void shareNote(Context context, PlatformActionListener callback, String stack, String notebookName,
			String title, ArrayList body, String[] tags) {
		String guid = null;
		try {
			HashMap notebook = null;
			if (notebookName != null) {
				notebook = findNotebook(context, notebookName);
				if (notebook == null) {
					notebook = createNotebook(context, notebookName, stack);
				}
			}
					
			// guid stays null when no notebook name was given or when lookup and creation both
			// returned null.
			Object objGuid = notebook == null? null: notebook.get("guid");
			guid = objGuid == null? null: String.valueOf(objGuid);
			
			EvernoteShareAction ssa = new EvernoteShareAction();
			ssa.init(platform, callback);
			ssa.setNoteContent(guid, title, body, tags);
			ssa.show(platform.getContext(), null);
		} catch (Throwable t) {
			if (callback != null) {
				callback.onError(platform, 9, t);
			}
		}
	}
	
	/** 授权 */
	public void authorize(AuthorizeListener listener) {
		startAuthorize(listener);
	}
	
	/**
	 * Must run before findNotebook, createNotebook or createNote, which post to notestoreUrl.
	 */
	public void setNotestoreUrl(PlatformDb db) {
		notestoreUrl = String.valueOf(db.get("notestoreUrl"));
	}
	
	public void setBaseUrl(String hostType) {
		// Replaces the URL builder; must run before getUser or either OAuth step.
		oauthHelper = new EvernoteUrls(hostType);
	}
	
	/** 设置应用的consumer key和consumer secret */
	public void setConsumer(String consumerKey, String consumerSecret) {
		signer.setConsumer(consumerKey, consumerSecret, "en-oauth://callback");
	}
	
	/** 获取request token，并返回授权页面的url */
	@Override
	public final String getAuthorizeUrl() {
		// First OAuth step: gets a request token signed with the consumer only, stores it in
		// signer, and returns the page URL for that token, or null on any failure or empty token.
		HashMap<String, String> resStr = null;
		try {
			String url = oauthHelper.getRequestTokenUrl();
			
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("oauth_callback", getRedirectUri()));
			
			// Clears any earlier token so this request is signed without one.
			signer.setToken((String) null, (String) null);
			ArrayList<NameValuePair> signedParams = signer.signRequest(url, params);
			
			ArrayList<NameValuePair> signParams = signer.toAuthHeader(signedParams);
			
			HttpHelper http = HttpHelper.getInstance();
			String res = http.httpPost(url, params, null, signParams, "/oauth", getPlatformType());
			
			if (res == null) {
				resStr = null;
			} else {
				// Splits a form-encoded reply; "oauth_token=abc&oauth_token_secret=def" gives two
				// entries, a pair without "=" is skipped, and "a=b=c" keeps only "b". Values are
				// not URL-decoded here.
				String[] array = res.split("&");
				resStr = new HashMap<String, String>();
				for (String temp : array) {
					if (temp == null) {
						continue;
					}
					String[] map = temp.split("=");
					if (map.length < 2) {
						continue;
					}
					resStr.put(map[0], map[1]);
				}
			}
			
		} catch (Throwable t) {
			// Any failure is logged and turned into a null return rather than thrown.
			cn.sharesdk.framework.buffer.Logger.logError(t);
			resStr = null;
		}
		
		if (resStr != null) {
			String token = resStr.get("oauth_token");
			if (!TextUtils.isEmpty(token)) {
				String tokenSecret = resStr.get("oauth_token_secret");
				// This token and secret are what getAccessToken reads back from signer, so both
				// steps must use the same instance.
				signer.setToken(token, tokenSecret);
				return oauthHelper.getAuthorizeUrl(token);
			}
		}
		
		return null;
	}
	
	/** 获取authorize后返回的url中所携带的verifier，使用它来获取access token */
	public HashMap getAccessToken(String oauthVerifier) 
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		// Second OAuth step: exchanges the request token held by signer and the verifier for an
		// access token. Errors are thrown, and a null reply returns null.
		if (TextUtils.isEmpty(oauthVerifier)) {
			throw new NullPointerException("Must provide a valid string as verifier");
		}
		
		HashMap<String, String> resStr = null;
		String url = oauthHelper.getAccessTokenUrl();
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("oauth_token", signer.getToken()));
		params.add(new NameValuePair("oauth_verifier", oauthVerifier));
		ArrayList<NameValuePair> signedParams = signer.signRequest(url, params);
		
		ArrayList<NameValuePair> signParams = signer.toAuthHeader(signedParams);
		
		HttpHelper http = HttpHelper.getInstance();
		String res = http.httpPost(url, params, null, signParams, "/oauth", getPlatformType());
		
		if (res != null) {
			String[] array = res.split("&");
			resStr = new HashMap<String, String>();
			for (String temp : array) {
				if (temp == null) {
					continue;
				}
				String[] map = temp.split("=");
				if (map.length < 2) {
					continue;
				}
				// Unlike getAuthorizeUrl, values here are URL-decoded as UTF-8.
				resStr.put(map[0], URLDecoder.decode(map[1], "utf-8"));
			}
		}
		
		return resStr;
	}

	public boolean isEvernoteInstalled() {
		// True when any activity handles this action; which package answers is not checked.
		Intent intent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
		ResolveInfo resolver = 
				platform.getContext().getPackageManager().resolveActivity(intent, 0);
		if (resolver == null) {
			return false;
		}
		
		return true;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the compiler accept throwing a checked Throwable, and the
		// RuntimeException return type lets callers write "throw sneakyThrow(t)" as a statement
		// that ends the method.
		throw (T) thrown;
	}
	
}
