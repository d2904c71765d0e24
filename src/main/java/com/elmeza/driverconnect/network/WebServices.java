package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.BuildConfig;
import com.selbetia.toolkit.network.iM3HttpClient;
import com.selbetia.toolkit.network.iM3HttpResponse;

/**
 * The calls to the dealer's web API. The base URL is the build environment's, unless the system
 * property driverconnect.api.url names another.
 */
public final class WebServices {
	public static final String BASE_URL_PROPERTY = "driverconnect.api.url";

	private static final int CONNECTION_TIMEOUT = 2500;
	private static final int SOCKET_TIMEOUT = 25000;

	static {
		iM3HttpClient.init(iM3HttpClient.Adapter.HTTP_URL_CONNECTION);
		iM3HttpClient.setConnectionTimeout(CONNECTION_TIMEOUT);
		iM3HttpClient.setReadTimeout(SOCKET_TIMEOUT);
	}

	private WebServices() {
	}

	public static ModulesResponse getModules() {
		return execute(new BaseRequest(RequestMethod.GET), "modules", ModulesResponse.class);
	}

	private static <T extends BaseResponse> T execute(BaseRequest request, String path, Class<T> type) {
		request.setUrl(System.getProperty(BASE_URL_PROPERTY, BuildConfig.ENVIRONMENT.getBaseUrl()) + path);
		iM3HttpResponse httpResponse = iM3HttpClient.execute(request.getMethod().name(), request.getUrl(),
				request.getHeaders(), request.getBody());
		return BaseResponse.create(httpResponse, type);
	}
}
