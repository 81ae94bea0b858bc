// Stand-in for the app's sign-in server: answers GET /login on the port of server_url (strings.xml).
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object LoginServer {
    const val PORT = 8765
    private var server: HttpServer? = null

    @JvmStatic
    fun start(message: String = "Welcome back") {
        val server = HttpServer.create(InetSocketAddress("localhost", PORT), 0)
        server.createContext("/login") { exchange ->
            val body = """{"result":"1","response":"1","message":"$message"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        this.server = server
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
    }
}
