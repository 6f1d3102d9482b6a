/*
 * Base for API calls: a subclass supplies the URL and optionally the HTTP method, and its instance
 * fields become request parameters through reflection. A call runs either synchronously with
 * execute, after which the caller reads getResponse, or on a shared five-thread pool with
 * executeAsync or executeWithHeaders. The async paths parse the reply on completion and hand it to
 * the callback. Parsing wraps the subclass's type argument in ApiResponse, and deliverResponse
 * turns the outcome into onSuccess, onError or a handler registered globally for the error code.
 */
package com.belnevik.danjuan.api.request.base;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.belnevik.danjuan.api.net.HttpEngine;
import com.belnevik.danjuan.api.net.HttpMethod;
import com.belnevik.danjuan.api.response.base.ApiErrorCallback;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.base.ApiResponse.Code;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DebugLog;
import com.belnevik.danjuan.util.GsonUtils;
import com.belnevik.danjuan.util.network.NetworkUtil;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口请求基类
 */
public abstract class ApiRequest<T> implements Cancelable {

	/**
	 * Marked Exclude so collectFields never sends it; when null, deliverResponse and the offline
	 * check in executeAsync report nothing.
	 */
	protected @Exclude ApiCallback<T> callback;

	/**
	 * 网络请求方式
	 * 默认是POST方式，子类根据需要进行重写
	 */
	public HttpMethod getHttpMethod() {
		// The execute methods act only on GET and POST; any other value leaves the reply null,
		// which deliverResponse reports as a timeout.
		return HttpMethod.POST;
	}

	/**
	 * 定义接口地址，必须由子类实现
	 */
	public abstract String getUrl();

	public void setCallback(ApiCallback<T> callback) {
		this.callback = callback;
	}

	/**
	 * 全局根据错误码注册统一错误处理Hander
	 */
	private static HashMap<Code, ApiErrorCallback> errorHandlers = new HashMap<Code, ApiErrorCallback>();

	/**
	 * Shared by all requests; registering a second handler for the same code replaces the first,
	 * and a registered code makes deliverResponse skip the request's own onError.
	 */
	public static synchronized void registerErrorHandler(Code code, ApiErrorCallback callback) {
		errorHandlers.put(code, callback);
	}

	/**
	 * 获取响应数据的类型，使用泛型反射
	 */
	private @Exclude Type responseType;

	/**
	 * Builds ApiResponse<X> from the type argument X of the direct superclass, e.g. AdListRequest
	 * gives ApiResponse<AdListResponse>; if the direct superclass is not parameterized, the cast
	 * throws ClassCastException.
	 */
	private ParameterizedType resolveResponseType() {
		Type type = getClass().getGenericSuperclass();
		ParameterizedType paramType = (ParameterizedType) type;
		final Type[] typeArguments = paramType.getActualTypeArguments();
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public Type getRawType() {
				return ApiResponse.class;
			}
		};
	}

	private @Exclude ApiResponse<T> response;
	private @Exclude boolean parseFailed;
	private @Exclude AsyncTask<Void, Void, String> task;

	protected void parseResponse(String json) {
		// Reset first so a failure from an earlier parse does not carry into this result.
		parseFailed = false;
		// An empty or missing body leaves parseFailed false, which deliverResponse reports as a
		// timeout rather than a data error.
		if (json == null || json.equals("")) {
			response = null;
			return;
		}
		try {
			// Resolved once per instance and cached in the excluded field.
			if (responseType == null) {
				responseType = resolveResponseType();
			}
			response = GsonUtils.gson.fromJson(json, responseType);
		} catch (JsonSyntaxException e) {
			DebugLog.error(ApiRequest.class.getSimpleName(), "JSON解析错误，" + e.getMessage());
			e.printStackTrace();
			response = null;
			// Only a syntax error sets this flag, so the callback sees a data error instead of a
			// timeout.
			parseFailed = true;
		}
	}

	public ApiResponse<T> getResponse() {
		return response;
	}

	@Override
	public void cancel() {
		// Does nothing before any async start; cancel(true) may interrupt the pool thread, and
		// AsyncTask then runs onCancelled instead of onPostExecute, so the callback is not called.
		if (task != null) {
			task.cancel(true);
		}
	}

	protected void deliverResponse() {
		if (callback == null) {
			return;
		}
		// Success with data calls onSuccess and success with null data becomes code 500; a failure
		// status goes to a registered handler if one exists, else to onError with the server's
		// status and msg. With no response, the result is a data error after a parse failure and a
		// timeout otherwise.
		if (response != null) {
			if (response.isSuccess()) {
				if (response.getData() != null) {
					callback.onSuccess(this, response.getData());
				} else {
					callback.onError(Code._500.getCode(), Code._500.getMessage());
				}
			} else if (!handleErrorResponse(response)) {
				callback.onError(response.getStatus(), response.getMsg());
			}
		} else {
			if (parseFailed) {
				callback.onError(Code._DATA_ERROR.getCode(), Code._DATA_ERROR.getMessage());
			} else {
				callback.onError(Code._TIME_OUT.getCode(), Code._TIME_OUT.getMessage());
			}
		}
	}

	private boolean handleErrorResponse(ApiResponse response) {
		boolean handled = false;
		// The server status is mapped to a Code and looked up in the shared table; true means the
		// handler took the error instead of the callback.
		Code code = Code.byCode(response.getStatus());
		ApiErrorCallback handler = errorHandlers.get(code);
		if (handler != null) {
			handler.onApiError(code, response.getMsg());
			handled = true;
		}
		return handled;
	}

	/**
	 * 同步执行接口，必须在非UI线程中调用
	 */
	public synchronized void execute() {
		// Runs on the calling thread and only stores the result, so nothing reaches the callback
		// and the caller reads getResponse. A null method or URL returns before parsing and keeps
		// the previous response.
		String json = null;
		HttpMethod method = getHttpMethod();
		String url = getUrl();
		if (method == null ||
				url == null) {
			DebugLog.info("HTTP_ERROR", "method=" + method + " url=" + url);
			return;
		}
		Map<String, String> params = buildParams();
		if (method == HttpMethod.GET) {
			json = HttpEngine.getInstance().get(url, params, null, true);
		} else if (method == HttpMethod.POST) {
			json = HttpEngine.getInstance().post(url, params, null, true);
		}
		parseResponse(json);
    }

	public void executeAsync() {
		if (task != null && task.isCancelled()) {

		}

		// Checked on the calling thread, so the offline error _499 reaches the callback
		// synchronously and no task is started.
		boolean networkUnavailable = NetworkUtil.isNetworkUnavailable(AppContextHolder.getContext());
		if (networkUnavailable) {
			if (callback != null) {
				callback.onError(Code._499.getCode(), Code._499.getMessage());
			}
			return ;
		}


		// The cookies are taken when the request is made, so a later logout doesn't change them.
		final Map<String, String> cookies = HttpEngine.getGlobalCookies();
		// Each call replaces task, so cancel reaches only the latest run; an earlier run still
		// delivers to the same callback.
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				String json = null;
				if (isCancelled()) {
					DebugLog.info(ApiRequest.class.getSimpleName(), "doInBackground - execute is cancel!");
				} else {
					HttpMethod method = getHttpMethod();
					String url = getUrl();
					if (method == null ||
							url == null) {
						DebugLog.info("HTTP_ERROR", "method=" + method + " url=" + url);
						return null;
					}
					Map<String, String> params = buildParams();
					if (method == HttpMethod.GET) {
						json = HttpEngine.getInstance().getWithCookies(url, params, null, false, cookies);
					} else if (method == HttpMethod.POST) {
						json = HttpEngine.getInstance().postWithCookies(url, params, null, false, cookies);
					}
				}
				return json;
			}

			@Override
			protected void onPostExecute(String json) {
				if (isCancelled()) {
					DebugLog.info(ApiRequest.class.getSimpleName(), "onPostExecute[parseResponse] - execute is cancel!");
				} else {
					parseResponse(json);

					if (isCancelled()) {
						DebugLog.info(ApiRequest.class.getSimpleName(), "onPostExecute[deliverResponse] - execute is cancel!");
						return;
					}
					deliverResponse();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				DebugLog.info(ApiRequest.class.getSimpleName(),"cancel was invoked!");
			}

		};
		// Uses the shared five-thread pool rather than AsyncTask's default executor, so at most
		// five of these tasks run at once and the rest queue.
		task.executeOnExecutor(executor, new Void[]{});
	}

	/**
	 * Unlike executeAsync there is no network check, and the caller's map takes the place of the
	 * cookie snapshot; the map is read on the pool thread after this method returns.
	 */
	public void executeWithHeaders(final Map<String, String> headers) {
		if (task != null && task.isCancelled()) {

		}
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				String json = null;
				if (isCancelled()) {
					DebugLog.info(ApiRequest.class.getSimpleName(), "doInBackground - execute is cancel!");
				} else {
					HttpMethod method = getHttpMethod();
					String url = getUrl();
					if (method == null ||
							url == null) {
						DebugLog.info("HTTP_ERROR", "method=" + method + " url=" + url);
						return null;
					}
					Map<String, String> params = buildParams();
					if (method == HttpMethod.GET) {
						json = HttpEngine.getInstance().getWithCookies(url, params, null, true, headers);
					} else if (method == HttpMethod.POST) {
						json = HttpEngine.getInstance().postWithCookies(url, params, null, true, headers);
					}
					// The same map goes to addGlobalCookies even when no body came back; a null
					// method or URL or an early cancel skips this.
					HttpEngine.addGlobalCookies(headers);
				}
				return json;
			}

			@Override
			protected void onPostExecute(String json) {
				if (isCancelled()) {
					DebugLog.info(ApiRequest.class.getSimpleName(), "onPostExecute[parseResponse] - execute is cancel!");
				} else {
					parseResponse(json);

					if (isCancelled()) {
						DebugLog.info(ApiRequest.class.getSimpleName(), "onPostExecute[deliverResponse] - execute is cancel!");
						return;
					}
					deliverResponse();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				DebugLog.info(ApiRequest.class.getSimpleName(),"cancel was invoked!");
			}

		};
		task.executeOnExecutor(executor, new Void[]{});
	}

	/**
	 * 采用线程池控制并发数
	 */
	private static ExecutorService executor;
	static {
			// Shared by every instance of every subclass.
			executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * 从接口请求模型类中收集请求参数
	 */
	private static boolean isStaticField(Field field) {
		// Keeps statics such as errorHandlers and executor out of the parameters.
		return (field.getModifiers() & Modifier.STATIC) != 0;
	}

	private static String toParamString(Object value) {
		// Lists become comma-joined strings with null elements dropped, e.g. [1, null, "a"] gives
		// "1,a" and an empty list gives ""; null stays null and anything else uses toString.
		String string = null;
		if (value == null) {
			string = null;
		} else if (value instanceof List) {
			StringBuilder sb = new StringBuilder();
			List tags = (List) value;
			for (Object tag : tags) {
				if (tag != null) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(tag.toString());
				}
			}
			string = sb.toString();
		} else {
			string = value.toString();
		}
		return string;
	}

	/**
	 * Marks a field that is never sent.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Exclude {
	}

	/**
	 * Marks a field that is sent only when non-null; unannotated fields are sent even when null.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Option {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void collectFields(Class type, Object object, Map<String, String> params) {
		if (params == null)
			return;

		// Superclasses are walked first, so a subclass field with the same name overwrites the
		// inherited entry; the walk stops before Object.
		Class superType = type.getSuperclass();
		if (superType != null && superType != Object.class) {
			collectFields(superType, object, params);
		}
		Field[] fields = type.getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				String name = field.getName();
				// Synthetic, static and Exclude fields are skipped.
				if (field.isSynthetic() ||
						isStaticField(field) ||
						field.isAnnotationPresent(Exclude.class)) {
					continue;
				}
				// Lets private fields of subclasses be read too.
				field.setAccessible(true);
				try {
					Object value = field.get(object);
					Annotation[] annotations = field.getAnnotations();
					// Any annotation switches to the Option rule: the field is added only if it
					// carries Option and is non-null, so a field with some other annotation is
					// never sent.
					if (annotations != null &&
							annotations.length > 0) {
						for (Annotation a : annotations) {
							if (a.annotationType() == Option.class) {
								if (value != null) {
									params.put(name, toParamString(value));
								}
							}
						}
					} else {
						// Unannotated fields are always added, null included, and primitives are
						// sent even at their default, e.g. an unset int category sends "0".
						params.put(name, toParamString(value));
					}
				} catch (IllegalAccessException e) {
					// An unreadable field is skipped and the rest are still collected.
					e.printStackTrace();
				}
			}

		}
	}

	public Map<String, String> buildParams() {
		// A fresh map per call, so field changes show up in the next build.
		Map<String, String> map = new HashMap<String, String>();
		collectFields(getClass(), this, map);
		return map;
	}

}
