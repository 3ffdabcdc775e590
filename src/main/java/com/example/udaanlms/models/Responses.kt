/*
 * Response wrappers for the backend's JSON. Almost every field is nullable or has a default, so a
 * key the server omits leaves null or the default instead of failing. Callers decide success by
 * comparing status with "success" themselves; a null status never matches.
 */
package com.example.udaanlms.models

/**
 * The list lives in data, and a missing list is null; TestStoreActivity reads the list as data and
 * treats null as empty.
 */
data class ApiResponse<T>(
    val status: String? = null,
    val success: Boolean? = null,
    val data: List<T>? = null
)

data class CourseResponse(val status: String? = null, val data: List<Course>? = null)

data class CourseDetailsResponse(val status: String? = null, val course: Course? = null)

/**
 * data is left untyped, so any JSON shape is accepted and it is up to the reader to interpret it.
 */
data class AppSettingsResponse(val status: String? = null, val data: Any? = null)

data class AppSettings(
    val app_name: String? = null,
    val app_tagline: String? = null,
    val logo_url: String? = null,
    val theme_color: String? = null,
    val splash_bg_color: String? = null
)

data class BannerResponse(val status: String? = null, val data: List<Banner>? = null)

data class Banner(val title: String? = null, val image_url: String? = null)

data class AppBrandingResponse(val status: String? = null)
data class AppStatusResponse(val status: String? = null)
data class AuthResponse(val status: String? = null, val message: String? = null)
data class NotificationResponse(val status: String? = null, val data: List<Notification>? = null)
data class PaidTestDetailResponse(val status: String? = null)
data class PaidTestQuestionsResponse(val status: String? = null, val questions: List<PaidTestQuestion>? = null)
/**
 * A null user makes ProfileActivity show its load-failure toast.
 */
data class ProfileResponse(val status: String? = null, val user: Profile? = null)
/**
 * A null key stops PaymentActivity before checkout opens.
 */
data class RazorpayKeyResponse(val status: String? = null, val key: String? = null)
data class SettingsResponse(val status: String? = null)
data class TestDetailsResponse(val status: String? = null)
/**
 * score and total default to 0 when the response omits them.
 */
data class TestResultResponse(val status: String? = null, val score: Int = 0, val total: Int = 0)

data class Notification(val title: String = "", val message: String? = null, val created_at: String? = null)
data class Profile(val name: String? = null, val email: String? = null, val phone: String? = null)
