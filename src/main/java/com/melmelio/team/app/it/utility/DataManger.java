package com.melmelio.team.app.it.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmelio.team.app.it.model.CountLectureApi;
import com.melmelio.team.app.it.model.DeveloperDetails;
import com.melmelio.team.app.it.model.LectureApi;
import com.melmelio.team.app.it.model.ProjectAPI;
import com.melmelio.team.app.it.model.Quotes;
import com.melmelio.team.app.it.model.Weather;
import com.melmelio.team.app.it.model.updateApp.PostUpdateApp;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's shared state: the server services, the download manager and the flags the screens
 * pass to each other.
 */
public class DataManger {

    /**
     * initServices replaces these. Look them up each time instead of keeping a copy, or a later
     * change of server is missed.
     */
    public static ApiRBCs apiRBCs;
    public static ApiWeather apiWeather;
    public static ApiQuotesEN apiQuotesEN;
    public static Fetch fetch;

    public static boolean isLanguishChanged;
    public static boolean isThemeChanged;
    public static boolean isCardChanged;
    public static boolean isArchive;
    public static boolean isTowColumns;
    /**
     * 0 by name, 1 by date.
     */
    public static int CurrentSortBy;

    // Built when the class initialises, from RestConstants; call initServices again after changing the server properties.
    static {
        initServices();
    }

    public static void initServices() {
        // Retrofit rejects a base url that does not end in "/". With one, ".../rbcs/" plus "api"
        // resolves to ".../rbcs/api".
        apiRBCs = create(RestConstants.getServerRBCs(), ApiRBCs.class);
        apiWeather = create(RestConstants.getServerWeather(), ApiWeather.class);
        apiQuotesEN = create(RestConstants.getServerQuotes(), ApiQuotesEN.class);
    }

    /**
     * There is one Retrofit per server. Gson maps each JSON reply onto the model class by field
     * name.
     */
    private static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Answers reach the screens on the main thread, as Retrofit does by itself on a phone.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }

    /**
     * Creates the download manager on the first call; later calls keep it.
     */
    public static void initFetch2(Context context) {
        // context is used only on the first call. Later calls return without touching it.
        if (fetch == null)
            fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(context).build());
    }

    /**
     * The app's server: every call names its action first and ends with a random number that
     * keeps replies out of caches. Ids that are null are left out of the query.
     */
    public interface ApiRBCs {
        /**
         * rand is a primitive int, so it is always sent, unlike the Integer ids, which may be left
         * out.
         */
        @GET("api")
        Call<LectureApi> get_univ_college_year(@Query("action") String action, @Query("level") Integer level,
                                               @Query("univ") Integer univ, @Query("college") Integer college,
                                               @Query("year") Integer year, @Query("rand") int random);

        @GET("api")
        Call<LectureApi> getLectures(@Query("action") String action, @Query("level") Integer level,
                                     @Query("univ") Integer univ, @Query("college") Integer college,
                                     @Query("year") Integer year, @Query("season") Integer season,
                                     @Query("subject") Integer subject, @Query("type") Integer type,
                                     @Query("rand") int random);

        @GET("api")
        Call<LectureApi> getLecturesToday(@Query("action") String action, @Query("univ") Integer univ,
                                          @Query("college") Integer college, @Query("year") Integer year,
                                          @Query("rand") int random);

        @GET("api")
        Call<CountLectureApi> getLecturesCount(@Query("action") String action, @Query("univ") Integer univ,
                                               @Query("college") Integer college, @Query("year") Integer year,
                                               @Query("rand") int random);

        @GET("api")
        Call<PostUpdateApp> checkForUpdate(@Query("action") String action, @Query("rand") int random);

        @GET("api")
        Call<DeveloperDetails> getDeveloperPic(@Query("action") String action, @Query("rand") int random);

        @GET("api")
        Call<ProjectAPI> getListProjects(@Query("action") String action, @Query("id") String id,
                                         @Query("rand") int random);
    }

    public interface ApiWeather {
        @GET("data/2.5/weather?units=metric")
        Call<Weather> getWeather(@Query("id") int cityId, @Query("appid") String key);
    }

    public interface ApiQuotesEN {
        /**
         * All three values are sent as given. A null argument is left out of the query.
         */
        @GET("api/1.0/")
        Call<Quotes> getQuotesEN(@Query("method") String method, @Query("format") String format,
                                 @Query("lang") String lang);
    }
}
