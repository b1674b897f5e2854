/*
 * Wraps the Facebook SDK session for one activity. Graph API calls and request or feed dialogs are
 * queued until a read session is open, then run on the UI thread. Each public operation first
 * calls prepareSession, then passes its work to addRequest or addDialog. These run the work at
 * once if the session is already open. Otherwise it waits in synchronized lists until
 * onSessionStateChange sees the session open (run it) or closed (report failure through the item's
 * own callback). Native share results come back through onActivityResult, matched to callbacks by
 * request code, and the activity must forward its lifecycle calls to the UiLifecycleHelper
 * wrappers.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.CookieSyncManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.ixberel.api.Callback.FacebookDialogAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Facebook {

	/**
	 * Chooses which branch DialogHelper.show takes.
	 */
	private enum DIALOG_TYPE { REQUEST, FEED };

	/**
	 * Keeps a dialog's type, parameters and result callback so it can be shown after the session
	 * opens; onSessionStateChange reads _callback directly to report a failure if the session
	 * closes first.
	 */
	private class DialogHelper {

		public DialogHelper(DIALOG_TYPE type, Bundle parameters, FacebookDialogAction callback) {
			_type = type;
			_parameters = parameters;
			_callback = callback;
		}

		/**
		 * FEED uses the native share dialog when the installed Facebook app can present it,
		 * otherwise logs in and shows a web feed dialog; REQUEST always shows a web requests
		 * dialog on the given session. In both web paths an error that is a
		 * FacebookOperationCanceledException, or a result bundle without the id key, is reported
		 * as a cancellation.
		 */
		public void show(Activity activity, final Session session) {
			switch (_type) {
			case FEED:
				if (FacebookDialog.canPresentShareDialog(_activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(_activity);
					// Only keys present in the bundle are copied to the builder; absent ones are
					// left unset.
					if (_parameters.containsKey("name"))
						builder.setName(_parameters.getString("name"));
					if (_parameters.containsKey("caption"))
						builder.setCaption(_parameters.getString("caption"));
					if (_parameters.containsKey("description"))
						builder.setDescription(_parameters.getString("description"));
					if (_parameters.containsKey("link"))
						builder.setLink(_parameters.getString("link"));
					if (_parameters.containsKey("picture"))
						builder.setPicture(_parameters.getString("picture"));
					// The pending call's request code keys _dialogCallbacks so onActivityResult
					// can find this callback; tracking the call lets the lifecycle helper deliver
					// its result there.
					FacebookDialog.PendingCall pendingCall = builder.build().present();
					_dialogCallbacks.put(pendingCall.getRequestCode(), _callback);
					_uiHelper.trackPendingDialogCall(pendingCall);
				} else {
					// Fallback path: login queues its own request until the session opens, and the
					// web dialog is built only inside its success callback, on the active session.
					login(new FacebookCallback.Login() {

						@Override
						public void onLoginSuccess(String uid, String accessToken, JSONObject info) {
							// Flushes WebView cookies to storage before the web dialog loads.
							CookieSyncManager.getInstance().sync();
							WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(_activity,
									Session.getActiveSession(), _parameters);
							builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values, FacebookException error) {
									if (error != null) {
										_callback.onFacebookDialogActionFailure(
												(error instanceof FacebookOperationCanceledException), error.getMessage());
									} else {
										// A completion with no error but no post_id is reported as
										// a user cancellation.
										final String postId = values.getString("post_id");
										if (postId != null) {
											_callback.onFacebookDialogActionSuccess(postId);
										} else {
											_callback.onFacebookDialogActionFailure(true, "user canceled request");
										}
									}
								}
							}).build().show();
						}

						@Override
						public void onLoginFailure(String errorMsg) {
							_callback.onFacebookDialogActionFailure(false, errorMsg);
						}
					});
				}
				break;
			case REQUEST:
				// Uses the session passed in by addDialog or onSessionStateChange, not the active
				// session looked up here.
				WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(_activity, session, _parameters);
				builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							_callback.onFacebookDialogActionFailure(
									(error instanceof FacebookOperationCanceledException), error.getMessage());
						} else {
							// The requests dialog returns its id under the "request" key; a
							// missing id is treated as a cancel.
							String requestId = values.getString("request");
							if (requestId != null) {
								_callback.onFacebookDialogActionSuccess(requestId);
							} else {
								_callback.onFacebookDialogActionFailure(true, "user canceled request");
							}
						}
					}
				});
				builder.build().show();
				break;
			default:
				break;
			}
		}

		private final DIALOG_TYPE	_type;
		private Bundle						_parameters;
		private FacebookDialogAction	_callback;
	}

	/**
	 * Pairs a Graph request with the handler that runs if the session closes before the request
	 * could execute; onSessionStateChange calls SessionFailure on the UI thread.
	 */
	public static abstract class RequestWithCallback {
		public RequestWithCallback(Request request) {
			this.request = request;
		}

		public abstract void SessionFailure(SessionState state, Exception exception);

		public Request	request;
	}


	/**
	 * Both queues are synchronized lists because addRequest and addDialog may be called from other
	 * threads while onSessionStateChange drains them. The savedInstanceState from the activity's
	 * onCreate goes straight to the helper, so construct this there.
	 */
	public Facebook(Activity activity, Bundle savedInstanceState) {
		_activity = activity;

		_reqList = Collections.synchronizedList(new ArrayList<RequestWithCallback>());
		_dialogList = Collections.synchronizedList(new ArrayList<DialogHelper>());
		_dialogCallbacks = new SparseArray<FacebookDialogAction>();

		_statusCallback = new SessionStatusCallback();
		_uiHelper = new UiLifecycleHelper(activity, _statusCallback);
		_uiHelper.onCreate(savedInstanceState);
	}

	public void onPause() {
		_uiHelper.onPause();
	}

	/**
	 * Replays the active session's state when it is opened or closed, so queued requests and
	 * dialogs are run or failed now. A session still opening is left to the status callback.
	 */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		_uiHelper.onResume();
	}

	public void onStop() {
		_uiHelper.onStop();
	}

	public void onDestory() {
		_uiHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		_uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Must be forwarded from the activity so native share dialog results reach their callbacks.
	 * Each request code's callback is removed after its first result, so it is reported once. A
	 * "post" gesture is success with the post id, "cancel" is a cancellation, and any other
	 * gesture, or none (a player without publish permissions), is a failure whose message is the
	 * gesture itself.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Both paths look up the callback by request code; a code with no stored callback is
		// ignored.
		_uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				FacebookDialogAction callback = _dialogCallbacks.get(pendingCall.getRequestCode());
				if (callback != null) {
					callback.onFacebookDialogActionFailure(false, error.getMessage());
					_dialogCallbacks.remove(pendingCall.getRequestCode());
				}
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				FacebookDialogAction callback = _dialogCallbacks.get(pendingCall.getRequestCode());
				if (callback != null) {
					String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
					if ("post".equals(gesture)) {
						callback.onFacebookDialogActionSuccess(FacebookDialog.getNativeDialogPostId(data));
					} else {
						callback.onFacebookDialogActionFailure("cancel".equals(gesture), gesture);
					}

					_dialogCallbacks.remove(pendingCall.getRequestCode());
				}
			}
		});
	}

	/**
	 * A session that exists but is neither opened nor closed is opened for read with
	 * public_profile and user_friends. In every other case (none, already open, or closed)
	 * openActiveSession is called with the login UI allowed. The returned session may still be
	 * opening, which is why callers hand it to addRequest or addDialog, both of which check
	 * isOpened.
	 */
	public Session prepareSession() {
		 Session session = Session.getActiveSession();
		 if (session != null && !session.isOpened() && !session.isClosed()) {
			 session.openForRead(new Session.OpenRequest(_activity)
			 .setPermissions(Arrays.asList("public_profile", "user_friends"))
			 .setCallback(_statusCallback));
		 } else {
			session = Session.openActiveSession(_activity, true, _statusCallback);
		 }
		 return session;
	}

	/**
	 * An open session runs the request now on the UI thread; otherwise it waits in _reqList for
	 * onSessionStateChange.
	 */
	public void addRequest(final Session session, final RequestWithCallback request) {
		if (session.isOpened()) {
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					request.request.executeAsync();
				}
			});
		} else {
			_reqList.add(request);
		}
	}

	public void addDialog(final Session session, final DialogHelper dialogHelper) {
		if (session.isOpened()) {
			_activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialogHelper.show(_activity, session);
				}
			});
		} else {
			_dialogList.add(dialogHelper);
		}
	}

	/**
	 * Fetches id, name and picture of the current user. Success passes the user id, the session's
	 * access token and a JSON object with fbname and, when present, fbpic. A null user reports the
	 * raw response or "unknown error". An error response reports "code, message", e.g. code 190
	 * with message "x" gives "190, x".
	 */
	public void login(final FacebookCallback.Login fbCallback) {
		final Session session = prepareSession();
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user == null) {
					fbCallback
							.onLoginFailure((response != null ? response.getRawResponse() : "unknown error"));
				} else {
					if (response.getError() != null) {
						fbCallback.onLoginFailure(String.format("%d, %s", response.getError().getErrorCode(),
								response.getError().getErrorMessage()));
					} else {
						JSONObject json_user_info = new JSONObject();
						try {
							// A user without picture data throws NullPointerException along the
							// chain; it is caught so fbpic is simply omitted while fbname is still
							// added.
							try {
								String user_pic_url = user.getPropertyAs("picture", GraphObject.class)
										.getPropertyAs("data", GraphObject.class).getProperty("url").toString();
								json_user_info.put("fbpic", user_pic_url);
							} catch (NullPointerException e) {
								Log.e("libpatisdk", "get facebook pic url failed");
							}

							json_user_info.put("fbname", user.getName());
						} catch (JSONException e) {
							Log.e("libpatisdk", e.getMessage());
						}
						CookieSyncManager.getInstance().sync();
						fbCallback.onLoginSuccess(user.getId(), session.getAccessToken(), json_user_info);
					}
				}
			}
		});
		Bundle params = new Bundle();
		params.putString("fields", "id, name, picture");
		request.setParameters(params);
		addRequest(session, new RequestWithCallback(request) {
			@Override
			public void SessionFailure(SessionState state, Exception exception) {
				// Cancellation during login reports "user canceled"; any other close reports the
				// state name via String.valueOf.
				if (exception != null && exception instanceof FacebookOperationCanceledException) {
					fbCallback.onLoginFailure("user canceled");
					return;
				}
				fbCallback.onLoginFailure(String.valueOf(state));
			}
		});
	}

	/**
	 * Runs me/friends first, and only from its callback queues me/invitable_friends, so the two
	 * requests never run at the same time. Both results reach onGetFriendsSuccess as JSON objects
	 * keyed by friend id.
	 */
	public void getFriend(final FacebookCallback.GetFriends fbCallback) {
		final Session session = prepareSession();

		Bundle params = new Bundle();
		params.putString("fields", "id,name,picture");
		// Only the first page of each response is read; no paging cursor is followed.
		params.putInt("limit", 5000);

		final Request appFriendsRequest = Request.newGraphPathRequest(session, "me/friends", null);
		final Request nonAppFriendsRequest = Request.newGraphPathRequest(session, "me/invitable_friends", null);

		appFriendsRequest.setParameters(params);
		nonAppFriendsRequest.setParameters(params);

		// fetch friends using the app first, then the invitable ones
		appFriendsRequest.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				try {
					if (response.getError() != null) {
						fbCallback.onGetFriendsFailure(String.format("%d, %s", response.getError().getErrorCode(),
								response.getError().getErrorMessage()));
					} else {
						// Maps friend id to {fbname, fbpic}, e.g.
						// {"123":{"fbname":"A","fbpic":"url"}}.
						final JSONObject app_finfos = new JSONObject();

						List<GraphUser> friends = response.getGraphObject().getPropertyAsList("data", GraphUser.class);
						for (GraphUser u : friends) {
							String fbid = u.getId();
							String fbname = u.getName();
							// A friend without picture data throws here; the outer catch turns
							// that into onGetFriendsFailure with the exception text, dropping the
							// whole list.
							String fbpic = u.getPropertyAs("picture", GraphObject.class)
									.getPropertyAs("data", GraphObject.class).getProperty("url").toString();
							JSONObject finfos = new JSONObject();
							finfos.put("fbname", fbname);
							finfos.put("fbpic", fbpic);
							app_finfos.put(fbid, finfos);
						}

						// invitable friends; on failure only the app friends are reported
						nonAppFriendsRequest.setCallback(new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								// Every failure in this second step, whether an error response or
								// an exception, still reports success with the app friends and an
								// empty invitable list.
								try {
									JSONObject nonapp_finfos = new JSONObject();
									if (response.getError() != null) {
										fbCallback.onGetFriendsSuccess(app_finfos, nonapp_finfos);
									} else {
										List<GraphUser> friends = response.getGraphObject().getPropertyAsList("data",
												GraphUser.class);
										for (GraphUser u : friends) {
											String fbid = u.getId();
											String fbname = u.getName();
											String fbpic = u.getPropertyAs("picture", GraphObject.class)
													.getPropertyAs("data", GraphObject.class).getProperty("url").toString();
											JSONObject finfos;
											finfos = new JSONObject();
											finfos.put("fbname", fbname);
											finfos.put("fbpic", fbpic);
											nonapp_finfos.put(fbid, finfos);
										}
										fbCallback.onGetFriendsSuccess(app_finfos, nonapp_finfos);
									}
								} catch (JSONException e) {
									fbCallback.onGetFriendsSuccess(app_finfos, new JSONObject());
									return;
								} catch (Exception e) {
									fbCallback.onGetFriendsSuccess(app_finfos, new JSONObject());
									return;
								}
							}
						});

						// Queued from inside the first callback, when the session has already
						// served a request, so it normally runs at once.
						addRequest(session, new RequestWithCallback(nonAppFriendsRequest) {
							@Override
							public void SessionFailure(SessionState state, Exception exception) {
								if (exception != null && exception instanceof FacebookOperationCanceledException) {
									fbCallback.onGetFriendsFailure("user canceled");
									return;
								}
								// A session that closes for any reason other than cancellation
								// still reports success with only the app friends.
								fbCallback.onGetFriendsSuccess(app_finfos, new JSONObject());
							}
						});

					}
				} catch (JSONException e) {
					fbCallback.onGetFriendsFailure("invalid json error");
					return;
				} catch (Exception e) {
					fbCallback.onGetFriendsFailure(e.toString());
					return;
				}
			}
		});

		// Starts the chain; if the session closes first, a non-cancel failure reports the state
		// name.
		addRequest(session, new RequestWithCallback(appFriendsRequest) {
			@Override
			public void SessionFailure(SessionState state, Exception exception) {
				if (exception != null && exception instanceof FacebookOperationCanceledException) {
					fbCallback.onGetFriendsFailure("user canceled");
					return;
				}
				fbCallback.onGetFriendsFailure(String.valueOf(state));
			}
		});
	}

	/**
	 * Non-null arguments overwrite the same keys already in parameters. The active session is then
	 * closed and its token cleared before prepareSession opens a new one, so the feed dialog is
	 * shown at once only if that new session already reports opened; otherwise it waits in
	 * _dialogList.
	 */
	public void publishFeedByDialog(Bundle parameters, String name, String caption, String description, String link,
			String picture, FacebookDialogAction callback) {
		if (parameters == null) {
			parameters = new Bundle();
		}

		if (name != null) {
			parameters.putString("name", name);
		}
		if (caption != null) {
			parameters.putString("caption", caption);
		}
		if (description != null) {
			parameters.putString("description", description);
		}
		if (link != null) {

			parameters.putString("link", link);
		}
		if (picture != null) {
			parameters.putString("picture", picture);
		}

		Session.getActiveSession().closeAndClearTokenInformation();
		Session session = prepareSession();
		addDialog(session, new DialogHelper(DIALOG_TYPE.FEED, parameters, callback));
	}

	/**
	 * Shows an app request dialog once the session is open; the request id returned by the dialog
	 * reaches the callback's success method.
	 */
	public void requestByDialog(Bundle parameters, String title, String message,
			FacebookDialogAction callback) {
		if (parameters == null) {
			parameters = new Bundle();
		}

		// message and title given as arguments only fill in what the parameters leave empty
		if (parameters.getString("message", "").isEmpty() && message != null) {
			parameters.putString("message", message);
		}
		if (parameters.getString("title", "").isEmpty() && title != null) {
			parameters.putString("title", title);
		}

		// Unlike the feed path, the existing session is reused rather than cleared first.
		final Session session = prepareSession();
		addDialog(session, new DialogHelper(DIALOG_TYPE.REQUEST, parameters, callback));
	}

	/**
	 * Closing with token clearing means the next prepareSession has to go through login again.
	 */
	public void logout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Sends DELETE on me/permissions, then closes the session and clears its token when the call
	 * completes, whatever the response says. A session that is not open is only logged; nothing is
	 * queued.
	 */
	public void unregister() {
		final Session session = Session.getActiveSession();
		if (session.isOpened() == false) {
			Log.e("libpatisdk", "[PATI] session is not valid for facebook unregister");
		} else {
			Request request = Request.newGraphPathRequest(session, "me/permissions", null);
			request.setHttpMethod(HttpMethod.DELETE);
			request.setCallback(new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					session.closeAndClearTokenInformation();
				}
			});
			addRequest(session, new RequestWithCallback(request) {
				@Override
				public void SessionFailure(SessionState state, Exception exception) {
					Log.e("libpatisdk", "[PATI] session is not valid for facebook unregister");
				}
			});
		}
	}

	/**
	 * A closed session returns false with a warning; otherwise the session's own permission check
	 * decides, even while it is still opening.
	 */
	public boolean isGrantedPermission(String permissionName) {
		Session session = Session.getActiveSession();
		if (session.isClosed()) {
			Log.w("libpatisdk", "facebook permission check require facebook login");
			return false;
		} else {
			return session.isPermissionGranted(permissionName);
		}
	}

	/**
	 * Returns a JSON array string of {status, permission} entries, e.g.
	 * [{"status":"granted","permission":"email"}]. Any exception while reading the response, such
	 * as a missing graph object, reports failure with its message. If the session closes before
	 * the request runs, this is only logged and the callback is never called.
	 */
	public void getPermissions(final FacebookCallback.GetPermissions callback) {
		final Session session = prepareSession();
		Request request = Request.newGraphPathRequest(session, "me/permissions", null);
		request.setHttpMethod(HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				try {
					JSONArray jArr = new JSONArray();
					for (GraphObject obj : response.getGraphObject().getPropertyAsList("data", GraphObject.class)) {
						JSONObject jObj = new JSONObject();
						jObj.put("status", obj.getProperty("status"));
						jObj.put("permission", obj.getProperty("permission"));
						jArr.put(jObj);
					}
					callback.onGetPermissionSuccess(jArr.toString());
				} catch (Exception e) {
					String errMsg = "";
					if (e != null)
						errMsg = e.getMessage();
					callback.onGetPermissionFailure(errMsg);
				}
			}
		});
		addRequest(session, new RequestWithCallback(request) {
			@Override
			public void SessionFailure(SessionState state, Exception exception) {
				Log.e("libpatisdk", "[PATI] session is not valid");
			}
		});
	}
	
	/**
	 * Success is reported as soon as the new permission request has been issued, not when the user
	 * answers. Only an exception thrown while issuing it becomes a failure.
	 */
	public void reAskForDeclinedPermission(String permissionName, final FacebookCallback.ReAskPermission callback) {
		final Session session = prepareSession();
		try {
			final Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(_activity,
					permissionName);
			session.requestNewReadPermissions(request);
			callback.onReAskPermissionSuccess();
		} catch (Exception e) {
			String errMsg = "";
			if (e != null)
				errMsg = e.getMessage();
			callback.onReAskPermissionFailure(errMsg);
		}
	}

	/**
	 * A single instance is shared by prepareSession and the UiLifecycleHelper, so every session
	 * change reaches onSessionStateChange.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}

	}

	/**
	 * Drains both queues when the session opens or closes. States that are neither opened nor
	 * closed leave them untouched.
	 */
	private void onSessionStateChange(final Session session, final SessionState state, final Exception exception) {
		// a late change from a session that is no longer the active one is not for the queued work
		if (session != Session.getActiveSession()) {
			return;
		}
		// the queues are walked under their locks, as other threads add to them
		synchronized (_reqList) {
			// Locks are always taken _reqList first, then _dialogList; any other code taking both
			// must use the same order.
			synchronized (_dialogList) {
				// Each item is removed before its work is posted, so it runs once. The posted
				// runnables execute later on the UI thread, after the locks are released, with
				// requests posted ahead of dialogs.
				if (state.isOpened()) {
					Iterator<RequestWithCallback> iter = _reqList.iterator();
					while (iter.hasNext()) {
						final RequestWithCallback request = iter.next();
						iter.remove();
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								request.request.executeAsync();
							}
						});
					}

					Iterator<DialogHelper> dialogIter = _dialogList.iterator();
					while (dialogIter.hasNext()) {
						final DialogHelper dialog = dialogIter.next();
						dialogIter.remove();
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e("libpatisdk", "session state changed");
								dialog.show(_activity, session);
							}
						});
					}
				} else if (state.isClosed()) {
					// On close each queued request gets SessionFailure with this state and
					// exception, on the UI thread.
					Iterator<RequestWithCallback> iter = _reqList.iterator();
					while (iter.hasNext()) {
						final RequestWithCallback request = iter.next();
						iter.remove();
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								request.SessionFailure(state, exception);
							}
						});
					}

					Iterator<DialogHelper> dialogIter = _dialogList.iterator();
					while (dialogIter.hasNext()) {
						final DialogHelper dialog = dialogIter.next();
						dialogIter.remove();
						// A cancellation reports canceled with a fixed message; any other close
						// reports not-canceled with an empty message.
						if (exception != null && exception instanceof FacebookOperationCanceledException) 
							_activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog._callback.onFacebookDialogActionFailure(true, "user canceled operation.");
								}
							});
						else 
							_activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog._callback.onFacebookDialogActionFailure(false, "");
								}
							});
					}
				}
			}
		}
	}

	private Activity													_activity;
	/**
	 * Receives every lifecycle call forwarded by the activity, plus pending native dialog calls.
	 */
	private UiLifecycleHelper										_uiHelper;
	private Session.StatusCallback								_statusCallback;
	private List<RequestWithCallback>							_reqList;
	private List<DialogHelper>										_dialogList;
	/**
	 * Maps a native share dialog's request code to its callback; entries are added in
	 * DialogHelper.show and removed after their first result in onActivityResult. Web dialogs do
	 * not use it.
	 */
	private SparseArray<FacebookDialogAction>					_dialogCallbacks;
}
