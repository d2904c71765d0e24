package com.elmeza.driverconnect.network;

import android.net.Uri;

import com.elmeza.driverconnect.BuildConfig;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.domainobjects.AccountInfo;
import com.elmeza.driverconnect.domainobjects.CarRegistrationData;
import com.elmeza.driverconnect.domainobjects.DeviceInfo;
import com.elmeza.driverconnect.domainobjects.Link;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.google.gson.Gson;
import com.selbetia.toolkit.network.iM3HttpClient;
import com.selbetia.toolkit.network.iM3HttpResponse;

import java.net.URI;

/**
 * The calls to the dealer's web API. The base URL is the build environment's, unless the system
 * property driverconnect.api.url names another.
 */
public final class WebServices {
	/**
	 * Read on every request, so setting it at runtime redirects later calls without a rebuild.
	 */
	public static final String BASE_URL_PROPERTY = "driverconnect.api.url";

	/**
	 * Both in milliseconds: 2.5 seconds to connect and 25 seconds to wait for data.
	 */
	private static final int CONNECTION_TIMEOUT = 2500;
	private static final int SOCKET_TIMEOUT = 25000;
	/** Where access tokens are asked for until the modules name the endpoint. */
	private static final String DEFAULT_TOKEN_ENDPOINT = "oauth/token";

	static {
		// Runs once, when the class is first used, so the client is set up before any call goes
		// out.
		iM3HttpClient.init(iM3HttpClient.Adapter.HTTP_URL_CONNECTION);
		iM3HttpClient.setConnectionTimeout(CONNECTION_TIMEOUT);
		iM3HttpClient.setReadTimeout(SOCKET_TIMEOUT);
	}

	private WebServices() {
	}

	public static ModulesResponse getModules() {
		return execute(new BaseRequest(RequestMethod.GET), "modules", ModulesResponse.class);
	}

	public static DeviceRegistrationResponse deviceRegister() {
		// Posts no body. The new id comes back in the answer.
		return execute(new BaseRequest(RequestMethod.POST), "devices", DeviceRegistrationResponse.class);
	}

	public static BaseResponseCompat deviceUpdate(DeviceInfo deviceInfo) {
		// The id goes in as one encoded path segment, and the body is the whole DeviceInfo as
		// JSON.
		return execute(withBody(RequestMethod.PUT, deviceInfo), "devices/" + Uri.encode(deviceInfo.getDeviceId()),
				BaseResponseCompat.class);
	}

	public static ConfigurationResponse getPasswordComplexity() {
		return execute(new BaseRequest(RequestMethod.GET), "configuration/passwordcomplexity", ConfigurationResponse.class);
	}

	/**
	 * @return A response whose StatusMessage tells whether the version is still supported.
	 */
	public static BaseResponseCompat isMinimumVersion(String version) {
		// The version is encoded as a single path segment. For example, "2.1" gives version/2.1.
		return execute(new BaseRequest(RequestMethod.GET), "version/" + Uri.encode(version), BaseResponseCompat.class);
	}

	public static PrivacyPolicyResponse getPrivacyPolicy() {
		return execute(new BaseRequest(RequestMethod.GET), "privacypolicy", PrivacyPolicyResponse.class);
	}

	public static AccessTokenResponse getAccessToken(GetTokenRequest request) {
		String endpoint = SessionManager.getInstance().getOAuthTokenEndpointUrl();
		// The default has no leading slash, so it resolves beneath the base URL's path. A stored
		// endpoint may instead be a full URL, which replaces the base.
		return execute(request, endpoint == null ? DEFAULT_TOKEN_ENDPOINT : endpoint, AccessTokenResponse.class);
	}

	public static AccountInfoResponse createAccount(AccountInfo accountInfo) {
		return execute(withBody(RequestMethod.POST, accountInfo), "accounts", AccountInfoResponse.class);
	}

	/**
	 * @return The logged-in user.
	 */
	public static AccountInfoResponse getUserInfo() {
		// "account", singular, is the logged-in user. "accounts", plural, creates one.
		return execute(new BaseRequest(RequestMethod.GET), "account", AccountInfoResponse.class);
	}

	/**
	 * Saves the user's names, phone and preferred store.
	 */
	public static AccountInfoResponse updateUser(User user) {
		return execute(withBody(RequestMethod.PUT, user), "account", AccountInfoResponse.class);
	}

	public static AccountLoyaltyResponse getLoyaltySummary() {
		return execute(new BaseRequest(RequestMethod.GET), "account/loyalty", AccountLoyaltyResponse.class);
	}

	/**
	 * @return The dealer's stores: all of them, or those that have every keyword, or those within
	 * the radius, in miles, of the named place.
	 * @param keywords Null or empty for any.
	 * @param locationName Null or empty for anywhere.
	 */
	public static StoresResponse getStores(String keywords, String locationName, int radius) {
		// The radius always goes in. Keywords and location go in only when they have text, trimmed
		// and encoded. For example, ("oil ", null, 25) gives stores?radius=25&keywords=oil.
		String query = "stores?radius=" + radius;
		if (keywords != null && !keywords.trim().isEmpty())
			query += "&keywords=" + Uri.encode(keywords.trim());
		if (locationName != null && !locationName.trim().isEmpty())
			query += "&location=" + Uri.encode(locationName.trim());
		return execute(new BaseRequest(RequestMethod.GET), query, StoresResponse.class);
	}

	public static VehicleRegistrationModulesResponse getCarRegistrationOptions() {
		return execute(new BaseRequest(RequestMethod.GET), "vehicles/registrationoptions", VehicleRegistrationModulesResponse.class);
	}

	public static VehicleAttributesResponse getVehicleMakes(String year) {
		// Query values are encoded so that spaces and & cannot split them.
		return execute(new BaseRequest(RequestMethod.GET), "vehicles/makes?year=" + Uri.encode(year), VehicleAttributesResponse.class);
	}

	public static VehicleAttributesResponse getVehicleModels(String year, String make) {
		return execute(new BaseRequest(RequestMethod.GET), "vehicles/models?year=" + Uri.encode(year) + "&make=" + Uri.encode(make),
				VehicleAttributesResponse.class);
	}

	/**
	 * @return The dealer's vehicles that match the data.
	 */
	public static VehicleSearchResponse searchVehicles(CarRegistrationData data) {
		return execute(withBody(RequestMethod.POST, data), "vehicles/search", VehicleSearchResponse.class);
	}

	public static InvoiceDetailsResponse getInvoiceDetails(String vehicleId, String invoiceId) {
		return execute(new BaseRequest(RequestMethod.GET), "vehicles/" + Uri.encode(vehicleId) + "/invoices/" + Uri.encode(invoiceId),
				InvoiceDetailsResponse.class);
	}

	/**
	 * @return The server's answer to the link, for the caller to read.
	 */
	public static iM3HttpResponse followLink(RequestMethod method, Link link) {
		// The raw answer, without any BaseResponse parsing. An absolute href is used as it stands.
		return send(new BaseRequest(method), link.getHref());
	}

	public static DigitalGarageResponse getDigitalGarage() {
		return execute(new BaseRequest(RequestMethod.GET), "digitalgarage", DigitalGarageResponse.class);
	}

	public static StoreDetailsResponse getStoreDetails(String storeId) {
		return execute(new BaseRequest(RequestMethod.GET), "stores/" + Uri.encode(storeId), StoreDetailsResponse.class);
	}

	public static StoreGeofencesResponse getStoreGeofences(String storeId) {
		return execute(new BaseRequest(RequestMethod.GET), "stores/" + Uri.encode(storeId) + "/geofences",
				StoreGeofencesResponse.class);
	}

	/**
	 * @return A request that sends the object as its JSON body.
	 */
	private static BaseRequest withBody(RequestMethod method, final Object body) {
		return new BaseRequest(method) {
			@Override
			public String getBody() {
				// Serialized with the default Gson, so null fields are left out of the body.
				return new Gson().toJson(body);
			}
		};
	}

	/**
	 * @param path A path on the base URL, or a URL.
	 */
	private static <T extends BaseResponse> T execute(BaseRequest request, String path, Class<T> type) {
		// Every answer, failed or not, becomes a response of the given type. Callers tell them
		// apart with isSuccessful or connectionError.
		return BaseResponse.create(send(request, path), type);
	}

	private static iM3HttpResponse send(BaseRequest request, String path) {
		// URI.resolve keeps the base's path up to its last slash. For example,
		// ".../DriverConnect/" with "modules" gives ".../DriverConnect/modules". A path starting
		// with "/" drops DriverConnect/, and an absolute URL replaces the base entirely.
		request.setUrl(URI.create(System.getProperty(BASE_URL_PROPERTY, BuildConfig.ENVIRONMENT.getBaseUrl())).resolve(path).toString());
		// Runs on the calling thread and blocks until the timeouts above, so calls must stay off
		// the main thread.
		return iM3HttpClient.execute(request.getMethod().name(), request.getUrl(), request.getHeaders(), request.getBody());
	}
}
