package com.lormedor.common.retrofit;

import com.lormedor.common.retrofit.data.UrlDictEntry;
import com.lormedor.common.retrofit.data.go.Account;
import com.lormedor.common.retrofit.data.go.Beacon;
import com.lormedor.common.retrofit.data.go.User;

import java.util.HashSet;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import io.reactivex.Observable;

/**
 * Retrofit service interface: each method names one endpoint, and Retrofit builds the request from
 * the annotations. The v4 path methods take the path at call time with encoded=true, so a value
 * like v4/player/skip keeps its slashes instead of having them escaped. The fixed methods cover
 * account, player, beacon and upload endpoints. Paths that start with a slash resolve from the
 * host root and ignore any path in the base URL, while the others resolve under that path. Methods
 * return a LormedorResponse or TalsaliaResponse envelope, or a bare model that Gson fills
 * directly.
 */
public interface LormedorRetrofit {

	@POST("{path}")
	@FormUrlEncoded
	Call<LormedorResponse> v4Post(
			@Path(value = "path", encoded = true) String path,
			@FieldMap() Map<String, String> mParams);

	/**
	 * Same request as v4Post, but the reply is parsed into TalsaliaResponse instead.
	 */
	@POST("{path}")
	@FormUrlEncoded
	Call<TalsaliaResponse> v4TalsaliaPost(
			@Path(value = "path", encoded = true) String path,
			@FieldMap() Map<String, String> mParams);

	/**
	 * Parameters go into the query string instead of a form body.
	 */
	@GET("{path}")
	Call<LormedorResponse> v4Get(
			@Path(value = "path", encoded = true) String path,
			@QueryMap() Map<String, String> mParams);

	@GET("{path}")
	Call<TalsaliaResponse> v4TalsaliaGet(
			@Path(value = "path", encoded = true) String path,
			@QueryMap() Map<String, String> mParams);

	/**
	 * With a base URL path of /api/, this request goes to /v4/brightsign/debug_log/upload, whereas
	 * the relative v4/user/add_checkpoints goes to /api/v4/user/add_checkpoints.
	 */
	@POST("/v4/brightsign/debug_log/upload")
	@Multipart
	Call<LormedorResponse> uploadBrightsignLog(
			@Part("venue_id") RequestBody venueId,
			@Part MultipartBody.Part file);

	@POST("v4/user/add_checkpoints")
	@FormUrlEncoded
	Call<TalsaliaResponse> addCheckpoints(
			@Field("checkpoint_ids") String idJsonArrayString);

	/**
	 * Returns the dictionary itself, the same map type AppPrefs saves, not an envelope.
	 */
	@GET("/v4/talsalia/url_dict")
	Call<Map<String, UrlDictEntry>> getUrlDict();




	/**
	 * One fixed v3 path, with every parameter in the query map.
	 */
	@GET("v3/mobile")
	Call<LormedorResponse> v3Get(@QueryMap() Map<String, String> mParams);

	@POST("v3/mobile")
	@FormUrlEncoded
	Call<LormedorResponse> v3Post(@FieldMap() Map<String, String> mParams);



	@GET("v4/account")
	Call<Account> getAccount();






	/**
	 * The auth token travels as a header given on each call; the Number service type is written in
	 * its string form.
	 */
	@POST("/v4/account/set_fcm_token")
	@FormUrlEncoded
	Call<TalsaliaResponse> setFCMToken(@Header("auth-token") String token,
	                                 @Field("token") String fbToken,
	                                 @Field("service_type") Number serviceType);


	@FormUrlEncoded
	@POST("/v4/player/clear_current_pick")
	Call<TalsaliaResponse> clearCurrentPick(@Field("venue_id") String venueId);

	@GET("v4/player/next_pick")
	Call<TalsaliaResponse> getPlayerNextPick(@Query("venue_id") String venueId);


	@GET("v4/player/get_remote_action")
	Call<TalsaliaResponse>
	getPlayerRemoteCheckActions(@Query("venue_id") String venueId);

	@POST("v4/player/skip")
	@FormUrlEncoded
	Call<TalsaliaResponse> playerRemoteSkip(@Field("venue_id") String venueId);

	@POST("v4/player/log_skip")
	@FormUrlEncoded
	Call<TalsaliaResponse> playerLogSkip(@Field("venue_id") String venueId);

	@POST("v4/player/set_status")
	@FormUrlEncoded
	Call<TalsaliaResponse> playerSetStatus(@Field("venue_id") String venueId,
	                                     @Field("status") int status);


	@FormUrlEncoded
	@POST("/v4/player/set_current_pick")
	Call<TalsaliaResponse> setPlayerCurrentPick(@Field("venue_id") String venueId,
	                                          @Field("pick_id") long pickId,

	                                          @Field("ip_address") String ipAddress,

	                                          @Field("platform") String platform,
	                                          @Field("version") String version,
	                                          @Field("firmware") String firmware,

	                                          @Field("connection_type") String connectionType,
	                                          @Field("volume") Integer volume,
	                                          @Field("free_space") Long freeSpace);

	/**
	 * Unlike the other player calls, venue_id is an int here.
	 */
	@FormUrlEncoded
	@POST("/v4/player/set_volume")
	Call<TalsaliaResponse> setVolume(@Field("venue_id") int venueId,
	                               @Field("volume") int volume);

	@Multipart
	@POST("v4/account/image/upload")
	Call<LormedorResponse> accountUpdateImage(@Part MultipartBody.Part image);


	@FormUrlEncoded
	@POST("/v4/player/add_debug_log")
	Call<TalsaliaResponse> playerAddDebugLog(@Field("venue_id") String venueId, @Field("log")  String log, @Field("append") boolean append);

	/**
	 * Same endpoint as playerAddDebugLog but returns an Observable, which needs a matching call
	 * adapter.
	 */
	@FormUrlEncoded
	@POST("/v4/player/add_debug_log")
	Observable<TalsaliaResponse> playerAddDebugLogObvs(@Field("venue_id") String venueId, @Field("log")  String log, @Field("append") boolean append);
	

	@GET
	Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

	@GET("v4/beacon/list")
	Call<HashSet<Beacon>> getBeaconList();

	@GET("v4/account/user")
	Call<User> getAccountUser();
}
