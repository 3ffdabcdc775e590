// Stand-in for the app's PHP backend (the .../api/*.php endpoints it calls), for tests and local runs:
// seed data from data.json, changes kept in memory, files served under /files/.
package com.example.udaanlms.backend

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.util.UUID

class User(val id: Int, val name: String, val email: String, val password: String, val phone: String)
class Course(
    val id: Int, val title: String, val description: String, val thumbnail: String, val price: Double, val mrp: Double,
    val discount: Int, val savingsText: String, val validity: String, val features: String, val introVideoUrl: String,
    val type: String, val category: String, val level: String,
)
class Subject(val id: Int, val courseId: Int, val name: String, val icon: String)
class Banner(val id: Int, val title: String, val imageUrl: String, val link: String)
class Notification(val id: Int, val title: String, val message: String, val createdAt: String)
class Settings(val appName: String, val appTagline: String, val logoUrl: String, val themeColor: String, val splashBgColor: String)
class Razorpay(val keyId: String, val secret: String)
class Purchase(val studentId: Int, val type: String, val itemId: Int)
class Data(
    val users: MutableList<User>, val purchases: List<Purchase>, val courses: List<Course>, val subjects: List<Subject>,
    val chapters: List<Chapter>, val lectures: List<Lecture>, val notes: List<Note>, val tests: List<PaidTest>,
    val questions: List<Question>, val liveClasses: List<LiveClass>, val banners: List<Banner>,
    val notifications: List<Notification>, val settings: Settings, val razorpay: Razorpay,
)
class Session(val token: String, val deviceId: String, val since: String)

class Req(val params: JsonObject, val token: String?) {
    fun str(key: String): String? = params[key]?.takeUnless { it.isJsonNull }
        ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }?.takeIf { it.isNotBlank() }
    fun int(key: String) = str(key)?.toDoubleOrNull()?.toInt() ?: 0
}
class Res(val code: Int, val body: Map<String, Any?>)
typealias Handler = (Req) -> Res

fun ok(vararg kv: Pair<String, Any?>) = Res(200, mapOf("status" to "success", "success" to true) + kv)
fun list(items: List<Any>, message: String = "OK") = ok("message" to message, "data" to items)
fun err(code: Int, message: String, vararg kv: Pair<String, Any?>) =
    Res(code, mapOf("status" to "error", "success" to false, "message" to message) + kv)
fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')

class BackendServer(port: Int = 0) {
    internal val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .disableHtmlEscaping().create()
    internal val data: Data = javaClass.getResourceAsStream("/data.json")!!.reader().use { gson.fromJson(it, Data::class.java) }
    internal val sessions = mutableMapOf<Int, Session>()
    internal val orders = mutableMapOf<String, Order>()
    internal val attempts = mutableListOf<Attempt>()
    private val owned = mutableMapOf<Int, MutableSet<String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val routes = accountRoutes() + catalogRoutes() + paymentRoutes() + learningRoutes() + storeRoutes() + liveRoutes()

    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"
    val razorpaySecret get() = data.razorpay.secret

    init {
        data.purchases.forEach { own(it.studentId, it.type, it.itemId) }
        server.createContext("/api/") { ex ->
            val res = try { handle(ex) } catch (e: JsonParseException) { err(400, "Malformed request") }
                catch (e: Exception) { err(500, e.toString()) }
            send(ex, res)
        }
        server.createContext("/files/", ::serveFile)
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    internal fun fileUrl(name: String) = if (name.isEmpty() || name.startsWith("http")) name else url.replace("/api/", "/files/$name")
    internal fun owns(student: Int, type: String, id: Int) = "$type:$id" in owned[student].orEmpty()
    internal fun own(student: Int, type: String, id: Int) { owned.getOrPut(student, ::mutableSetOf) += "$type:$id" }
    internal fun student(r: Req) = listOf(r.int("student_id"), r.int("user_id")).firstOrNull { it > 0 } ?: tokenUser(r.token) ?: 0
    internal fun tokenUser(token: String?) = sessions.entries.firstOrNull { it.value.token == token }?.key
    internal fun tree(o: Any, vararg kv: Pair<String, Any?>): JsonObject =
        gson.toJsonTree(o).asJsonObject.apply { kv.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun handle(ex: HttpExchange): Res {
        val route = routes[ex.requestURI.path.removePrefix("/api/")] ?: return err(404, "Unknown endpoint")
        val params = JsonObject()
        fun form(s: String?) = s?.split('&')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2).map { p -> URLDecoder.decode(p, Charsets.UTF_8) }
            params.addProperty(k, v)
        }
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (!body.startsWith("{")) form(body)
        else JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) -> params.add(k, v) }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: params["token"]?.asString
        return route(Req(params, token))
    }

    private fun send(ex: HttpExchange, res: Res) {
        val bytes = gson.toJson(res.body).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(res.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serveFile(ex: HttpExchange) {
        val name = ex.requestURI.path.removePrefix("/files/")
        val bytes = name.takeIf { '/' !in it && ".." !in it }
            ?.let { javaClass.getResourceAsStream("/files/$it")?.use { s -> s.readBytes() } }
            ?: return send(ex, err(404, "File not found"))
        ex.responseHeaders.set("Content-Type", if (name.endsWith(".pdf")) "application/pdf" else "video/mp4")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

private fun BackendServer.accountRoutes() = mapOf<String, Handler>(
    "login.php" to ::login,
    "logout.php" to { r -> tokenUser(r.token)?.let(sessions::remove); ok("message" to "Logged out") },
    "check_status.php" to { r ->
        val s = sessions[student(r)]
        if (s != null && s.token == r.token && r.str("device_id").let { it == null || it == s.deviceId }) ok("active" to true)
        else err(401, "Your session has expired. Please login again.", "active" to false)
    },
    "register.php" to ::register,
    "get_profile.php" to { r ->
        data.users.find { it.id == student(r) }
            ?.let { ok("user" to mapOf("id" to it.id, "name" to it.name, "email" to it.email, "phone" to it.phone)) }
            ?: err(404, "Student not found")
    },
    "get_notifications.php" to { list(data.notifications) },
)

private fun BackendServer.login(r: Req): Res {
    val user = data.users.find { it.email.equals(r.str("email")?.trim(), true) && it.password == r.str("password") }
        ?: return err(401, "Invalid email or password")
    val device = r.str("device_id") ?: "unknown_device"
    if (sessions[user.id]?.let { it.deviceId != device } == true) return err(403,
        "You are already logged in on another device. Please logout from that device first.", "code" to "ALREADY_LOGGED_IN")
    val s = Session(UUID.randomUUID().toString(), device, now()).also { sessions[user.id] = it }
    return ok("message" to "Login successful", "token" to s.token, "active_session_token" to s.token, "user" to mapOf(
        "id" to user.id, "name" to user.name, "email" to user.email, "role" to "student",
        "active_device_id" to device, "last_login_at" to s.since))
}

private fun BackendServer.register(r: Req): Res {
    val (name, email, password) = listOf("name", "email", "password").map { r.str(it) }
    if (name == null || email == null || password == null) return err(400, "Name, email and password are required")
    if (data.users.any { it.email.equals(email.trim(), true) }) return err(409, "Email already registered")
    data.users += User(data.users.maxOf { it.id } + 1, name.trim(), email.trim(), password, r.str("phone") ?: "")
    return ok("message" to "Registered successfully")
}

internal fun BackendServer.course(c: Course, student: Int) = tree(c, "is_purchased" to owns(student, "course", c.id))

private fun BackendServer.catalogRoutes() = mapOf<String, Handler>(
    "get_app_settings.php" to { ok("data" to data.settings) },
    "get_banners.php" to { list(data.banners) },
    "courses.php" to { r -> list(data.courses.map { course(it, student(r)) }) },
    "course_details.php" to { r ->
        data.courses.find { it.id == r.int("course_id") }?.let { ok("course" to course(it, student(r))) } ?: err(404, "Course not found")
    },
    "get_my_courses.php" to { r -> student(r).let { s -> list(data.courses.filter { owns(s, "course", it.id) }.map { course(it, s) }) } },
    "subjects.php" to { r ->
        val id = r.int("course_id")
        if (data.courses.none { it.id == id }) err(404, "Course not found") else list(data.subjects.filter { it.courseId == id })
    },
)

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8080).apply { start() }
    println(server.url)
}
