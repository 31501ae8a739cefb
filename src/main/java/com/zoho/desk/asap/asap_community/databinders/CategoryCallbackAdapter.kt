/*
 * Passes each received category unchanged to the wrapped CategoryLockResolver, so it can be used
 * wherever a category callback is expected.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity

class CategoryCallbackAdapter(private val resolver: CategoryLockResolver) : (CommunityCategoryEntity) -> Unit {
    override fun invoke(category: CommunityCategoryEntity) {
        resolver.invoke(category)
    }
}
