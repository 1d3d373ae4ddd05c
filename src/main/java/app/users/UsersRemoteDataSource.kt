/*
 * Sends a visitor's details to that visitor's path, with a Unit result type.
 */
package app.users

import app.userinfo.UserInfo
import http.ApiClient
import http.ApiRequest

class UsersRemoteDataSource {
    suspend fun update(userId: String, userInfo: UserInfo) =
        ApiClient.request<Unit>(ApiRequest("/api/visitors/$userId", userInfo), null)
}
