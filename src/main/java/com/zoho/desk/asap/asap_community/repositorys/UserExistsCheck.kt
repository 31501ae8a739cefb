/*
 * Reports whether the repository's cached users list holds a user whose id equals userId. A null
 * list or null data gives false.
 */
package com.zoho.desk.asap.asap_community.repositorys

class UserExistsCheck(private val repository: CommunityRepository, private val userId:String?, private val onResult:(Boolean) -> Unit) : () -> Unit {

    override fun invoke() {
        var isExists = false
        val usersList = repository.usersList
        if (usersList != null && usersList.data != null) {
            usersList.data?.forEach {
                if (it.id == userId) {
                    isExists = true
                    // This only skips to the next user, so the loop goes on, but the flag is never
                    // reset.
                    return@forEach
                }
            }
        }
        onResult.invoke(isExists)
    }

}
