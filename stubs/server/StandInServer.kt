/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback, run by the
 * start and the tests. It keeps a user per "token" header (any token), today's steps from uploads,
 * two step matches with their sign-ups, each user's record in them, and the rule text per type.
 * Every answer is DDBean JSON: code 200 for success, else a msg.
 */
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

class StandInServer(port: Int = 8080) {
    private class User(var steps: Int = 0, val signed: MutableSet<String> = HashSet())

    private class Match(val id: String, val title: String, val steps: Int, val signGold: Int, val minBonus: Int) {
        var signs = 0
        val jackpot get() = 10000 + signs * signGold
    }

    private val users = HashMap<String, User>()
    private val matches = listOf(Match("1", "3000步", 3000, 100, 10), Match("2", "5000步", 5000, 200, 20))
    private val rules = mapOf("3" to "报名后当日步数达到目标,即可瓜分达标总奖池。")
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://127.0.0.1:${http.address.port}"

    init {
        // The default executor answers one request at a time, so the state needs no lock.
        http.createContext("/") { ex ->
            val bytes = Gson().toJson(answer(ex)).toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange): Map<String, Any?> {
        val user = users.getOrPut(ex.requestHeaders.getFirst("token") ?: "") { User() }
        val params = form(ex.requestURI.rawQuery) + form(ex.requestBody.reader().readText())
        val path = ex.requestURI.path
        val match = matches.find { it.id == params["taskId"] || path == "/step/tz/jl/${it.id}" }
        return when {
            path == "/user/mes" -> ok(mapOf("userTodaySteps" to user.steps), "$url/avatar.png")
            path == "/step/upload" -> params["steps"]?.toIntOrNull()?.let { user.steps = it; ok(null) } ?: fail("步数有误!")
            path == "/step/tz/detail" -> ok(matches.map {
                val day = LocalDate.now()
                mapOf("id" to it.id, "matchTitle" to it.title, "matchStartTime" to day.plusDays(1).toString(),
                    "matchNumber" to day.toString().replace("-", ""), "matchJackpotGold" to it.jackpot,
                    "matchSignNumber" to it.signs, "matchSteps" to it.steps, "matchMinBonus" to it.minBonus,
                    "matchSignGold" to it.signGold, "signUp" to if (it.id in user.signed) 1 else 0)
            })
            match == null -> if (path == "/rule") rules[params["type"]]?.let { ok(it) } ?: fail("无此规则!") else fail("无此接口或赛事!")
            path == "/step/tz/bm" -> if (!user.signed.add(match.id)) fail("已报名,请勿重复报名!") else ok(null).also { match.signs++ }
            else -> {
                // Those who signed up and reached the match's steps share its jackpot.
                val signed = match.id in user.signed
                val reached = users.values.count { match.id in it.signed && it.steps >= match.steps }
                val bonus = if (signed && user.steps >= match.steps) maxOf(match.minBonus, match.jackpot / reached) else 0
                ok(mapOf("matchTitle" to match.title, "totalBonus" to bonus, "matchNums" to if (signed) 1 else 0,
                    "higthBonus" to bonus, "higthSteps" to if (signed) user.steps else 0))
            }
        }
    }

    private fun form(text: String?) = text.orEmpty().split("&").filter { "=" in it }.associate {
        val (k, v) = it.split("=", limit = 2).map { s -> URLDecoder.decode(s, "UTF-8") }
        k to v
    }

    private fun ok(result: Any?, imageUrl: String? = null) = mapOf("code" to 200, "result" to result, "imageUrl" to imageUrl)

    private fun fail(msg: String) = mapOf("code" to 500, "msg" to msg)
}
