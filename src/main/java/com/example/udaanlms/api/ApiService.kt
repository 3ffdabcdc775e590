/*
 * Declares the Retrofit contract the app uses to reach its PHP backend: app status and branding,
 * authentication, profile, the course, subject, chapter, lecture and material hierarchy, notes,
 * free and paid tests, and payments. Each method is a suspend function returning a Retrofit
 * Response, so HTTP error codes arrive as an unsuccessful Response rather than an exception, while
 * connection failures still throw. Reads pass ids as query parameters. Writes send
 * converter-serialized objects or maps, prebuilt RequestBody objects, or form fields. Several
 * purchase endpoints are declared twice against the same PHP path, once with a serialized map and
 * once as form fields.
 */
package com.example.udaanlms.api

import com.example.udaanlms.models.ApiResponse
import com.example.udaanlms.models.AppBrandingResponse
import com.example.udaanlms.models.AppSettingsResponse
import com.example.udaanlms.models.AppStatusResponse
import com.example.udaanlms.models.AuthResponse
import com.example.udaanlms.models.BannerResponse
import com.example.udaanlms.models.Chapter
import com.example.udaanlms.models.Course
import com.example.udaanlms.models.CourseDetailsResponse
import com.example.udaanlms.models.CourseResponse
import com.example.udaanlms.models.CreateOrderRequest
import com.example.udaanlms.models.Lecture
import com.example.udaanlms.models.LiveClass
import com.example.udaanlms.models.LoginRequest
import com.example.udaanlms.models.Note
import com.example.udaanlms.models.NotificationResponse
import com.example.udaanlms.models.PaidTest
import com.example.udaanlms.models.PaidTestDetailResponse
import com.example.udaanlms.models.PaidTestQuestionsResponse
import com.example.udaanlms.models.ProfileResponse
import com.example.udaanlms.models.RazorpayKeyResponse
import com.example.udaanlms.models.SettingsResponse
import com.example.udaanlms.models.StudyMaterial
import com.example.udaanlms.models.Subject
import com.example.udaanlms.models.Test
import com.example.udaanlms.models.TestDetailsResponse
import com.example.udaanlms.models.TestHistory
import com.example.udaanlms.models.TestResultResponse
import com.example.udaanlms.models.VerifyPaymentRequest
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime, and each path is relative, so it resolves against
 * the base URL of the Retrofit instance that creates this service.
 */
interface ApiService {

    // ── App management ───────────────────────────────────────────────────────
    @GET("check_status.php")
    suspend fun checkStatus(
        @Query("student_id") studentId: Int = 0,
        @Query("device_id")  deviceId: String = ""
    ): Response<ResponseBody>

    // ── App Status ───────────────────────────────────────────────────────────
    @GET("get_app_status.php")
    suspend fun getAppStatus(): Response<AppStatusResponse>

    // ── App Branding & Settings ──────────────────────────────────────────────
    @GET("get_app_branding.php")
    suspend fun getAppBranding(): Response<AppBrandingResponse>

    /**
     * This endpoint is separate from getSettings below, with a different path and response type.
     */
    @GET("get_app_settings.php")
    suspend fun getAppSettings(): Response<AppSettingsResponse>

    @GET("get_banners.php")
    suspend fun getBanners(): Response<BannerResponse>

    @GET("get_settings.php")
    suspend fun getSettings(): Response<SettingsResponse>

    @GET("get_notifications.php")
    suspend fun getNotifications(): Response<NotificationResponse>

    @POST("delete_my_account.php")
    suspend fun deleteMyAccount(@Body body: Map<String, Int>): Response<AuthResponse>

    // ── Auth ─────────────────────────────────────────────────────────────────
    @POST("login.php")
    suspend fun login(@Body request: LoginRequest): Response<ResponseBody>

    /**
     * Takes no parameters and sends an empty POST body.
     */
    @POST("logout.php")
    suspend fun logout(): Response<ResponseBody>

    @POST("register.php")
    suspend fun register(@Body body: Map<String, String>): Response<AuthResponse>

    @POST("forgot_password.php")
    suspend fun forgotPassword(@Body body: Map<String, String>): Response<AuthResponse>

    // ── Profile ──────────────────────────────────────────────────────────────
    @GET("get_profile.php")
    suspend fun getProfile(@Query("student_id") studentId: Int): Response<ProfileResponse>

    // ── Courses ──────────────────────────────────────────────────────────────
    @GET("courses.php")
    suspend fun getCourses(): Response<CourseResponse>

    /**
     * A call without studentId still sends student_id=0, because a non-null Int query value is
     * never omitted.
     */
    @GET("course_details.php")
    suspend fun getCourseDetails(
        @Query("course_id")  courseId: Int,
        @Query("student_id") studentId: Int = 0
    ): Response<CourseDetailsResponse>

    /**
     * userId defaults to the studentId argument, so getMyCourses(42) requests
     * ?student_id=42&user_id=42 unless the caller passes a different userId.
     */
    @GET("get_my_courses.php")
    suspend fun getMyCourses(
        @Query("student_id") studentId: Int,
        @Query("user_id")    userId: Int = studentId
    ): Response<ApiResponse<Course>>

    // ── Subjects / Chapters / Lectures / Materials ───────────────────────────
    @GET("subjects.php")
    suspend fun getSubjects(@Query("course_id") courseId: Int): Response<ApiResponse<Subject>>

    @GET("chapters.php")
    suspend fun getChapters(@Query("subject_id") subjectId: Int): Response<ApiResponse<Chapter>>

    @GET("lectures.php")
    suspend fun getLectures(@Query("chapter_id") chapterId: Int): Response<ApiResponse<Lecture>>

    /**
     * As with getCourseDetails, the default sends student_id=0 rather than leaving the parameter
     * out.
     */
    @GET("get_live_classes.php")
    suspend fun getLiveClasses(@Query("student_id") studentId: Int = 0): Response<ApiResponse<LiveClass>>

    @GET("get_my_live_classes.php")
    suspend fun getMyLiveClasses(@Query("student_id") studentId: Int): Response<ApiResponse<LiveClass>>

    @GET("materials.php")
    suspend fun getMaterials(@Query("chapter_id") chapterId: Int): Response<ApiResponse<StudyMaterial>>

    // ── Notes ────────────────────────────────────────────────────────────────
    @GET("get_notes.php")
    suspend fun getNotes(@Query("student_id") studentId: Int): Response<ApiResponse<Note>>

    /**
     * Uses the same default as getMyCourses: user_id repeats student_id unless it is overridden.
     */
    @GET("get_my_notes.php")
    suspend fun getMyNotes(
        @Query("student_id") studentId: Int,
        @Query("user_id")    userId: Int = studentId
    ): Response<ApiResponse<Note>>

    // ── Tests ────────────────────────────────────────────────────────────────
    @GET("get_tests.php")
    suspend fun getTests(@Query("chapter_id") chapterId: Int): Response<ApiResponse<Test>>

    @GET("get_test_history.php")
    suspend fun getTestHistory(@Query("student_id") studentId: Int): Response<ApiResponse<TestHistory>>

    @GET("get_test.php")
    suspend fun getTestDetails(@Query("test_id") testId: Int): Response<TestDetailsResponse>

    /**
     * The caller prepares the RequestBody, including its media type, and Retrofit sends it
     * unchanged without the converter.
     */
    @POST("submit_test.php")
    suspend fun submitTest(@Body body: RequestBody): Response<TestResultResponse>

    // ── Paid Tests ───────────────────────────────────────────────────────────
    @GET("get_paid_tests.php")
    suspend fun getPaidTests(@Query("student_id") studentId: Int = 0): Response<ApiResponse<PaidTest>>

    @GET("get_my_tests.php")
    suspend fun getMyTests(@Query("student_id") studentId: Int): Response<ApiResponse<PaidTest>>

    @POST("buy_test.php")
    suspend fun buyTest(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<PaidTest>>

    /**
     * Form encoding sends each field with String.valueOf, so an amount of 499.0 goes out as
     * "499.0". The status field is "success" unless the caller overrides it. The raw ResponseBody
     * leaves parsing to the caller.
     */
    @POST("buy_test.php")
    @FormUrlEncoded
    suspend fun buyTestForm(
        @Field("student_id")        studentId: Int,
        @Field("user_id")           userId: Int,
        @Field("test_id")           testId: Int,
        @Field("amount")            amount: Double,
        @Field("payment_id")        paymentId: String,
        @Field("razorpay_payment_id") razorpayPaymentId: String,
        @Field("status")            status: String = "success"
    ): Response<ResponseBody>

    /**
     * Both ids are required here with no defaults, so each request carries the student alongside
     * the test.
     */
    @GET("get_paid_test_details.php")
    suspend fun getPaidTestDetails(
        @Query("test_id")    testId: Int,
        @Query("student_id") studentId: Int
    ): Response<PaidTestDetailResponse>

    /**
     * Like getPaidTestDetails, this takes both ids with no defaults.
     */
    @GET("get_paid_test_questions.php")
    suspend fun getPaidTestQuestions(
        @Query("test_id")    testId: Int,
        @Query("student_id") studentId: Int
    ): Response<PaidTestQuestionsResponse>

    /**
     * As with submitTest, the caller-built body is sent as-is, and the response is parsed into the
     * same TestResultResponse type.
     */
    @POST("submit_paid_test.php")
    suspend fun submitPaidTest(@Body body: RequestBody): Response<TestResultResponse>

    // ── Payments ─────────────────────────────────────────────────────────────
    @GET("get_razorpay_key.php")
    suspend fun getRazorpayKey(): Response<RazorpayKeyResponse>

    /**
     * The reply is deserialized into an untyped map, so callers read the order fields by key and
     * cast the values themselves.
     */
    @POST("create_order.php")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<Map<String, Any>>

    /**
     * Sends the typed request through the converter. verifyPaymentForm targets the same path with
     * form fields instead.
     */
    @POST("verify_payment.php")
    suspend fun verifyPayment(@Body request: VerifyPaymentRequest): Response<ApiResponse<String>>

    /**
     * Same body shape and wildcard handling as buyTest. buyCourseForm posts to the same path as
     * form fields.
     */
    @POST("buy_course.php")
    suspend fun buyCourse(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<Course>>

    /**
     * Mirrors buyTestForm with course_id in place of test_id, including the "success" default for
     * status and the raw response body.
     */
    @POST("buy_course.php")
    @FormUrlEncoded
    suspend fun buyCourseForm(
        @Field("student_id")          studentId: Int,
        @Field("user_id")             userId: Int,
        @Field("course_id")           courseId: Int,
        @Field("amount")              amount: Double,
        @Field("payment_id")          paymentId: String,
        @Field("razorpay_payment_id") razorpayPaymentId: String,
        @Field("status")              status: String = "success"
    ): Response<ResponseBody>

    /**
     * Uses its own path, separate from buy_note.php, with the same Any-valued map body as buyNote.
     */
    @POST("buy_free_note.php")
    suspend fun buyFreeNote(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<Note>>

    /**
     * The map body is serialized by the converter. buyNoteForm targets this path with form fields.
     */
    @POST("buy_note.php")
    suspend fun buyNote(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ApiResponse<Note>>

    /**
     * Mirrors buyCourseForm with note_id as the item id.
     */
    @POST("buy_note.php")
    @FormUrlEncoded
    suspend fun buyNoteForm(
        @Field("student_id")          studentId: Int,
        @Field("user_id")             userId: Int,
        @Field("note_id")             noteId: Int,
        @Field("amount")              amount: Double,
        @Field("payment_id")          paymentId: String,
        @Field("razorpay_payment_id") razorpayPaymentId: String,
        @Field("status")              status: String = "success"
    ): Response<ResponseBody>

    /**
     * Every id field is a non-null Int, so all three of course_id, note_id and test_id are sent on
     * every call next to the free-text type field. Callers must supply a value for each one, even
     * the ids that do not apply to the purchase.
     */
    @POST("verify_payment.php")
    @FormUrlEncoded
    suspend fun verifyPaymentForm(
        @Field("razorpay_payment_id")  razorpayPaymentId: String,
        @Field("razorpay_order_id")    razorpayOrderId: String,
        @Field("razorpay_signature")   razorpaySignature: String,
        @Field("student_id")           studentId: Int,
        @Field("user_id")              userId: Int,
        @Field("course_id")            courseId: Int,
        @Field("note_id")              noteId: Int,
        @Field("test_id")              testId: Int,
        @Field("type")                 type: String,
        @Field("amount")               amount: Double
    ): Response<ResponseBody>
}
