/*
 * Turns a bridge URL or event from the web page into a call on a RootParser for one SchemeConfig,
 * and exposes that config's members through delegation. performRequest first rebuilds the plugin
 * class map and publishes it to ActionRegistry. It then parses the URI into path segments and
 * decoded parameters, and packs these with the runtime's original page URL into a RequestInfo.
 * That RequestInfo goes to the root parser along with the first non-empty path node. Events get
 * the scheme's event prefix before reaching the same parser, and the parsed URL config is kept in
 * a field overwritten on each request.
 */
package com.tencent.jsengine.core

import android.view.View
import androidx.annotation.Keep
import com.tencent.jsengine.request.PathNode
import com.tencent.jsengine.request.RequestInfo
import com.tencent.jsengine.runtime.BaseEngineRuntime
import lib.jsbridge.engine.config.ActionRegistry
import lib.jsbridge.engine.config.SchemeConfig
import lib.jsbridge.engine.util.BridgeUtils
import lib.jsbridge.engine.util.Logger
import lib.jsbridge.engine.util.MvUrlConfig
import org.json.JSONException
import org.json.JSONObject
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.LinkedList

/***
 * 将web端传递过来的链接转换成执行动作
 */
@Keep
class BridgeParseDispatcher(engineRuntime: BaseEngineRuntime<out View>, private val schemeRegistry: SchemeConfig) : BridgeDispatcher, SchemeConfig by schemeRegistry {

    companion object {
        private const val TAG = "BridgeParseDispatcher"
        /**
         * Text after this sign in a parameter value is dropped during parsing.
         */
        private const val NUMBER_SIGN = "#"
        /**
         * A parameter whose value is exactly this word is stored as a null value rather than as a
         * string.
         */
        private const val SPECIAL_EMPTY_PARAM = "null"
    }

    private var urlParser: MvUrlConfig? = null

    private val engineRuntime: BaseEngineRuntime<out View> = engineRuntime

    /**
     * Rebuilt from scratch by registerAllPlugin on each request, then handed to ActionRegistry.
     */
    private val allPluginClsMap: HashMap<String, Class<out BaseBridgeParser>>  by lazy {
        hashMapOf()
    }

    /**
     * Created on first use; onDestroy touches it, so destroying an unused dispatcher still
     * constructs one.
     */
    private val rootParser: RootParser by lazy { RootParser(engineRuntime) }


    /**
     * Walks forward while the current segment is null or empty and a next node exists; if every
     * segment is empty it returns the last node reached.
     */
    private fun getFirstNotEmptyPathNode(urlPathArray: Array<String>): PathNode {
        var retNode = PathNode(LinkedList(urlPathArray.toList()))
        // 如果当前节点不为空，则直接返回当前节点
        while (retNode.hasNext()) {
            if(!retNode.peekCurrentPath().isNullOrEmpty()) {
                break
            }
            retNode = retNode.getNextNode()
        }
        Logger.info(TAG, "[getFirstNotEmptyPathNode] urlPathArray:${urlPathArray.contentToString()}  retNode:$retNode")
        return retNode
    }

    /**
     * 解析参数
     */
    private fun parseUrlParams(urlConfig: MvUrlConfig?, url: String) : Map<String,String?> {
        // A missing config gives an empty string and an empty map, so the result is empty.
        val paramStr = urlConfig?.getRawParams(url) ?: ""
        val paramsMap = urlConfig?.parseParams(paramStr) ?: emptyMap()
        val size = paramsMap.size
        val urlParamsMap = mutableMapOf<String, String?>()
        if (size > 0) {
            try {
                for ((k, v) in paramsMap) {
                    // Example: the value "a%20b#x" keeps "a%20b", which decodes to "a b", while
                    // "null#x" becomes null.
                    val value = v.split(NUMBER_SIGN).toTypedArray()
                    if (value[0] == SPECIAL_EMPTY_PARAM) {
                        urlParamsMap[k] = null
                    } else {
                        urlParamsMap.put(k, URLDecoder.decode(value[0], "UTF-8"))
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "[parseUrlParams] exception:$e")
            }

        }
        Logger.debug(TAG, "[parseUrlParam] url:$url paramsStr:$paramStr")
        return urlParamsMap
    }

    override fun isUrlMatched(url: String) : Boolean {
        val composePrefix = "${schemeRegistry.scheme}://"
        Logger.debug(TAG, "[isUrlMatched] url:$url composePrefix:$composePrefix")
        return url.startsWith(composePrefix)
    }


    override fun onDestroy() {
        rootParser.onDestroy()
    }


    override fun parseUrlSequence(url: String): String? {
        return BridgeUtils.parseSequenceFromUrl(url)
    }


    /**
     * 触发事件
     * @param event 事件名称
     * @param data  js的数据
     */
    @Throws(JSONException::class)
    override fun performEvent(event: String,  data: JSONObject) {
        val eventPrefix = schemeRegistry.eventPrefix()
        // Example: prefix "app_" and event "ready" give "app_ready"; a null or empty prefix leaves
        // the event unchanged.
        val jsEvent = if (eventPrefix.isNullOrEmpty()) event else eventPrefix + event
        rootParser.onHandleEvent(jsEvent, data)
    }

    override fun performRequest(uri: String): Boolean {
        // Runs first so ActionRegistry holds this scheme's plugins even if parsing fails.
        registerAllPlugin()
        return try {
            urlParser = MvUrlConfig.parse(uri)
            val urlPath = urlParser?.pathSegments() ?: arrayOf()
            val paramsMap = parseUrlParams(urlParser, uri)
            val mvRequestInfo = RequestInfo()
            mvRequestInfo.setUrl(uri)
            mvRequestInfo.setOriginalUrl(engineRuntime.loadOriginalUrl)
            mvRequestInfo.setParams(paramsMap)
            // mutableMapOf keeps insertion order, so these values line up with the order the
            // parameters were parsed.
            mvRequestInfo.setValues(paramsMap.values.toTypedArray())
            val firstPath = getFirstNotEmptyPathNode(urlPath)
            rootParser.scheduleParseRequest(mvRequestInfo, firstPath)

        } catch (e: URISyntaxException) {
            Logger.error(TAG, "[performRequest] parse uri params err!!!.error:" + e)
            true
        }
    }


    fun registerAllPlugin() {
        // 将每一个scheme对应的子节点保存，为了后面的查找对应的plugin(即action的上级)
        allPluginClsMap.clear()
        val schemePluginClsMap = schemeRegistry.childrenParserMapping()
        allPluginClsMap.putAll(schemePluginClsMap)
        // 将api对应的plugin也加入到该map集合中
        val apiPlugins = engineRuntime.pluginConfigurator.pluginConfigs()
            .filter {
                it.scheme == schemeRegistry.scheme
            }.map {
                Pair<String, Class<out BaseBridgeParser>>( it.nameSpace, it.getPluginClass())
            }
        // Added after the scheme's own children, so an API plugin with the same namespace replaces
        // the scheme's entry.
        allPluginClsMap.putAll(apiPlugins)
        ActionRegistry.registerPluginClsMap(allPluginClsMap)
    }


    override fun registerJsService() {
        val jsConfigService = schemeRegistry.jsConfigService
        // This is held globally in ActionRegistry, so the last dispatcher to call this decides
        // which service other code sees.
        ActionRegistry.setJsConfigService(jsConfigService)
    }

    override fun replaceUrl(url: String) : String {
        val wrappers = schemeRegistry.urlReplaceSymbol(url)
        return if (wrappers != null) {
            // All occurrences of the first string are replaced, ignoring case.
            url.replace(wrappers.first, wrappers.second, true)
        } else {
            url
        }
    }


}
