// Stand-in for the trade server: the deal list computed from a data file, and its images.
package trade

import com.google.gson.*
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.*

class TradeServer(private val pageSize: Int = 4) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/"
    private val json = JsonParser.parseString(File("stubs/trade/deals.json").readText().replace("\"./", "\"$url")).asJsonObject
    var requests = 0

    init {
        server.createContext("/") {
            val query = it.requestURI.rawQuery.orEmpty().split('&')
                .associate { pair -> pair.substringBefore('=') to URLDecoder.decode(pair.substringAfter('='), "UTF-8") }
            val body = if (query["ac"] == "list") "${list(query)}".toByteArray() else File("stubs/trade" + it.requestURI.path).readBytes()
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
    }

    private fun list(query: Map<String, String>) = JsonObject().apply {
        requests++
        val page = query.getValue("p").toInt()
        val keyword = query.getValue("keyword")
        val deals = json["list"].asJsonArray.map { it.asJsonObject }
            .filter { keyword in it["name"].asString || keyword in it["sname"].asString }
        val sorted = when (query["sort"]) {
            "1" -> deals.sortedBy { it["money"].asDouble }
            "2" -> deals.sortedByDescending { it["money"].asDouble }
            else -> deals.sortedByDescending { it["create_time"].asString }
        }
        addProperty("p", page + 1)
        addProperty("max_p", (deals.size + pageSize - 1) / pageSize)
        add("top", json["top"])
        add("list", JsonArray().apply { sorted.drop((page - 1) * pageSize).take(pageSize).forEach(::add) })
    }

    fun stop() = server.stop(0)
}
