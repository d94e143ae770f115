/*
 * Builds a JSON login body from the command's query parameters and device data, then hands it to
 * the SSO login presenter. When analytics tracking is on, the body is sent only after the
 * Accengage SDK returns its device id, which is added under info; otherwise it is sent at once.
 * Building the body consumes the query map: loginType, username and password are removed before
 * the remaining parameters are copied into info.
 */
package com.ralsavia.paperlitsp.command

import android.support.v4.app.FragmentActivity
import com.ad4screen.sdk.A4S
import com.ralsavia.paperlitcore.manager.DeviceIdManager
import com.ralsavia.reader.logging.Logger
import org.json.JSONObject
import java.net.URLDecoder

class SsoLoginCommand(
        activity: FragmentActivity?,
        action: String?
) : SsoCommandBase(activity, action) {

    override fun execute() {
        val loginBody = buildLoginBody()

        // if it is enable and configured the accengage tracking adds the accengage device id
        if (configuration.isAnalyticsTracking()) {
            sendLogin(loginBody)
        } else {
            ssoLoginPresenter.loginWithSsoCredentials(loginBody)
        }
    }

    fun sendLogin(bodyData: JSONObject) {
        // If the SDK reports an error, only a log line is written and the login is never sent.
        A4S.get(context).getA4SId(object : A4S.Callback<String> {
            override fun onResult(result: String?) {
                handleDeviceId(result)
            }

            override fun onError(code: Int, message: String?) {
                Logger.info("SSOLoginCommand: accengage device Id error")
            }

            fun handleDeviceId(deviceId: String?) {
                Logger.info("SSOLoginCommand: the accengage device ID is $deviceId")
                // info is always present here because buildLoginBody puts it before sendLogin is
                // called; a null id leaves the key out of info.
                val infoObject = bodyData.get("info") as JSONObject
                infoObject.put("accengageDeviceId", deviceId)
                ssoLoginPresenter.loginWithSsoCredentials(bodyData)
            }
        })
    }

    private fun buildLoginBody(): JSONObject {
        val loginBody = JSONObject()
        // One map is passed to every helper, and the first two helpers remove keys from it.
        // putInfo must run after them, or loginType and the credentials would also be copied into
        // info.
        val queryParams: MutableMap<String, String> = queryParams

        putLoginType(loginBody, queryParams)
        putCredentials(loginBody, queryParams)
        putInfo(loginBody, queryParams)
        putDeviceId(loginBody)
        putPayload(loginBody)

        return loginBody
    }

    private fun putLoginType(loginBody: JSONObject, queryParams: MutableMap<String, String>) {
        // When the query has no "loginType", put gets null and the key is left out of the body.
        loginBody.put("loginType", queryParams.remove("loginType")?.let { URLDecoder.decode(it, "UTF-8") })
    }

    private fun putCredentials(loginBody: JSONObject, queryParams: MutableMap<String, String>) {
        val credentialsObject = JSONObject()
        // A missing username or password leaves that key out of credentials, because put drops
        // null values.
        credentialsObject.put("username", queryParams.remove("username"))
        credentialsObject.put("password", queryParams.remove("password"))

        loginBody.put("credentials", credentialsObject)
    }

    private fun putInfo(loginBody: JSONObject, queryParams: MutableMap<String, String>) {
        val infoObject = JSONObject()
        for (key in queryParams.keys) {
            infoObject.put(key, queryParams[key])
        }
        loginBody.put("info", infoObject)
    }

    private fun putDeviceId(loginBody: JSONObject) {
        loginBody.put("deviceId", DeviceIdManager.getInstance().getDeviceId(activity))
    }

    private fun putPayload(loginBody: JSONObject) {
        val payloadObject = JSONObject()
        payloadObject.put("deviceId", DeviceIdManager.getInstance().getDeviceId(activity))
        val context = activity.applicationContext
        // Looks up this app's own package, so bundleId is the application's package name.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        payloadObject.put("bundleId", info.packageName)

        loginBody.put("payload", payloadObject)
    }


}
