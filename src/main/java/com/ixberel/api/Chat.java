/*
 * Keeps one TCP chat connection to the chat host on port 9999 and bridges it to native callbacks
 * identified by integer handles. init builds the single instance, which opens the socket, starts a
 * reader loop and sends an AUTH line. joinChannel and sendMsg then write JOIN and SEND lines
 * through the shared writer. The reader turns each server line into JSON for the current message
 * callback. When a connection fails or drops, the static instance is cleared so init can be called
 * again.
 */
package com.ixberel.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat {
	/**
	 * Handle the reader loop passes each parsed line to; setMsgCallback can replace it while the
	 * loop runs.
	 */
	private int _msgCallback=0;
	private Socket _socket;
	private BufferedWriter _writer;
	private BufferedReader _reader;

    /**
     * Holds the single live connection, or null before init and after a failed or closed
     * connection.
     */
    private static Chat _inst=null;
    private static String _domain="api.ixberel.com";
    public static void setTestMode(String baseURL){
    	_domain=baseURL.replace("https://","").split(":")[0];
    }
    
    public static boolean instanceCheck() {
    	if (_inst!=null) {
    		return true;
    	} else {
    		Log.e("libpatisdk", "Initialize Required");
    		return false;
    	}
    }
    
    /**
     * Without an instance the given callback receives an ERR JSON and is unregistered at once;
     * otherwise later lines go to the new handle.
     */
    public static void setMsgCallback(int callback) {
    	if (instanceCheck()==false) {
    		JSONObject jObj=new JSONObject();
    		try {
				jObj.put("command", "ERR");
				jObj.put("errorMsg", "Initialize Required");
				NativeSupport.CallNativeTS(callback,jObj.toString());
				NativeSupport.UnregisterNativeCallback(callback);
			} catch (JSONException e) {
				NativeSupport.CallNativeTS(callback, "{ \"command\":\"ERR\", \"errorMsg\":\"invalid json\" }");
				NativeSupport.UnregisterNativeCallback(callback);
			}
    	} else {
    		_inst.updateMsgCallback(callback);
    	}
    }
	
	/**
	 * A second init leaves the existing connection alone and only reports Already Initialized to
	 * the new callback before unregistering it.
	 */
	public static void init(int gameid, String uid, String sid, int callback) {
		if (_inst!=null) {
			JSONObject jObj=new JSONObject();
    		try {
				jObj.put("command", "ERR");
				jObj.put("errorMsg", "Already Initialized");
				NativeSupport.CallNativeTS(callback, jObj.toString());
				NativeSupport.UnregisterNativeCallback(callback);
			} catch (JSONException e) {
				NativeSupport.CallNativeTS(callback, "{ \"command\":\"ERR\", \"errorMsg\":\"invalid json\" }");
				NativeSupport.UnregisterNativeCallback(callback);
			}
		} else {
			_inst = new Chat(gameid, uid, sid, callback);
			// a failed connection is not kept, so init can be called again
			if (_inst._socket == null || _inst._socket.isClosed()) {
				_inst = null;
			}
		}
	}
	
	/**
	 * Before init this only logs, and write failures are printed rather than passed to the caller;
	 * broadcast goes out as 1 or 0.
	 */
	public static void sendMsg(boolean broadcast, int channel, String message) {
		if (instanceCheck()){
			try {
				_inst.send(broadcast, channel, message);
			} catch(Exception e){
				Utility.printStackTrace(e);
			}
		}
	}
	
	public static void joinChannel(int channel) {
		if (instanceCheck()){
			try {
				_inst.join(channel);
			} catch(Exception e){
				Utility.printStackTrace(e);
			}
		}
	}
	
 	private Chat(int gameid, String uid, String sid, int callback) {
 		try {
 			_msgCallback = callback;
 			_socket = new Socket(_domain, 9999);
 			_writer = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream()));
 			_reader = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
 			// The reader starts before AUTH is written, so the server's reply to AUTH is read.
 			update();
 			// Line breaks are flattened so uid or sid cannot add extra protocol lines; a null
 			// value is formatted as the text null.
 			_writer.write(String.format("AUTH %d %s %s\r\n", gameid, singleLine(uid), singleLine(sid)));
 			_writer.flush();
 		} catch(UnknownHostException e) {
 			// _socket stays null here, so init sees the failure and clears the instance.
 			NativeSupport.CallNativeTS(callback,"{ \"errorCode\":-741, \"errorMsg\":\"unknown host\" }");
 			NativeSupport.UnregisterNativeCallback(callback);
 		} catch(IOException e) {
 			// _inst is not yet this object during construction, so close does not clear it; init
 			// does that after seeing the closed socket.
 			close();
 			NativeSupport.CallNativeTS(callback,"{ \"errorCode\":-742, \"errorMsg\":\"io exception\" }");
 			NativeSupport.UnregisterNativeCallback(callback);
 		}
	}
 	
	private void join(int channel) throws IOException {
		_writer.write(String.format("JOIN %d\r\n", channel));
		_writer.flush();
	}
	
	private void send(boolean broadcast, int channel, String message) throws Exception {
		_writer.write(String.format("SEND %d %d %s\r\n", broadcast ? 1 : 0, channel, singleLine(message)));
		_writer.flush();
	}

	/**
	 * Replaces each CR and LF with a space, for example a, CR, LF, b becomes a, two spaces, b.
	 */
	private static String singleLine(String value) {
		return value == null ? null : value.replace('\r', ' ').replace('\n', ' ');
	}

	private void updateMsgCallback(int msgCallback) {
		_msgCallback = msgCallback;
	}

	private void close() {
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch(IOException e) {
			Utility.printStackTrace(e);
		}
		// The check keeps an old connection from clearing a newer instance.
		if (_inst == this) {
			_inst = null;
		}
	}

	// Reads server lines of the form "COMMAND [body]" and forwards each as JSON to the message callback.
	// When the server closes the line or reading fails, the game hears of it and init may connect again.
	private void update() {
		// readLine blocks until the server sends a line, and returns null once the stream ends.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						String line = _reader.readLine();
						if (line == null) {
							break;
						} else {
							JSONObject jObj = new JSONObject();
							Log.e("libpatisdk", "received line:" + line);
							// A limit of 2 keeps the body whole: NOTI t m hi there gives the
							// command NOTI and the body t m hi there.
							String[] splitCommand = line.split(" ", 2);
							if (splitCommand.length < 1) {
								jObj.put("command", "ERR");
								jObj.put("errorMsg", "Can't Receive Command From Chat Server");
								NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
								continue;
							}
							String command = splitCommand[0];
							jObj.put("command", command);
							if (command.equals("OK")) {
								NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
								continue;
							}
							if (splitCommand.length < 2) {
								jObj.put("errorMsg", "Message Have No Body");
								NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
								continue;
							}
							String orgBody = splitCommand[1];
							if (command.equals("ERR")) {
								jObj.put("errorMsg", orgBody);
								NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
								continue;
							}
							if (command.equals("NOTI")) {
								// With a limit of 3 the message keeps its spaces, so the body t m
								// hi there gives the topic t, the msgType m and the message hi
								// there.
								String[] splitBody = orgBody.split(" ",3);
								if (splitBody.length < 3) {
									jObj.put("errorMsg", "Message Body Insufficient");
									jObj.put("orgBody", orgBody);
									NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
									continue;
								}
								jObj.put("topic", splitBody[0]);
								jObj.put("msgType", splitBody[1]);
								jObj.put("message", splitBody[2]);
								NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
								continue;
							}
							// Unknown commands are still forwarded under their own command name.
							jObj.put("errorMsg", "Unkown Command in Client");
							NativeSupport.CallNativeTS(_msgCallback,jObj.toString());
						}
					}
				} catch(Exception e) {
					Utility.printStackTrace(e);
				}
				// A socket that is already closed means close has run, as after an AUTH write
				// failure that already reported io exception, so the callback is not told twice.
				if (!_socket.isClosed()) {
					close();
					NativeSupport.CallNativeTS(_msgCallback, "{ \"command\":\"ERR\", \"errorMsg\":\"Disconnected\" }");
					NativeSupport.UnregisterNativeCallback(_msgCallback);
				}
			}
		});
	}

}
