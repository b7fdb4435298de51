/*
 * Wraps the app's Retrofit REST and auth calls behind one object per Activity, turning JSON
 * replies into model objects and passing them to listeners. buildRequest is the common path: it
 * enqueues a clone of each call, refreshes the token and retries on the not-authorized code, sends
 * other failures to handleError, and otherwise runs a Converter before calling onDataDownloadedRaw
 * and then onDataDownloadedSuccess. Object replies are built through each model's static
 * fromServerJson, found by reflection. List replies are fetched page by page, parsed on a single
 * worker thread and saved when the last page arrives. Login tries the configured auth servers in
 * turn and, like a token refresh, ends in handleTokenResponse, which stores the tokens, copies the
 * JWT claims and starts an account-info request.
 */
package com.qualevio.hempelcd.server;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.BuildConfig;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.AccountInfo;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.Brand;
import com.qualevio.hempelcd.data.BussinessContact;
import com.qualevio.hempelcd.data.BussinessUnit;
import com.qualevio.hempelcd.data.ColorSystem;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.InterfaceLang;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Notification;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.PasswordReset;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.Term;
import com.qualevio.hempelcd.data.Timestamp;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.dto.FavouriteResponseDto;
import com.qualevio.hempelcd.dto.auth.AuthTokenDto;
import com.qualevio.hempelcd.dto.auth.LoginRequestDto;
import com.qualevio.hempelcd.dto.auth.PasswordChangeRequestDto;
import com.qualevio.hempelcd.dto.auth.RefreshRequestDto;
import com.qualevio.hempelcd.dto.favourite.FavouriteDeleteDto;
import com.qualevio.hempelcd.dto.favourite.FavouritePostDto;
import com.qualevio.hempelcd.framework.DataCleaner;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.ServerDialogs;
import com.qualevio.hempelcd.server.listener.OnDataDownloadedListener;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;
import com.qualevio.hempelcd.server.services.AuthServices;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class Services {
	private static final String TAG = Services.class.getName();
	/**
	 * Keyed by Activity, so each Activity gets its own instance, with its own worker thread and
	 * login mutex.
	 */
	private static Map<Activity, Services> instances = new HashMap<>();

	/**
	 * Shared by all instances: dialogs must be set by initDialogs before showDialog or
	 * dismissDialog is used, and a non-null serverAddress takes the place of the logged user's
	 * URL.
	 */
	static private ServerDialogs dialogs;
	static private String serverAddress;

	/**
	 * Used where the caller does not read the reply's payload: the listener gets null data but
	 * still gets the raw JSON and the status.
	 */
	private final Converter<Object> dummyConverter = new Converter<Object>() {
		@Override
		public Object convert(Response<JsonObject> response, JsonObject responseObj) {
			return null;
		}
	};

	/**
	 * Double-checked lookup: the unsynchronized get covers the common case, and the second get
	 * inside the lock keeps two threads from each creating and storing an instance for the same
	 * Activity.
	 */
	public static Services getInstance(Activity activity) {
		Services services = instances.get(activity);

		if (services == null) {
			synchronized (Services.class) {
				services = instances.get(activity);

				if (services == null) {
					services = new Services(activity);
					instances.put(activity, services);
				}
			}
		}

		return services;
	}

	/**
	 * Builds the Retrofit call for a given page, so paging can request one page after another. The
	 * default createMutex returns a new semaphore on every call; only the sub-call made in
	 * innerBuildListRequest returns one semaphore shared by all later pages.
	 */
	private abstract static class ListCall<T> {
		public Semaphore createMutex() {
			return new Semaphore(1);
		}

		abstract Call<T> createCallable(long currentPage, long pageSize);
	}

	private interface Converter<T> {
		T convert(Response<JsonObject> response, JsonObject object);

	}

	/**
	 * Caches the reflected fromServerJson method per model class, so getMethod runs once per
	 * class.
	 */
	private Map<Class, Method> fromServerJsonCache = new HashMap<>();

	/**
	 * A single worker thread, so the items of a page are converted one at a time, in array order.
	 */
	private ExecutorService pool;

	public static void initDialogs(Context context) {
		dialogs = new ServerDialogs(context);
	}

	public static ServerDialogs getDialogs() {
		return dialogs;
	}

	/**
	 * Returns the override if set, else the logged user's URL; with neither, a logged user must
	 * exist.
	 */
	public static String getServerAddress() {
		if (serverAddress != null) {
			return serverAddress;
		}

		return User.getLoggedUser().getServerUrl();
	}

	public static void setServerAddress(String serverAddress) {
		Services.serverAddress = serverAddress;
	}

	public static void showDialog(int state, boolean withCancel) {
		dialogs.showDialog(state, withCancel);
	}

	public static void dismissDialog(boolean reset) {
		dialogs.dismiss(reset);
	}

	private final Activity activity;
	/**
	 * Guards the account-info request started from handleTokenResponse, so that only one such
	 * request runs at a time per instance.
	 */
	private final Semaphore mutex = new Semaphore(1);

	private Services(Activity activity) {
		this.activity = activity;

		pool = Executors.newFixedThreadPool(1);
	}

	/**
	 * A reply without a success field counts as successful. Only a null object or an explicit
	 * {"success":false} gives false.
	 */
	public static boolean extractStatus(JsonObject jsonObject) {
		if (jsonObject == null)
			return false;

		return JsonUtils.optBoolean(jsonObject, "success", true);
	}

	/**
	 * Every request ends here. The converter is required. A null listener is allowed: the reply is
	 * still read, but errors are only logged.
	 */
	private <T> void buildRequest(final Call<JsonObject> callable, final OnDataDownloadedListener<T> listener, final Converter<T> converter) {
		try {
			if (converter == null) {
				throw new UnsupportedOperationException("converter can't be null");
			}

			// A Retrofit Call can run only once, so the clone is what gets enqueued. This leaves
			// callable free to be cloned again for the retry after a token refresh.
			callable.clone().enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (!Services.isSuccess(response.code())) {
						switch (response.code()) {
							case Constants.ERROR_NOT_AUTHORIZED_CODE:
								// Unauthorized: refresh the token and retry the request
								Services.this.refreshToken(new OnDataDownloadedListener<User>() {
									@Override
									public void onDataDownloadedRaw(JsonObject jsonObject, int httpStatus, boolean success) {
										// A failed refresh logs the user out. The original request
										// is not sent again, and its listener gets no callback
										// from this path.
										if (!Services.isSuccess(httpStatus) || !success) {
											Services.this.logOut();
										}
									}

									@Override
									public void onDataDownloadedSuccess(User dat, JsonObject jsonObject) {
										// Sends the same request again, with the same listener and
										// converter, once the new token is stored. If it fails
										// with the same code again, another refresh starts.
										Services.this.buildRequest(callable.clone(), listener, converter);
									}
								});
								break;
							default:
								Services.this.handleError(listener, response);
								break;
						}

						return;
					}

					try {
						JsonObject jsonObject = response.body();

						// A 2xx reply with no body, such as an empty 204, goes to handleError with
						// success=false.
						if (jsonObject == null) {
							handleError(listener, response);
							return;
						}

						// The converter runs before any listener call. If it throws, the catch
						// below reports the reply as an error instead.
						T data = converter.convert(response, jsonObject);

						if (listener != null) {
							// Non-2xx replies returned earlier, so isSuccessful holds here. A 200
							// whose body carries success=false therefore gets raw with false and
							// then still gets onDataDownloadedSuccess.
							listener.onDataDownloadedRaw(jsonObject, response.code(), extractStatus(jsonObject));

							if (response.isSuccessful()) {
								listener.onDataDownloadedSuccess(data, jsonObject);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

						handleError(listener, response);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// A network failure or timeout reaches the listener as status 0 with success=false.
					t.printStackTrace();

					try {
						listener.onDataDownloadedRaw(null, 0, false);
					} catch (Exception e) {
						Log.e(TAG, "Request error: no response", e);
					}
				}
			});
		} catch (Exception e) {
			// An error while cloning or enqueuing is only printed; the listener is not called.
			e.printStackTrace();
		}
	}

	/**
	 * Logs the error text, taken from the error body, else from the body, else "Unknown". It then
	 * reports the reply with success=false. Any exception here, including one from a null
	 * listener, is logged instead of thrown.
	 */
	private <T> void handleError(final OnDataDownloadedListener<T> listener, Response<JsonObject> response) {
		try {
			ResponseBody resp = response.errorBody();
			String errorText;

			if (resp != null) {
				// string() consumes the OkHttp error body, so it can be read only once.
				errorText = resp.string();
			} else if (response.body() != null) {
				errorText = response.body().toString();
			} else {
				errorText = "Unknown";
			}

			Log.e(TAG, String.format("Request error: %d\n%s", response.code(), errorText));

			listener.onDataDownloadedRaw(response.body(), response.code(), false);
		} catch (Exception e) {
			Log.e(TAG, String.format("Request error: %d", response.code()), e);
		}
	}

	/**
	 * Converts the whole reply body with clazz.fromServerJson. For a class with no such method,
	 * such as Object in addInterfaceLang, the data is null.
	 */
	private <T> void buildObjectRequest(final Call<JsonObject> call, OnDataDownloadedListener<T> listener, final Class<T> clazz) {
		buildRequest(call, listener, new Converter<T>() {
			@Override
			public T convert(Response<JsonObject> response, JsonObject object) {
				return callFromJsonMethodForClass(clazz, object);
			}
		});
	}

	/**
	 * arrayName is the key of the JSON array in each page's reply, for example "products" for the
	 * assortment. Paging starts at page 1.
	 */
	private <T extends DatabaseModel> void buildListRequest(final ListCall<JsonObject> listCall, final OnDataListDownloadedListener<T> listener, final Class<T> clazz, final String arrayName) {
		innerBuildListRequest(1, listCall, listener, clazz, arrayName);
	}

	private <T extends DatabaseModel> void innerBuildListRequest(final int currentPage, final ListCall<JsonObject> listCall, final OnDataListDownloadedListener<T> listener, final Class<T> clazz, final String arrayName) {
		// Requests one page. Its converter starts the request for the next page before it parses
		// its own items.
		final Call<JsonObject> call = listCall.createCallable(currentPage, Constants.REQUEST_ITEMS_PER_PAGE);

		Converter<List<T>> converter = new Converter<List<T>>() {
			@Override
			public List<T> convert(Response<JsonObject> response, JsonObject object) {
				DoubleProgressDialog dialog = DataDownloader.getInstance().getDialog();

				List<T> data = new ArrayList<>();

				try {
					// A missing totalPage reads as 0, so a reply with no paging info is handled as
					// the last page.
					long totalPage = JsonUtils.optLong(object, "totalPage", 0L);

					// With totalPage 3, page 1 acquires the semaphore and asks for page 2, and
					// page 2 asks for page 3. Page 3 is the last, so it releases the semaphore,
					// saves all queued items and stores the timestamp.
					if (currentPage < totalPage) {
						final Semaphore mutex = listCall.createMutex();

						if (currentPage == 1) {
							mutex.acquire();
						}

						ListCall<JsonObject> subListCall = new ListCall<JsonObject>() {
							@Override
							Call<JsonObject> createCallable(long currentPage, long pageSize) {
								return listCall.createCallable(currentPage, pageSize);
							}

							@Override
							public Semaphore createMutex() {
								return mutex;
							}
						};
						// Items of later pages are appended to this page's data list when their
						// replies arrive, which is after this converter has returned that list.
						// Raw callbacks of later pages are ignored.
						innerBuildListRequest(currentPage + 1, subListCall, new OnDataListDownloadedListener<T>() {
							@Override
							public void onDataDownloadedSuccess(List<T> list, JsonObject json) {
								if (list != null) {
									data.addAll(list);
								}
							}

							@Override
							public void onDataDownloadedRaw(JsonObject jsonObject, int httpStatus, boolean success) {

							}
						}, clazz, arrayName);
					} else {
						listCall.createMutex().release();
					}

					// A missing array is treated as empty, so the page still counts toward
					// finishing and saving.
					JsonArray jsonArray = JsonUtils.optJsonArray(object, arrayName);

					if (jsonArray == null) {
						jsonArray = new JsonArray();
					}

					int len = jsonArray.size();

					List<Future<T>> futures = new ArrayList<>();

					Log.d(TAG, "received " + len + " elements");

					if (dialog != null) {
						dialog.setFirstMax(len);
					}

					for (int i = 0; i < len; i++) {
						final JsonObject jo = jsonArray.get(i).getAsJsonObject();

						// Conversion runs on the pool thread while this callback waits on each
						// future in submit order, so data keeps the server's order.
						futures.add(pool.submit(new Callable<T>() {
							@Override
							public T call() throws Exception {
								return callFromJsonMethodForClass(clazz, jo);
							}
						}));
					}

					// Only non-deleted items on this page raise maxTimestamp; deleted ones are
					// still queued and returned. A value of -1 means no item qualified, so no
					// timestamp is written.
					long maxTimestamp = -1;

					for (Future<T> future : futures) {
						try {
							T item = future.get();

							if (item != null) {
								if (!item.isDeleted()) {
									if (item.getTimestamp() > maxTimestamp) {
										maxTimestamp = item.getTimestamp();
									}
								}

								// Queues the item; nothing is written until
								// DatabaseModel.saveLists runs on the last page.
								item.addToSaveList();
								data.add(item);
							}
						} catch (InterruptedException | ExecutionException e) {
							e.printStackTrace();
						}
					}

					if (currentPage >= totalPage) {
						DatabaseModel.saveLists();

						if (maxTimestamp >= 0) {
							// The timestamp key comes from the request URL of this last page's
							// call.
							String endpoint = Timestamp.prepareQueryForTimestamp(call.request().url());

							Log.d(TAG, "Saving timestamp for " + endpoint + " to " + maxTimestamp);

							new Timestamp(endpoint, maxTimestamp).save();
						}

						if (dialog != null) {
							dialog.onProgress(0, 1);
						}
					}
				} catch (Exception e) {
					// On any error the items collected so far are still returned.
					e.printStackTrace();
				}

				return data;
			}
		};

		buildRequest(call, listener, converter);
	}

	/**
	 * Calls the static fromServerJson(JsonObject) of clazz with no instance. Any failure, whether
	 * the method is missing or the method throws, gives null.
	 */
	private <T> T callFromJsonMethodForClass(Class<T> clazz, JsonObject object) {
		try {
			Method method = fromServerJsonCache.get(clazz);

			if (method == null) {
				method = clazz.getMethod("fromServerJson", JsonObject.class);
				fromServerJsonCache.put(clazz, method);
			}

			return (T) method.invoke(null, object);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void addOrder(Order order, OnDataDownloadedListener<Order> listener) {
		buildRequest(RestUtils.getRestServices().addOrder(order.toServerJson()), listener, new Converter<Order>() {
			@Override
			public Order convert(Response<JsonObject> response, JsonObject responseObj) {
				// The created order is read from the "order" object inside the reply, not from the
				// reply's root.
				return callFromJsonMethodForClass(Order.class,
						JsonUtils.optJsonObject(responseObj, "order"));
			}
		});
	}

	public void refreshToken(OnDataDownloadedListener<User> listener) {
		// Sends the stored refresh token to the logged user's auth server. handleTokenResponse
		// keeps that token as the user token. With no auth service for that URL, the user is
		// logged out.
		final User user = User.getLoggedUser();

		RefreshRequestDto dto = new RefreshRequestDto();
		dto.setRefreshToken(user.getUserToken());

		AuthServices authServices = RestUtils.getAuthService(user.getServerUrl());

		if (authServices != null) {
			authServices.refreshToken(dto).enqueue(new Callback<AuthTokenDto>() {
				@Override
				public void onResponse(Call<AuthTokenDto> call, Response<AuthTokenDto> response) {
					handleTokenResponse(user.getServerUrl(), user, response, listener);
				}

				@Override
				public void onFailure(Call<AuthTokenDto> call, Throwable t) {
					t.printStackTrace();
				}
			});
		} else {
			logOut();
		}
	}

	private void logOut() {
		DataCleaner.signOutOnlyUser(activity);
	}

	public void logIn(final String username, final String password, final OnDataDownloadedListener<User> listener) {
		// Fetches the Firebase instance ID token first; it is sent with the login as the device
		// token.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w(TAG, "getInstanceId failed", task.getException());
							return;
						}

						// Get new Instance ID token
						String token = task.getResult().getToken();
						logInWithDeviceId(username, password, token, listener);
					}
				});
	}

	private void logInWithDeviceId(final String username, final String password, String deviceId, final OnDataDownloadedListener<User> listener) {
		final LoginRequestDto reqDto = new LoginRequestDto();
		reqDto.setUsername(username);
		reqDto.setPassword(password);
		reqDto.setLang(Utils.getDeviceLang());
		reqDto.setDeviceToken(deviceId);

		// Servers are tried in the key order of the map returned by RestUtils.getAuthServices.
		final Map<String, AuthServices> map = RestUtils.getAuthServices();

		final String[] serverAddresses = map.keySet().toArray(new String[0]);
		// The AtomicInteger is a mutable index that the anonymous callback can change. With three
		// servers where the first two fail, idx ends at 2, and that address is stored with the
		// user.
		final AtomicInteger idx = new AtomicInteger(0);

		final AuthServices service = map.get(serverAddresses[idx.get()]);

		// Try each server in turn until one accepts the login
		service.login(reqDto).enqueue(new Callback<AuthTokenDto>() {
			@Override
			public void onResponse(Call<AuthTokenDto> call, Response<AuthTokenDto> response) {
				// A non-2xx reply, an empty body or success=false each count as a failure and move
				// on to the next server.
				if (!response.isSuccessful() || response.body() == null || !response.body().getSuccess()) {
					handleFailure(new HttpException(response));
				} else {
					handleTokenResponse(serverAddresses[idx.get()], new User(), response, listener);
				}
			}

			@Override
			public void onFailure(Call<AuthTokenDto> call, Throwable t) {
				handleFailure(t);
			}

			private void handleFailure(Throwable value) {
				idx.set(idx.get() + 1);

				if (idx.get() < serverAddresses.length) {
					// The same callback is reused for the next server, so idx carries over between
					// attempts.
					map.get(serverAddresses[idx.get()]).login(reqDto).enqueue(this);
				} else {
					// After the last server fails, a null response reaches handleTokenResponse. It
					// reports status 0 with success=false and logs nobody in.
					handleTokenResponse(serverAddresses[serverAddresses.length - 1], new User(), null, listener);
				}
			}
		});
	}

	/**
	 * loggedUser is a new User on login and the stored one on a token refresh, which keeps its PIN,
	 * basket and download state.
	 */
	private void handleTokenResponse(final String serverAddress, final User loggedUser, Response<AuthTokenDto> response, final OnDataDownloadedListener<User> listener) {
		// The listener's raw callback always fires first. A missing body or a null success flag
		// counts as failure.
		AuthTokenDto authTokenDto = response != null ? response.body() : null;

		boolean success = authTokenDto != null && authTokenDto.getSuccess() != null && authTokenDto.getSuccess();
		listener.onDataDownloadedRaw(null, response != null ? response.code() : 0, success);

		// Without an access token nothing more happens, so onDataDownloadedSuccess is not called.
		if (authTokenDto != null && authTokenDto.getAccessToken() != null) {
			String token = authTokenDto.getAccessToken();

			JWT jwt = new JWT(token);

			// isExpired(60) allows 60 seconds of clock leeway. A token that is expired even with
			// that leeway logs the user out instead.
			if (!jwt.isExpired(60)) {
				loggedUser.setActive(true);
				loggedUser.setUserToken(authTokenDto.getRefreshToken());
				loggedUser.setServerUrl(serverAddress);
				loggedUser.setAuthorizationToken(authTokenDto.getAccessToken());

				// With no token given, logIn compares the new one with the stored user's token.
				User.logIn(loggedUser);

				// Gathers the token's claims into JSON, which is passed to the listener together
				// with the user.
				JsonObject jsonObject = new JsonObject();

				Map<String, Claim> claims = jwt.getClaims();

				for (Map.Entry<String, Claim> entry : claims.entrySet()) {
					try {
						String key = entry.getKey();

						Claim claim = entry.getValue();

						// Each claim is stored with its own JSON type: boolean, number (as long) or
						// string, else its toString form. asBoolean and asLong read any primitive
						// (a string as false, or as a failed number), so the type is read first.
						Object value = claim.asObject(Object.class);

						if (value instanceof Boolean) {
							jsonObject.addProperty(key, claim.asBoolean());
						} else if (value instanceof Number) {
							jsonObject.addProperty(key, claim.asLong());
						} else if (value instanceof String) {
							jsonObject.addProperty(key, claim.asString());
						} else {
							jsonObject.addProperty(key, claim.toString());
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}

				try {
					// The mutex is held until getAccountInfo calls back. Replies come on this same
					// thread, so a login or token refresh meanwhile (such as the one a 401 on that
					// request starts) must not wait for it: it leaves the account info to the
					// request already running, which is sent again with the new token.
					if (mutex.tryAcquire()) {
						getAccountInfo(new OnDataDownloadedListener<AccountInfo>() {
							@Override
							public void onDataDownloadedRaw(JsonObject jsonObject, int httpStatus, boolean success) {
								mutex.release();
							}

							@Override
							public void onDataDownloadedSuccess(AccountInfo dat, JsonObject jsonObject) {
								loggedUser.setAccountInfo(dat);

								mutex.release();
							}
						});
					}
				} catch (Exception e) {
					mutex.release();
				}

				// The listener is called without waiting for the account info; that is set on
				// loggedUser later, when its request returns.
				listener.onDataDownloadedSuccess(loggedUser, jsonObject);
			} else {
				logOut();
			}
		}
	}

	public void signUp(JsonObject request, final OnDataDownloadedListener<User> listener) {
		// Sign-up always goes to the first configured server URL.
		AuthServices services = RestUtils.getAuthService(BuildConfig.SERVER_URLS[0]);

		if (services != null) {
			buildObjectRequest(services.signUp(request), listener, User.class);
		}
	}

	public void addInterfaceLang(String languageCode, OnDataDownloadedListener<Object> listener) {
		buildObjectRequest(RestUtils.getRestServices().addInterfaceLang(new InterfaceLang(languageCode).toServerJson()), listener, Object.class);
	}

	public void getAccountInfo(OnDataDownloadedListener<AccountInfo> listener) {
		buildObjectRequest(RestUtils.getRestServices().getAccountInfo(), listener, AccountInfo.class);
	}

	public void getAddressList(OnDataListDownloadedListener<Address> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getAddressList(currentPage, pageSize);
			}
		}, listener, Address.class, "addresses");
	}

	public void getColorSystemList(OnDataListDownloadedListener<ColorSystem> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getColorList(currentPage, pageSize);
			}
		}, listener, ColorSystem.class, "colorSystems");
	}

	public void getAssortmentList(OnDataListDownloadedListener<Product> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getAssortmentList(currentPage, pageSize);
			}
		}, listener, Product.class, "products");
	}

	public void getOrderList(OnDataListDownloadedListener<Order> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getOrderList(currentPage, pageSize);
			}
		}, listener, Order.class, "orders");
	}

	public void getBrandList(OnDataListDownloadedListener<Brand> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getBrandList(currentPage, pageSize);
			}
		}, listener, Brand.class, "brands");
	}

	/**
	 * This and several other endpoints put their array under "items" instead of a named key.
	 */
	public void getBussinessContactList(OnDataListDownloadedListener<BussinessContact> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getBusinessContactList(currentPage, pageSize);
			}
		}, listener, BussinessContact.class, "items");
	}

	public void getBussinessUnitList(OnDataListDownloadedListener<BussinessUnit> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getBusinessUnitList(currentPage, pageSize);
			}
		}, listener, BussinessUnit.class, "items");
	}

	public void getNotificationList(OnDataListDownloadedListener<Notification> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getNotificationList(currentPage, pageSize);
			}
		}, listener, Notification.class, "notifications");
	}

	public void getTermList(OnDataListDownloadedListener<Term> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getTermList(currentPage, pageSize);
			}
		}, listener, Term.class, "items");
	}

	public void getFavouritesList(OnDataListDownloadedListener<Favourite> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getFavouritesList(currentPage, pageSize);
			}
		}, listener, Favourite.class, "items");
	}

	public void getHandlingFee(OnDataDownloadedListener<AdditionalCost> listener) {
		buildObjectRequest(RestUtils.getRestServices().getHandlingFee(), listener, AdditionalCost.class);
	}

	public void resetPassword(String username, OnDataDownloadedListener<Object> listener) {
		// Uses the logged user's auth server. With no logged user, it logs out instead of sending
		// anything.
		if (User.getLoggedUser() != null) {
			AuthServices services = RestUtils.getAuthService(User.getLoggedUser().getServerUrl());

			if (services != null) {
				buildRequest(services.resetPassword(new PasswordReset(username)), listener, dummyConverter);
			}
		} else {
			logOut();
		}
	}

	public void changePassword(String currentPassword, String newPassword, OnDataDownloadedListener<Object> listener) {
		buildRequest(RestUtils.getRestServices().changePassword(new PasswordChangeRequestDto(currentPassword, newPassword)),
				listener,
				dummyConverter);
	}

	public void addAccountInfo(AccountInfo accountInfo, OnDataDownloadedListener<Object> listener) {
		buildRequest(RestUtils.getRestServices().addAccountInfo(accountInfo.toServerJson()),
				listener,
				dummyConverter);
	}

	public void addAddress(Address address, OnDataDownloadedListener<Address> listener) {
		buildObjectRequest(RestUtils.getRestServices().addAddress(address.toServerJson()), listener, Address.class);
	}

	public void putAddress(Address address, OnDataDownloadedListener listener) {
		buildObjectRequest(RestUtils.getRestServices().putAddress(address.id, address.toServerJson()), listener, Address.class);
	}

	public void deleteAddress(Address address) {
		// No listener is given, so a reply is not reported anywhere and an error is only logged.
		buildRequest(RestUtils.getRestServices().deleteAddress(address.id), null, dummyConverter);
	}

	/**
	 * The product and color-system ids are captured by the ListCall, so they go with every page
	 * request.
	 */
	public void getMultiTintList(final int productId, final int colorSystemId, OnDataListDownloadedListener<Multitint> listener) {
		buildListRequest(new ListCall<JsonObject>() {
			@Override
			public Call<JsonObject> createCallable(long currentPage, long pageSize) {
				return RestUtils.getRestServices().getMultiTintList(currentPage, pageSize, productId, colorSystemId);
			}
		}, listener, Multitint.class, "multitints");
	}

	public void resetPasswordMultipleServers(String username, OnDataDownloadedListener<Object> listener) {
		// Sends one request per configured auth server, all with the same listener, so the
		// listener is called once for each server.
		for (Map.Entry<String, AuthServices> entry : RestUtils.getAuthServices().entrySet()) {
			buildRequest(entry.getValue().resetPassword(new PasswordReset(username)), listener, dummyConverter);
		}
	}

	public void addFavourite(Favourite favourite, OnDataDownloadedListener<FavouriteResponseDto> listener) {
		buildObjectRequest(RestUtils.getRestServices().addFavourite(FavouritePostDto.fromFavourite(favourite)),
				listener,
				FavouriteResponseDto.class);
	}

	public void deleteFavourite(Favourite favourite, OnDataDownloadedListener<FavouriteResponseDto> listener) {
		buildObjectRequest(RestUtils.getRestServices().deleteFavourite(FavouriteDeleteDto.fromFavourite(favourite)),
				listener,
				FavouriteResponseDto.class);
	}

	/**
	 * Only 2xx counts: 204 is a success, while 304 and 401 are not.
	 */
	public static boolean isSuccess(int httpCode) {
		return httpCode >= 200 && httpCode < 300;
	}
}
