/*
 * Builds one Retrofit client whose OkHttp requests pass through application interceptors in
 * registration order: device headers, auth, a SHA-256 signature, body encryption, then error
 * fallback. The encryption step decrypts 200 responses with the same crypto session that encrypted
 * the request. A Gson converter parses each response body and passes the result, cast to
 * BaseResponse or null, to the callback's onResponse. The companion keeps one shared instance. The
 * base URL depends on the release flag and the build type.
 */
package com.coloros.remoteguardservice.melrelio.network

import android.annotation.SuppressLint
import android.content.Context
import com.coloros.remoteguardservice.BuildConfig
import com.coloros.remoteguardservice.GuardServiceApp
import app.apkinfo.Logger
import crypto.CryptoException
import crypto.CryptoManager
import crypto.SceneCrypto
import com.coloros.remoteguardservice.melrelio.network.bean.BaseResponse
import melrelio.remote.AuthInterceptor
import melrelio.remote.ResponseCallback
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Holds the Retrofit and OkHttp clients built in init; helper supplies the token used in headers
 * and receives every fully parsed response.
 */
class DorroToApi(private val helper: ResponseCallback) {
    /**
     * Adds fixed device headers to every request, plus a vaId header taken from vaIdSource(true),
     * which init wires to helper.getToken().
     */
    private class ModelHeaderInterceptor constructor(private val vaIdSource: (needUp: Boolean) -> String) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
            request.addHeader("model", "")
            request.addHeader("otaVersion", "")
            request.addHeader("romVersion", "")
            request.addHeader("colorOSVersion", "")
            request.addHeader("androidVersion", "")
            request.addHeader("uRegion", "")
            request.addHeader("uLang", "")
            request.addHeader("clientVersionCode", "")
            request.addHeader("clientPackage", "")
            request.addHeader("vaId", vaIdSource(true))
            return chain.proceed(request.build())
        }
    }

    /**
     * Signs each request by hashing body, sorted query, method, path, timestamp and package name,
     * so the server can recompute the same hash from what it receives.
     */
    private class SignInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val packageName = "com.coloros.remoteguardservice"
            // The same time value goes into the timestamp header and into the signed string; they
            // must match for the signature to verify.
            val time = System.currentTimeMillis()
            val request = chain.request().newBuilder()
            request.addHeader("packageName", packageName)
            request.addHeader("timestamp", time.toString())


            // Reads from the unmodified request, so the headers just added to the builder are not
            // part of the signed content.
            val req = chain.request()
            val buffer = Buffer()
            req.body?.writeTo(buffer)
            val contentType = req.body?.contentType()
            // contentType.charset(default) returns UTF-8 when the type names no charset, so the
            // body is decoded as UTF-8 unless the request says otherwise.
            val charset = if (contentType != null) contentType.charset(Charset.forName("UTF-8")) else Charset.forName("UTF-8")
            val bodyStr = if (charset != null) buffer.readString(charset) else ""
            // Names are sorted and only the first value of each is used, so ?b=2&a=1&a=3 yields
            // "a=1&b=2" whatever the URL order.
            val queryParameterNames = req.url.queryParameterNames.sorted()
            var queryStr = ""
            queryParameterNames.forEach {
                val values = req.url.queryParameterValues(it)
                if (values.isNotEmpty() && values[0] != null) {
                    if (queryStr.isNotEmpty()) {
                        queryStr += "&"
                    }
                    queryStr += it + "=" + values[0]
                }
            }

            // The whole string is lowercased before hashing; for example body {"x":1}, no query,
            // POST on /v1/x gives {"x":1}&&post&/v1/x&<time>&<package>.
            val result = "$bodyStr&$queryStr&${req.method}&${req.url.encodedPath}&$time&$packageName"
            val sign = sha256(result.lowercase(Locale.ROOT))
            request.addHeader("sign", sign)
            return chain.proceed(request.build())
        }

        /**
         * Returns the digest as lowercase hex, two characters per byte, so 64 characters for a
         * 32-byte hash.
         */
        private fun sha256(orignal: String): String {
            val md: MessageDigest = MessageDigest.getInstance("SHA256")
            val bDigest: ByteArray = md.digest(orignal.toByteArray())
            return bDigest.joinToString("") { "%02x".format(it) }
        }
    }


    /**
     * Requests without a body pass through untouched. Otherwise the body is encrypted and sent
     * with cipherInfo and deviceId headers, and a 200 response is decrypted before it goes further
     * up the chain.
     */
    private class EncryptInterceptor constructor(private val vaIdSource: (needUp: Boolean) -> String) : Interceptor {
        @Throws(NullPointerException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()
            request.body?.let {
                val buffer = Buffer()
                it.writeTo(buffer)
                val text = buffer.readUtf8()
                val appContext = GuardServiceApp.getInstance().applicationContext
                // EncryptHelper is initialised with the app context before a session is taken from
                // CryptoManager.
                EncryptHelper.init(appContext)
                // On a CryptoException or NullPointerException the failure is logged and a
                // default-constructed bean is used, so the request is still sent.
                val encryptBean: EncryptHelper.EncryptBean = try {
                    val session = CryptoManager.getCrypto()
                    val encrypt: String = session.encrypt(text)
                    val sceneConfig: String = session.buildSceneConfig("melrelio_common_scene")
                    val encryptData = EncryptHelper.EncryptBean(text, encrypt, sceneConfig, session)
                    Logger.debug("EncryptHelper", "encrypt success")
                    encryptData
                } catch (e: CryptoException) {
                    Logger.error("EncryptHelper", "encrypt exception:$e")
                    EncryptHelper.EncryptBean()
                } catch (e: NullPointerException) {
                    Logger.error("EncryptHelper", "encrypt exception:$e")
                    EncryptHelper.EncryptBean()
                }

                // Keeps the original method and content type and swaps only the body for the
                // encrypted text.
                val builder = request
                        .newBuilder()
                        .method(request.method, RequestBody.create(it.contentType(), encryptBean.encryptedData))
                        .addHeader("cipherInfo", encryptBean.encryptedDataHeader)
                        .addHeader("deviceId", vaIdSource(true))

                val response: Response = chain.proceed(builder.build())

                // rb.string() consumes the body, so a new body holding the decrypted text is
                // built; non-200 responses and 200s without a body come back as they are.
                val responseBodyWithEncrypt = if (response.code == 200)
                    response.body?.let { rb ->
                        val decryptData = rb.string()
                        val appContext = GuardServiceApp.getInstance().applicationContext
                        val newData = getDecryptData(appContext, decryptData, encryptBean.session)
                        response.newBuilder().body(ResponseBody.create(rb.contentType(), newData)).build()
                    } ?: response
                else
                    response

                return responseBodyWithEncrypt
            }

            return chain.proceed(request)
        }

    }

    /**
     * Hands out Gson-backed converters for any Retrofit type; the response block reaches only the
     * response converters.
     */
    private class JsonConverterFactory private constructor(
            private val gson: Gson,
            private val responseBlock: (respBase: BaseResponse<*>?) -> Unit) : Converter.Factory() {

        companion object {
            fun create(gson: Gson, responseBlock: (respBase: BaseResponse<*>?) -> Unit): JsonConverterFactory {
                return JsonConverterFactory(gson, responseBlock)
            }
        }

        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
            val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
            return ResponseBodyConverter(gson, adapter, responseBlock)
        }

        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
                                          retrofit: Retrofit): Converter<*, RequestBody> {

            val adapter: TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
            return RequestBodyConverter(gson, adapter)
        }
    }

    /**
     * Returns null without calling responseBlock when parsing throws, and throws JsonIOException
     * if data remains after the JSON value; otherwise it logs BaseResponse results and reports the
     * result.
     */
    private class ResponseBodyConverter<T>(
            private val gson: Gson,
            private val adapter: TypeAdapter<T>,
            private val responseBlock: (respBase: BaseResponse<*>?) -> Unit) : Converter<ResponseBody, T> {
        override fun convert(value: ResponseBody): T? {
            // use closes the response body on every path, including the early null return.
            return value.use {
                val jsonReader = gson.newJsonReader(it.charStream())
                val result = try {
                    adapter.read(jsonReader)
                } catch (e: Exception) {
                    Logger.error(TAG, "InnerResponseBodyConverter exception:$e")
                    return null
                }

                // Reading a value stops at its end, so peeking for END_DOCUMENT catches trailing
                // content that would otherwise be silently ignored.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                if (result is BaseResponse<*>) {
                    handleResponse(result)
                }
                responseBlock(result as? BaseResponse<*>)
                result
            }
        }

        /**
         * Code 0 is logged at debug level as success; any other code is logged as an error with
         * its message and traceId.
         */
        private fun handleResponse(result: BaseResponse<*>) {

            if (result.code != 0) {
                Logger.error(TAG, "response error: code:${result.code} msg:${result.message} traceId:${result.traceId}")
            } else {
                Logger.debug(TAG, "response code:${result.code} msg:${result.message} traceId:${result.traceId}")
            }
        }
    }

    private class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Logger.debug(TAG, "HttpLogger $message")
        }
    }

    /**
     * Public because ErrorResponseInterceptor reuses jsonMediaType. String values are sent
     * verbatim as the JSON body; other values are serialised through the adapter as UTF-8.
     */
    class RequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
        companion object {
            val jsonMediaType = "application/json; charset=UTF-8".toMediaTypeOrNull()
            private val utf8Charset = Charset.forName("UTF-8")
        }

        override fun convert(value: T): RequestBody? {
            return if (value is String) {
                val content: String = value
                RequestBody.create(jsonMediaType, content)
            } else {
                val buffer = Buffer()
                val writer = OutputStreamWriter(buffer.outputStream(), utf8Charset)
                val jsonWriter = gson.newJsonWriter(writer)
                adapter.write(jsonWriter, value)
                // Closing flushes the writer into the buffer; reading the bytes before this could
                // miss buffered output.
                jsonWriter.close()
                RequestBody.create(jsonMediaType, buffer.readByteString())
            }
        }
    }

    /**
     * When writing, Int, Long, String and Map values are emitted as JSON strings of their
     * toString(), so 5 becomes "5"; null becomes JSON null, and other types only log a message.
     */
    private class InnerTypeAdapter<T> : TypeAdapter<T>() {
        override fun read(`in`: JsonReader): T {
            return null as T
        }

        override fun write(out: JsonWriter, value: T) {
            when (value) {
                null -> {
                    Logger.info(TAG, "InnerTypeAdapter value is null")
                    out.nullValue()
                }
                is Int -> out.value(value.toString())
                is Long -> out.value(value.toString())
                is String -> out.value(value.toString())
                is Map<*, *> -> out.value(value.toString())
                else -> Logger.info(TAG, "InnerTypeAdapter value unsupport type")
            }
        }

    }

    /**
     * Builds an SSL socket factory from an SSLContext initialised with the given trust manager;
     * any exception is logged and yields null.
     */
    private class SSLSocketClient {
        companion object {
            fun getSocketFactory(trustManager: SslTrustManager): SSLSocketFactory? {
                var sslSocketFactory: SSLSocketFactory? = null
                try {
                    val sslContext: SSLContext = SSLContext.getInstance("SSL")
                    sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                    sslSocketFactory = sslContext.getSocketFactory()
                } catch (e: Exception) {
                    Logger.error("SSLSocketClient", "getSocketFactory exception:$e")
                }
                return sslSocketFactory
            }
        }
    }

    /**
     * Assigned at the end of init, so it is readable as soon as the constructor returns.
     */
    lateinit var retrofit: Retrofit
    private lateinit var okHttpClient: OkHttpClient

    companion object {
        private const val TAG = "DorroToApi"

        /**
         * Shared holder; getInstance returns null until default or setInstance has stored an
         * object.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: DorroToApi? = null
        @JvmStatic
        fun getInstance(): DorroToApi? = instance

        @JvmStatic
        fun setInstance(api: DorroToApi) {
            instance = api
        }

        /**
         * Returns the stored instance if one exists, ignoring the given helper; otherwise builds
         * one with it and stores it.
         */
        fun default(helper: ResponseCallback): DorroToApi {
            instance?.let {
                return it
            }
            return DorroToApi(helper).apply {
                instance = this
            }
        }

        /**
         * Returns the input unchanged when the session is null or decryption throws
         * CryptoException. The session is always removed from CryptoManager afterwards, and a
         * failure to remove it is only logged.
         */
        private fun getDecryptData(context: Context, decryptText: String, session: SceneCrypto?): String {
            var decryptData: String = decryptText
            EncryptHelper.init(context)
            session?.let { sn ->
                try {
                    // Logs only whether the payload is empty, not its content.
                    Logger.debug("EncryptHelper", "decrypt origin data : " + (decryptData.isEmpty()))
                    decryptData = sn.decrypt(decryptData)
                } catch (e: CryptoException) {
                    Logger.error("EncryptHelper", "decrypt exception:$e")
                } finally {
                    try {
                        CryptoManager.remove(sn)
                    } catch (e: Exception) {
                        Logger.debug("EncryptHelper", "decrypt releaseSession fail: $e")
                    }
                }
            }
            return decryptData
        }
    }


    init {

        GsonBuilder()
                .registerTypeAdapter(Map::class.java, InnerTypeAdapter<Any>())
                .create()

        val sslParams = SslTrustManager()
        // On the way out, SignInterceptor signs the plain body before EncryptInterceptor replaces
        // it. ErrorResponseInterceptor, added last, sits nearest the network, so a transport
        // exception becomes a 599 response that EncryptInterceptor passes back unchanged.
        val builder = OkHttpClient.Builder()
                .addInterceptor(ModelHeaderInterceptor { helper.getToken() })
                .addInterceptor(AuthInterceptor())
                .addInterceptor(SignInterceptor())
                .addInterceptor(EncryptInterceptor { helper.getToken() })
                .addInterceptor(ErrorResponseInterceptor())
                .addNetworkInterceptor(HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC))
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .protocols(listOf(Protocol.HTTP_1_1))
        // The non-null assertion makes construction throw if the socket factory could not be
        // built.
        okHttpClient = builder.sslSocketFactory(
                SSLSocketClient.getSocketFactory(sslParams)!!,
                sslParams).build()

        //默认获取分发器,修改分发器最大运行数
        val dispatcher: Dispatcher = okHttpClient.dispatcher
        // Raises the per-host limit on concurrent calls from OkHttp's default of 5 to 12.
        dispatcher.maxRequestsPerHost = 12
        val retrofitBuilder = Retrofit.Builder().client(okHttpClient)
        // Release builds choose between the pre-production and production hosts by BUILD_TYPE;
        // every other build uses the test host.
        val envBuilder = if (util.AppUtils.isReleaseBuild()) {
            val isPreProdEnvironment = BuildConfig.BUILD_TYPE == "preprod"
            Logger.info("EnvironmentSwitch", "isPreProdEnvironment: $isPreProdEnvironment type:${BuildConfig.BUILD_TYPE}")
            if (isPreProdEnvironment) {
                //预发布环境
                retrofitBuilder.baseUrl("https://api-pre.backend.example")
            } else {
                retrofitBuilder.baseUrl("https://api.backend.example")
            }
        } else {
            retrofitBuilder.baseUrl("https://api-test.backend.example")
        }
        // Parsing uses a plain Gson(), and every parsed response is passed to helper.onResponse.
        retrofit = envBuilder
                .addConverterFactory(JsonConverterFactory.create(Gson(), helper::onResponse))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
