package com.example.udaanlms.api

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Retrofit requires the base URL to end with "/".
     */
    private val BASE_URL = System.getProperty("lms.api.url") ?: "https://lms-backend.example/api/"

    // ✅ Token storage
    private var token: String = ""

    fun setToken(jwtToken: String) {
        token = jwtToken
    }

    // ✅ Auth Interceptor: Har request me Authorization header lagata hai
    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        val request = original.newBuilder()

        // Token is read on every request, so setToken takes effect even after the client is built.
        // An empty token sends no header.
        if (token.isNotEmpty()) {
            request.addHeader("Authorization", "Bearer $token")
        }

        chain.proceed(request.build())
    }

    // Lazy init
    val apiService: ApiService by lazy {

        // ✅ Logging Interceptor (response dekhne ke liye)
        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response code: bodies carry passwords, tokens
        // and payment data, so they are not written to the device log.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
        // Token ko logs me na dikhaye
        logging.redactHeader("Authorization")

        // ✅ OkHttp Client
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()

        // ✅ Gson (lenient mode — malformed JSON bhi parse karega)
        val gson = GsonBuilder()
            .setLenient()
            .create()

        // ✅ Retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // ✅ Return ApiService
        retrofit.create(ApiService::class.java)
    }
}
