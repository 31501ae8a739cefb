/*
 * Receives a page of products, caches it in the repository's products map under cacheKey when it
 * is the first page of an unfiltered listing, and hands the list with the query to onSuccess; null
 * or empty results reach onError with null.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Product
import com.zoho.desk.asap.api.response.ProductsList

class ProductsCacheCallback(
    val page: Int,
    val query: String?,
    val repository: TicketsAPIRepo,
    val cacheKey: String,
    val onSuccess: (productList: ArrayList<Product>, type: String?) -> Unit,
    val onError: (exception: ZDPortalException?) -> Unit
) : ZDPortalCallback.ProductsCallback {
    override fun onException(exception: ZDPortalException?) {
        onError(exception)
    }

    override fun onProductsDownloaded(products: ProductsList?) {
        if (products != null && !products.data.isNullOrEmpty()) {
            // Only the first page of an unfiltered listing is cached
            if (page == 1 && (query == null || query.isBlank())) {
                repository.products[cacheKey] = products.data!!
            }
            onSuccess(products.data!!, query)
            return
        }
        // Null here, not an exception, marks a missing or empty product list.
        onError(null)
    }
}
