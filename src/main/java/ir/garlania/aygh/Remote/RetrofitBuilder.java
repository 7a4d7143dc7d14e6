package ir.garlania.aygh.Remote;

import android.os.Handler;
import android.os.Looper;

import ir.garlania.aygh.Utility.StaticConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the current base URL: Gson fills the models by their field names,
 * Observable methods go through RxJava 2, and Call callbacks arrive on the main thread.
 */
public class RetrofitBuilder {
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetroInstance() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(StaticConfig.getBaseUrl()))
            retrofit = new Retrofit.Builder()
                    .baseUrl(StaticConfig.getBaseUrl())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        return retrofit;
    }
}
